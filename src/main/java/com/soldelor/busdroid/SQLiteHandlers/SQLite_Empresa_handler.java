package com.soldelor.busdroid.SQLiteHandlers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldelor.busdroid.classes.Empresa;

import java.util.LinkedList;
import java.util.List;

/**
 * Read-only access to the empresa table, reusing a caller's open database when one is given.
 */
public class SQLite_Empresa_handler extends DataBaseHelper {

    // Empresa Table Columns names
    private static final String TABLE_EMPRESA = "empresa";
    private static final String KEY_ID = "_id";
    private static final String KEY_NOME = "nome";

    private static final String[] COLUMNS = {KEY_ID, KEY_NOME};
    private SQLiteDatabase db;
    /**
     * Records whether this handler opened the database itself rather than receiving it.
     */
    private boolean dbCriadoAqui;

    /**
     * A null or closed db makes the handler open its own writable database.
     */
    public SQLite_Empresa_handler(Context context, SQLiteDatabase db) {
        super(context);
        if (db != null && db.isOpen()) {
            this.db = db;
            dbCriadoAqui = false;
        } else {
            this.db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }
    }

    public Empresa getEmpresaPorId(int id) {

        getDB();

        // get empresa query
        Cursor cursor = db.query(TABLE_EMPRESA, // a. table
                COLUMNS, // b. column names
                "_id = ?", // c. selections
                new String[]{String.valueOf(id)}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // if we got results get the first one
        Empresa empresa;
        if (cursor != null) {
            // build empresa object, or null when no row matches
            empresa = cursor.moveToFirst() ? setEmpresa(cursor) : null;
            cursor.close();

            // return empresa
            return empresa;
        } else {
            return null;
        }
    }

    /**
     * Reopens the database if the shared handle was closed since construction.
     */
    private void getDB() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }
    }

    /**
     * The name must match exactly; the first matching row is used.
     */
    public Empresa getEmpresaPorNome(String nome) {
        getDB();

        // get empresa query
        Cursor cursor = db.query(TABLE_EMPRESA, // a. table
                COLUMNS, // b. column names
                "nome = ?", // c. selections
                new String[]{nome}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // if we got results get the first one
        Empresa empresa;
        if (cursor != null) {
            // build empresa object, or null when no row matches
            empresa = cursor.moveToFirst() ? setEmpresa(cursor) : null;
            cursor.close();

            // return empresa
            return empresa;
        } else {
            return null;
        }
    }

    /**
     * Returns an empty list when the table has no rows.
     */
    public List<String> getAllNomeEmpresas() {
        getDB();
        List<String> empresas = new LinkedList<>();

        String query = "SELECT nome FROM " + TABLE_EMPRESA;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                empresas.add(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return empresas;
    }

    public List<Empresa> getEmpresas() {
        getDB();
        List<Empresa> empresas = new LinkedList<>();

        // setEmpresa reads the id and the name
        String query = "SELECT " + KEY_ID + ", " + KEY_NOME + " FROM " + TABLE_EMPRESA;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                empresas.add(setEmpresa(cursor));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return empresas;
    }

    private Empresa setEmpresa(Cursor cursor) {
        Empresa empresa = new Empresa();
        // Column 0 must hold the numeric id and column 1 the name, matching COLUMNS and the SELECT
        // order in getEmpresas.
        empresa.setId(Integer.parseInt(cursor.getString(0)));
        empresa.setNome(cursor.getString(1));
        return empresa;
    }
}
