/*
 * Maintains the onibus_lista table, which links lists to buses: reading a list's buses and adding,
 * checking or deleting links. Lists given by name are resolved through SQLite_Listas_handler and
 * buses through SQLite_Onibus_handler, both built on this handler's database so they share its
 * connection. Before each operation, getDB replaces a read-only or closed database with a writable
 * one.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.Log;

import com.soldelor.busdroid.classes.Lista;
import com.soldelor.busdroid.classes.Onibus;

import java.util.LinkedList;
import java.util.List;

public class SQLite_Onibus_Lista_handler extends DataBaseHelper {

    // OnibusLista Table Columns names
    private static final String TABLE_ONIBUS_LISTA = "onibus_lista";
    private static final String KEY_ID_LISTA = "id_lista";
    private static final String KEY_ID_ONIBUS = "id_onibus";

    /**
     * Used to build the SQLite_Listas_handler and SQLite_Onibus_handler helpers.
     */
    Context context = null;

    private SQLiteDatabase db;
    private boolean dbCriadoAqui;

    public SQLite_Onibus_Lista_handler(Context context, SQLiteDatabase db) {
        super(context);

        if (db != null && db.isOpen()) {
            this.db = db;
            dbCriadoAqui = false;
        } else {
            this.db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }
        this.context = context;
    }

    private void getDB() {

        // An open read-only db is closed first so that the next check opens a writable one. This
        // also closes a database the caller passed in.
        if (db != null && db.isOpen() && db.isReadOnly()) {
            Log.e("OnibusListaHandler", "db is readOnly! Closing it...");
            db.close();
        }

        if (db == null || !db.isOpen()) {
            Log.i("OnibusListaHandler", "db is closed or null, opening a new one");
            db = this.getWritableDatabase();
            dbCriadoAqui = true;
        }

    }

    // Get all Onibus of a Lista
    public List<Onibus> getOnibusPorLista(@Nullable Lista lista) {

        getDB();

        List<Onibus> onibusLista = new LinkedList<>();
        // A null list skips the query and returns an empty list.
        if (lista != null) {
            // 1. build the query
            String query = "SELECT id_onibus FROM " + TABLE_ONIBUS_LISTA + " WHERE id_lista = " + lista.getId();

            // 2. run the query
            Cursor cursor = db.rawQuery(query, null);

            // 3. go over each row, load the onibus and add it to list
            if (cursor.moveToFirst()) {
                do {
                    int id_onibus = Integer.parseInt(cursor.getString(0));

                    // One lookup per link row, through a new handler that shares this db.
                    Onibus onibus = new SQLite_Onibus_handler(context, db).getOnibusPorId(id_onibus);

                    onibusLista.add(onibus);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            this.close();


        }
        // 4. return list
        return onibusLista;

    }

    public void addOnibusNaLista(String nomeLista, Onibus onibus) {

        getDB();

        // The list's id is looked up by name and stored with the bus id. Nothing here checks for
        // an existing link, so repeating the call inserts a second identical row.
        Lista lista = new SQLite_Listas_handler(context, db).getListaPorNome(nomeLista);

        ContentValues values = new ContentValues();
        values.put(KEY_ID_LISTA, lista.getId());
        values.put(KEY_ID_ONIBUS, onibus.getId());

        db.insert(TABLE_ONIBUS_LISTA, null, values);
    }

    /**
     * Resolves the list by name, then reports whether any link row pairs that list id with the bus
     * id.
     */
    public boolean checkOnibusNaLista(String nomeList, Onibus onibus) {

        getDB();

        // select * from onibus_lista WHERE id_lista = 1 AND id_onibus = 7

        String query = "SELECT * FROM " + TABLE_ONIBUS_LISTA + " WHERE " + KEY_ID_LISTA + " = " + new SQLite_Listas_handler(context, db).getListaPorNome(nomeList).getId() + " AND " + KEY_ID_ONIBUS + " = " + onibus.getId();

        Cursor cursor = db.rawQuery(query, null);

        boolean check = cursor.moveToFirst();

        cursor.close();

        return check;
    }

    public void deleteTodosDaLista(Lista lista) {

        getDB();

        // After getDB the db should be writable. The check skips the delete if it is still
        // read-only.
        if (!db.isReadOnly())
            db.delete(TABLE_ONIBUS_LISTA, KEY_ID_LISTA + " = " + lista.getId(), null);

    }

    public void deleteOnibusDaLista(Lista lista, Onibus onibus) {

        getDB();

        // Both ids are spliced into the where clause, so every row with this pair is deleted,
        // including duplicates.
        String query = KEY_ID_ONIBUS + " = " + onibus.getId() + " AND " + KEY_ID_LISTA + " = " + lista.getId();

        db.delete(TABLE_ONIBUS_LISTA, query, null);
    }

}
