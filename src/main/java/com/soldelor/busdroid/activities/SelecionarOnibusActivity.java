/*
 * Lists every bus from SQLite in a RecyclerView with a search field that filters the adapter as
 * the user types. The screen runs in one of two modes read from the intent: a single search, where
 * the day is empty and the title is "Pesquisa", or adding to a named list opened for a given day.
 * Choosing a bus starts SelectTrajetoActivity with the bus code, list name, day and mode, then
 * finishes this screen. Back leads to ListaActivity in search mode, or to ListaClicacaActivity
 * with the same list name, day and mode otherwise.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_handler;
import com.soldelor.busdroid.adapters.OnibusListaAdapter;
import com.soldelor.busdroid.classes.Onibus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

@SuppressLint("InflateParams")
public class SelecionarOnibusActivity extends AppCompatActivity {

	/**
	 * Kept as a field because the TextWatcher built in mostrarOnibus filters through it on every
	 * keystroke.
	 */
	private OnibusListaAdapter adapter;
	private RecyclerView myListView;
	/**
	 * Lets the anonymous listeners refer to this activity as a Context.
	 */
	SelecionarOnibusActivity activity = this;
	private String nome_desta_lista, diaDaSemana;
	/**
	 * True for a single search; decides the title, the day value and where Back leads.
	 */
	private boolean pesquisa_individual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbar);
		LinearLayout parent = (LinearLayout) findViewById(R.id.linearContainer);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_selecionar_onibus, null, false);
		// adding the view to the parent layout
		parent.addView(view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setTintColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
		tintManager.setStatusBarTintEnabled(true);

		myListView = (RecyclerView) findViewById(R.id.listViewAddOnibus);
		((TextView) findViewById(R.id.tituloAddOnibusLista)).setText(R.string.escolha_o_nibus);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

		myListView.setLayoutManager(mLayoutManager);

		Intent intent = getIntent();
		// The incoming key is "nomeLista", while the outgoing intents use "nome_lista".
		setNome_desta_lista(intent.getStringExtra("nomeLista"));

		setPesquisa_individual(intent.getBooleanExtra("pesquisa", false));
		// In search mode the day is the empty string; otherwise it comes from the intent and may
		// be null if the extra is absent.
		if (isPesquisa_individual()) {
			diaDaSemana = "";
			setTitle("Pesquisa");
		} else {
			diaDaSemana = intent.getStringExtra("dia_da_semana");
			setTitle(nome_desta_lista);
		}

		mostrarOnibus();

	}

	/**
	 * Loads all buses once, closing the handler before building the adapter, and wires the click
	 * callback and the search field.
	 */
	private void mostrarOnibus() {
		SQLite_Onibus_handler oDB = new SQLite_Onibus_handler(this, null);
		List<Onibus> onibusList = oDB.getAllOnibus();
		oDB.close();
		adapter = new OnibusListaAdapter(activity, onibusList, new OnibusListaAdapter.ClickListener() {
			@Override
			public void callback(Onibus callback) {
				// A null selection does nothing and the screen stays open.
				if (callback != null) {
					Intent intent = new Intent(activity, SelectTrajetoActivity.class);
					// The bus code, list name, day and mode are carried forward so the next screen
					// can return to the same list.
					intent.putExtra("cod_onibus", callback.getCodigo());
					intent.putExtra("nome_lista", getNome_desta_lista());
					intent.putExtra("dia_da_semana", getDiaDaSemana());
					intent.putExtra("pesquisa", isPesquisa_individual());
					startActivity(intent);

					//properties easing animation
					overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
					// Finishing keeps this picker off the back stack; returning comes through the
					// explicit intents in onBackPressed.
					finish();
				}
			}
		});
		myListView.setAdapter(adapter);
		EditText searchField = (EditText) findViewById(R.id.inputSearch);
		// Adicionar text listener
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The whole current text is passed to the adapter's filter on each change; the
				// other two callbacks do nothing.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		// In search mode no list exists to return to, so only ListaActivity is opened; otherwise
		// the list screen gets its name, day and mode back.
		if (pesquisa_individual) {
			intent = new Intent(this, ListaActivity.class);
		} else {
			intent = new Intent(this, ListaClicacaActivity.class);
			intent.putExtra("nome_lista", getNome_desta_lista());
			intent.putExtra("dia_da_semana", getDiaDaSemana());
			intent.putExtra("pesquisa", isPesquisa_individual());
		}
		startActivity(intent);
		//properties easing animation
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
		finish();
	}

	/**
	 * Read by both the selection callback and onBackPressed, so the two intents always carry the
	 * same list name.
	 */
	public String getNome_desta_lista() {
		return nome_desta_lista;
	}

	public void setNome_desta_lista(String nome_desta_lista) {
		this.nome_desta_lista = nome_desta_lista;
	}

	public String getDiaDaSemana() {
		return diaDaSemana;
	}

	public boolean isPesquisa_individual() {
		return pesquisa_individual;
	}

	public void setPesquisa_individual(boolean pesquisa_individual) {
		this.pesquisa_individual = pesquisa_individual;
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
