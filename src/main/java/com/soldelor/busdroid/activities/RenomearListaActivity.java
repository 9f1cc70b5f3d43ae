/*
 * Lets the user rename a saved list, starting with the edit field filled with the old name passed
 * in the intent. clickRenomearLista strips quotes from the typed name, then cancels on an empty or
 * unchanged name, refuses a name already in use, or renames the list in SQLite and writes a CSV
 * backup. Every path returns to ListaActivity with the name the list now has and finishes this
 * screen.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.CSV_Handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Listas_handler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;

public class RenomearListaActivity extends AppCompatActivity {

	/**
	 * The name as received in the intent; used both for the rename and as the name passed back
	 * when nothing changes.
	 */
	private String nome_lista_old;
	private EditText editxt;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbar);
		LinearLayout parent = (LinearLayout) findViewById(R.id.linearContainer);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_renomear_lista, null, false);
		// adding the view to the parent layout
		parent.addView(view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setTintColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
		tintManager.setStatusBarTintEnabled(true);

		Intent intent = getIntent();
		nome_lista_old = intent.getStringExtra("nome_lista");
		setTitle(nome_lista_old);
		editxt = (EditText) findViewById(R.id.editxt_renomear_lista);
		editxt.setHint("Renomear: " + nome_lista_old);
		// The old name is prefilled and the cursor put at its end, so editing starts after the
		// last character.
		editxt.setText(nome_lista_old);
		editxt.setSelection(editxt.getText().length());
	}

	public void clickRenomearLista(View v){
		String nome_lista = editxt.getText().toString();
		// Quotes are removed before any check, so the comparisons below see the cleaned name.
		nome_lista = removeAspas(nome_lista);
		Intent intentLista = new Intent(this, ListaActivity.class);
		// trim only decides emptiness; a non-empty name is saved with its surrounding spaces, so
		// "Casa " differs from "Casa".
		if (nome_lista.trim().length() == 0) {
			Toast.makeText(this, "Cancelado", Toast.LENGTH_LONG)
					.show();

			intentLista.putExtra("nome_lista", nome_lista_old);

		} else {
			// Compared after quote removal, so typing "Ca'sa" for a list named "Casa" counts as
			// unchanged and is cancelled.
			if (nome_lista.equals(nome_lista_old)) {
				Toast.makeText(this, "Cancelado", Toast.LENGTH_LONG)
						.show();

				intentLista.putExtra("nome_lista", nome_lista_old);
			} else {
				SQLite_Listas_handler lDB = new SQLite_Listas_handler(this, null);
				// A name already in use is refused and the old name is passed back.
				boolean existeLista = lDB.checkListaPorNome(nome_lista);
				if (!existeLista) {
					lDB.renomearLista(nome_lista_old, nome_lista);
					Toast.makeText(this, "Lista renomeada", Toast.LENGTH_LONG).show();
					CSV_Handler mCsvHandler = new CSV_Handler(this, null);
					try {
						// A failed backup is only printed; the rename in the database stays in
						// place.
						mCsvHandler.backupListas();
					} catch (IOException e) {
						e.printStackTrace();
					}
					intentLista.putExtra("nome_lista", nome_lista);
				} else {
					Toast.makeText(this, "Lista já existe", Toast.LENGTH_LONG).show();
					intentLista.putExtra("nome_lista", nome_lista_old);
				}
				lDB.close();
			}
		}
		// Reached on every path, carrying either the new name or the old one.
		startActivity(intentLista);
		finish();
	}

	//remove qualquer aspas (simples ou duplas)
	private String removeAspas(String string) {
		// Both ' and " are plain characters in a regex, so replaceAll removes each one, e.g.
		// "O'Neil \"x\"" becomes "ONeil x".
		String newString = string;
		if (newString.contains("'")) {
			newString = newString.replaceAll("'", "");
		}
		if (newString.contains("\"")){
			newString = newString.replaceAll("\"", "");
		}
		return newString;
	}

	@Override
	public void onBackPressed() {
		// Back starts ListaActivity without a list name and finishes this screen.
		Intent mainActivityIntent = new Intent(this, ListaActivity.class);
		startActivity(mainActivityIntent);
		finish();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
}
