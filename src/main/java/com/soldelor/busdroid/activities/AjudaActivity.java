/*
 * Shows a static help screen. The help layout is inflated into the shared toolbar layout's
 * container, the drawer is locked closed, the status bar is tinted and the title is set to
 * "Ajuda". Back starts ListaActivity and finishes this screen, and onStart and onStop report the
 * screen to Google Analytics.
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
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldelor.busdroid.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

@SuppressLint("InflateParams")
public class AjudaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolbar);


        LinearLayout container = (LinearLayout) findViewById(R.id.linearContainer);
        container.addView(LayoutInflater.from(this).inflate(R.layout.activity_ajuda, null,false ));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_listaactivity);
        //travar o drawerlayout
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(ContextCompat.getColor(this, (R.color.colorPrimaryDark)));
        tintManager.setStatusBarTintEnabled(true);

        setTitle("Ajuda");

    }

    @Override
    public void onBackPressed() {
        // Starting ListaActivity explicitly sends back to the list screen whichever screen opened
        // the help.
        Intent intent = new Intent(this, ListaActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
