/*
 * Robolectric tests that open the help and about screens from the list screen's menu and check
 * what they show and start. The help screen must carry its title and some view that mentions
 * backups. The about screen must show a version line in a fixed pattern, send feedback through a
 * chooser that wraps an email intent, and open the page link, first through an app link and then,
 * once a browser is registered for the web address and unresolved intents fail, through that web
 * address.
 */
package com.soldelor.busdroid;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldelor.busdroid.activities.AjudaActivity;
import com.soldelor.busdroid.activities.ListaActivity;
import com.soldelor.busdroid.activities.SobreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the help and about screens from the menu. */
@RunWith(RobolectricTestRunner.class)
public class AjudaSobreTest {

    @Test
    public void helpShowsItsText() throws Exception {
        ListaActivity lists = Screens.start();
        shadowOf(lists).clickMenuItem(R.id.help);
        // Screens.next gives the activity that the menu click started.
        AjudaActivity help = Screens.next(lists);

        assertEquals("Ajuda", help.getTitle().toString());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches by substring, ignoring case, so any view whose text contains
        // the word counts.
        help.getWindow().getDecorView().findViewsWithText(found, "Backup", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() > 0);
    }

    @Test
    public void aboutShowsTheVersionAndItsLinks() throws Exception {
        ListaActivity lists = Screens.start();
        shadowOf(lists).clickMenuItem(R.id.about);
        SobreActivity about = Screens.next(lists);
        ShadowActivity shadow = shadowOf(about);

        String version = ((TextView) about.findViewById(R.id.textView_version)).getText().toString();
        // Wants "v1.0 - " then a date of two, two and four digits split by slashes; the actual
        // text is the failure message.
        assertTrue(version, version.matches("v1\\.0 - \\d\\d/\\d\\d/\\d{4}"));

        Screens.click(about.findViewById(R.id.emailTextView));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent travels inside the chooser as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Screens.click(Data.buttonWithText(about, "Visitar página"));
        assertEquals("fb://page/PAGE_ID", shadow.getNextStartedActivity().getDataString());
        // Nothing further was started, so the tap launched exactly one activity.
        assertNull(shadow.getNextStartedActivity());

        // With no app for the page link, the web page opens instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/pagina"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // Only the web intent resolves to an activity now.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // app link can no longer open and the screen must use the web address.
        shadowOf(about.getApplication()).checkActivities(true);
        Screens.click(Data.buttonWithText(about, "Visitar página"));
        Intent page = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://social.example/pagina", page.getDataString());
        // Again a single launch.
        assertNull(shadow.getNextStartedActivity());
    }
}
