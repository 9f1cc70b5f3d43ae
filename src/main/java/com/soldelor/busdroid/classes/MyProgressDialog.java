/*
 * Builds and shows a loading dialog whose content is a padded horizontal row with a spinner and,
 * when a message is given, a text beside it. The static show method does all the setup and returns
 * a dialog that is already on screen.
 */
package com.soldelor.busdroid.classes;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldelor.busdroid.R;

/**
 * The spinner shown while a screen loads; callers test isShowing() and close it with dismiss() or
 * cancel(). The spinner draws the app's own drawable, not the platform's progress art.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        if (title == null) {
            // A null title drops the title bar; requestWindowFeature has to run before
            // setContentView, which comes later in this method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        // 24 dp in pixels for the padding on every side: at density 2.0 this gives 48 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context, null, 0);
        spinner.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.spinner));
        spinner.setIndeterminate(true);
        layout.addView(spinner);
        if (message != null) {
            TextView texto = new TextView(context);
            texto.setText(message);
            texto.setPadding(padding, 0, 0, 0);
            layout.addView(texto);
        }
        dialog.setContentView(layout);
        // The back key cannot close it, so whoever shows it must dismiss or cancel it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
