/*
 * Reads buses from the onibus table, and setOnibus maps each row by column position: id, nome,
 * codigo, id_empresa, trajeto. One bus code can appear on several rows, one per trajeto. Lookups
 * by code and trajeto pick a single row, listings group by codigo to show one row per code, and
 * getTrajetosPorOnibus returns every trajeto for a code. Other handlers create this one with their
 * own open database so lookups share that connection.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soldelor.busdroid.classes.Onibus;
import com.soldelor.busdroid.classes.Trajeto;

import java.util.LinkedList;
import java.util.List;

public class SQLite_Onibus_handler extends DataBaseHelper {

    // Onibus Table Columns names
    private static final String TABLE_ONIBUS = "onibus";
    private static final String KEY_ID = "_id";
    private static final String KEY_NOME = "nome";
    private static final String KEY_CODIGO = "codigo";
    private static final String KEY_TRAJETO = "trajeto";
    private static final String KEY_ID_EMPRESA = "id_empresa";

    /**
     * The order matches the indexes setOnibus reads. The SELECT * queries depend on the table's
     * own column order matching it too.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_NOME, KEY_CODIGO, KEY_ID_EMPRESA, KEY_TRAJETO};
    private SQLiteDatabase db;
    private boolean dbCriadoAqui;

    public SQLite_Onibus_handler(Context context, SQLiteDatabase db) {
        super(context);
        if (db != null && db.isOpen()) {
            this.db = db;
            dbCriadoAqui = false;
        } else {
            // Logged when no usable database was passed in and the handler opens its own.
            Log.e("SQLite_Onibus_handler", "db nula ou fechada! abrindo nova db");
            this.db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }
    }

    private void getDB() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }

    }

    /**
     * No matching row returns an empty new Onibus rather than null, unlike getOnibusPorCodigo.
     */
    public Onibus getOnibusPorId(int id) {

        getDB();

        // get onibus query
        Cursor cursor = db.query(TABLE_ONIBUS, // a. table
                COLUMNS, // b. column names
                "_id = ?", // c. selections
                new String[]{String.valueOf(id)}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // if we got results get the first one
        Onibus onibus = new Onibus();

        if (cursor != null) {
            // Checking getCount first keeps setOnibus from reading a cursor with no row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // build onibus object
                onibus = setOnibus(cursor);
            }
            cursor.close();
        }

        return onibus;
    }

    /**
     * The result of moveToFirst is ignored. With no match, setOnibus throws
     * CursorIndexOutOfBoundsException, so a missing code surfaces as an exception rather than
     * null.
     */
    public Onibus getOnibusPorCodigo(String codigo) {

        getDB();

        String query = "SELECT * FROM " + TABLE_ONIBUS + " WHERE " + KEY_CODIGO + " = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(codigo)});

        Onibus onibus = null;
        if (cursor != null) {
            cursor.moveToFirst();

            // build onibus object; the cursor is closed even when setOnibus throws
            try {
                onibus = setOnibus(cursor);
            } finally {
                cursor.close();
            }

            // return onibus
            return onibus;
        } else {
            return null;
        }

    }

    // Get all Onibus of an Empresa
    public List<Onibus> getOnibusPorEmpresa(int id_empresa) {

        getDB();

        List<Onibus> listaOnibus = new LinkedList<>();

        // In SQLite, GROUP BY codigo with SELECT * yields one row per code, and its other columns
        // come from one row of that group. Codes 101 on trajetos A and B therefore give a single
        // 101 entry. The id_empresa value is spliced into the SQL text.
        String query = "SELECT * FROM " + TABLE_ONIBUS + " WHERE " + KEY_ID_EMPRESA + " = " + id_empresa + " GROUP BY " + KEY_CODIGO + " ORDER BY " + KEY_NOME;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                listaOnibus.add(setOnibus(cursor));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return listaOnibus;

    }

    public List<Onibus> getAllOnibus() {
        getDB();

        List<Onibus> listaOnibus = new LinkedList<>();

        // Same grouping over the whole table, one entry per code sorted by name.
        String query = "SELECT * FROM " + TABLE_ONIBUS + " GROUP BY " + KEY_CODIGO + " ORDER BY " + KEY_NOME;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Onibus onibus = setOnibus(cursor);
                listaOnibus.add(onibus);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return listaOnibus;
    }

    /**
     * Matches the given bus's codigo against the trajeto text. It returns only the first matching
     * row, or null when none exists.
     */
    public Onibus getOnibusPorTrajeto(Onibus onibus, Trajeto trajeto) {

        getDB();

        String query = "SELECT * FROM " + TABLE_ONIBUS + " WHERE " + KEY_CODIGO + " = ? AND " + KEY_TRAJETO + " = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(onibus.getCodigo()), String.valueOf(trajeto.getTrajeto())});

        Onibus onibusNoTrajeto = null;
        if (cursor.moveToFirst()) {
            onibusNoTrajeto = setOnibus(cursor);
        }
        cursor.close();
        return onibusNoTrajeto;
    }

    /**
     * Same lookup as getOnibusPorTrajeto, but it takes the code as a string instead of reading it
     * from an Onibus.
     */
    public Onibus getOnibusPorTrajetoComCOD(String onibus, Trajeto trajeto) {

        getDB();

        String query = "SELECT * FROM " + TABLE_ONIBUS + " WHERE " + KEY_CODIGO + " = ? AND " + KEY_TRAJETO + " = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(onibus), String.valueOf(trajeto.getTrajeto())});

        Onibus onibusNoTrajeto = null;
        if (cursor.moveToFirst()) {
            onibusNoTrajeto = setOnibus(cursor);
        }
        cursor.close();
        return onibusNoTrajeto;
    }

    /**
     * Lists one Trajeto per row sharing the bus's code, including the bus's own route. There is no
     * ORDER BY, so SQLite decides the order.
     */
    public List<Trajeto> getTrajetosPorOnibus(Onibus onibus) {

        getDB();

        List<Trajeto> trajetos = new LinkedList<>();

        String query = "SELECT " + KEY_TRAJETO + " FROM " + TABLE_ONIBUS + " WHERE " + KEY_CODIGO + " = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(onibus.getCodigo())});

        if (cursor.moveToFirst()) {
            do {
                Trajeto trajeto = new Trajeto();
                trajeto.setTrajeto(cursor.getString(0));
                trajetos.add(trajeto);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return trajetos;
    }

    /**
     * Package-private so other handlers in this package can map rows. Integer.parseInt turns the
     * id and id_empresa text into ints and throws NumberFormatException when either one is null or
     * not numeric.
     */
    Onibus setOnibus(Cursor cursor) {

        Onibus onibus = new Onibus();

        onibus.setId(Integer.parseInt(cursor.getString(0)));
        onibus.setNome(cursor.getString(1));
        onibus.setCodigo(cursor.getString(2));
        onibus.setEmpresa(Integer.parseInt(cursor.getString(3)));
        Trajeto trajeto = new Trajeto();
        trajeto.setTrajeto(cursor.getString(4));
        onibus.setTrajeto(trajeto);
        return onibus;
    }


}
