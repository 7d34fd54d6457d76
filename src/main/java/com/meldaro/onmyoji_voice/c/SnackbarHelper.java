/*
 * Shows a Snackbar on a view with a close action; length 0 gives LENGTH_SHORT and any other value
 * gives LENGTH_LONG. The snackbar is kept in one static field, so the close action dismisses
 * whichever snackbar was shown last.
 */
package com.meldaro.onmyoji_voice.c;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.meldaro.onmyoujivoice.R;

public class SnackbarHelper {
    private static Snackbar snackbar;

    private static void dismissSnackbar(View v) {
        snackbar.dismiss();
    }

    public static void showSnackbar(View v, String msg, int length) {
        snackbar =
                Snackbar.make(v, msg,
                        length == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG);
        snackbar.show();
        snackbar.setAction(R.string.close, view1 -> dismissSnackbar(view1));
    }
}
