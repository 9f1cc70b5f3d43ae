/*
 * Plants a database of version 60 before the app starts and checks what the start does with it:
 * replace it with the packaged one and put the old list's bus back where its code and route still
 * exist, or else send the user to the error screen. oldDatabase builds that old file with one
 * list, Velha, holding bus 110.
 */
package com.soldelor.busdroid;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.soldelor.busdroid.activities.ErroTrajetoActivity;
import com.soldelor.busdroid.activities.ListaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: an older database on the device is replaced by the asset, keeping the user's lists. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void olderDatabaseIsReplacedAndItsListsRestored() throws Exception {
        oldDatabase("Centro - Universidade");
        ListaActivity activity = Screens.start();

        // Version 68 and five buses show that the packaged database replaced the planted one.
        assertEquals(68, Data.count("PRAGMA user_version"));
        assertEquals(5, Data.count("SELECT count(*) FROM onibus"));
        assertEquals("[Velha]", Data.listNames(activity).toString());
        // The old bus had id 9; the restored link points to id 1, so it is re-linked by code and
        // route, not by id.
        assertEquals(1, Data.count("SELECT count(*) FROM onibus_lista WHERE id_onibus = 1"));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The user is told by dialog that the schedules were updated; the test dismisses it with
        // the positive button.
        assertEquals("Os horários dos ônibus foram atualizados", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void routeThatLeftWithTheOldDatabaseOpensTheErrorScreen() throws Exception {
        // A route absent from the packaged database cannot be re-linked.
        oldDatabase("Rota Velha");
        ListaActivity activity = Screens.start();

        // The start goes straight to the error screen, which names the list and the old route,
        // with one row in trajetoErrado.
        ErroTrajetoActivity errors = Screens.next(activity);
        assertEquals("Velha", ((TextView) errors.findViewById(R.id.nomeListaERRO)).getText().toString());
        assertEquals("Antigo: Rota Velha", ((TextView) errors.findViewById(R.id.trajetoAntigo)).getText().toString());
        assertEquals(1, Data.count("SELECT count(*) FROM trajetoErrado"));
        // The list survives in the backup with no buses.
        assertTrue(Data.backupText().contains("\"Velha\",\"null\",\"null\""));
    }

    /** A database of version 60 whose list "Velha" holds bus 110 on the given route. */
    private static void oldDatabase(String route) {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("busdroid.db");
        // The databases folder may not exist before the app opens anything, and
        // openOrCreateDatabase needs it.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE empresa (_id INTEGER PRIMARY KEY, nome TEXT)");
        db.execSQL("CREATE TABLE onibus (_id INTEGER PRIMARY KEY, nome TEXT, codigo TEXT, id_empresa INTEGER, trajeto TEXT)");
        db.execSQL("CREATE TABLE listas (_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT)");
        db.execSQL("CREATE TABLE onibus_lista (id_lista INTEGER, id_onibus INTEGER)");
        // Id 9 and company 1; the route is bound as a parameter, so a name containing quotes needs
        // no escaping.
        db.execSQL("INSERT INTO onibus VALUES (9, 'Centro - Universidade', '110', 1, ?)", new Object[]{route});
        db.execSQL("INSERT INTO listas (nome) VALUES ('Velha')");
        // List id 1 is the first AUTOINCREMENT id, given to Velha just above.
        db.execSQL("INSERT INTO onibus_lista VALUES (1, 9)");
        // Version 60 is below the 68 the test expects afterwards, which is what marks the file as
        // older.
        db.setVersion(60);
        db.close();
    }
}
