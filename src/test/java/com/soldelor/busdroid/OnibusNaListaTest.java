/*
 * Tests how buses get into a list and out of it through the app's screens. Adding goes from the
 * list screen's fab to the bus search, then to a route picked by radio button, then to a confirm
 * that writes a link row and the backup and sends the user back. The company screen leads to the
 * same route screen and hands the weekday extra through. Deleting ticks checkboxes on the delete
 * screen. The helpers typed and pick drive the search box and wait for the filter's results to
 * reach the adapter before reading rows.
 */
package com.soldelor.busdroid;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldelor.busdroid.SQLiteHandlers.SQLite_Empresa_handler;
import com.soldelor.busdroid.activities.DelOnibusListaActivity;
import com.soldelor.busdroid.activities.EscolhaEmpresaActivity;
import com.soldelor.busdroid.activities.ListaClicacaActivity;
import com.soldelor.busdroid.activities.SelecionarOnibusActivity;
import com.soldelor.busdroid.activities.SelectTrajetoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: adding buses to a list and removing them, and the bus filter they use. */
@RunWith(RobolectricTestRunner.class)
public class OnibusNaListaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fabAddsThePickedRouteOnce() throws Exception {
        Data.backup("\"Casa\",\"null\",\"null\"");
        Screens.start();
        // The list screen takes the list under "nome_lista", while the bus and delete screens
        // below are given "nomeLista".
        ListaClicacaActivity list = Screens.launch(new Intent(context, ListaClicacaActivity.class).putExtra("nome_lista", "Casa"));
        Screens.click(list.findViewById(R.id.fab));
        SelecionarOnibusActivity buses = Screens.next(list);
        SelectTrajetoActivity route = pick(buses, "110");

        // Bus 110 has an itinerary, so its button is enabled and the popup lists four entries.
        assertTrue(route.findViewById(R.id.buttonItinerario).isEnabled());
        Screens.click(route.findViewById(R.id.buttonItinerario));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(4, ((ListView) popup.getContentView().findViewById(R.id.listViewItinerario)).getAdapter().getCount());
        // Calling the handler directly before any radio button is ticked must only warn, not add.
        route.addOnibusClicked(null);
        assertEquals("Selecione um trajeto", ShadowToast.getTextOfLatestToast());

