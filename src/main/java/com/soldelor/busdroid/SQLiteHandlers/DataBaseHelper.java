package com.soldelor.busdroid.SQLiteHandlers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldelor.busdroid.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class DataBaseHelper extends SQLiteOpenHelper{

    /**
     * Raising this number makes the framework call onUpgrade, which replaces the database with the
     * copy in assets.
     */
    private static int DATABASE_VERSION = 68;
	private static String DB_NAME = "busdroid.db";

	private final static String TAG = "DataBaseHelper";
    /**
     * Counts opens made through this helper instance only, not across instances.
     */
    private int DBcount = 0;

	private SQLiteDatabase myDataBase; 

	private final Context myContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context) {

		// onCreate is left empty because the schema and data come from copying the database file
		// out of assets.
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {

        DBcount++;
        Log.d(TAG, "DB aberta. Count: "+DBcount);
        super.onOpen(db);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {

        Log.d("getWritableDatabase", "retornando uma DB");
        return super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {

        Log.d("getReadableDatabase", "retornando uma DB");
        return super.getReadableDatabase();
    }

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * @throws java.io.IOException
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

        try {

            if (dbExist) {

                Log.i("DBHelper", "DB já existe");
                //do nothing - database already exist
                SQLiteDatabase myDb = getWritableDatabase();
                Log.d("DBHelper", "DATABASE VERSION = "+myDb.getVersion());
                myDb.close();
            } else {

                Log.i("DBHelper", "DB não existe, copiando DB...");
                //By calling this method and empty database will be created into the default system path
                //of your application so we are going to be able to overwrite that database with our database.
                this.getWritableDatabase();
                try {

                    copyDataBase();
                    Log.i("DBHelper", "DB Copiada com sucesso");

                } catch (IOException e) {

                    throw new Error("Error copying database");
                }
            }
        } catch (SQLiteDatabaseCorruptException e) {

            e.printStackTrace();

            this.getWritableDatabase();
            try {

                copyDataBase();
                Log.i("DBHelper", "DB Copiada com sucesso");

            } catch (IOException ex) {

                // Only when the corrupt file is deleted is a second copy tried; its IOException is
                // allowed to propagate.
                boolean deleted = myContext.deleteDatabase(DB_NAME);
                if (deleted) {

                    copyDataBase();
                }
            }
        } catch (IllegalStateException ex) {

            ex.printStackTrace();
            boolean deleted = myContext.deleteDatabase(DB_NAME);
            if (deleted) {

                copyDataBase();
            }
        }
	}

	public void remakeDataBase () {

        this.getWritableDatabase();
        try {

            copyDataBase();
            Log.i("DBHelper", "DB Copiada com sucesso");

        } catch (IOException e) {

            boolean deleted = myContext.deleteDatabase(DB_NAME);
            if (deleted) {

                try {
                    copyDataBase();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

        boolean locked = false;
        SQLiteDatabase checkDB = null;

        try {

            Log.i("checkDataBase()", "tentando abrir existente...");
            String myPath = myContext.getDatabasePath(DB_NAME).getPath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            Log.i("checkDataBase()", "aberta");

        } catch (SQLiteException e) {

            e.printStackTrace();

            // The exception message is matched on the text "locked" to tell a busy database from a
            // missing one.
            locked = e.getMessage().contains("locked");

            if (locked) {

                //database LOCKED!
                Log.e("checkDataBase()", "DB locked");

                // checkDB is always null inside this catch, because openDatabase threw before
                // assigning it; so a locked database reports false.
                if (checkDB != null) {

                    Log.e("checkDataBase()", "checkDB was not null!! Will close it now...");
                    checkDB.close();
                    return true;
                }
                return false;
            }
            else {

                Log.e("checkDataBase()", "DB não existe");
            }
        }

        if (checkDB != null) {

            checkDB.close();
        }

        return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

        try {

            // Deletes an existing database first, so the asset copy is written onto a fresh path.
            if (checkDataBase()) {

                try {
                    //deleta BD antiga
                    myContext.deleteDatabase(DB_NAME);
                    Log.d("copyDataBase", "BD deletado!");

                } catch (Exception e) {

                    Log.e("copyDataBase", "BD não deletada!");
                }

            }

            Log.i("copyDataBase", "Abrindo DB em assets...");
            //Open your local db as the input stream
            InputStream myInput = myContext.getAssets().open(DB_NAME);
            Log.i("copyDataBase", "DB em assets aberta");

            // Path to the just created empty db
            String outFileName = myContext.getDatabasePath(DB_NAME).getPath();

            //Close the open database before overwriting it.
            if (myDataBase != null)
                myDataBase.close();
            //Open the empty db as the output stream
            Log.i("copyDataBase", "abrindo a DB vazia como output");
            OutputStream myOutput = new FileOutputStream(outFileName);
            Log.i("copyDataBase", "transferindo arquivos...");
            //transfer bytes from the input file to the output file
            int size = 1024;
            byte[] buffer = new byte[size];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            Log.i("copyDataBase", "Fechando DBs");

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "copyDataBase: ", e);
            // Callers retry or give up on a failed copy.
            throw e;
        }
	}
	
	public void openDataBase () throws SQLException {

		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {

		if(myDataBase != null)
		    myDataBase.close();
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("onUpgrade", "começando upgrade");

        // Passes the database under upgrade, so CSV_Handler does not close it and the lists are
        // read before the file is replaced.
        CSV_Handler temporaryCSV = new CSV_Handler(myContext, db);

        try {

            temporaryCSV.backupListas();

            Log.d("onUpgrade", "backup executado");

        } catch (IOException e) {

            Log.e("onUpgrade", "nao foi possivel fazer o backup CSV");
            e.printStackTrace();
        }


        try {
            // After the asset copy the lists are not restored here; setFirstTime(true) marks that
            // state for the rest of the app.
            this.copyDataBase();
            Log.d("onUpgrade", "DB nova instalada");
            MyApplication app = (MyApplication)myContext.getApplicationContext();
            db.close();
            app.setFirstTime(true);

        } catch (IOException e) {

            Log.e("onUpgrade", "erro copiando nova DB");
            e.printStackTrace();

        } finally {
            Log.d("onUpgrade", "db apagada");
        }
	}

	public SQLiteDatabase getDataBase () {
		
		return myDataBase;
	}
}
