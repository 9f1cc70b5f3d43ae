/*
 * Shows the timetable of one bus in three swipeable tabs (weekdays, Saturdays, Sundays and
 * holidays), opening on the tab for a day taken from the intent or from today's date. onCreate
 * reads the bus id and list name from the intent, resolves the day into diaDaSemana and indexDia,
 * builds the pager, loads the bus and its itinerary from SQLite, and calls mostraHorarios.
 * mostraHorarios fills each tab's RecyclerView and scrolls it to the next departure through
 * setProxHorario and checkHorario. The itinerary loaded in onCreate drives whether the toolbar
 * item is visible and fills the popup opened by showItinerario.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Horarios_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Itinerario_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_handler;
import com.soldelor.busdroid.adapters.CustomPagerAdapter;
import com.soldelor.busdroid.adapters.SimpleHorarioAdapter;
import com.soldelor.busdroid.classes.Horario;
import com.soldelor.busdroid.classes.Onibus;
import com.soldelor.busdroid.classes.SlidingTabLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class MostraHorarioActivity extends AppCompatActivity {

	// Holds "Seg-Sex", "Sab" or "Dom" once onCreate has resolved the day; indexDia is the matching
	// tab index 0, 1 or 2, in the same order as the pages and titles.
	private String diaDaSemana;
	private Onibus myOnibus;
	private MostraHorarioActivity activity = this;
	// Set at the end of onCreate when the bus has no itinerary rows, and read by
	// onCreateOptionsMenu to hide the itinerary item.
	private boolean hideMenu;
	private ArrayList<String> arrayItinerario;
	// Scaled in onCreate before mostraHorarios runs, because every SimpleHorarioAdapter receives
	// this drawable.
	private Drawable icon;
	private int indexDia;
	// The three tab pages, all inflated from the same list layout; mostraHorarios reaches into
	// each one by the same view ids.
	private View viewHorarioSegSex, viewHorarioSab, viewHorarioDom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbar);
		LinearLayout parent = (LinearLayout) findViewById(R.id.linearContainer);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_mostra_horario, null, false);
		// adding the view to the parent layout
		parent.addView(view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setTintColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		tintManager.setStatusBarTintEnabled(true);
		Intent intent = getIntent();
		String nome_lista = intent.getStringExtra("nome_lista");
		int codOnibus = intent.getIntExtra("onibus_id", 0);

		// A search entry has no day of its own, so today's day is used; other lists pass the day
		// they were opened with.
		if (nome_lista.equals("Pesquisa")) {
			diaDaSemana = getDiaDaSemana();
		} else {
			diaDaSemana = intent.getStringExtra("dia_da_semana");
		}

		// getDiaDaSemana writes diaDaSemana and indexDia itself, so its return value can be
		// dropped here.
		if (diaDaSemana == null) {
			getDiaDaSemana();
		} else {
			// Known values only set indexDia (the string assignments keep the same value); any
			// other string falls back to today's day.
			switch (diaDaSemana) {
				case "Seg-Sex":
					diaDaSemana = "Seg-Sex";
					indexDia = 0;
					break;
				case "Sab":
					diaDaSemana = "Sab";
					indexDia = 1;
					break;
				case "Dom":
					diaDaSemana = "Dom";
					indexDia = 2;
					break;
				default:
					getDiaDaSemana();
					break;
			}
		}

		// The Vector order must match mTitle and the 0/1/2 values of indexDia, or the tab opened
		// on start would show the wrong day.
		viewHorarioSegSex = inflater.inflate(R.layout.listview_lista, null);
		viewHorarioSab = inflater.inflate(R.layout.listview_lista, null);
		viewHorarioDom = inflater.inflate(R.layout.listview_lista, null);
		String[] mTitle = new String[]{"SEGUNDA A SEXTA", "SÁBADOS", "DOMINGOS E FERIADOS"};
		Vector<View> mView = new Vector<>();
		mView.add(viewHorarioSegSex);
		mView.add(viewHorarioSab);
		mView.add(viewHorarioDom);
		CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(getApplicationContext(), mView, mTitle);
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);

		SlidingTabLayout myTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		myTabs.setSelectedIndicatorColors(Color.WHITE);

		myTabs.setViewPager(mViewPager);
		// Runs after setViewPager, so the tab strip already has its tabs when today's (or the
		// requested) one is selected.
		myTabs.selectTab(indexDia);

		// The handler is closed right after the lookup; the title then shows code and name, e.g.
		// "123 - Centro".
		SQLite_Onibus_handler oDB = new SQLite_Onibus_handler(this, null);
		myOnibus = oDB.getOnibusPorId(codOnibus);
		oDB.close();
		setTitle(myOnibus.getCodigo() + " - " + myOnibus.getNome());

		// The cast needs the wheelchair resource to be a bitmap drawable; it is then rebuilt as a
		// 25 by 25 pixel bitmap with filtering.
		icon = getResources().getDrawable(R.drawable.wheelchair);
		Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
		icon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 25, 25, true));

		// mostraHorarios runs after icon is scaled, so the adapters get the icon.
		mostraHorarios();

		SQLite_Itinerario_handler sqlIti = new SQLite_Itinerario_handler(this, null);
		arrayItinerario = sqlIti.getItinerario(myOnibus.getCodigo());
		sqlIti.close();

		// An empty itinerary list hides the menu item; any row shows it.
		hideMenu = arrayItinerario.size() == 0;

	}

	// Loads the three day lists in the same order as the pages, then pairs list i with page i
	// through the counter in the loop.
	private void mostraHorarios() {
		SQLite_Horarios_handler horDB = new SQLite_Horarios_handler(this, null);

		List<Horario> horariosSegSex = horDB.getHorariosPorOnibus(myOnibus, false, "Seg-Sex");
		List<Horario> horariosSab = horDB.getHorariosPorOnibus(myOnibus, false, "Sab");
		List<Horario> horariosDom = horDB.getHorariosPorOnibus(myOnibus, false, "Dom");
		horDB.close();

		List<List<Horario>> listaDeHorarios = new LinkedList<>();
		listaDeHorarios.add(horariosSegSex);
		listaDeHorarios.add(horariosSab);
		listaDeHorarios.add(horariosDom);

		int i = 0;
		for (List<Horario> listaDia : listaDeHorarios) {
			SimpleHorarioAdapter simpleHorarioAdapter = new SimpleHorarioAdapter(listaDia, activity, icon);

			// i counts 0, 1, 2 alongside the three lists, so the weekday list lands on the first
			// page, Saturday on the second and Sunday on the third.
			View view = viewHorarioSegSex;
			switch (i) {
				case 0:
					view = viewHorarioSegSex;
					break;
				case 1:
					view = viewHorarioSab;
					break;
				case 2:
					view = viewHorarioDom;
					break;
				default:
					i = 0;
					break;
			}

			RecyclerView listaFull = (RecyclerView) view.findViewById(R.id.recyclerView);

			// A layout manager is only added when none is set, so calling this again reuses the
			// existing one.
			if (listaFull.getLayoutManager() == null) {
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
				listaFull.setLayoutManager(mLayoutManager);
			}

			TextView instrucoes = (TextView) view.findViewById(R.id.instrucoes_listaclicada);

			// If the page has no instruction text view, the page is left untouched; otherwise
			// either the list or the "no times" message is shown, never both.
			if (instrucoes != null){
				instrucoes.setText("Não existem horários para este dia");
				if (listaDia.size() > 0) {
					instrucoes.setVisibility(View.GONE);
					listaFull.setVisibility(View.VISIBLE);
					listaFull.setAdapter(simpleHorarioAdapter);
					// Needs the LinearLayoutManager set above, since setProxHorario casts the
					// layout manager to that type.
					setProxHorario(listaDia, listaFull);
				} else {
					listaFull.setVisibility(View.GONE);
					instrucoes.setVisibility(View.VISIBLE);
				}
			}

			i++;
		}
	}

	// Maps Calendar.DAY_OF_WEEK to a tab: Sunday goes to Dom, index 2; Saturday goes to Sab,
	// index 1; every other day goes to Seg-Sex, index 0. This also overwrites the diaDaSemana
	// field and indexDia.
	public String getDiaDaSemana() {
		final Calendar calendario = Calendar.getInstance();
		int diaDaSemana = calendario.get(Calendar.DAY_OF_WEEK);
		switch (diaDaSemana) {
			case Calendar.SUNDAY:
				this.diaDaSemana = "Dom";
				indexDia = 2;
				break;
			case Calendar.SATURDAY:
				this.diaDaSemana = "Sab";
				indexDia = 1;
				break;
			default:
				this.diaDaSemana = "Seg-Sex";
				indexDia = 0;
				break;
		}
		return this.diaDaSemana;
	}

	// Takes the current time as "HH:mm" and cuts hour and minute from fixed positions, e.g.
	// "14:05" gives hora 14 and min 5. It then finds the first entry that checkHorario accepts and
	// scrolls there with a 10 pixel offset. With entries 13:50, 14:05, 14:30 at 14:05, index 1 is
	// chosen.
	public void setProxHorario(List<Horario> lh, final RecyclerView myView) {
		SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm");
		String strHora = sdfHora.format(Calendar.getInstance().getTime());
		int hora = Integer.parseInt("" + strHora.charAt(0) + strHora.charAt(1));
		int min = Integer.parseInt("" + strHora.charAt(3) + strHora.charAt(4));
		boolean encontrou = false;
		int contador = 0;
		// Every entry is checked, the last one included.
		for (int i = 0; i < lh.size(); i++) {
			// Once a match is found, later entries are no longer checked; when no entry matches,
			// contador stays 0 and the list scrolls to its top.
			if (!encontrou) {
				encontrou = checkHorario(lh.get(i), hora, min);
				if (encontrou) {
					contador = i;
				}
			}
		}
		final int jumpPos = contador;
		// The scroll is posted through runOnUiThread and works on the view passed in, whose layout
		// manager must already be set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((LinearLayoutManager) myView.getLayoutManager()).scrollToPositionWithOffset(jumpPos, 10);
			}
		});
	}

	// True when the entry's time is at or after the given time. At 9:40, an entry at 10:00 passes
	// because 9 < 10; one at 9:30 fails because 40 > 30; one at 9:40 passes.
	private boolean checkHorario(Horario horario, int hora, int min) {
		int horarioHora = horario.getHoras();
		boolean retornoBoolean = false;

		if (hora == horarioHora) {
			if (min <= horario.getMin()) {
				retornoBoolean = true;
			}
		} else if (hora < horarioHora) {
			retornoBoolean = true;
		}
		return retornoBoolean;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pesq_individual, menu);

		MenuItem itinerario = menu.findItem(R.id.menu_itinerario);
		// Depends on hideMenu already holding the itinerary result from onCreate.
		if (hideMenu) {
			itinerario.setVisible(false);
		} else {
			itinerario.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.menu_itinerario) {
			showItinerario();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Opens a centred popup with the bus title and its itinerary rows, dimming the screen behind
	// it while it is open.
	private void showItinerario() {
		LayoutInflater inflater = getLayoutInflater();
		View popupView = inflater.inflate(R.layout.popup_itinerario, null, false);
		final PopupWindow pw = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable());
		final RelativeLayout bg_dim = (RelativeLayout) findViewById(R.id.bg_dim_layout);

		// Hiding the dim layer in the dismiss listener covers every way the popup closes, the
		// close button included.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bg_dim.setVisibility(View.GONE);
			}
		});

		bg_dim.setVisibility(View.VISIBLE);

		// Displaying the popup at the specified location, + offsets.
		pw.showAtLocation(findViewById(R.id.RelativeLayoutMostraHorario), Gravity.CENTER, 0, 0);

		ImageButton mImageButton = (ImageButton) popupView.findViewById(R.id.imageButtonClosePopUp);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		TextView linha = ((TextView) popupView.findViewById(R.id.textViewLinha));
		linha.setText(myOnibus.getCodigo() + " - " + myOnibus.getNome());

		ListView listView = (ListView) popupView.findViewById(R.id.listViewItinerario);
		ArrayAdapter<String> list = new ArrayAdapter<>(this, R.layout.simple_list_item_small, arrayItinerario);
		listView.setAdapter(list);
	}

	@Override
	public void onBackPressed() {
		// Back always starts ListaActivity and finishes this screen, whichever screen opened it.
		Intent mainActivityIntent = new Intent(this, ListaActivity.class);
		startActivity(mainActivityIntent);
		finish();
	}

	@Override
	protected void onStart() {
		// Start and stop reports are paired in onStart and onStop so the analytics session follows
		// the visible lifetime.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
}
