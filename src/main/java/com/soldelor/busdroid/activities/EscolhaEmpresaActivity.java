/*
 * Shows the companies read from SQLite and, when one is tapped, opens SelecionarOnibusActivity
 * with that company's name plus the list name, weekday and search flag this screen received in its
 * own Intent. onCreate reads those extras and builds the screen by inflating its own layout into
 * the shared toolbar layout. It then calls mostrarEmpresas to fill the RecyclerView. The search
 * flag also decides where back goes: ListaActivity for a single search, or ListaClicacaActivity
 * with the list name and day. The activity finishes itself after every forward or back navigation.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Empresa_handler;
import com.soldelor.busdroid.adapters.EmpresaAdapter;
import com.soldelor.busdroid.classes.Empresa;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

// Esta activity cria uma lista com as empresas e envia
// o usuario para escolher o numero do onibus para adicionar na lista
@SuppressLint("InflateParams")
public class EscolhaEmpresaActivity extends AppCompatActivity {

    /**
     * True for a single search and false for a list; read from the "pesquisa" extra with false as
     * default. It decides both the day handling and the back target.
     */
    private boolean pesquisa_individual;
    /**
     * In list mode the day of the clicked list, passed on to SelecionarOnibusActivity and back to
     * ListaClicacaActivity.
     */
    private String diaDaSemana;
    private String nome_desta_lista;
    private EscolhaEmpresaActivity activity = this;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        pesquisa_individual = intent.getBooleanExtra("pesquisa", false);
        // Read from the "nomeLista" key, and sent on under the same key to SelecionarOnibusActivity.
        nome_desta_lista = intent.getStringExtra("nomeLista");

        if (pesquisa_individual) {
            // A search has no day, so an empty string is forwarded and any "dia_da_semana" extra
            // is ignored.
            diaDaSemana = "";
        } else {
            diaDaSemana = intent.getStringExtra("dia_da_semana");
        }

        // The toolbar layout supplies linearContainer and the drawer. ButterKnife.bind must run
        // after addView, or recyclerView and toolbar would not be found in the view tree.
        setContentView(R.layout.toolbar);
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.linearContainer);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View activityView = layoutInflater.inflate(R.layout.activity_escolha_empresa, null, false);
        viewGroup.addView(activityView);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
        // The drawer is locked closed, so it cannot be swiped open on this screen.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        tintManager.setStatusBarTintEnabled(true);

        this.setTitle(nome_desta_lista);

        mostrarEmpresas();
    }

    private void mostrarEmpresas() {
        // The handler is closed straight after the read, so the adapter only ever works on the
        // returned list.
        SQLite_Empresa_handler bdEmpresas = new SQLite_Empresa_handler(this, null);
        List<Empresa> listaDeEmpresas = bdEmpresas.getEmpresas();
        bdEmpresas.close();

        EmpresaAdapter empresaAdapter = new EmpresaAdapter(listaDeEmpresas, activity, new EmpresaAdapter.EmpresaClicadaListener() {
            @Override
            public void callback(Empresa empresa) {
                Intent intent = new Intent(EscolhaEmpresaActivity.this.activity, SelecionarOnibusActivity.class);

                intent.putExtra("nome_empresa", empresa.getNome());
                intent.putExtra("nomeLista", nome_desta_lista);
                intent.putExtra("dia_da_semana", diaDaSemana);
                intent.putExtra("pesquisa", pesquisa_individual);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
                // Finishing here keeps this screen from staying beneath SelecionarOnibusActivity
                // on the back stack.
                finish();
            }
        });

        recyclerView.setAdapter(empresaAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        if (pesquisa_individual) {
            intent = new Intent(this, ListaActivity.class);
        } else {
            intent = new Intent(this, ListaClicacaActivity.class);
            // The key is "nome_lista", the one ListaClicacaActivity reads, unlike the "nomeLista"
            // key used going forward.
            intent.putExtra("nome_lista", nome_desta_lista);
            intent.putExtra("dia_da_semana", diaDaSemana);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        // This start report pairs with the stop report in onStop, so each visible period is
        // reported.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }


    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
