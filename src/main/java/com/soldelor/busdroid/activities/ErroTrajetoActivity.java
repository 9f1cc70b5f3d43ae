/*
 * Walks the user through the pending route errors stored on MyApplication, one error per instance
 * of this screen. principal shows the first error's list, bus and old route, and offers one radio
 * button per route of that bus. Picking a route looks up the matching Onibus and enables the
 * change button. trocarTrajetoClicked adds that bus to the list and deletes the error row. fechar
 * then either restarts this activity with the remaining errors or, after the last one, backs up
 * the lists and goes to ListaActivity. Back does nothing.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldelor.busdroid.MyApplication;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.CSV_Handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_Lista_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_TrajetoErrado_handler;
import com.soldelor.busdroid.classes.ErroDeTrajeto;
import com.soldelor.busdroid.classes.Onibus;
import com.soldelor.busdroid.classes.Trajeto;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class ErroTrajetoActivity extends AppCompatActivity {

    /**
     * myOnibus is set by the radio listener and stays null until a route is picked; onibus_intent
     * is the bus found by the error's code.
     */
    private Onibus myOnibus, onibus_intent;
    private ErroDeTrajeto erro;
    /**
     * Shared with MyApplication; its first element is the error this instance handles.
     */
    private List<ErroDeTrajeto> listaErro;
    /**
     * text is the message carried from instance to instance and shown only after the last error.
     */
    private String nomeDaLista, text;
    private Context context;
    private MyApplication app;
    private Trajeto trajeto;
    private TextView nomeDoOnibus_textview,trajetoAntigo_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.toolbar);

        //Add linearlayout dentro da main do drawer, mpt genial
        LinearLayout container = (LinearLayout) findViewById(R.id.linearContainer);
        container.addView(LayoutInflater.from(this).inflate(R.layout.activity_erro_trajeto, null,false ));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
        //travar o drawerlayout
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(ContextCompat.getColor(this, (R.color.colorPrimaryDark)));
        tintManager.setStatusBarTintEnabled(true);

        setTitle("Ops!");

        nomeDoOnibus_textview = (TextView) findViewById(R.id.nomeDoOnibusERRO);
        trajetoAntigo_textview = (TextView) findViewById(R.id.trajetoAntigo);

        text = getIntent().getStringExtra("text");

        app = (MyApplication) getApplicationContext();
        listaErro = app.getErroDeTrajeto();

        // A null list closes the screen at once. A non-null empty list reaches principal, where
        // get(0) throws.
        if(listaErro != null){
            principal(listaErro);
        }
        else
            finish();

    }


    private void principal(List<ErroDeTrajeto> listaErro){

        // Only the head error is handled here; fechar moves on to the rest.
        erro = listaErro.get(0);

        String codOnibus = erro.getCodOnibus();
        String trajetoAntigo = erro.getTrajetoAntigo();
        nomeDaLista = erro.getNomeLista();

        ((TextView) findViewById(R.id.nomeListaERRO)).setText(nomeDaLista);
        trajetoAntigo_textview.setText("Antigo: " + trajetoAntigo);

        SQLite_Onibus_handler onibus_db = new SQLite_Onibus_handler(this,null);

        onibus_intent = onibus_db.getOnibusPorCodigo(codOnibus);

        nomeDoOnibus_textview.setText(onibus_intent.getCodigo() + " - " + onibus_intent.getNome());

        List<Trajeto> trajeto_list = onibus_db.getTrajetosPorOnibus(onibus_intent);
        onibus_db.close();

        List<String> trajeto_list_string = new LinkedList<String>();

        for (Trajeto trajeto: trajeto_list) {
            trajeto_list_string.add(trajeto.getTrajeto());
        }


        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);

        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup,int i) {
                //Habilita o botão de troca
                Button button = (Button)findViewById(R.id.buttonTrajeto);
                // Enables the change button as soon as any route is picked.
                button.setEnabled(true);
                button.setClickable(true);

                // i is the checked button's id; RadioGroup gives generated ids to children added
                // without one, so findViewById(i) finds the chosen button.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);

                String nome_trajeto = radioButton.getText().toString();

                // The Trajeto carries only the route name, which getOnibusPorTrajeto pairs with
                // onibus_intent.
                trajeto = new Trajeto();
                trajeto.setTrajeto(nome_trajeto);

                SQLite_Onibus_handler onibus_handler = new SQLite_Onibus_handler(context,null);
                myOnibus = onibus_handler.getOnibusPorTrajeto(onibus_intent,trajeto);
                onibus_handler.close();

            }
        };

        // The listener is set before the buttons are added, so every button added below reports
        // through it.
        rg.setOnCheckedChangeListener(listener);


        for (String trajeto : trajeto_list_string) {
            RadioButton rb  = (RadioButton)getLayoutInflater().inflate(R.layout.radio_button, null);
            rb.setText(trajeto);
            rg.addView(rb);
        }
    }

    private void fechar(){

        if(listaErro.size() > 1) {
            // For example, with three errors the next instance gets the last two. The sublist is
            // stored back on the app because the new instance reads it in onCreate.
            listaErro = listaErro.subList(1,listaErro.size());

            app.setErroDeTrajeto(listaErro);

            Intent intent = new Intent(this, ErroTrajetoActivity.class);
            intent.putExtra("text", text);
            startActivity(intent);
            finish();
        }
        else {
            CSV_Handler CSV = new CSV_Handler(this,null);
            try {
                CSV.backupListas();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // With a blank text, the backup still runs after the last error, but the screen is
            // neither left nor finished. A null text throws here.
            if(text.trim().length() != 0) {
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(this, ListaActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    public void trocarTrajetoClicked(View view) {
        // myOnibus is null until a route is picked, so the button only toasts before then.
        if (myOnibus != null) {

            SQLite_Onibus_Lista_handler trocarTrajeto = new SQLite_Onibus_Lista_handler(this,null);
            // Adds the bus with its chosen route to the list by name.
            trocarTrajeto.addOnibusNaLista(nomeDaLista,myOnibus);
            trocarTrajeto.close();

            SQLite_TrajetoErrado_handler erroDB = new SQLite_TrajetoErrado_handler(this, null);
            // deleteTrajeto ends with close() itself, so no close call follows.
            erroDB.deleteTrajeto(erro.getId());

            // The database row is gone at this point, but the app's list still holds this error
            // until fechar trims it.
            fechar();
        }
        else
            Toast.makeText(context, "Selecione um trajeto", Toast.LENGTH_LONG).show();
    }

    /**
     * Back does nothing, so this screen is only left through trocarTrajetoClicked and fechar, or
     * through finish in onCreate.
     */
    @Override
    public void onBackPressed() {
    }
}
