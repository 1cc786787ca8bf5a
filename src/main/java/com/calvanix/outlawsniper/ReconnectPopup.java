/*
 * Shows a blocking reconnect dialog on the activity's UI thread and lets the caller close it later
 * through one shared instance. The dialog's only button logs an analytics event and finishes the
 * activity.
 */
package com.calvanix.outlawsniper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvanix.outlawsniper.analytics.StatsWrapper;

public class ReconnectPopup {
  static ReconnectPopup instance;
  public synchronized static ReconnectPopup get () {
    if (instance == null) {
      instance = new ReconnectPopup ();
    }
    return instance;
  }

  AlertDialog alert;
  public void show (final Activity activity) {
    activity.runOnUiThread (new Runnable () {
      @Override
      public void run() {
        // No dialog is built for an activity that is already finishing.
        if (activity.isFinishing ()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder (activity);
        builder.setMessage ("Reconnecting to server... (Check your internet connection)")
        .setCancelable (false)
        .setPositiveButton ("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id)
          {
            StatsWrapper.event ("End game, close waiting for reconnect");

            activity.finish ();
          }
        });
        // Only the latest dialog is kept, so after two show calls dismiss closes just the second.
        alert = builder.create ();
        alert.show ();
      }
    });
  }

  public void dismiss (Context context) {
    if (alert != null) {
      // An IllegalArgumentException from dismiss is swallowed, so closing never throws it.
      try {
        alert.dismiss ();
      } catch (IllegalArgumentException e) {

      }
    }
  }
}
