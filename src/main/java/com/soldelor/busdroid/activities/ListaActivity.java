/*
 * Shows the user's saved bus lists from SQLite in a RecyclerView and lets them create, rename and
 * delete lists, search bus lines, and back up or restore lists on external storage. Each onResume
 * calls execPopula, which runs PopulaLista in the background: fazDB prepares the database and
 * restores lists, then popula reads them, and the UI thread decides between the list and the
 * instructions view. Focusing the search field swaps the recycler's adapter to a filterable bus
 * list, and losing focus reloads the lists. The progress dialog field is shared by the loading and
 * backup tasks. Backup actions go through the permission dispatcher before salvarNoSD or
 * restauraBackup run.
 */
package com.soldelor.busdroid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.MyApplication;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.SQLiteHandlers.CSV_Handler;
import com.soldelor.busdroid.SQLiteHandlers.DataBaseHelper;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Listas_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_Onibus_handler;
import com.soldelor.busdroid.SQLiteHandlers.SQLite_TrajetoErrado_handler;
import com.soldelor.busdroid.Utils.AsyncExecutionHelper;
import com.soldelor.busdroid.Utils.UtilFuncs;
import com.soldelor.busdroid.adapters.MinhasListasAdapter;
import com.soldelor.busdroid.adapters.OnibusListaAdapter;
import com.soldelor.busdroid.classes.ErroDeTrajeto;
import com.soldelor.busdroid.classes.Lista;
import com.soldelor.busdroid.classes.MyProgressDialog;
import com.soldelor.busdroid.classes.Onibus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class ListaActivity extends AppCompatActivity {
	@Bind(R.id.recyclerViewLISTA)
	RecyclerView recyclerView;
	@Bind(R.id.instrucoes)
	View instrucoes;
	@Bind(R.id.fab)
	FloatingActionButton fab;
	@Bind(R.id.drawer_layout_listaactivity)
	DrawerLayout mDrawerLayout;

	/**
	 * Filled by popula on the background thread and read by setInstrucoes and setListview; it
	 * stays null until the first load has run.
	 */
	List<Lista> listas;
	Menu menu;
	/**
	 * Reassigned to this when a restore is chosen from the menu; the tasks and dialogs use it as
	 * their Context.
	 */
	Context context = this;
	/**
	 * One slot for whichever progress dialog is showing; each new show replaces the reference, so
	 * only the latest one can be dismissed through it.
	 */
	private MyProgressDialog dialog;

	/**
	 * True while the search field has focus; it keeps the instructions hidden and makes back move
	 * focus instead of closing.
	 */
	boolean pesqLinhaFocus = false;
	/**
	 * Set once the restore prompt has been shown, so this activity instance asks at most once.
	 */
	boolean mostrouDialogRestauracao = false;


	/**
	 * The activity layout is inflated into the toolbar layout's container before ButterKnife.bind,
	 * because the bind looks up its required views in the content view. The instructions stay
	 * hidden until the first load decides what to show.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Infla o layout da activity dentro do container do toolbar
		 */
		setContentView(R.layout.toolbar);
		LinearLayout ll = (LinearLayout)findViewById(R.id.linearContainer);
		View activityView = LayoutInflater.from(this).inflate(R.layout.activity_lista, null, false);
		ll.addView(activityView);
		ButterKnife.bind(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.minhas_listas);
		instrucoes.setVisibility(View.GONE);


		LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(llm);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setTintColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		tintManager.setStatusBarTintEnabled(true);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				fabClicado(v);
			}
		});
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.simple_grow);
		fab.startAnimation(anim);
	}


	/**
	 * Reloads on every return to the foreground, so lists changed in other screens are shown.
	 */
	@Override protected void onResume() {
		super.onResume();
		execPopula();
	}

	/**
	 * Dismisses a showing progress dialog so it is not left on the window after the activity
	 * leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses any previous dialog first, so repeated calls such as the search field losing focus
	 * do not stack dialogs. PopulaLista's onPostExecute dismisses the one shown here.
	 */
	private void execPopula() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = MyProgressDialog.show(context, null, null);
		AsyncExecutionHelper.execute(new PopulaLista());
	}

	/**
	 * Loads all buses once per call and wires the search field to them. The focus listener swaps
	 * the recycler between the bus adapter and the saved lists. Each keystroke filters the bus
	 * adapter by the typed text.
	 */
	private void setUpPesquisaIndividual() {
		SQLite_Onibus_handler db = new SQLite_Onibus_handler(this, null);
		List<Onibus> todosOnibus = db.getAllOnibus();
		db.close();

		final OnibusListaAdapter onibusAdapter = new OnibusListaAdapter(context, todosOnibus, new OnibusListaAdapter.ClickListener() {
			@Override public void callback(Onibus onibus) {
				fazerPesquisa(onibus);
			}
		});

		EditText editLinha = (EditText)findViewById(R.id.editTextPesquisaPorLinha);
		editLinha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				pesqLinhaFocus = hasFocus;
				if (hasFocus) {
					recyclerView.setAdapter(onibusAdapter);
					// With pesqLinhaFocus already true, setInstrucoes takes its else branch, so
					// the recycler shows even when there are no saved lists.
					setInstrucoes();
					setTitle("Pesquisa");
					fab.setVisibility(View.GONE);
				} else {
					// The recycler still holds the bus adapter, so the lists are reloaded from the
					// database to restore it.
					execPopula();
					setTitle("Minhas listas");
					showFAB();
				}
			}
		});

		editLinha.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				onibusAdapter.getFilter().filter(s);
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Opens the route screen in search mode with an empty company and today's weekday. This
	 * activity is then finished, so it is created again (and reloads) when the user comes back.
	 */
	private void fazerPesquisa(Onibus myOnibus) {
		Intent intent = new Intent(context, SelectTrajetoActivity.class);
		intent.putExtra("cod_onibus", myOnibus.getCodigo());
		intent.putExtra("nome_lista", "Pesquisa");
		intent.putExtra("nome_empresa", "");
		intent.putExtra("dia_da_semana", UtilFuncs.getDiaDaSemana());
		intent.putExtra("pesquisa", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Reads from the database on whatever thread calls it: from PopulaLista it runs in the
	 * background, and from the new-list popup it runs on the UI thread. Its view updates are
	 * always posted to the UI thread.
	 */
	private void popula() {
		// reopen data base and set up list view
		SQLite_Listas_handler db = new SQLite_Listas_handler(this, null);
		listas = db.getAllListas();
		db.close();

		runOnUiThread(new Runnable() {
			@Override public void run() {
				setInstrucoes();
				setListview();
			}
		});
	}

	/**
	 * Example: 0 lists with the search field unfocused hides the recycler, shows the instructions
	 * and checks for a backup. One or more lists, or an active search, shows the recycler.
	 * Starting the task inside the posted runnable keeps its execute call on the UI thread.
	 */
	private void setInstrucoes() {
		if (listas.size() <= 0 && !pesqLinhaFocus) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					recyclerView.setVisibility(View.GONE);
					instrucoes.setVisibility(View.VISIBLE);
					AsyncExecutionHelper.execute(new ChecaSeBackupExiste());
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					recyclerView.setVisibility(View.VISIBLE);
					instrucoes.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Builds a fresh adapter over the current lists. A click opens that list by name and finishes
	 * this activity; a long click offers rename or delete.
	 */
	private void setListview() {
		MinhasListasAdapter adapter = new MinhasListasAdapter(this, listas,
			new MinhasListasAdapter.ClickListener() {
				/**
				 * Clicou em alguma lista da ListView
				 */
				@Override public void callback(Lista myLista) {
					Intent intent = new Intent(context, ListaClicacaActivity.class);
					intent.putExtra("nome_lista", myLista.getNome());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
					finish();
				}
			}, new MinhasListasAdapter.LongClickListener() {
			@Override
			public void callback(final Lista lista) {
				AlertDialog.Builder aldiga = new AlertDialog.Builder(context);
				aldiga.setTitle(lista.getNome());
				aldiga.setMessage("Selecione uma opção");
				aldiga.setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListaActivity.this.dialog.cancel();
					}
				});
				// The rename screen takes the list name, and this activity finishes; the lists are
				// read again when it is next created.
				aldiga.setNeutralButton("Renomear", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(context, RenomearListaActivity.class);
								intent.putExtra("nome_lista", lista.getNome());
								startActivity(intent);
								finish();
							}
						});
					}
				});
				// Opens the delete confirmation and closes this options dialog.
				aldiga.setNegativeButton("Deletar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmacaoDeletar(lista).show();
						dialog.dismiss();
					}
				});
				aldiga.create().show();
			}
		});
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Reports start and stop to Google Analytics around the normal lifecycle calls.
	 */
	@Override protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();

	}

	/**
	 * Pop up nova lista
	 */
	public void novaLista() {
		// The dim layer is shown while the popup is open. The dismiss listener hides it and brings
		// the FAB back, so the close button, OK and dismissal from outside all restore the screen.
		final RelativeLayout bg_dim = (RelativeLayout) findViewById(R.id.bg_dim_layout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.popup_add_lista, null, false);
		final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		pw.setFocusable(true);
		// A background drawable together with focusable lets an outside touch or the back key
		// dismiss the popup, which runs the listener above.
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bg_dim.setVisibility(View.GONE);
				showFAB();
			}
		});

		bg_dim.setVisibility(View.VISIBLE);
		pw.showAtLocation(findViewById(R.id.content_relative), Gravity.CENTER, 0, 0);

		ImageButton imageButtonClosePopUp = (ImageButton) layout.findViewById(R.id.imageButtonClosePopUp);
		imageButtonClosePopUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		Button butOK = (Button) layout.findViewById(R.id.buttonOK);
		butOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editTextNomeLista = (EditText) layout.findViewById(R.id.nome_da_lista);
				// Quotes are removed from the name, and a name that is empty after trimming, such
				// as "   ", is discarded with a toast.
				String nome_da_lista = UtilFuncs.removeAspas(editTextNomeLista.getText().toString());
				if (nome_da_lista.trim().length() != 0) {
					/*
					 * Salva a nova lista no DB
					 */
					SQLite_Listas_handler db = new SQLite_Listas_handler(context, null);
					// A name that already exists is rejected with a toast and nothing is written.
					boolean existe = db.checkListaPorNome(nome_da_lista);
					if (!existe) {
						db.addLista(nome_da_lista);
						Toast.makeText(context, "Lista gravada", Toast.LENGTH_LONG).show();
						// After the insert, the lists are written to the CSV backup. An
						// IOException only shows a toast; the new row stays in the database.
						CSV_Handler csv = new CSV_Handler(context, null);
						try {
							csv.backupListas();
						} catch (IOException e) {
							Toast.makeText(context, "Erro gravando lista", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "Lista já existe", Toast.LENGTH_LONG).show();
					}
					db.close();
				} else {
					Toast.makeText(context, "Lista descardata, nome vazio", Toast.LENGTH_LONG).show();
				}

				// The popup closes on every path, then popula reloads the lists.
				pw.dismiss();
				popula();
			}
		});
	}

	public void fabClicado(View view) {
		hideFAB();
		novaLista();
	}

	/**
	 * esconder o fab para mostrar o popup
	 */
	private void hideFAB() {
		// The FAB is set to GONE only when the slide-down ends, so it stays visible while it
		// animates out.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}

			@Override public void onAnimationEnd(Animation animation) {
				fab.setVisibility(View.GONE);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		anim.setDuration(200);
		anim.setInterpolator(new AccelerateInterpolator());
		fab.startAnimation(anim);
	}

	private void showFAB() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		anim.setDuration(200);
		anim.setInterpolator(new AccelerateInterpolator());
		// Made visible before the slide-up starts, or the animation would not be seen.
		fab.setVisibility(View.VISIBLE);
		fab.startAnimation(anim);
	}

	/**
	 * Cria o banco de dados
	 */
	private void fazDB() {

		//Manipulacao do banco de dados
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		// An IOException while creating the database becomes an Error. The finally block still
		// restores lists before the Error propagates, but myDbHelper.close is then skipped.
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		} finally {
			MyApplication app = (MyApplication) getApplicationContext();
			final boolean firstTime = app.getFirstTime();

			final CSV_Handler csv = new CSV_Handler(context, null);

			// On the first run, lists are restored from backup. If the application object already
			// holds route errors, the error screen opens; otherwise the "updated" dialog is shown.
			// The first-run flag is then cleared.
			if (firstTime) {
				CSV_Handler csvPrimeiraVez = new CSV_Handler(this, null);
				csvPrimeiraVez.restoreBackupListas(true);
				if (app.getErroDeTrajeto() != null) {
					if (app.getErroDeTrajeto().size() > 0) {
						Intent intent = new Intent(this, ErroTrajetoActivity.class);
						intent.putExtra("text", "Banco de Dados Atualizado");
						startActivity(intent);
					} else {
						showUptadedDialog();
					}
				} else {
					showUptadedDialog();
				}
				app.setFirstTime(false);

			} else {
				/*
				 * Restaura listas e verifica erros de trajeto
				 */
				csv.restoreBackupListas(true);
				SQLite_TrajetoErrado_handler db = new SQLite_TrajetoErrado_handler(context, null);
				try {
					List<ErroDeTrajeto> erros = db.getAllErros();
					db.close();

					app.setErroDeTrajeto(erros);
					if (!erros.isEmpty()) {
						/*
						 * Mostra os trajetos onde foram encontrados erros
						 */
						Intent intent = new Intent(context, ErroTrajetoActivity.class);
						intent.putExtra("text", "Banco de Dados Atualizado");
						context.startActivity(intent);
					}
				} catch (SQLiteException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "Não foi possível verificar se existem erros de trajeto.", Toast.LENGTH_LONG).show();
						}
					});
					db.createTable();
					db.close();
				}

			}
		}
		myDbHelper.close();

	}

	/**
	 * The dialog is built here but shown through runOnUiThread, because fazDB calls this from the
	 * background task.
	 */
	private void showUptadedDialog() {
		final AlertDialog.Builder builderNoErros = new AlertDialog.Builder(this);
		builderNoErros.setTitle("Update");
		builderNoErros.setMessage("Os horários dos ônibus foram atualizados");
		builderNoErros.setPositiveButton("ok", null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builderNoErros.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While searching, focus moves to the focusOnMe view. That fires the focus-lost branch,
		// which reloads the lists instead of leaving the screen.
		if (!pesqLinhaFocus) {
			finish();
		} else {
			findViewById(R.id.focusOnMe).requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_lista, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.about:
				about();
				return true;
			case R.id.help:
				ajuda();
				return true;
			case R.id.salva_backup:
				// The backup items go through the generated permission dispatcher, which calls
				// salvarNoSD or restauraBackup once storage permission allows it.
				ListaActivityPermissionsDispatcher.salvarNoSDWithCheck(this);
				return true;
			case R.id.restaura_backup:
				context = this;
				ListaActivityPermissionsDispatcher.restauraBackupWithCheck(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Restaura backup na sdcard
	 */
	void restauraBackup() {
		AsyncExecutionHelper.execute(new RestauraBackup());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the result to the dispatcher, which then calls the action or the denied or
		// never-ask handler.
		ListaActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	void showRationaleForStorage(final PermissionRequest request) {
		new AlertDialog.Builder(this)
			.setMessage("Permitir que o app salve seu backup no seu cartão SD?")
			.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					// proceed continues the permission request; cancel leads to the denied path.
					request.proceed();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					request.cancel();
					dialog.dismiss();
				}
			})
			.show();
	}

	void showDeniedForStorage() {
		Toast.makeText(this, "Permissão negada", Toast.LENGTH_SHORT).show();
	}

	void showNeverAskForStorage() {
		Toast.makeText(this, "Ok", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Salva backup na sdcard
	 */
	void salvarNoSD() {
		// The backup has a fixed path under external storage. An existing file needs confirmation
		// before SalvaBackup overwrites it.
		File arquivo = new File(Environment.getExternalStorageDirectory(), "BusDroid Floripa/backup_listas.mybackup");

		if (arquivo.exists()) {
			AlertDialog.Builder aldiga = new AlertDialog.Builder(context);
			aldiga.setTitle("Backup já existe");
			aldiga.setMessage("Deseja substituí-lo por um mais recente?");
			aldiga.setPositiveButton("Substituir", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AsyncExecutionHelper.execute(new SalvaBackup());
				}
			});
			aldiga.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "Backup cancelado", Toast.LENGTH_LONG).show();
					dialog.cancel();
				}
			});
			aldiga.create().show();
		} else {
			AsyncExecutionHelper.execute(new SalvaBackup());
		}

	}

	private void ajuda() {
		Intent intent = new Intent(this, AjudaActivity.class);
		startActivity(intent);
		finish();
	}

	private void about() {
		Intent intent = new Intent(this, SobreActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Deleta uma lista
	 */
	public void deletarLista(Lista myLista) {
		// Deletes the list, rewrites the CSV backup, then restarts this activity without animation
		// so the list is rebuilt from the database.
		SQLite_Listas_handler db = new SQLite_Listas_handler(this, null);
		db.deleteLista(myLista);
		db.close();
		Toast.makeText(this, "Lista deletada", Toast.LENGTH_LONG).show();
		CSV_Handler csv = new CSV_Handler(this, null);
		try {
			csv.backupListas();
		} catch (IOException e) {
			Toast.makeText(this, "Erro salvando listas", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		startActivity(new Intent(this, ListaActivity.class));
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Returns the dialog without showing it; the long-click handler calls show.
	 */
	private AlertDialog confirmacaoDeletar(final Lista myLista) {
		String nome = myLista.getNome();
		return new AlertDialog.Builder(this)
			.setTitle("Deletar " + nome + "?")
			.setMessage("Você vai perder todas as linhas desta lista!")
			.setPositiveButton("Deletar", new DialogInterface.OnClickListener() {
				//Botao Deletar.
				@Override
				public void onClick(DialogInterface dialog, int id) {
					deletarLista(myLista);
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				//Botao Cancelar.
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).create();
	}

	/**
	 * Restores lists from external storage in the background and keeps the returned message in
	 * text. Afterwards, route errors held by the application object open the error screen;
	 * otherwise a non-blank message is toasted and the activity restarts. A blank message only
	 * closes the progress dialog.
	 */
	public class RestauraBackup extends AsyncTask {
		String text = "";

		@Override
		protected void onPreExecute() {
			dialog = MyProgressDialog.show(context, null, null);
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object[] params) {
			CSV_Handler csv = new CSV_Handler(context, null);
			text = csv.restoreFromSDCard();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();

			MyApplication app = (MyApplication) context.getApplicationContext();
			/*
			Se houver erros de restauração, mostrar erroTela. Senão, mostrar mensagem da restauração
			 */
			if (app.getErroDeTrajeto() != null && app.getErroDeTrajeto().size() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context, ErroTrajetoActivity.class);
						intent.putExtra("text", text);
						context.startActivity(intent);
						finish();
					}
				});

			} else if (text.trim().length() != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, ListaActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Does the backup lookup in the background only while the prompt has not been shown.
	 * onPostExecute checks the flag again, so at most one prompt appears even if several checks
	 * ran. "Recuperar" starts RestauraBackup.
	 */
	public class ChecaSeBackupExiste extends AsyncTask {
		boolean existe = false;

		@Override
		protected Object doInBackground(Object[] params) {
			/*
			Se o dialog j[a foi mostrado uma vez, não deve ser mostrado de nvo
			 */
			if (!mostrouDialogRestauracao) {
				CSV_Handler csv = new CSV_Handler(ListaActivity.this.context, null);
				existe = csv.existeBackup();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (existe && !mostrouDialogRestauracao) {
				mostrouDialogRestauracao = true;
				new AlertDialog.Builder(context)
					.setTitle("Backup encontrado!")
					.setMessage("Um backup foi encontrado no seu celular, você deseja restaurar seus dados?")
					.setPositiveButton("Recuperar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AsyncExecutionHelper.execute(new RestauraBackup());
						}
					})
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}
		}
	}

	/**
	 * Writes the backup in the background and toasts the returned message when it is not blank.
	 */
	public class SalvaBackup extends AsyncTask {
		String text = "";

		@Override
		protected void onPreExecute() {
			dialog = MyProgressDialog.show(context, null, null);
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object[] params) {
			CSV_Handler csv = new CSV_Handler(context, null);
			text = csv.backupToSDCard();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			if (text.trim().length() != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * fazDB runs before popula so the database exists and lists are restored before they are read.
	 * onPostExecute then closes the dialog from execPopula, updates the instructions and wires the
	 * search field.
	 */
	private class PopulaLista extends AsyncTask {

		@Override
		protected String doInBackground(Object[] params) {
			ListaActivity.this.fazDB();
			ListaActivity.this.popula();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			ListaActivity.this.setInstrucoes();
			ListaActivity.this.setUpPesquisaIndividual();
			super.onPostExecute(result);
		}
	}
}
