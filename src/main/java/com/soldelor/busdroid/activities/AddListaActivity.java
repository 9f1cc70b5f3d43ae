/*
 * Screen for creating a named list. onCreate places the add-list form inside the shared toolbar
 * layout. addNovaLista takes the clicked View, strips quotes from the typed name, stores the list
 * if no list of that name exists, and then writes a backup through CSV_Handler. Whatever the
 * outcome, it returns to ListaActivity and finishes, as the back button also does. onStart and
 * onStop report the screen to Google Analytics.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.CSV_Handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Listas_handler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;

@SuppressLint("InflateParams")
public class AddListaActivity extends AppCompatActivity{

    /**
     * Looked up in onCreate and read in addNovaLista, so onCreate must have run before the click
     * handler.
     */
    private EditText nome_da_lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolbar);

        LinearLayout container = (LinearLayout) findViewById(R.id.linearContainer);
        // The toolbar layout supplies the container; the form is inflated without a parent and
        // then added to it.
        container.addView(LayoutInflater.from(this).inflate(R.layout.popup_add_lista, null,false ));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
        //travar o drawerlayout
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(ContextCompat.getColor(this, (R.color.colorPrimaryDark)));
        tintManager.setStatusBarTintEnabled(true);


        nome_da_lista = (EditText) findViewById(R.id.nome_da_lista);
    }

    public void addNovaLista(View view){
        String editText = nome_da_lista.getText().toString();
        // Quotes are removed before both the duplicate check and the insert, so Ana's is checked
        // and stored as Anas.
        editText = removeAspas(editText);

        // trim is used only for the emptiness test: "   " is rejected, but a name that is accepted
        // is stored with its surrounding spaces.
        if (editText.trim().length() != 0) {

            SQLite_Listas_handler db_listas = new SQLite_Listas_handler(this ,null);


            //se a lista não existir
            if(!db_listas.checkListaPorNome(editText)) {
                // The backup runs only after a new list is added. If it fails, only a toast
                // reports it and the list stays in the database.
                db_listas.addLista(editText);
                Toast.makeText(this, "Lista gravada", Toast.LENGTH_LONG).show();
                CSV_Handler CSV = new CSV_Handler(this, null);
                try {
                    CSV.backupListas();
                } catch (IOException e) {
                    Toast.makeText(this, "Erro gravando lista", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(this, "Lista já existe", Toast.LENGTH_LONG).show();

            // Reached from both the new-list and the already-exists branches, so the handler is
            // closed either way.
            db_listas.close();
        }
        else
            Toast.makeText(this, "Lista descardata, nome vazio", Toast.LENGTH_LONG).show();

        // Runs in every case, including a rejected empty name, so the user always lands back on
        // ListaActivity.
        Intent intent = new Intent(this, ListaActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ListaActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Behaves like UtilFuncs.removeAspas: single quotes are stripped if present, otherwise double
     * quotes are stripped.
     */
    private String removeAspas(String str){
        if (str.contains("'"))
            str = str.replaceAll("'","");
        else if(str.contains("\""))
            str = str.replaceAll("\"","");
        return str;
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
