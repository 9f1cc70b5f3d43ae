/*
 * Returns the streets of a bus route from the itinerarios table in ordem sequence, matched on the
 * codOnibus text. The database is borrowed or opened in the same way as in the other handlers.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SQLite_Itinerario_handler extends DataBaseHelper {
    private SQLiteDatabase db;

    public SQLite_Itinerario_handler(Context context, SQLiteDatabase db) {
        super(context);
        if (db != null && db.isOpen()) {
            this.db = db;
        } else {
            this.db = this.getWritableDatabase();
        }
    }

    private void getDB() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }

    }

    /**
     * No matching row gives an empty list. The rua column is located by name, and a null code
     * becomes the text "null" through String.valueOf.
     */
    public ArrayList<String> getItinerario(String codOnibus) {
        ArrayList<String> itinerario = new ArrayList<>();

        getDB();
        String query = "SELECT rua FROM itinerarios WHERE codOnibus = ? ORDER BY ordem;";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(codOnibus)});

        if (cursor.moveToFirst()) {
            do {
                itinerario.add(cursor.getString(cursor.getColumnIndex("rua")));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return itinerario;
    }

}
