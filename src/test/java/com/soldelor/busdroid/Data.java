package com.soldelor.busdroid;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the app's backup file, its database and what a screen shows. */
public final class Data {

    private Data() {
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static File backupFile() {
        // The app's internal backup CSV, which tests seed and read back.
        return new File(context().getFilesDir(), "backup_listas.csv");
    }

    /** Writes the app's internal CSV backup with these rows under its header. */
    public static void backup(String... rows) throws IOException {
        StringBuilder csv = new StringBuilder("\"lista\",\"cod\",\"trajeto\"\n");
        for (String row : rows) {
            csv.append(row).append('\n');
        }
        // Replaces the whole file; with no rows only the header is left.
        Files.write(backupFile().toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String backupText() throws IOException {
        return new String(Files.readAllBytes(backupFile().toPath()), StandardCharsets.UTF_8);
    }

    /** The first column of the first row of a query on the app's database. */
    public static int count(String sql, String... args) {
        File db = context().getDatabasePath("busdroid.db");
        // Opened read-only on each call, so every count sees what the app has written so far.
        try (SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = sqlite.rawQuery(sql, args)) {
            // getInt fails on an empty result; a count(*) query always gives one row.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The names shown on "Minhas listas". */
    public static List<String> listNames(Activity activity) {
        return texts((RecyclerView) activity.findViewById(R.id.recyclerViewLISTA), R.id.nome_da_lista);
    }

    /** The text of the view with this id in every row of a list, in order. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The row of a list at this position, with every row laid out. */
    public static View row(RecyclerView list, int position) {
        // Lay out 480 px wide and up to 100000 tall so every row has a holder.
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pages of a pager that are in place, in page order, as the screen lays them out. */
    public static List<View> pages(Activity activity) throws InterruptedException {
        // Settle first so the pager has built its pages.
        Screens.settle();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // Pager children have no fixed order, so sort them by left edge.
        pages.sort((a, b) -> Integer.compare(a.getLeft(), b.getLeft()));
        return pages;
    }

    /** The button of a screen that shows this text. */
    public static View buttonWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The text match ignores case and takes substrings, so labels and other views can match
        // too; take the first Button.
        for (View view : found) {
            if (view instanceof Button) {
                return view;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
