/*
 * Base activity that drops the title bar, goes full screen and keeps the application as AppState.
 * setBusy and setFree switch the player's challenge availability in AppState and on the presence
 * channel together. showDialog shows at most one modal OK dialog at a time, optionally freeing the
 * player when it is dismissed.
 */
package com.calvanix.outlawsniper.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MobileNetworking.PresenceChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Base of the game's activities: no title bar, full screen, and whether the player can be challenged
 */
public class FullscreenActivity extends Activity {

    public AppState app;
    // whether the player was free before a dialog made him busy
    public boolean setFreePostDialog = false;
    /**
     * Cleared only by pressing OK, so a message sent while a dialog is up is dropped, not queued.
     */
    protected final AtomicBoolean showingDialog = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, so it comes in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The cast holds only if the app's application class is AppState.
        app = (AppState) getApplicationContext();
    }

    // Not available for challenges
    public void setBusy() {
        app.setNotAvailableForGame();
        PresenceChannel.setBusy();
    }

    // Available for challenges again
    public void setFree() {
        app.setAvailableForGame();
        PresenceChannel.setFree();
    }

    public void showDialog(String message) {
        showDialog(message, null);
    }

    public void showDialog(String message, String title) {
        if (!showingDialog.get()) {
            showingDialog.set(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    showingDialog.set(false);
                    // Read at dismissal, so a caller may set it while the dialog is showing.
                    if (setFreePostDialog) {
                        setFree();
                    }
                }
            });
            builder.create().show();
        }
    }
}