        ((RadioGroup) route.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // The second route, Universidade - Centro, is ticked, which is why the backup row below
        // carries that route and the link points at id_onibus 2.
        Screens.click(route.findViewById(R.id.buttonTrajeto));
        assertEquals("Ônibus adicionado à lista", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista WHERE id_onibus = 2"));
        assertTrue(Data.backupText().contains("\"Casa\",\"110\",\"Universidade - Centro\""));

        // After adding, the route screen asks for the list screen; the same route picked again
        // from there is refused and the link count stays one.
        ListaClicacaActivity again = Screens.next(route);
        Screens.click(again.findViewById(R.id.fab));
        SelectTrajetoActivity same = pick(Screens.next(again), "110");
        ((RadioGroup) same.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        Screens.click(same.findViewById(R.id.buttonTrajeto));
        assertEquals("Ônibus já cadastrado nesta lista", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista"));

        // Bus 761 shows no itinerary, so its button starts disabled.
        SelectTrajetoActivity noItinerary = pick(Screens.launch(new Intent(context, SelecionarOnibusActivity.class)
                .putExtra("nomeLista", "Casa")), "761");
        assertFalse(noItinerary.findViewById(R.id.buttonItinerario).isEnabled());
    }

    @Test
    public void companyScreenAddsToTheListItWasGiven() throws Exception {
        Data.backup("\"Casa\",\"null\",\"null\"");
        Screens.start();
        // The weekday extra "Sab" is passed in so it can be checked on the intents that leave this
        // screen.
        Intent toCompanies = new Intent(context, EscolhaEmpresaActivity.class).putExtra("nomeLista", "Casa").putExtra("dia_da_semana", "Sab");
        EscolhaEmpresaActivity companies = Screens.launch(toCompanies);
        RecyclerView list = (RecyclerView) companies.findViewById(R.id.recyclerView);
        // Two companies are shown in this order, so row 1 is Via Continente.
        assertEquals("[Transporte Ilha, Via Continente]", Data.texts(list, R.id.nome_da_lista).toString());
        Screens.click(Data.row(list, 1));

        SelectTrajetoActivity route = pick(Screens.next(companies), "640");
        ((RadioGroup) route.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        // The first route is ticked for bus 640.
        Screens.click(route.findViewById(R.id.buttonTrajeto));
        assertEquals("Ônibus adicionado à lista", ShadowToast.getTextOfLatestToast());
        // The route screen's return intent carries the weekday and opens the list screen titled
        // with the list name.
        Intent back = shadowOf(route).getNextStartedActivity();
        assertEquals("Sab", back.getStringExtra("dia_da_semana"));
        assertEquals("Casa", Screens.launch(back).getTitle().toString());
        // The join proves that id_onibus 4 was linked to Casa specifically, not just to some list.
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista JOIN listas ON id_lista = listas._id WHERE nome = 'Casa' AND id_onibus = 4"));

        // Backing out of the company screen also forwards the weekday.
        EscolhaEmpresaActivity left = Screens.launch(toCompanies);
        left.onBackPressed();
        assertEquals("Sab", shadowOf(left).getNextStartedActivity().getStringExtra("dia_da_semana"));
        // An unknown id and an unknown name both give null from the company handler rather than a
        // row.
        SQLite_Empresa_handler empresas = new SQLite_Empresa_handler(context, null);
        assertNull(empresas.getEmpresaPorId(99));
        assertNull(empresas.getEmpresaPorNome("Nenhuma"));
        empresas.close();
    }

    @Test
    public void deleteScreenRemovesTheTickedBuses() throws Exception {
        Data.backup("\"Casa\",\"110\",\"Centro - Universidade\"", "\"Casa\",\"330\",\"Terminal Centro - Lagoa\"",
                "\"Casa\",\"640\",\"Terminal Centro - Estreito\"");
        Screens.start();
        ListaClicacaActivity list = Screens.launch(new Intent(context, ListaClicacaActivity.class).putExtra("nome_lista", "Casa"));
        // The delete entry must be visible in the options menu once the list has buses.
        assertTrue(HorariosTest.menuItemVisible(list, R.id.del_onibus_menu));
        shadowOf(list).clickMenuItem(R.id.del_onibus_menu);
        DelOnibusListaActivity delete = Screens.next(list);
        LinearLayout boxes = (LinearLayout) delete.findViewById(R.id.LinearLayoutCheckBoxes);
        // Each checkbox reads code - name (route), in backup order, so box 0 is 110.
        assertEquals("110 - Centro - Universidade (Centro - Universidade)", ((TextView) boxes.getChildAt(0)).getText().toString());

        // Clicking with nothing ticked only warns.
        delete.deleteListClicked(null);
        assertEquals("Nenhum ônibus selecionado", ShadowToast.getTextOfLatestToast());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        // Boxes 0 and 2 are ticked, so only the middle bus, id_onibus 3, is left.
        Screens.click(Data.buttonWithText(delete, "Remover da lista"));
        // Two deletions give the plural message; one gives the singular message seen below.
        assertEquals("2 ônibus deletados", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista WHERE id_onibus = 3"));
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista"));

        // Opened directly with the list name to remove the last bus.
        DelOnibusListaActivity deleteLast = Screens.launch(new Intent(context, DelOnibusListaActivity.class).putExtra("nomeLista", "Casa"));
        ((CheckBox) ((LinearLayout) deleteLast.findViewById(R.id.LinearLayoutCheckBoxes)).getChildAt(0)).setChecked(true);
        deleteLast.deleteListClicked(null);
        assertEquals("Ônibus deletado", ShadowToast.getTextOfLatestToast());
        // A list emptied of buses stays in the backup as an empty list row.
        assertTrue(Data.backupText().contains("\"Casa\",\"null\",\"null\""));
    }

    @Test
    public void busFilterMatchesNameInAnyCaseOrCode() throws Exception {
        Screens.start();
        SelecionarOnibusActivity buses = Screens.launch(new Intent(context, SelecionarOnibusActivity.class).putExtra("nomeLista", "Casa"));
        // Matches by name regardless of case.
        assertEquals("[761]", typed(buses, "cOqUeIrOs"));
        // Digits match against the code; only 110 contains "11".
        assertEquals("[110]", typed(buses, "11"));
        // An empty filter shows four buses in the adapter's order.
        assertEquals("[110, 761, 640, 330]", typed(buses, ""));
    }

    /** Types into the bus screen's search and gives the codes it then lists. */
    private static String typed(SelecionarOnibusActivity buses, String text) throws Exception {
        RecyclerView list = (RecyclerView) buses.findViewById(R.id.listViewAddOnibus);
        // A one-element array lets the anonymous observer count publishes while the variable stays
        // effectively final.
        final int[] published = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                published[0]++;
            }
        };
        // Registered before setText so a publish caused by the typing is not missed.
        list.getAdapter().registerAdapterDataObserver(observer);
        ((EditText) buses.findViewById(R.id.inputSearch)).setText(text);
        // The filter publishes after work off the main thread, so the main looper is run until the
        // first publish, for up to ten seconds.
        Screens.until(() -> published[0] > 0);
        // Removed so the next call counts only its own publish.
        list.getAdapter().unregisterAdapterDataObserver(observer);
        return Data.texts(list, R.id.codOnibusTextView).toString();
    }

    /** Types the code into the bus screen's search, clicks the one bus left, gives the route screen. */
    private static SelectTrajetoActivity pick(SelecionarOnibusActivity buses, String code) throws Exception {
        // The typed code must leave exactly that one bus, so row 0 is the one wanted.
        assertEquals("[" + code + "]", typed(buses, code));
        Screens.click(Data.row((RecyclerView) buses.findViewById(R.id.listViewAddOnibus), 0));
        // Clicking the row asks for the route screen, which next starts.
        return Screens.next(buses);
    }
}
