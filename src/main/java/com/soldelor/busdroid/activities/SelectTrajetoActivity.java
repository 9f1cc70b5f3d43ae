/*
 * Lets the user pick one route of a bus line and then either adds the matching bus record to a
 * named list or opens that bus's timetable. onCreate reads the extras, loads the line and its
 * routes from SQLite and builds one radio button per route. Checking a radio looks up the bus for
 * that line and route and stores it in myOnibus, which addOnibusClicked later reads. The pesquisa
 * extra sets the mode, which decides both what the action button does and where back navigation
 * goes. An itinerary popup is wired up only when the line has itinerary entries.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.CSV_Handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Itinerario_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_Lista_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_handler;
import com.soldelor.busdroid.classes.Onibus;
import com.soldelor.busdroid.classes.Trajeto;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectTrajetoActivity extends AppCompatActivity {
	/**
	 * Holds the activity so anonymous listeners, where this is the listener, can still open
	 * handlers and show toasts.
	 */
	private Context context;
	/**
	 * Stays null until a route radio is checked; addOnibus_lista treats null as no route selected
	 * yet.
	 */
	private Onibus myOnibus;
	private Onibus onibus_intent;
	private Trajeto trajeto;
	private String cod_onibus;
	private String nome_desta_lista;
	private String diaDaSemana;
	/**
	 * True for a single-bus search (timetable mode), false when adding to a list; defaults to
	 * false if the extra is absent.
	 */
	private boolean pesquisa_individual;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // sempre começamos pela superclass
		context = this;
		setContentView(R.layout.toolbar);

		LinearLayout linearRoot = (LinearLayout) findViewById(R.id.linearContainer);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent and then added to the container from the toolbar layout, so
		// the toolbar wraps this screen's content.
		View addView = inflater.inflate(R.layout.activity_select_trajeto, null, false);
		linearRoot.addView(addView);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
		// Locking the drawer closed keeps it from being swiped open on this screen.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setTintColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		tintManager.setStatusBarTintEnabled(true);

		// Receive Extras
		Intent intent = getIntent();
		nome_desta_lista = intent.getStringExtra("nome_lista");
		cod_onibus = intent.getStringExtra("cod_onibus");
		pesquisa_individual = intent.getBooleanExtra("pesquisa", false);
		if (pesquisa_individual) {
			// Search mode has no weekday context, so an empty day is passed on and the button is
			// relabelled to show timetables.
			diaDaSemana = "";
			((TextView) findViewById(R.id.buttonTrajeto)).setText("Mostrar horários");
		} else {
			diaDaSemana = intent.getStringExtra("dia_da_semana");
		}

		setTitle(nome_desta_lista);

		TextView infoOnibus = (TextView) findViewById(R.id.info_onibus);
		SQLite_Onibus_handler mDBOnibus = new SQLite_Onibus_handler(this, null);
		onibus_intent = mDBOnibus.getOnibusPorCodigo(cod_onibus);
		// Routes are read before the handler is closed, because the radio buttons below are built
		// from this list.
		List<Trajeto> listaTrajetos = mDBOnibus.getTrajetosPorOnibus(onibus_intent);
		mDBOnibus.close();
		infoOnibus.setText(onibus_intent.getCodigo() + " - " + onibus_intent.getNome());

		// One label per route, in the order the handler returns them, which sets the order of the
		// radio buttons.
		LinkedList<String> radios = new LinkedList<>();
		for (Trajeto a : listaTrajetos)
			radios.add(a.getTrajeto());

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Each new check enables the action button and queries the bus again for this line plus
		// the chosen route, replacing myOnibus. So the button acts on the last route checked.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				Button buttonTrajeto = (Button) findViewById(R.id.buttonTrajeto);
				buttonTrajeto.setEnabled(true);
				buttonTrajeto.setClickable(true);
				RadioButton radio = (RadioButton) radioGroup.findViewById(checkedId);
				String trajeto_escolhido = radio.getText().toString();
				// A Trajeto with only its route text set is enough to serve as the lookup key for
				// getOnibusPorTrajeto.
				trajeto = new Trajeto();
				trajeto.setTrajeto(trajeto_escolhido);
				SQLite_Onibus_handler mDBONibus = new SQLite_Onibus_handler(context, null);
				myOnibus = mDBONibus.getOnibusPorTrajeto(onibus_intent, trajeto);
				mDBONibus.close();
			}
		});

		for (String a : radios) {
			// Each radio is inflated from its own layout and added to the group, which keeps only
			// one route checked at a time.
			RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button, null);
			radioButton.setText(a);
			radioGroup.addView(radioButton);
		}

		Button buttonItinerario = (Button) findViewById(R.id.buttonItinerario);
		// The popup content is inflated once and reused: each click builds a new PopupWindow
		// around this same view.
		final View layout = getLayoutInflater().inflate(R.layout.popup_itinerario, null, false);
		SQLite_Itinerario_handler mDBItinerario = new SQLite_Itinerario_handler(context, null);
		final ArrayList<String> arrayItinerario = mDBItinerario.getItinerario(cod_onibus);
		mDBItinerario.close();
		// With no itinerary rows the button is disabled and gets no listener, so the popup can
		// never open empty.
		if (arrayItinerario.size() == 0) {
			buttonItinerario.setClickable(false);
			buttonItinerario.setEnabled(false);
		} else {
			buttonItinerario.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final PopupWindow pw = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
					pw.setFocusable(true);
					// Setting a background drawable lets the PopupWindow close on outside touches,
					// which then fires the dismiss listener below.
					pw.setBackgroundDrawable(new ColorDrawable());

					@SuppressWarnings("all")
					final RelativeLayout bg_dim = (RelativeLayout) SelectTrajetoActivity.this.findViewById(R.id.bg_dim_layout);

					// Every way of closing the popup, by the close button or by an outside touch,
					// ends here and hides the dim overlay.
					pw.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							bg_dim.setVisibility(View.GONE);
						}
					});

					// The dim layer is shown just before the popup, which is centred over the
					// screen's root layout.
					bg_dim.setVisibility(View.VISIBLE);
					pw.showAtLocation(SelectTrajetoActivity.this.findViewById(R.id.RelativeLayoutSelectTrajeto), Gravity.CENTER, 0, 0);

					ImageButton imageButtonClosePopUp = (ImageButton) layout.findViewById(R.id.imageButtonClosePopUp);
					imageButtonClosePopUp.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pw.dismiss();
						}
					});

					TextView textViewLinha = (TextView) layout.findViewById(R.id.textViewLinha);
					textViewLinha.setText(onibus_intent.getCodigo() + " - " + onibus_intent.getNome());
					ListView listViewItinerario = (ListView) layout.findViewById(R.id.listViewItinerario);
					// The adapter is rebuilt on every open from the list loaded once in onCreate.
					ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_list_item_small, arrayItinerario);
					listViewItinerario.setAdapter(adapter);
				}
			});
		}
	}

	/**
	 * Takes a View so it can act as a click handler; the mode fixed in onCreate picks timetable or
	 * list insertion.
	 */
	public void addOnibusClicked(@SuppressWarnings("unused") View v) {
		if (pesquisa_individual) {
			mostra_horario();
		} else {
			addOnibus_lista();
		}
	}

	/**
	 * Passes the id of the bus picked by the radio listener; finish removes this screen from the
	 * back stack.
	 */
	private void mostra_horario() {
		Intent intentMain = new Intent(this, MostraHorarioActivity.class);
		intentMain.putExtra("onibus_id", myOnibus.getId());
		intentMain.putExtra("nome_lista", nome_desta_lista);
		intentMain.putExtra("cod_onibus", cod_onibus);
		intentMain.putExtra("dia_da_semana", diaDaSemana);
		startActivity(intentMain);
		finish();
	}

	/**
	 * Without a chosen route it only shows a toast and stays here. Otherwise it adds the bus
	 * unless it is already in the list.
	 */
	private void addOnibus_lista() {
		if (myOnibus != null) {
			SQLite_Onibus_Lista_handler mDBListaOnibus = new SQLite_Onibus_Lista_handler(this, null);
			Boolean onibusNaLista = mDBListaOnibus.checkOnibusNaLista(nome_desta_lista, myOnibus);
			if (onibusNaLista) {
				Toast.makeText(this, "Ônibus já cadastrado nesta lista", Toast.LENGTH_LONG).show();
			} else {
				mDBListaOnibus.addOnibusNaLista(nome_desta_lista, myOnibus);
				CSV_Handler mDBBackup = new CSV_Handler(this, null);
				try {
					// The lists are backed up to CSV after each insertion; a failed backup is only
					// logged and the success toast still shows.
					mDBBackup.backupListas();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(this, "Ônibus adicionado à lista", Toast.LENGTH_LONG).show();
			}
			mDBListaOnibus.close();

			// The app moves on to the list screen both after adding the bus and when it was
			// already in the list.
			Intent intentMain = new Intent(this, ListaClicacaActivity.class);
			intentMain.putExtra("nome_lista", nome_desta_lista);
			intentMain.putExtra("dia_da_semana", diaDaSemana);
			startActivity(intentMain);
			finish();
		} else {
			Toast.makeText(context, "Selecione um trajeto", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intentMain;
		// Search mode goes back to ListaActivity with no extras. List mode returns to bus
		// selection with the list name under the key nomeLista, and pesquisa is always false
		// there.
		if (pesquisa_individual) {
			intentMain = new Intent(this, ListaActivity.class);
		} else {
			intentMain = new Intent(this, SelecionarOnibusActivity.class);
			intentMain.putExtra("nomeLista", nome_desta_lista);
			intentMain.putExtra("dia_da_semana", diaDaSemana);
			intentMain.putExtra("pesquisa", pesquisa_individual);
		}
		startActivity(intentMain);
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
		finish();
	}

	@Override
	protected void onStart() {
		// Analytics start and stop reports follow the activity's own onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
}
