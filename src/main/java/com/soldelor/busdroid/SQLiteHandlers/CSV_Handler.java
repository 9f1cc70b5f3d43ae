/*
 * Saves the user's bus lists to backup_listas.csv in the app's internal files directory, rebuilds
 * the lists from that file, and copies it to and from a BusDroid Floripa folder on external
 * storage. backupListas writes a header row, then one lista,cod,trajeto row per bus in each list,
 * plus a lista,null,null row for an empty list; restoreBackupListas deletes every existing list,
 * reads those rows back, and rewrites the CSV from the rebuilt database at the end. Rows whose
 * saved route no longer belongs to the bus become ErroDeTrajeto records, stored in the database
 * and handed to MyApplication. backupToSDCard runs backupListas before copying, and
 * restoreFromSDCard copies the backup over the internal CSV before calling restoreBackupListas.
 * When the constructor had to open the database itself, backupListas and restoreBackupListas close
 * it at their end, so such an instance serves one of these calls unless setDb supplies an open
 * database.
 */
package com.soldelor.busdroid.SQLiteHandlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.soldelor.busdroid.MyApplication;
import com.soldelor.busdroid.classes.ErroDeTrajeto;
import com.soldelor.busdroid.classes.Lista;
import com.soldelor.busdroid.classes.Onibus;
import com.soldelor.busdroid.classes.Trajeto;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class CSV_Handler {

    /**
     * Passed to every handler this class creates, so they all work on the same connection.
     */
    private SQLiteDatabase db;
    /**
     * True only when the constructor opened the database; a database passed in, such as the one
     * onUpgrade receives, is left open for its caller.
     */
    private boolean closeDB;
    private Context context;
    private DataBaseHelper dbHelper;

    public CSV_Handler (Context c, SQLiteDatabase db) {
        context = c;
        // A closed or null database is replaced by one from a new helper.
        if (db != null && db.isOpen()) {
            this.db = db;
            closeDB = false;
        }
        else {

            dbHelper = new DataBaseHelper(c);
            this.db = dbHelper.getWritableDatabase();
            closeDB = true;
        }
    }

    public void backupListas() throws IOException {

        Log.d("backupListas", "tentando criar csv...");

        // FileWriter without append truncates any earlier backup, so the file holds only the
        // current lists.
        CSVWriter writer = new CSVWriter(new FileWriter(context.getFilesDir().getPath()+"/backup_listas.csv"));

        Log.d("backupListas", "csv criado em: " + context.getFilesDir().getPath()+"/backup_listas.csv");

        String[] linha = {"lista", "cod", "trajeto"};

        writer.writeNext(linha);

        Log.d("backupListas", "pegando todas as listas...");

        SQLite_Listas_handler hand_c = new SQLite_Listas_handler(context,db);
        List<Lista> listas = hand_c.getAllListas();

        Log.d("backupListas", "listas recuperadas: "+listas.size());

        SQLite_Onibus_Lista_handler handler = new SQLite_Onibus_Lista_handler(context,db);

        for (Lista l : listas) {

            String nomeLista = l.getNome();

            List<Onibus> onibusNaLista = handler.getOnibusPorLista(l);

            // Without this row an empty list would vanish on restore, because lists are recreated
            // only from rows that name them.
            if (onibusNaLista.size() == 0) {
                Log.d("backupListas", "Salvando a lista vazia: "+nomeLista);

                // The literal string null marks the no-bus row; restoreBackupListas checks for it
                // before looking up a bus.
                String[] datum = {nomeLista, "null", "null"};
                writer.writeNext(datum);
            }

            for (Onibus o : onibusNaLista) {

                Log.d("backupListas", "Salvando \ufffdnibus: "+o.getCodigo()+" na lista "+nomeLista);

                // The route name lets restore pick the same route of the bus; for example bus 123
                // on route X in list Casa is written as Casa,123,X.
                String[] datum = {nomeLista, o.getCodigo(), o.getTrajeto().getTrajeto()};
                writer.writeNext(datum);
            }

        }

        writer.close();

        if (closeDB) {

            db.close();
        }
    }

    public void restoreBackupListas(boolean force) {

        try {
            Log.d("restoreBackupListas", "tentando abrir arquivo...");
            // The file is opened before anything is deleted, so a missing backup throws
            // FileNotFoundException and leaves the current lists untouched.
            CSVReader reader = new CSVReader(new FileReader(context.getFilesDir().getPath()+"/backup_listas.csv"));
            Log.d("restoreBackupListas", "arquivo aberto");

            String[] linha;
            reader.readNext();

            SQLite_Listas_handler hand_list = new SQLite_Listas_handler(context,db);
            synchronized (hand_list) {

                // All lists are removed before the first data row is read, so a file holding only
                // the header, or nothing, leaves no lists at all.
                hand_list.deleteAllListas();
            }

            List<ErroDeTrajeto> erroDeTrajetoList = new LinkedList<>();

            while((linha = reader.readNext()) != null) {

                // Each row needs three columns; a shorter one throws
                // ArrayIndexOutOfBoundsException, which none of the catches below handle, though
                // the finally block still runs.
                String nomeLista = linha[0];
                String codID = linha[1];
                String trajetoNome = linha[2];

                SQLite_Onibus_handler hand = new SQLite_Onibus_handler(context, db);
                SQLite_Onibus_Lista_handler hand_con = new SQLite_Onibus_Lista_handler(context,db);

                Log.d("restoreBackupListas", "entrando no for...");

                // Every bus row repeats its list name, so the list is created only on the first
                // row that names it.
                boolean hasLista = hand_list.checkListaPorNome(nomeLista);

                if (!hasLista) {

                    hand_list.addLista(nomeLista);
                    Log.d("restoreBackupListas", "salvando lista " + nomeLista+" no BD");
                }

                // Rows written for empty lists carry null here and only create the list.
                if (!codID.equals("null")) {

                    //tenta encontrar o onibus e adiciona no BD
                    Trajeto trajetoANTIGO = new Trajeto();
                    trajetoANTIGO.setTrajeto(trajetoNome.trim());

                    try { //tenta adicionar o onibus na lista
                        // Looks up the bus by code and saved route; any failure, such as the route
                        // being gone, falls through to the catch that checks why.
                        Onibus onibus = hand.getOnibusPorTrajetoComCOD(codID, trajetoANTIGO);

                        boolean naLista = hand_con.checkOnibusNaLista(nomeLista, onibus);

                        if (!naLista) {
                            Log.d("restoreBackupListas", "salvando \ufffdnibus "+onibus.getNome()+" em "+nomeLista);
                            hand_con.addOnibusNaLista(nomeLista, onibus);
                        }
                        else {
                            Log.d("restoreBackupListas", "onibus "+onibus.getNome()+" j\ufffd est\ufffd na lista "+nomeLista);
                        }

                    } catch (Exception e) { //erro na query, trajeto não foi encontrado/mudou

                        try {

                            //possivel motivo para o exception: trajeto antigo não existe
                            //não existe o trajeto, COLOCAR NA LISTA DE ERROS!
                            Onibus tmpOnibus = hand.getOnibusPorCodigo(codID);

                            List<Trajeto> trajetos = hand.getTrajetosPorOnibus(tmpOnibus);

                            // contains relies on Trajeto.equals; when the saved route is still
                            // listed for the bus, nothing is recorded and the bus is not added.
                            if (!trajetos.contains(trajetoANTIGO)) {

                                Log.e("restoreBackup", "trajeto n\ufffdo existe!");

                                ErroDeTrajeto erro = new ErroDeTrajeto();
                                erro.setCodOnibus(tmpOnibus.getCodigo());
                                erro.setTrajetoAntigo(trajetoANTIGO.getTrajeto());
                                erro.setNomeLista(nomeLista);

                                SQLite_TrajetoErrado_handler handlerErro = new SQLite_TrajetoErrado_handler(context, db);
                                erro = handlerErro.putTrajeto(erro);
                                erroDeTrajetoList.add(erro);

                            }

                        } catch (Exception ex) { //se ainda assim der exception, o onibus não existe mais
                            // The bus code itself is no longer found, so the row is dropped with
                            // only a log entry.
                            ex.printStackTrace();
                            Log.e("restoreBackup", "onibus "+codID+" n\ufffdo existe!");
                        }
                    }
                }
            }
            // The error list then replaces the one on MyApplication, and backupListas rewrites the
            // CSV from the restored lists, so rows that could not be restored drop out of the
            // file; with closeDB set, that call also closes the database before the finally block
            // runs.
            reader.close();
            ((MyApplication)context.getApplicationContext()).setErroDeTrajeto(erroDeTrajetoList);

            backupListas();

        } catch (SQLiteException e) {

            Log.e("restoreBackupListas", "SQLiteException! Will try to recopy the database");
            e.printStackTrace();
            // dbHelper is only set when this object opened its own database.
            if (dbHelper == null) dbHelper = new DataBaseHelper(context);
            // Lists are not rebuilt on this path; the database is replaced by a fresh copy.
            dbHelper.remakeDataBase();

        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it has to be caught before the general
            // case; on this path the lists were never touched.
            Log.e("restoreBackupListas", "erro abrindo CSV, arquivo n\ufffdo encontrado");
            e.printStackTrace();
        } catch (IOException e) {

            Log.e("restoreBackupListas", "erro lendo linha");
            e.printStackTrace();
        }
        finally {

            if (closeDB) {
                db.close();
            }
        }
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);

    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {

        String state = Environment.getExternalStorageState();

        // Also accepts a read-only mount, which is enough for restoring.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

    }

    /**
     * Returns a message for the user instead of throwing; any IOException, from backupListas or
     * from the copy, yields the database-error text.
     */
    public String backupToSDCard () {
        try {

            // Runs first so the copy matches the current lists; it runs even when external storage
            // then turns out not to be writable.
            backupListas();

            if (isExternalStorageWritable()) {

                //start transfer of data!
                File currentDB = new File(context.getFilesDir().getPath()+"/backup_listas.csv");
                FileInputStream src = new FileInputStream(currentDB);
                FileOutputStream dst = null;
                try {

                    File diretorio = new File(Environment.getExternalStorageDirectory(), "BusDroid Floripa/");

                    // The mkdir result is ignored: an existing folder is fine, and a folder that
                    // cannot be made shows up as FileNotFoundException when the output file is
                    // opened.
                    diretorio.mkdir();

                    File backupDB = new File(Environment.getExternalStorageDirectory(), "BusDroid Floripa/backup_listas.mybackup");
                    dst = new FileOutputStream(backupDB);

                    Log.i("copyDataBase", "transferindo arquivos...");

                    // Transfer bytes from inputfile to outputfile
                    byte[] buffer = new byte[1024];
                    int length;
                    // A read returning 0 or -1 ends the copy; both streams are closed in the
                    // finally block, also when opening or copying fails.
                    while ((length = src.read(buffer)) > 0) {
                        dst.write(buffer, 0, length);
                    }

                    Log.d("backupToSDCard", "Backup feito em: "+backupDB.getAbsolutePath());
                    //finishing
                    dst.flush();

                    return "Backup feito com sucesso em "+backupDB.getPath();
                } finally {
                    try {
                        if (dst != null) dst.close();
                    } finally {
                        src.close();
                    }
                }

            }

            return "Cart\ufffdo SD n\ufffdo pode ser escrito!";

        } catch (IOException e) {
            e.printStackTrace();
            return "Erro ao abrir o banco de dados!";
        }
    }


    /**
     * Any exception from the copy or from the restore call returns the backup-not-found message,
     * whatever its cause.
     */
    public String restoreFromSDCard() {

        Log.d("restoreFromSDCard", "Come\ufffdando...");

        if (isExternalStorageReadable()) {

            File backup = new File(Environment.getExternalStorageDirectory(), "BusDroid Floripa/backup_listas.mybackup");

            //apaga o CSV antigo
            try {
                File oldCSV = new File(context.getFilesDir().getPath()+"/backup_listas.csv");
                // Kept while there is no backup on the SD card to replace it. File.delete returns
                // false and does not throw when the file is missing, so the catch is not what
                // handles a missing file.
                if (backup.exists())
                    oldCSV.delete();
            } catch (Exception e) {

                Log.e("restoreFromSDCard", "csv n\ufffdo existia");
            }

            try
            {
                // A missing backup throws FileNotFoundException here, before the internal CSV is
                // opened and truncated.
                FileInputStream src = new FileInputStream(backup);
                FileOutputStream dst = null;
                try {

                    File currentCSV = new File(context.getFilesDir().getPath()+"/backup_listas.csv");
                    dst = new FileOutputStream(currentCSV);

                    Log.i("copyDataBase", "transferindo arquivos...");

                    // Transfer bytes from inputfile to outputfile
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = src.read(buffer)) > 0) {
                        dst.write(buffer, 0, length);
                    }

                    //finishing
                    dst.flush();
                } finally {
                    try {
                        if (dst != null) dst.close();
                    } finally {
                        src.close();
                    }
                }

                // restoreBackupListas catches its own SQLite and I/O errors, so reaching the
                // success message does not mean every row was restored.
                restoreBackupListas(true);


                return "Backup restaurado com sucesso!";


            } catch (Exception e) {
                e.printStackTrace();
                return "Arquivo de backup não encontrado!";
            }
        }
        else {

            return "Cartão SD não pode ser lido!";
        }
    }

    /**
     * Checks the internal CSV written by backupListas, not the copy on external storage, yet
     * returns false whenever external storage is not readable.
     */
    public boolean existeBackup () {

        Log.d("restoreFromSDCard", "Começando...");

        if (isExternalStorageReadable()) {

            try {

                File currentCSV = new File(context.getFilesDir().getPath()+"/backup_listas.csv");
                return currentCSV.exists();
            }
            catch (Exception ex) {
                return false;
            }
        }
        else {

            return false;
        }

    }

    /**
     * Replaces the connection without changing closeDB, so an instance that opened its own
     * database also closes one set here at the end of a backup or restore.
     */
    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }
}
