/*
 * Shows the bus times of one saved list in three swipeable tabs, for weekdays, Saturdays and
 * Sundays/holidays. It opens on the tab of the day it was given, or on today's tab. onCreate
 * builds the layout, picks the day, starts MostraHorarios and sets up the pager. The task loads
 * the list, its buses and each day's times from SQLite, then on the UI thread fills every tab and
 * scrolls it to the next departure. Tapping a time shows that bus's route in a popup. The floating
 * button and a menu item leave for the add and delete screens, and back returns to ListaActivity.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Horarios_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Itinerario_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Listas_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_Lista_handler;
import com.soldelor.busdroid.Utils.AsyncExecutionHelper;
import com.soldelor.busdroid.adapters.CustomPagerAdapter;
import com.soldelor.busdroid.adapters.HorariosAdapter;
import com.soldelor.busdroid.classes.Horario;
import com.soldelor.busdroid.classes.Lista;
import com.soldelor.busdroid.classes.MyProgressDialog;
import com.soldelor.busdroid.classes.Onibus;
import com.soldelor.busdroid.classes.SlidingTabLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

// Esta Activity mostra uma lista clicada com os horarios e outras opcoes
@SuppressLint({"SimpleDateFormat", "InlinedApi", "NewApi", "InflateParams"})
public class ListaClicacaActivity extends AppCompatActivity {

    // Null until the background task looks it up by name. getOnibusExistentes queries buses for
    // it, so mostraHorarios loads it before any getHorarios call.
    @Nullable
    private Lista listaClidada;
    private String diaDaSemana;
    private View viewHorarioSegSex, viewHorarioSab, viewHorarioDom;
    private MenuItem del_menu_item;
    private List<Onibus> onibusDaLista;
    // Tab position for diaDaSemana: 0 is Seg-Sex, 1 is Sab and 2 is Dom. It matches the order of
    // the pager views and titles.
    private int indexDia;
    private String nome_desta_lista;
    Context context = this;
    private ListaClicacaActivity activity = this;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.fab)
    FloatingActionButton fab;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown at once and dismissed in MostraHorarios.onPostExecute after the data has loaded.
        dialog = MyProgressDialog.show(this, null, null);

        setContentView(R.layout.toolbar);
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.linearContainer);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View activityView = layoutInflater.inflate(R.layout.activity_lista_clicada, null, false);
        viewGroup.addView(activityView);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        tintManager.setStatusBarTintEnabled(true);

        Intent  intent = getIntent();
        nome_desta_lista = intent.getStringExtra("nome_lista");
        diaDaSemana  = intent.getStringExtra("dia_da_semana");

        // A missing or unrecognised day falls back to today through getDiaDaSemana, which sets
        // both diaDaSemana and indexDia. For example "Sab" gives tab 1, while "Qua" gives today's
        // tab.
        if(diaDaSemana == null){
           getDiaDaSemana();

        } else {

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

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOnibus();
            }
        });

        this.setTitle(nome_desta_lista);

        // The task starts before the tab views below are inflated. It works because the tabs are
        // filled only by a Runnable posted to the UI thread, which cannot run until onCreate has
        // returned.
        AsyncExecutionHelper.execute(new MostraHorarios());

        viewHorarioSegSex = layoutInflater.inflate(R.layout.listview_lista, null);
        viewHorarioSab = layoutInflater.inflate(R.layout.listview_lista, null);
        viewHorarioDom = layoutInflater.inflate(R.layout.listview_lista, null);

        // The titles and views must keep the same order as indexDia.
        String[] titles = {"SEGUNDA A SEXTA", "S\u00c1BADOS", "DOMINGOS E FERIADOS"};

        Vector<View> views = new Vector<>();
        views.add(viewHorarioSegSex);
        views.add(viewHorarioSab);
        views.add(viewHorarioDom);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        //Set pager Adapter
        viewPager.setAdapter(new CustomPagerAdapter(getApplicationContext(), views, titles));
        //Setting the slidingtabs
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        //Setting the color of the sliding indicator
        slidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        // Setting the pager for sliding tabs
        slidingTabLayout.setViewPager(viewPager);
        // Opens on the tab picked from indexDia earlier in onCreate.
        slidingTabLayout.selectTab(indexDia);

    }

    // Runs on the background thread. It loads the list by name, queries each day's times, then
    // posts the three lists in tab order to the UI thread.
    private void mostraHorarios() {
        SQLite_Listas_handler handler_listas = new SQLite_Listas_handler(this, null);
        this.listaClidada = handler_listas.getListaPorNome(nome_desta_lista);
        handler_listas.close();

        // Each getHorarios call reloads onibusDaLista from the database before it reads that day's
        // times.
        List<Horario> horariosSegSex = getHorarios("Seg-Sex");
        List<Horario> horariosSab = getHorarios("Sab");
        List<Horario> horariosDom = getHorarios("Dom");

        final List<List<Horario>> horarios = new LinkedList<>();
        horarios.add(horariosSegSex);
        horarios.add(horariosSab);
        horarios.add(horariosDom);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populaListas(horarios);
            }
        });
    }

    // A list's position decides its tab: first weekdays, second Saturdays, third Sundays.
    private void populaListas(List<List<Horario>> horarios) {
        int indice = 0;
        for (List<Horario> listaHorarios : horarios) {
            switch (indice) {
                case 0:
                    popularAbas(viewHorarioSegSex, listaHorarios);
                    break;
                case 1:
                    popularAbas(viewHorarioSab, listaHorarios);
                    break;
                case 2:
                    popularAbas(viewHorarioDom, listaHorarios);
                    break;
                default:
                    indice = 0;
                    break;
            }
            indice++;
        }
    }

    private void popularAbas(final View v, final List<Horario> horariosDaAba) {
        // When called from populaListas this is already the UI thread, so runOnUiThread runs the
        // block straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RecyclerView lista = (RecyclerView) v.findViewById(R.id.recyclerView);
                final TextView instrucoes = (TextView) v.findViewById(R.id.instrucoes_listaclicada);

                lista.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                lista.setAdapter(new HorariosAdapter(activity, horariosDaAba, new HorariosAdapter.ClickListener() {
                    @Override
                    public void callback(Horario horario) {
                        onHorarioClicked(horario);
                    }
                }));
                // Scrolling down hides the floating button and scrolling up shows it again, so the
                // button does not cover times while reading.
                lista.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && fab.isShown())
                            fab.hide();
                        else if (dy < 0 && !fab.isShown())
                            fab.show();
                    }
                });

                // A day with no times shows the instructions text in place of the empty list.
                if (horariosDaAba.size() > 0) {
                    instrucoes.setVisibility(View.GONE);
                    lista.setVisibility(View.VISIBLE);
                } else {
                    lista.setVisibility(View.GONE);
                    instrucoes.setVisibility(View.VISIBLE);
                }

                setProxHorario(horariosDaAba, lista);
            }
        });
    }

    // Shows the tapped time's bus route in a centred popup over a dimming layer. Nothing happens
    // for a null time, a time without a bus or a bus with no route entries.
    private void onHorarioClicked(final Horario horario) {
        if (horario != null) {
            if (horario.getOnibus() != null) {

                // The route is read by bus code, on the UI thread.
                SQLite_Itinerario_handler handler_itinerario = new SQLite_Itinerario_handler(getApplicationContext(), null);
                ArrayList<String> lista = handler_itinerario.getItinerario(horario.getOnibus().getCodigo());
                handler_itinerario.close();

                if (lista.size() > 0) {
                    View popUpView = getLayoutInflater().inflate(R.layout.popup_itinerario, null, false);

                    final RelativeLayout bg_dim = (RelativeLayout) findViewById(R.id.bg_dim_layout);

                    final PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setFocusable(true);
                    // The empty background drawable lets a touch outside close the popup. The
                    // dismiss listener hides the dim layer however the popup is closed.
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            bg_dim.setVisibility(View.GONE);
                        }
                    });
                    bg_dim.setVisibility(View.VISIBLE);
                    popupWindow.showAtLocation(findViewById(R.id.RelativeLayoutMostraHorario), Gravity.CENTER, 0, 0);

                    ImageButton closePopUp = (ImageButton) popUpView.findViewById(R.id.imageButtonClosePopUp);
                    closePopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });


                    TextView textViewLinha = (TextView) popUpView.findViewById(R.id.textViewLinha);
                    textViewLinha.setText(horario.getOnibus().getCodigo() + " - " + horario.getOnibus().getNome());
                    ListView listaView = (ListView) popUpView.findViewById(R.id.listViewItinerario);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_list_item_small, lista);
                    listaView.setAdapter(adapter);
                }
            }
        }
    }

    // Finds the first time that is not earlier than now and scrolls to it, 10 pixels from the top.
    // For example, at 14:05 with 13:50, 14:05 and 14:30, position 1 is chosen. If no time is left
    // today the position stays 0 and the list shows its top.
    private void setProxHorario(List<Horario> horarios, final RecyclerView lista) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());
        // Hours come from characters 0-1 and minutes from characters 3-4 of the HH:mm text, so
        // "09:07" gives 9 and 7.
        int horaAtual = Integer.parseInt("" + currentDateAndTime.charAt(0) + currentDateAndTime.charAt(1));
        int minAtual = Integer.parseInt("" + currentDateAndTime.charAt(3) + currentDateAndTime.charAt(4));
        boolean encontrado = false;
        int index_horaSelecionado = 0;

        // Every time is checked, the last one included.
        for (int i = 0; i < horarios.size(); i++) {

            // Once a match is found later entries are skipped, so the first upcoming entry wins.
            // That entry is the next departure only if the list is in time order.
            if (!encontrado) {
                encontrado = checkHorario(horarios.get(i), horaAtual, minAtual);
                if (encontrado) {
                    index_horaSelecionado = i;
                }
            }
        }
        final int finalPosition = index_horaSelecionado;
        // The cast holds because popularAbas always sets a LinearLayoutManager on this list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager)lista.getLayoutManager()).scrollToPositionWithOffset(finalPosition, 10);
            }
        });
    }

    // A time counts as upcoming when its hour is later than now, or the same hour with equal or
    // later minutes. At 14:05, both 14:05 and 15:00 match, but 14:04 and 13:59 do not.
    private boolean checkHorario(Horario horario, int horaAtual, int minAtual) {
        boolean encontrado = false;
        if (horaAtual == horario.getHoras()) {
            if (minAtual <= horario.getMin()) {
                encontrado = true;
            }
        } else if (horaAtual < horario.getHoras()) {
            encontrado = true;
        }
        return encontrado;
    }

    //Pega os horarios dos onibus da lista no dia informado
    private List<Horario> getHorarios(String dia) {

        getOnibusExistentes();

        List<Horario> lista_horarios = new LinkedList<>();

        // With no buses the empty list is returned without opening the times database.
        if (onibusDaLista.size() > 0) {
            SQLite_Horarios_handler bd_horarios = new SQLite_Horarios_handler(this, null);
            lista_horarios = bd_horarios.getHorarios_VariosOnibus(onibusDaLista, false, dia);
            bd_horarios.close();
        }
        return lista_horarios;
    }

    //Procura os onibus da lista no BD
    private void getOnibusExistentes() {
        SQLite_Onibus_Lista_handler handler_onibus_lista = new SQLite_Onibus_Lista_handler(this, null);
        onibusDaLista = handler_onibus_lista.getOnibusPorLista(this.listaClidada);
        handler_onibus_lista.close();
    }

    //Chamado pelo botao flutuante
    public void addOnibus() {
        // Passes the list name and current day to SelecionarOnibusActivity, then finishes this
        // screen.
        Intent intent = new Intent(this, SelecionarOnibusActivity.class);
        intent.putExtra("nomeLista", nome_desta_lista);
        intent.putExtra("dia_da_semana", diaDaSemana);
        startActivity(intent);
        finish();
    }

    //Chamado pelo menu da ActionBAr para excluir onibus
    public void deleteOnibus() {
        // Same keys and finish as addOnibus, but the target is the screen for removing buses.
        Intent intent = new Intent(this, DelOnibusListaActivity.class);
        intent.putExtra("nomeLista", nome_desta_lista);
        intent.putExtra("dia_da_semana", diaDaSemana);
        startActivity(intent);
        finish();
    }

    // Maps today to a day string and tab index, with Monday to Friday all giving Seg-Sex and 0. It
    // sets both fields as well as returning the string.
    public String getDiaDaSemana() {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                diaDaSemana = "Dom";
                indexDia = 2;
                break;
            case Calendar.SATURDAY:
                diaDaSemana = "Sab";
                indexDia = 1;
                break;
            default:
                diaDaSemana = "Seg-Sex";
                indexDia = 0;
                break;
        }
        return diaDaSemana;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ListaActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista_clicada, menu);
        // onibusDaLista can still be null when the menu is built before the load ends. The item is
        // kept in a field so onPostExecute can update its visibility afterwards.
        del_menu_item = menu.findItem(R.id.del_onibus_menu);

        if (onibusDaLista != null) {
            if (onibusDaLista.size() == 0) {
                del_menu_item.setVisible(false);
            } else {
                del_menu_item.setVisible(true);
            }
        } else {
            del_menu_item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.del_onibus_menu:
                deleteOnibus();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // A raw AsyncTask. The background step loads and posts the data, then onPostExecute sets the
    // delete item's visibility and closes the progress dialog.
    private class MostraHorarios extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            mostraHorarios();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (del_menu_item != null) {
                if (onibusDaLista.size() == 0 || onibusDaLista == null) {
                    del_menu_item.setVisible(false);
                } else {
                    del_menu_item.setVisible(true);
                }
            }
            dialog.dismiss();
            super.onPostExecute(o);
        }
    }

    @Override
    protected void onStart() {
        // This start report pairs with the stop report in onStop, so each visible period is
        // reported to analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }


    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
