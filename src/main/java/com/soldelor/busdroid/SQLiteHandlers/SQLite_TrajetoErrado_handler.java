/*
 * Stores and reads rows of the trajetoErrado table, each pairing a bus code, an old route name and
 * a list name, on top of DataBaseHelper. Each public method first calls getDB to get an open
 * connection, runs its SQL and then ends with close(). putTrajeto inserts a row and reads back its
 * generated id. deleteTrajeto removes a row by id, getAllErros loads every row, and createTable
 * builds the schema.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldelor.busdroid.classes.ErroDeTrajeto;

import java.util.LinkedList;
import java.util.List;

public class SQLite_TrajetoErrado_handler extends DataBaseHelper {

    private final static String TABLE_NAME = "trajetoErrado";

    private final static String ID = "_id";
    private final static String CODONIBUS = "codOnibus";
    private final static String TRAJETOANTIGO = "trajetoAntigo";
    private final static String LISTA = "lista";
    /**
     * Set in the constructor: the caller's database is used if it is open, otherwise a writable
     * one is opened here.
     */
    private SQLiteDatabase db;

    public SQLite_TrajetoErrado_handler(Context context, SQLiteDatabase db) {
        super(context);

        if(db != null && db.isOpen())
            this.db = db;
        else
            this.db = getWritableDatabase();
    }

    //db.isClosed() does not exists!!!
    private void getDB(){
        // Each public method ends with close(), so a later call on the same handler relies on this
        // check to get a usable connection again.
        if(db == null  || !db.isOpen())
            db = this.getWritableDatabase();
    }

    public ErroDeTrajeto putTrajeto(ErroDeTrajeto trajeto) {
        getDB();

        // Bound values in column order. String.valueOf turns a null field into the text "null"
        // rather than SQL NULL, so the NOT NULL columns accept it.
        String[] valores = new String[]{
                String.valueOf(trajeto.getCodOnibus()),
                String.valueOf(trajeto.getTrajetoAntigo()),
                String.valueOf(trajeto.getNomeLista())
        };

        StringBuilder SQLInsert = new StringBuilder();
        SQLInsert.append("INSERT INTO " + TABLE_NAME + " (").append(CODONIBUS+",");
        SQLInsert.append(TRAJETOANTIGO+",").append(LISTA+") VALUES(");
        SQLInsert.append("?, ");
        SQLInsert.append("?, ");
        SQLInsert.append("?);");

        // The ? placeholders take their values from valores, so quotes in the values never become
        // part of the SQL text.
        db.execSQL(SQLInsert.toString(), valores);


        StringBuilder SQLSelect = new StringBuilder();
        SQLSelect.append("SELECT " + ID + " FROM " + TABLE_NAME + " WHERE ");
        SQLSelect.append(CODONIBUS + " = ?" + " AND ");
        SQLSelect.append(TRAJETOANTIGO + " = ?" + " AND ");
        SQLSelect.append(LISTA + " = ?" + ";");

        // The new id is found by matching all three values, reusing the same array as bind
        // arguments. With duplicate triples, more than one row matches and the id comes from
        // whichever row the cursor returns first.
        Cursor c = db.rawQuery(SQLSelect.toString(), valores);

        // If no row matches, the trajeto keeps whatever id it already had.
        if (c.moveToFirst()) {
            int idx = c.getColumnIndex(ID);
            trajeto.setId(c.getInt(idx));
        }

        c.close();
        close();

        return trajeto;
    }

    public void deleteTrajeto(int id) {
        getDB();

        StringBuilder SQLdelete = new StringBuilder();
        SQLdelete.append("DELETE FROM " + TABLE_NAME + " WHERE ");
        // The int id is concatenated directly. An id with no row deletes nothing and raises no
        // error.
        SQLdelete.append(ID + " = " + id + ";");

        db.execSQL(SQLdelete.toString());
        close();
    }

    public List<ErroDeTrajeto> getAllErros() {
        getDB();

        StringBuilder SQLSelect = new StringBuilder();
        List<ErroDeTrajeto> lista = new LinkedList<ErroDeTrajeto>();

        SQLSelect.append("SELECT * FROM " + TABLE_NAME + ";");

        Cursor c = db.rawQuery(SQLSelect.toString(),null);

        // An empty table gives an empty list, never null.
        if (c.moveToFirst()) {
            do {
                ErroDeTrajeto erro = new ErroDeTrajeto();
                erro.setId(c.getInt(c.getColumnIndex(ID)));
                erro.setCodOnibus(c.getString(c.getColumnIndex(CODONIBUS)));
                erro.setTrajetoAntigo(c.getString(c.getColumnIndex(TRAJETOANTIGO)));
                erro.setNomeLista(c.getString(c.getColumnIndex(LISTA)));

                lista.add(erro);
            } while (c.moveToNext());
        }
        c.close();

        close();

        return lista;
    }

    public void createTable(){
        getDB();

        StringBuilder SQLcreate = new StringBuilder();

        SQLcreate.append("CREATE TABLE " + TABLE_NAME + " (");
        // These AUTOINCREMENT ids are what putTrajeto reads back and deleteTrajeto matches on.
        SQLcreate.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        SQLcreate.append(CODONIBUS + " TEXT NOT NULL, ");
        SQLcreate.append(TRAJETOANTIGO + " TEXT NOT NULL, ");
        SQLcreate.append(LISTA + " TEXT NOT NULL )");

        // There is no IF NOT EXISTS, so SQLite throws if the table is already there; this must run
        // only once per database.
        db.execSQL(SQLcreate.toString());
        close();
    }

}
