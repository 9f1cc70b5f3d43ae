/*
 * Robolectric tests of saving the lists to an external backup file and restoring them, with
 * storage marked as mounted before each test. Each test seeds the app's internal CSV through
 * Data.backup, starts the list screen, and drives the menu, dialogs and permission results. The
 * save helper grants storage, saves, and reads the file's path back from the success toast. The
 * tests cover the overwrite prompt, a restore that drops buses the database lacks, the offer to
 * restore on an empty start, a restore after a table is gone, the permission flow with request
 * code 0 for restore and 1 for save, and fixing vanished routes one screen at a time.
 */
package com.soldelor.busdroid;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldelor.busdroid.SQLiteHandlers.CSV_Handler;
import com.soldelor.busdroid.activities.ErroTrajetoActivity;
import com.soldelor.busdroid.activities.ListaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11 and 12: the backup on external storage, its restore, and the route errors. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The permission both restore and save ask for.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void mountStorage() {
        // Runs before each test, so every test starts with external storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void saveWritesTheListsAndReplacesOnlyWhenAsked() throws Exception {
        // Each row is list name, bus code and route.
        Data.backup("\"Casa\",\"110\",\"Centro - Universidade\"");
        ListaActivity activity = Screens.start();
        File saved = save(activity);
        assertTrue(read(saved).contains("\"Casa\",\"110\",\"Centro - Universidade\""));

        // A marker text shows whether a later save replaced the file.
        Files.write(saved.toPath(), "antigo".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).clickMenuItem(R.id.salva_backup);
        // The file exists now, so the save asks first; declining must leave the marker in place.
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Backup cancelado", ShadowToast.getTextOfLatestToast());
        assertEquals("antigo", read(saved));
        shadowOf(activity).clickMenuItem(R.id.salva_backup);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits for pending work before the file is read.
        Screens.settle();
        assertTrue(read(saved).contains("\"Casa\""));
    }

    @Test
    public void restoreRebuildsTheListsAndDropsWhatNoLongerExists() throws Exception {
        // "null" code and route give a list with no buses.
        Data.backup("\"Casa\",\"null\",\"null\"");
        ListaActivity activity = Screens.start();
        File saved = save(activity);
        // Header plus rows: Escola with 330 on a known route, Escola with a 999 the database
        // lacks, and the empty list Vazia.
        Files.write(saved.toPath(), ("\"lista\",\"cod\",\"trajeto\"\n\"Escola\",\"330\",\"Terminal Centro - Lagoa\"\n"
                + "\"Escola\",\"999\",\"Extinto\"\n\"Vazia\",\"null\",\"null\"\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        shadowOf(activity).clickMenuItem(R.id.restaura_backup);
        Screens.settle();
        assertEquals("Backup restaurado com sucesso!", ShadowToast.getTextOfLatestToast());
        // The restored lists appear on the newly started list screen, and the old Casa list is
        // gone.
        assertEquals("[Escola, Vazia]", Data.listNames(Screens.<ListaActivity>next(activity)).toString());
        // The 330 bus on that route is onibus row 3, linked to a list exactly once.
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista WHERE id_onibus = 3"));
        // The unknown 999 bus is not carried into the internal backup.
        assertFalse(Data.backupText().contains("999"));

        // With the external file gone, the next restore must report the missing file.
        assertTrue(saved.delete());
        shadowOf(activity).clickMenuItem(R.id.restaura_backup);
        Screens.settle();
        assertEquals("Arquivo de backup não encontrado!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStartOffersTheBackup() throws Exception {
        Data.backup("\"Casa\",\"null\",\"null\"");
        save(Screens.start());
        // No rows leaves only the header, so the screen starts with no lists and offers the
        // external backup in a dialog.
        Data.backup();
        ListaActivity activity = Screens.start();

        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Backup restaurado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("[Casa]", Data.listNames(Screens.<ListaActivity>next(activity)).toString());
    }

    @Test
    public void restoreOnABrokenDatabaseCopiesTheDatabaseAgain() throws Exception {
        // Starting once creates the database file that is opened directly below.
        Screens.start();
        Data.backup("\"Casa\",\"null\",\"null\"");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("busdroid.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // Without the listas table, the restore is expected to copy the database again: listas
        // comes back empty and onibus holds its five buses.
        db.execSQL("DROP TABLE listas");

        new CSV_Handler(RuntimeEnvironment.getApplication(), db).restoreBackupListas(true);
        // Closed before Data.count opens its own read-only connection.
        db.close();
        assertEquals(0, Data.count("SELECT count(*) FROM listas"));
        assertEquals(5, Data.count("SELECT count(*) FROM onibus"));
    }

    @Test
    public void storageIsAskedForBeforeRestoreAndSave() throws Exception {
        ListaActivity activity = Screens.start();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.restaura_backup);
        // No grant yet, so the first restore tap asks for storage.
        assertEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // A denial without a rationale toasts "Ok"; once the rationale flag is set, a denial
        // toasts "Permissão negada".
        activity.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Ok", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissão negada", ShadowToast.getTextOfLatestToast());

        shadow.clickMenuItem(R.id.restaura_backup);
        // Clears old toasts, so the check sees only the one from the negative button.
        ShadowToast.reset();
        // With the rationale flag set, a tap shows a dialog first: its negative button only toasts
        // the denial, its positive one asks again.
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Permissão negada", ShadowToast.getTextOfLatestToast());
        shadow.clickMenuItem(R.id.restaura_backup);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // A grant with code 0 resumes the restore, which finds no file yet.
        activity.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.settle();
        assertEquals("Arquivo de backup não encontrado!", ShadowToast.getTextOfLatestToast());

        shadow.clickMenuItem(R.id.salva_backup);
        Screens.settle();
        // Save still lacks the grant, so no file is written yet.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BusDroid Floripa/backup_listas.mybackup").exists());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Code 1 marks the request as coming from save.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup feito com sucesso em "));
    }

    @Test
    public void vanishedRoutesAreFixedOneScreenAtATime() throws Exception {
        // The internal list Casa has no buses; the file then gets two rows whose routes no longer
        // exist, for 110 and 640.
        Data.backup("\"Casa\",\"null\",\"null\"");
        ListaActivity activity = Screens.start();
        Files.write(save(activity).toPath(), ("\"lista\",\"cod\",\"trajeto\"\n\"Casa\",\"110\",\"Rota Antiga\"\n"
                + "\"Casa\",\"640\",\"Outra Antiga\"\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).clickMenuItem(R.id.restaura_backup);
        Screens.settle();
        // Each vanished route becomes one trajetoErrado row.
        assertEquals(2, Data.count("SELECT count(*) FROM trajetoErrado"));

        // The first error screen shows the list, the bus code with a current route, and the old
        // route.
        ErroTrajetoActivity first = Screens.next(activity);
        assertEquals("Casa", text(first, R.id.nomeListaERRO));
        assertEquals("110 - Centro - Universidade", text(first, R.id.nomeDoOnibusERRO));
        assertEquals("Antigo: Rota Antiga", text(first, R.id.trajetoAntigo));
        // Pressing the button with nothing checked only shows a toast.
        first.trocarTrajetoClicked(null);
        assertEquals("Selecione um trajeto", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) first.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // Picks the second route of 110, which the last checks show to be Universidade - Centro,
        // onibus row 2.
        Screens.click(first.findViewById(R.id.buttonTrajeto));

        ErroTrajetoActivity second = Screens.next(first);
        assertEquals("Antigo: Outra Antiga", text(second, R.id.trajetoAntigo));
        ((RadioGroup) second.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        // Fixing the last error finishes the restore and returns to the list screen with no errors
        // left.
        Screens.click(second.findViewById(R.id.buttonTrajeto));

        assertEquals("Backup restaurado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(ListaActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Data.count("SELECT count(*) FROM trajetoErrado"));
        // Rows 2 and 4 are the two chosen routes, for 110 and 640.
        assertEquals(2, Data.count("SELECT count(*) FROM onibus_lista WHERE id_onibus IN (2, 4)"));
        assertTrue(Data.backupText().contains("\"Casa\",\"110\",\"Universidade - Centro\""));
    }

    /** Saves the backup from the menu; gives the file that the code's message names. */
    private static File save(ListaActivity activity) throws Exception {
        // Granting first keeps the save from asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).clickMenuItem(R.id.salva_backup);
        Screens.settle();
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.startsWith("Backup feito com sucesso em "));
        // The path is the toast text after its fixed prefix.
        return new File(message.substring("Backup feito com sucesso em ".length()));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String text(ErroTrajetoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
