/*
 * Sets up crash reporting and Google Analytics when the process starts, then starts a background
 * check that compares the Play Store listing with the installed versionName and posts an update
 * notification when they differ. On releases before Lollipop it installs MultiDex while the base
 * context is attached, before onCreate runs. It also holds process-wide state for other classes:
 * the firstTime flag, which DataBaseHelper.onUpgrade sets after copying in a new database, and the
 * ErroDeTrajeto list that CSV_Handler.restoreBackupListas stores for restored bus entries whose
 * route no longer exists. Both live only in memory, so they reset when the process restarts.
 */
package com.soldelor.busdroid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.soldelor.busdroid.Utils.AsyncExecutionHelper;
import com.soldelor.busdroid.classes.ErroDeTrajeto;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("NewApi")
public class MyApplication extends Application {

    /**
     * Set once in onCreate and static so it can be reached without an application reference; null
     * before onCreate has run.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private static final String PROPERTY_ID = "UA-00000000-0";


    /**
     * Null until CSV_Handler.restoreBackupListas stores its list; each such call replaces the
     * earlier list, even with an empty one.
     */
    private List<ErroDeTrajeto> erroDeTrajeto;

    public List<ErroDeTrajeto> getErroDeTrajeto() {
        return erroDeTrajeto;
    }

    public void setErroDeTrajeto(List<ErroDeTrajeto> erroDeTrajeto) {
        this.erroDeTrajeto = erroDeTrajeto;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched locally and sent every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod( 1800 );

        tracker = analytics.newTracker(PROPERTY_ID);
        // Uncaught exceptions are reported, the advertising ID is not collected, and activity
        // starts are tracked automatically.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(false);
        tracker.enableAutoActivityTracking(true);

        // The store check does network I/O, so it runs as an AsyncTask handed to
        // AsyncExecutionHelper rather than inline on the main thread.
        AsyncExecutionHelper.execute(new VersionCheck());

    }

    /**
     * Set true by DataBaseHelper.onUpgrade after it installs a new database copy; false again on
     * every process start.
     */
    private boolean firstTime = false;

    @Override
    protected void attachBaseContext( Context base ) {
        super.attachBaseContext( base );
        // From Lollipop on, the runtime loads secondary dex files itself; older releases need
        // MultiDex installed here, before any class from those files is loaded.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            MultiDex.install( this );
        }
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public boolean getFirstTime() {
        return firstTime;
    }

    private static final String TAG = "MyApp";

    public static String getTag() {
        return TAG;
    }



    private class VersionCheck extends AsyncTask
    {
        /**
         * Also the notification ID source: title.hashCode() is the same on every check, so a later
         * notify replaces the earlier update notice instead of adding another.
         */
        String title = "Aplicativo desatualizado";
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute, which
         * AsyncTask runs afterwards on the main thread.
         */
        boolean timeout = false;

        @Override
        protected Object doInBackground(Object...params)
        {

            try
            {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;

                Connection connection = Jsoup.connect(
                        "https://play.google.com/store/apps/details?id=com.soldelor.busdroid");
                // Jsoup timeouts are in milliseconds, so the request fails after 5 seconds with an
                // IOException, handled below as a connection problem.
                connection.timeout(5000);
                Document document = connection.get();

                // If the page has no element marked itemprop=softwareVersion, get(0) throws and
                // the generic catch below only logs it.
                Elements versionElement = document.select("div[itemprop=softwareVersion]");

                Element versionElem = versionElement.get(0);

                if (versionElem != null)
                {
                    String newversion = versionElem.text();
                    newversion = newversion.trim();

                    // Plain string inequality: any difference, such as store 2.1 against installed
                    // 2.10, or a store version older than the installed one, counts as outdated.
                    if (!newversion.equals(version))
                    {
                        NotificationManager mNotificationManager =
                                (NotificationManager) getApplicationContext()
                                        .getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(getApplicationContext())
                                        .setSmallIcon(R.drawable.ic_atualizar)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                        .setContentTitle(title)
                                        .setAutoCancel(true)
                                        .setContentText("Atualize o BusDroid Floripa na Play Store");
                        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                        // Tapping the notice opens the listing through the market scheme, and
                        // setAutoCancel removes the notice on that tap.
                        notificationIntent.setData(Uri.parse("market://details?id=com.soldelor.busdroid"));
                        PendingIntent contentIntent =
                                PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
                        mBuilder.setContentIntent(contentIntent);

                        Notification notification = mBuilder.build();

                        Log.i("VersionCheck", "App desatualizado!");

                        mNotificationManager.notify(title.hashCode(), notification);
                    }
                    else {
                        Log.i("VersionCheck", "App atualizado!");
                    }
                }
                else {
                    Log.i("VersionCheck", "App atualizado!");
                }
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("VersionCheck", "Erro na conexão com a google play store", e);
                // Only connection errors set the flag, so only they lead to the toast; a missing
                // package or a page without the version element is just logged.
                timeout = true;
            } catch (Exception ex)
            {
                Log.e("VersionCheck", "Erro", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object s)
        {
            super.onPostExecute(s);

            // Toasts must be shown from the main thread, which is where onPostExecute runs.
            if (timeout) {
                Toast.makeText(getApplicationContext(), "Não foi possível verificar se o BusDroid está atualizado. Verifique sua conexão", Toast.LENGTH_LONG).show();
            }
        }
    }



}
