/*
 * Robolectric tests of timetables: a list's merged timetable with day tabs, one line's timetable
 * reached through search, the choice of the next departure, and which tab opens for a given day.
 * Clock moves the default time zone to fake the weekday and time and is reset after each test.
 * Expected counts come from the app's database through Data.count, and assertScrolledTo checks
 * that a laid-out timetable starts at the next departure, or ends at it when it is the last.
 */
package com.soldelor.busdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldelor.busdroid.Utils.UtilFuncs;
import com.soldelor.busdroid.activities.ListaActivity;
import com.soldelor.busdroid.activities.ListaClicacaActivity;
import com.soldelor.busdroid.activities.MostraHorarioActivity;
import com.soldelor.busdroid.activities.SelectTrajetoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 9: a list's timetable, one line's timetable, the next departure and the day tabs. */
@RunWith(RobolectricTestRunner.class)
public class HorariosTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetClock() {
        // Puts back the real time zone so later tests see the real clock.
        Clock.reset();
    }

    @Test
    public void listOpensOnTodayAtTheNextDepartureWithEveryTimeOfItsBuses() throws Exception {
        // Monday 23:00, so the next weekday departure is the last one, 23:30.
        Clock.set(Calendar.MONDAY, 23, 0);
        // The list holds 110 and 640, which the counts below read as onibus rows 1 and 4.
        Data.backup("\"Trabalho\",\"110\",\"Centro - Universidade\"", "\"Trabalho\",\"640\",\"Terminal Centro - Estreito\"");
        ListaActivity lists = Screens.start();
        Screens.click(Data.row((RecyclerView) lists.findViewById(R.id.recyclerViewLISTA), 0));
        ListaClicacaActivity list = Screens.next(lists);

        assertEquals("Trabalho", list.getTitle().toString());
        // The strip is the tab view's first child; its tab 1 is Saturday.
        ViewGroup strip = (ViewGroup) ((ViewGroup) list.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("SÁBADOS", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals(0, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
        // Data.pages sorts by left edge, so index 0 is the weekday page while Monday is shown.
        RecyclerView weekdays = (RecyclerView) Data.pages(list).get(0).findViewById(R.id.recyclerView);
        int last = weekdays.getAdapter().getItemCount() - 1;
        assertScrolledTo(last, weekdays);
        assertEquals("23:30", Data.texts(weekdays, R.id.horarioTextView).get(last));

        // From the middle tab the pager keeps all three pages in place, so each can be checked.
        Screens.click(strip.getChildAt(1));
        List<View> pages = Data.pages(list);
        String[] days = {"Seg-Sex", "Sab", "Dom"};
        for (int i = 0; i < 3; i++) {
            RecyclerView times = (RecyclerView) pages.get(i).findViewById(R.id.recyclerView);
            // Each page shows exactly the horarios rows of buses 1 and 4 for its day; the day name
            // is the failure message.
            assertEquals(days[i], Data.count("SELECT count(*) FROM horarios WHERE id_onibus IN (1, 4) AND dia_semana = ?", days[i]),
                    times.getAdapter().getItemCount());
        }

        // Tapping a time opens a popup for its bus, with that route's four-item itinerary.
        Screens.click(Data.row(weekdays, last));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("110 - Centro - Universidade", ((TextView) popup.getContentView().findViewById(R.id.textViewLinha)).getText().toString());
        assertEquals(4, ((ListView) popup.getContentView().findViewById(R.id.listViewItinerario)).getAdapter().getCount());
    }

    @Test
    public void emptyDayShowsItsInstructions() throws Exception {
        // The list holds only 640.
        Data.backup("\"Estreito\",\"640\",\"Terminal Centro - Estreito\"");
        Screens.start();
        ListaClicacaActivity list = Screens.launch(new Intent(context, ListaClicacaActivity.class)
                .putExtra("nome_lista", "Estreito").putExtra("dia_da_semana", "Dom"));

        // With Sunday shown, only the Saturday and Sunday pages are in place, so index 1 of the
        // sorted pages is Sunday.
        View sunday = Data.pages(list).get(1);
        // With no Sunday times, the list is hidden and the instructions are shown.
        assertEquals(View.GONE, sunday.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, sunday.findViewById(R.id.instrucoes_listaclicada).getVisibility());
    }

    @Test
    public void searchShowsOneLineAtItsNextDeparture() throws Exception {
        // Tuesday noon.
        Clock.set(Calendar.TUESDAY, 12, 0);
        ListaActivity lists = Screens.start();
        EditText search = (EditText) lists.findViewById(R.id.editTextPesquisaPorLinha);
        final RecyclerView found = (RecyclerView) lists.findViewById(R.id.recyclerViewLISTA);
        search.requestFocus();
        // With the search focused and empty, four lines are listed.
        assertEquals(4, found.getAdapter().getItemCount());
        search.setText("lagoa");
        // Filtering may end later, so this waits until one line is left.
        Screens.until(() -> found.getAdapter().getItemCount() == 1);
        Screens.click(Data.row(found, 0));

        SelectTrajetoActivity route = Screens.next(lists);
        ((RadioGroup) route.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        // After a route is picked, the button reads "Mostrar horários".
        TextView show = (TextView) route.findViewById(R.id.buttonTrajeto);
        assertEquals("Mostrar horários", show.getText().toString());
        Screens.click(show);

        MostraHorarioActivity timetable = Screens.next(route);
        // The title is the line's code and route name.
        assertEquals("330 - Lagoa", timetable.getTitle().toString());
        assertEquals(0, ((ViewPager) timetable.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView times = (RecyclerView) Data.pages(timetable).get(0).findViewById(R.id.recyclerView);
        int count = Data.count("SELECT count(*) FROM horarios WHERE id_onibus = 3 AND dia_semana = 'Seg-Sex'");
        assertEquals(count, times.getAdapter().getItemCount());
        // Times sort as "HH:mm" text, so the count before "12:00" is the index of the first time
        // at or after noon: with 5 earlier times, row 5 must be at the top.
        assertScrolledTo(Data.count("SELECT count(*) FROM horarios WHERE id_onibus = 3 AND dia_semana = 'Seg-Sex' AND horario < '12:00'"), times);

        // Bus 3 has an itinerary of three items, so the menu item shows; bus 5 has none, so it is
        // hidden.
        assertTrue(menuItemVisible(timetable, R.id.menu_itinerario));
        shadowOf(timetable).clickMenuItem(R.id.menu_itinerario);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(3, ((ListView) popup.getContentView().findViewById(R.id.listViewItinerario)).getAdapter().getCount());

        MostraHorarioActivity noItinerary = Screens.launch(new Intent(context, MostraHorarioActivity.class)
                .putExtra("onibus_id", 5).putExtra("nome_lista", "Pesquisa"));
        assertFalse(menuItemVisible(noItinerary, R.id.menu_itinerario));
    }

    @Test
    public void nextDepartureMayBeTheLastOrNone() throws Exception {
        Screens.start();
        // At 22:00 row 11 is the next weekday time of Lagoa; at 23:30 none is left, and the list
        // starts at row 0.
        Clock.set(Calendar.WEDNESDAY, 22, 0);
        assertScrolledTo(11, weekdayTimesOfLagoa());
        Clock.set(Calendar.WEDNESDAY, 23, 30);
        assertScrolledTo(0, weekdayTimesOfLagoa());
    }

    private RecyclerView weekdayTimesOfLagoa() throws Exception {
        Activity screen = Screens.launch(new Intent(context, MostraHorarioActivity.class)
                .putExtra("onibus_id", 3).putExtra("nome_lista", "Pesquisa"));
        return (RecyclerView) Data.pages(screen).get(0).findViewById(R.id.recyclerView);
    }

    /** The list, laid out on the screen, shows the time at this position as its next one. */
    private static void assertScrolledTo(int position, RecyclerView times) {
        LinearLayoutManager scroll = (LinearLayoutManager) times.getLayoutManager();
        // The last time cannot scroll to the top, so it must be fully visible at the end, with the
        // first row scrolled away.
        if (position == times.getAdapter().getItemCount() - 1) {
            assertEquals(position, scroll.findLastCompletelyVisibleItemPosition());
            assertTrue(scroll.findFirstVisibleItemPosition() > 0);
        } else {
            assertEquals(position, scroll.findFirstCompletelyVisibleItemPosition());
        }
    }

    @Test
    public void dayOfTheWeekPicksTheTimetable() throws Exception {
        // Sunday gives Dom, Friday Seg-Sex and Saturday Sab.
        Clock.set(Calendar.SUNDAY, 10, 0);
        assertEquals("Dom", UtilFuncs.getDiaDaSemana());
        Clock.set(Calendar.FRIDAY, 10, 0);
        assertEquals("Seg-Sex", UtilFuncs.getDiaDaSemana());
        Clock.set(Calendar.SATURDAY, 10, 0);
        assertEquals("Sab", UtilFuncs.getDiaDaSemana());

        Screens.start();
        Intent list = new Intent(context, ListaClicacaActivity.class).putExtra("nome_lista", "Casa");
        // The clock still says Saturday: with no day, or with the unknown "outro", tab 1 opens;
        // Dom opens tab 2.
        assertEquals(1, tabOf(list));
        assertEquals(1, tabOf(new Intent(list).putExtra("dia_da_semana", "outro")));
        assertEquals(2, tabOf(new Intent(list).putExtra("dia_da_semana", "Dom")));
        // A single line's timetable with Seg-Sex opens tab 0; under the list name Pesquisa, Dom
        // opens tab 1.
        assertEquals(0, tabOf(new Intent(context, MostraHorarioActivity.class).putExtra("onibus_id", 1)
                .putExtra("nome_lista", "Casa").putExtra("dia_da_semana", "Seg-Sex")));
        assertEquals(1, tabOf(new Intent(context, MostraHorarioActivity.class).putExtra("onibus_id", 1)
                .putExtra("nome_lista", "Pesquisa").putExtra("dia_da_semana", "Dom")));
    }

    /**
     * Launches the screen and reads which page its pager shows.
     */
    private static int tabOf(Intent intent) throws Exception {
        Activity screen = Screens.launch(intent);
        return ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem();
    }

    /**
     * Reads whether the toolbar's menu item with this id is visible.
     */
    static boolean menuItemVisible(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }
}
