/*
 * Drives the app through Robolectric from its launcher screen and checks the lists screen end to
 * end: the first start, restoring lists from backup rows, creating lists by popup and by their own
 * screen, renaming and deleting. Each test prepares data with Data helpers and moves between
 * screens with Screens, which settles background work after every start or click. Results are read
 * from toasts, visible views, SQL counts and the backup text. The private helpers open the create
 * popup, long-press a list row and run a whole rename, so each test states only its inputs and the
 * toasts it expects.
 */
package com.soldelor.busdroid;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.soldelor.busdroid.Utils.UtilFuncs;
import com.soldelor.busdroid.activities.AddListaActivity;
import com.soldelor.busdroid.activities.ListaActivity;
import com.soldelor.busdroid.activities.RenomearListaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 7 and 8: the start, the update check, and creating, renaming, deleting lists. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesTheDatabaseShowsTheInstructionsAndChecksForUpdates() throws Exception {
        ListaActivity activity = Screens.start();

        // Five buses is the count the test expects from the packaged database after the first
        // start.
        assertEquals(5, Data.count("SELECT count(*) FROM onibus"));
        assertEquals("Minhas listas", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instrucoes).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewLISTA).getVisibility());
        assertNotNull(MyApplication.tracker);
        // The update check is expected to fail under Robolectric and report that by this toast.
        assertTrue(ShadowToast.showedToast("Não foi possível verificar se o BusDroid está atualizado. Verifique sua conexão"));
    }

    @Test
    public void startRestoresTheListsOfTheBackup() throws Exception {
        // Each row is list name, bus code and route; "null","null" stands for a list with no
        // buses, so Vazia adds a list but no link.
        Data.backup("\"Trabalho\",\"110\",\"Centro - Universidade\"", "\"Vazia\",\"null\",\"null\"",
                "\"D'Ana\",\"330\",\"Terminal Centro - Lagoa\"");
        ListaActivity activity = Screens.start();

        // The single quote in D'Ana is dropped on restore, and the lists keep backup order.
        assertEquals("[Trabalho, Vazia, DAna]", Data.listNames(activity).toString());
        // Two links, not three, because Vazia contributes none.
        assertEquals(2, Data.count("SELECT count(*) FROM onibus_lista"));
    }

    @Test
    public void popupCreatesAListOnceAndRejectsABlankName() throws Exception {
        ListaActivity activity = Screens.start();

        addFromPopup(activity, "Casa");
        assertEquals("Lista gravada", ShadowToast.getTextOfLatestToast());
        assertEquals("[Casa]", Data.listNames(activity).toString());
        assertTrue(Data.backupText().contains("\"Casa\",\"null\",\"null\""));

        // Adding Casa again is refused by name, and a name made of spaces and single quotes is
        // treated as empty; neither changes the list names.
        addFromPopup(activity, "Casa");
        assertEquals("Lista já existe", ShadowToast.getTextOfLatestToast());
        addFromPopup(activity, " '' ");
        assertEquals("Lista descardata, nome vazio", ShadowToast.getTextOfLatestToast());
        assertEquals("[Casa]", Data.listNames(activity).toString());
    }

    @Test
    public void addListaScreenSavesTheListAndGoesBack() throws Exception {
        Screens.start();
        // Screens.start runs first so the app's start-up work is done before this screen is opened
        // directly.
        AddListaActivity activity = Screens.launch(new android.content.Intent(context, AddListaActivity.class));
        ((EditText) activity.findViewById(R.id.nome_da_lista)).setText("Escola");
        Screens.click(activity.findViewById(R.id.buttonOK));

        assertEquals("Lista gravada", ShadowToast.getTextOfLatestToast());
        // After OK the add screen asks for the lists screen, which next starts so the new list can
        // be read from it.
        ListaActivity lists = Screens.next(activity);
        assertEquals("[Escola]", Data.listNames(lists).toString());
    }

    @Test
    public void renameKeepsNamesUnique() throws Exception {
        Data.backup("\"Casa\",\"null\",\"null\"", "\"Escola\",\"null\",\"null\"");

        // Each rename call restarts the app, so every step sees the lists left by the step before:
        // Casa becomes Lar, then Lar cannot take Escola, and an unchanged or blank name cancels
        // instead of being stored.
        assertEquals("Lista renomeada", rename("Casa", "Lar"));
        assertEquals("Lista já existe", rename("Lar", "Escola"));
        assertEquals("Cancelado", rename("Lar", "Lar"));
        assertEquals("Cancelado", rename("Lar", "  "));
        assertTrue(Data.backupText().contains("\"Lar\""));
    }

    @Test
    public void deleteRemovesTheListAndItsBuses() throws Exception {
        Data.backup("\"Casa\",\"110\",\"Centro - Universidade\"", "\"Escola\",\"330\",\"Terminal Centro - Lagoa\"");
        ListaActivity activity = Screens.start();

        // Position 0 is Casa, the first backup row.
        longPressList(activity, 0);
        // Each click goes to whatever dialog is latest at that moment; this negative-then-positive
        // order is the path that must end in deletion.
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Lista deletada", ShadowToast.getTextOfLatestToast());
        assertEquals("[Escola]", Data.listNames(Screens.<ListaActivity>next(activity)).toString());
        // Escola's one bus stays, so only Casa's link was removed.
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista"));
        assertTrue(!Data.backupText().contains("Casa"));
    }

    @Test
    public void quoteRemovalDropsOnlyOneKindOfQuote() {
        // With both kinds of quote present, only the single quote goes; a string holding only
        // double quotes loses them.
        assertEquals("ab\"c", UtilFuncs.removeAspas("a'b\"c"));
        assertEquals("abc", UtilFuncs.removeAspas("a\"b\"c"));
    }

    private static void addFromPopup(ListaActivity activity, String name) throws Exception {
        Screens.click(activity.findViewById(R.id.fab));
        // The popup is not part of the activity's view tree, so it is fetched from the application
        // shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.nome_da_lista)).setText(name);
        Screens.click(popup.getContentView().findViewById(R.id.buttonOK));
    }

    private static void longPressList(ListaActivity activity, int position) throws Exception {
        RecyclerView lists = (RecyclerView) activity.findViewById(R.id.recyclerViewLISTA);
        // performLongClick is true only when a listener handled it, so the assertion fails if the
        // row has no long-press action; the holder is null if that position is not laid out.
        assertTrue(lists.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        // Lets the dialog that the long press opens show before the caller clicks it.
        Screens.settle();
    }

    /** Long-presses the list, picks Renomear, types the new name and confirms; gives the toast. */
    private static String rename(String from, String to) throws Exception {
        ListaActivity activity = Screens.start();
        // The position is looked up by name because list order comes from the fresh start; a name
        // not present gives -1 and no holder.
        longPressList(activity, Data.listNames(activity).indexOf(from));
        // The neutral button opens the rename screen.
        Screens.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        RenomearListaActivity screen = Screens.next(activity);
        ((EditText) screen.findViewById(R.id.editxt_renomear_lista)).setText(to);
        Screens.click(Data.buttonWithText(screen, "Renomear"));
        return ShadowToast.getTextOfLatestToast();
    }
}
