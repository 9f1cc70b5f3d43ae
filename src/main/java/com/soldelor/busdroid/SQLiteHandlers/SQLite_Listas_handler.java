/*
 * Manages named lists in the listas table: lookup by id or by name, existence check, creation,
 * rename and deletion. Names are stripped of single quotes before they are stored or looked up,
 * because name lookups splice the name into the SQL text between quotes. Deleting a list first
 * removes its onibus_lista rows through an SQLite_Onibus_Lista_handler on the same database.
 * setLista maps the cursor's current row to a Lista and returns null when the cursor sits on no
 * row, which is how missing lookups come back as null.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.soldelor.busdroid.classes.Lista;

import java.util.LinkedList;
import java.util.List;

public class SQLite_Listas_handler extends DataBaseHelper {

    private static final String TABLE_LISTAS = "listas";
    // Lista Table Columns names
    private static final String KEY_ID = "_id";
    private static final String KEY_NOME = "nome";

    private static final String[] COLUMNS = {KEY_ID, KEY_NOME};

    /**
     * Passed to the SQLite_Onibus_Lista_handler that deleteLista creates.
     */
    private Context context;
    private SQLiteDatabase db;

    public SQLite_Listas_handler(Context context, SQLiteDatabase db) {
        super(context);
        this.context = context;
        if (db != null && db.isOpen()) {
            this.db = db;
        } else {
            this.db = this.getWritableDatabase();
        }
    }

    /**
     * A null db is replaced with a writable one. A closed db also triggers the inherited
     * openDataBase before a writable database is taken.
     */
    private void getDB() {

        if (db == null) {
            Log.e("SQLite_Listas_handler", "DB nula, criando uma");
            db = this.getWritableDatabase();
        }

        if (!db.isOpen()) {
            Log.e("SQLite_Listas_handler", "DB fechada, abrindo");
            openDataBase();
            db = this.getWritableDatabase();
        }

    }

    /**
     * The result of moveToFirst is ignored. When no row matches, the cursor stays before the first
     * row, setLista's getString throws CursorIndexOutOfBoundsException, and that exception turns
     * into a null return.
     */
    public Lista getListaPorId(int id) {
        Lista lista = null;
        getDB();

        // get lista query
        Cursor cursor = db.query(TABLE_LISTAS, // a. table
                COLUMNS, // b. column names
                "_id = ?", // c. selections
                new String[]{String.valueOf(id)}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        if (cursor != null) {
            cursor.moveToFirst();

            lista = setLista(cursor);

            cursor.close();
        }

        return lista;
    }

    public Lista getListaPorNome(String nome) {

        getDB();

        // Quotes are removed before wrapping, so the name "Ana's" becomes the literal 'Anas' and
        // cannot end the SQL string early.
        nome = "'" + removeAspas(nome) + "'";

        String query = "SELECT * FROM " + TABLE_LISTAS + " WHERE " + KEY_NOME + " = " + nome;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null)
            cursor.moveToFirst();

        Lista lista = setLista(cursor);

        if (cursor != null)
            cursor.close();

        return lista;

    }

    public boolean checkListaPorNome(String nome) {

        getDB();

        nome = "'" + removeAspas(nome) + "'";

        String query = "SELECT * FROM " + TABLE_LISTAS + " WHERE " + KEY_NOME + " = " + nome;

        Cursor cursor = db.rawQuery(query, null);

        // True when at least one row carries the name.
        boolean check = cursor.moveToFirst();

        cursor.close();

        return check;
    }


    /**
     * SELECT * relies on _id and nome being the first two columns, because setLista reads
     * positions 0 and 1. An empty table gives an empty list.
     */
    public List<Lista> getAllListas() throws SQLiteException {

        getDB();
        List<Lista> listaLista = new LinkedList<>();

        String query = "SELECT  * FROM " + TABLE_LISTAS;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Lista lista = setLista(cursor);
                listaLista.add(lista);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return listaLista;
    }

    /**
     * Stores the name without quotes, as it is looked up, and returns the row read back by name,
     * so duplicate names can resolve to a different row.
     */
    public Lista addLista(String nomeLista) {

        getDB();

        ContentValues values = new ContentValues();
        values.put(KEY_NOME, removeAspas(nomeLista));

        db.insert(TABLE_LISTAS,
                null,
                values);

        return getListaPorNome(nomeLista);
    }

    /**
     * Reads column 0 as id text and column 1 as the name, stripping quotes again on the way out.
     */
    private Lista setLista(Cursor cursor) {

        getDB();

        try {

            Lista lista = new Lista();
            lista.setId(Integer.parseInt(cursor.getString(0)));
            lista.setNome(removeAspas(cursor.getString(1)));
            return lista;
        } catch (CursorIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Link rows in onibus_lista are removed before the list row, both through the same db.
     */
    public void deleteLista(Lista lista) {
        getDB();

        SQLite_Onibus_Lista_handler handler = new SQLite_Onibus_Lista_handler(context, db);

        handler.deleteTodosDaLista(lista);

        db.delete(TABLE_LISTAS,
                KEY_ID + " = " + lista.getId(),
                null);
    }

    /**
     * Finds the row by the old name, then updates that row's id with the quote-free new name.
     */
    public void renomearLista(String nomeAntigo, String novoNome) {

        getDB();

        Lista lista = getListaPorNome(removeAspas(nomeAntigo));

        getDB();

        ContentValues values = new ContentValues();
        values.put(KEY_NOME, removeAspas(novoNome));

        db.update(TABLE_LISTAS, values, KEY_ID + "=" + lista.getId(), null);

    }

    /**
     * Each list goes through deleteLista, so every list's onibus_lista rows are removed along with
     * it.
     */
    public void deleteAllListas() throws SQLiteException {
        List<Lista> listaLista = this.getAllListas();

        synchronized (listaLista) {
            for (Lista aListaLista : listaLista) {
                this.deleteLista(aListaLista);
            }
        }
    }

    /**
     * Removes every single quote: "O'Neil" becomes "ONeil". Null and quote-free strings are
     * returned unchanged.
     */
    private String removeAspas(String string) {
        if (string != null && string.contains("'")) {
            return string.replaceAll("'", "");
        } else {
            return string;
        }

    }


}
