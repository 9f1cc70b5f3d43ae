/*
 * Reads departure times from the horarios table for one bus, or for several buses, on a given day,
 * returning Horario objects sorted by the horario column. The handler either borrows an open
 * database passed in or opens a writable one through the inherited getWritableDatabase. getDB
 * reopens it before each query if it was closed. The multi-bus query resolves each row's bus
 * through an SQLite_Onibus_handler built on the same database.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldelor.busdroid.classes.Horario;
import com.soldelor.busdroid.classes.Onibus;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SQLite_Horarios_handler extends DataBaseHelper {

    // Horarios Table Columns names
    private static final String TABLE_HORARIOS = "horarios";
    private static final String KEY_ID_ONIBUS = "id_onibus";
    private static final String KEY_DIA_SEMANA = "dia_semana";
    private static final String KEY_HORARIO = "horario";

    /**
     * Kept so getHorarios_VariosOnibus can build an SQLite_Onibus_handler for each row.
     */
    Context context = null;

    private SQLiteDatabase db;
    private boolean dbCriadoAqui;

    public SQLite_Horarios_handler(Context context, SQLiteDatabase db) {
        super(context);
        this.context = context;
        if (db != null && db.isOpen()) {
            this.db = db;
            dbCriadoAqui = false;
        } else {
            this.db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }
    }

    /**
     * The bus id is spliced into the SQL text while the day is bound as a parameter. Every Horario
     * returned shares the onibus object passed in, and no matching row gives an empty list.
     */
    public List<Horario> getHorariosPorOnibus(Onibus onibus, boolean addOnibus, String dia) {
        getDB();
        List<Horario> horarios = new LinkedList<>();

        String query = "SELECT " + KEY_HORARIO + " FROM " + TABLE_HORARIOS + " WHERE "
                + KEY_ID_ONIBUS + " = " + onibus.getId() + " AND "
                + KEY_DIA_SEMANA + " = ?"
                + " ORDER BY " + KEY_HORARIO;

        // String.valueOf turns a null day into the text "null", so the query then matches only
        // rows that store that word.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(dia)});
        if (cursor.moveToFirst()) {
            do {
                String horario = cursor.getString(0);

                Horario horarioo = new Horario();

                horarioo.setHorario(horario);
                horarioo.setOnibus(onibus);

                horarios.add(horarioo);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return horarios;
    }

    private void getDB() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }
    }

    public List<Horario> getHorarios_VariosOnibus(List<Onibus> listaOnibus, boolean addOnibus, String dia) {
        getDB();
        List<Horario> horarios = new LinkedList<>();

        String idOnibus = "(";
        // An empty list gives "()", which matches no row.
        if (listaOnibus.isEmpty())
            idOnibus += ")";
        // Appends each id followed by a comma while more ids follow, and closes the parenthesis
        // after the last one: ids 3 and 7 give "(3, 7)", and a single id 5 gives "(5)".
        for (Iterator<Onibus> iteratorOnibus = listaOnibus.iterator(); iteratorOnibus.hasNext(); ) {
            Onibus onibus = iteratorOnibus.next();
            if (iteratorOnibus.hasNext())
                idOnibus += onibus.getId() + ", ";
            else
                idOnibus += onibus.getId() + ")";
        }

        String query = " AND " + KEY_DIA_SEMANA + " = ?"
                + " ORDER BY " + KEY_HORARIO;

        // The IN list goes into the SQL text itself. With ids 3 and 7 the statement reads SELECT
        // id_onibus , horario FROM horarios WHERE id_onibus IN (3, 7) AND dia_semana = ? ORDER BY
        // horario, so the rows of different buses interleave by time.
        query = "SELECT " + KEY_ID_ONIBUS + " , " + KEY_HORARIO + " FROM " + TABLE_HORARIOS + " WHERE " + KEY_ID_ONIBUS + " IN " + idOnibus + query;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(dia)});

        if (cursor.moveToFirst()) {
            do {
                int idOnibusCursor = Integer.parseInt(cursor.getString(0));
                // Each row builds a fresh handler on this db, so the lookup reuses the open
                // connection. A bus with several times is looked up once per row.
                Onibus onibus = new SQLite_Onibus_handler(context, db).getOnibusPorId(idOnibusCursor);
                String valor = cursor.getString(1);

                Horario horarioo = new Horario();
                horarioo.setHorario(valor);
                horarioo.setOnibus(onibus);

                horarios.add(horarioo);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return horarios;
    }
}
