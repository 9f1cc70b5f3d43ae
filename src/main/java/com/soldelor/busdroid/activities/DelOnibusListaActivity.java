/*
 * Lets the user remove buses from one list. onCreate reads the list name and weekday from the
 * intent, loads the Lista and its buses, and adds one checkbox per bus in the same order as
 * onibusList. deleteListClicked relies on that order to map checked boxes back to buses. It
 * deletes each checked bus from the list, rewrites the CSV backup and reopens ListaClicacaActivity
 * with the list name and weekday. Back also returns there with the same extras.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.CSV_Handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Listas_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_Lista_handler;
import com.soldelor.busdroid.classes.Lista;
import com.soldelor.busdroid.classes.Onibus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class DelOnibusListaActivity extends AppCompatActivity {

    private LinearLayout  linearLayoutCheckBoxes;
    /**
     * Index i here matches checkbox i in linearLayoutCheckBoxes; both are filled in the same loop
     * in onCreate.
     */
    List<Onibus> onibusList;
    Onibus myOnibus;
    /**
     * Loaded in onCreate; used for each delete and for the name sent back to ListaClicacaActivity.
     */
    Lista myLista;
    private String nome_lista;
    private String diaDaSemana;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolbar);


        //Add linearlayout dentro da main do drawer, mpt genial
        LinearLayout container = (LinearLayout) findViewById(R.id.linearContainer);
        container.addView(LayoutInflater.from(this).inflate(R.layout.activity_delete_onibus_lista, null,false ));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
        //travar o drawerlayout
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(ContextCompat.getColor(this, (R.color.colorPrimaryDark)));
        tintManager.setStatusBarTintEnabled(true);



        //nome do onibus que esta no trajeto passado
        Intent intent = getIntent();
         // Read under the key "nomeLista", while this screen sends the name onward under
         // "nome_lista".
         nome_lista= intent.getStringExtra("nomeLista");
         diaDaSemana= intent.getStringExtra("dia_da_semana");

        SQLite_Listas_handler listaDB = new SQLite_Listas_handler(this,null);
        // Each handler is closed right after its single query.
        myLista = listaDB.getListaPorNome(nome_lista);
        listaDB.close();

        SQLite_Onibus_Lista_handler onibusList_DB = new SQLite_Onibus_Lista_handler(this,null);
        onibusList = onibusList_DB.getOnibusPorLista(myLista);
        onibusList_DB.close();

        linearLayoutCheckBoxes = (LinearLayout) findViewById(R.id.LinearLayoutCheckBoxes);

        for (Onibus onibus : onibusList) {
            // Inflated without a parent. The label shows code - name (route) so buses with several
            // routes can be told apart.
            CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, null);
            checkBox.setText(onibus.getCodigo() + " - " + onibus.getNome() + " (" + onibus.getTrajeto().getTrajeto() + ")" );
            linearLayoutCheckBoxes.addView(checkBox);

        }


    }

    public void deleteListClicked(View view){

        // Assumes the container holds only the checkboxes added in onCreate, so child i is bus i.
        // Any other child view would break both the cast and the index mapping.
        int count = linearLayoutCheckBoxes.getChildCount();

        List<Onibus> resultadosCheckBox = new LinkedList<Onibus>();

        //Percorrer todos os checkBox
        for(int i = 0; i < count; i++ ){

            CheckBox resultado = (CheckBox)linearLayoutCheckBoxes.getChildAt(i);
            if (resultado.isChecked()){
                resultadosCheckBox.add(onibusList.get(i));
            }
        }

        // With nothing checked, a toast is shown and the screen stays open; nothing is deleted or
        // backed up.
        if (resultadosCheckBox.size() == 0) {
            Toast.makeText(this, "Nenhum ônibus selecionado", Toast.LENGTH_LONG).show();
            return;
        }
        else{
            SQLite_Onibus_Lista_handler myonibus_lista = new SQLite_Onibus_Lista_handler(this,null);

            // One delete call per checked bus, all on the same handler, which is closed after the
            // loop.
            for (Onibus onibus : resultadosCheckBox) {
                myonibus_lista.deleteOnibusDaLista(myLista, onibus);
            }
            myonibus_lista.close();
        }


        // For example, three checked buses show "3 ônibus deletados" and one shows "Ônibus
        // deletado".
        if(resultadosCheckBox.size() > 1)
            Toast.makeText(this, resultadosCheckBox.size() + " ônibus deletados", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, "Ônibus deletado", Toast.LENGTH_LONG).show();

        CSV_Handler CSV = new CSV_Handler(this,null);
        // A backup failure is only logged; the deletions already made stay in the database.
        try {
            CSV.backupListas();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, ListaClicacaActivity.class);

        intent.putExtra("dia_da_semana", diaDaSemana);
        // Sends the name from the loaded Lista rather than the raw intent string.
        intent.putExtra("nome_lista", myLista.getNome());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed(){
        // Back carries the same list name and weekday this screen received, so
        // ListaClicacaActivity reopens on the same list.
        Intent intent = new Intent(this, ListaClicacaActivity.class);

        intent.putExtra("nome_lista", nome_lista);
        intent.putExtra("dia_da_semana", diaDaSemana);

        startActivity(intent);
        finish();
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
