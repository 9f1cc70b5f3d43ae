/*
 * Shows an about screen with the app version and a build date taken from the timestamp of the
 * classes.dex entry in the installed APK. Tapping the email text opens a feedback mail chooser.
 * visitarPagina shows a progress dialog while a background task opens a page link, and the dialog
 * is closed when the task finishes.
 */
package com.soldelor.busdroid.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.soldelor.busdroid.classes.MyProgressDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("SimpleDateFormat")
public class SobreActivity extends AppCompatActivity {
	/**
	 * Fallback date, shown when the APK timestamp cannot be read.
	 */
	private String data = "16/07/2014";
	private MyProgressDialog dialog;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // sempre começamos pela superclass
		setContentView(R.layout.toolbar);

		LinearLayout linearRoot = (LinearLayout) findViewById(R.id.linearContainer);
		LayoutInflater inflater = LayoutInflater.from(this);
		View addView = inflater.inflate(R.layout.activity_sobre, null, false);
		linearRoot.addView(addView);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setTintColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		tintManager.setStatusBarTintEnabled(true);
		setTitle("Sobre");

		// Opens the installed APK as a zip and formats the classes.dex entry's modification time
		// as dd/MM/yyyy. Any exception, such as a missing entry, keeps the fallback.
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			zf.close();
			SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
			Date dateObj = new Date(time);
			data = curFormater.format(dateObj);
		} catch (Exception e) {
			// mantém a data padrão
		}

		String version;
		// Version text reads "v<versionName> - <date>". If the package lookup fails, the TextView
		// keeps its layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
			TextView textViewVersion = (TextView) findViewById(R.id.textView_version);
			textViewVersion.setText("v" + version + " - " + data);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tvEmail = (TextView) findViewById(R.id.emailTextView);
		tvEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The message/rfc822 type limits the chooser to mail apps, with the recipient and
				// subject filled in.
				ShareCompat.IntentBuilder.from(SobreActivity.this).setType("message/rfc822").addEmailTo("feedback@mail.example").setSubject("[BusDroid Floripa] Feedback").startChooser();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intentMain = new Intent(this, ListaActivity.class);
		startActivity(intentMain);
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

	public void visitarPagina(@SuppressWarnings("unused") View v) {
		// The dialog field is shared with AbrePagina, which dismisses it in onPostExecute.
		dialog = MyProgressDialog.show(this, null, null);
		new AbrePagina().execute();
	}

	private class AbrePagina extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String pageURL = "https://social.example/pagina";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(pageURL));
			// The web page opens only when no app takes the page link.
			try {
				// The app-scheme link is tried first. If no app handles it, startActivity throws
				// ActivityNotFoundException and the catch opens the web URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/PAGE_ID"));
				startActivity(intent);
			} catch (Exception e) {
				startActivity(i);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground returns and closes the dialog opened by
			// visitarPagina.
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
