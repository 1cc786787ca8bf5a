/*
 * Keeps a MobileNetworkService started and bound while the activity is visible and publishes the
 * bound instance through MobileNetworkService.setStaticInstance. onCreate starts and binds the
 * service, onStop stops and unbinds it, and onRestart binds it again when it is not bound. The
 * connection callback then calls postServiceConnection, a hook for subclasses. The activity also
 * deletes cached web view databases on creation and offers a simple OK-only alert.
 */
package com.calvanix.outlawsniper.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.Options;

/*
 * This class is used for setting up some services that need to be in the context of the activity
 */
public class ServiceActivity extends FullscreenActivity {

    private static final String TAG = "ServiceActivity";

    public MobileNetworkService mobileNetwork;
    /**
     * True only between onServiceConnected and either a disconnect or _unbindService.
     */
    boolean mBound;


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MLog.d(TAG, "Service connected");
            MobileNetworkService.LocalBinder binder = (MobileNetworkService.LocalBinder) service;
            mobileNetwork = binder.getService();
            // Shared statically so code without this activity can reach the service; cleared again
            // on disconnect and on unbind.
            MobileNetworkService.setStaticInstance(mobileNetwork);
            mBound = true;
            postServiceConnection();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            MLog.d(TAG, "Service disconncted");
            mBound = false;
            mobileNetwork = null;
            MobileNetworkService.setStaticInstance(null);
            }
    };


    Intent serviceIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Delete the cached browser databases
        try {
            // Deletes the named web view databases; a failure is reported and creation continues.
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            MLog.e("touch", "error");
            Options.reportError( e );
        }

        mBound = false;
        serviceIntent = new Intent(this, MobileNetworkService.class);
        // Started and then bound; BIND_AUTO_CREATE creates the service if it is not running, and
        // onStop both stops and unbinds it.
        startService(serviceIntent);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        if (!mBound) {
            startService(serviceIntent);
            bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        _unbindService();
    }

    private void _unbindService() {
        if (mBound) {
            try {
                // An IllegalArgumentException from an unregistered connection is ignored, and the
                // fields below are reset either way.
                stopService(serviceIntent);
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                // Service was not registered; nothing to unbind
            }
            mBound = false;
            mobileNetwork = null;
            MobileNetworkService.setStaticInstance(null);
        }
    }

    /**
     * Called on the main thread once the service is bound; subclasses override it to start work
     * that needs mobileNetwork.
     */
    public void postServiceConnection() {
        MLog.d(TAG, "postServiceConnection over ride me"); 
    }
    
    /**
     * Can be called from any thread: the dialog is built on the UI thread, is not cancelable, and
     * its OK button only dismisses it.
     */
    public void alertWithNoAction(String message){
        final String msg = message;
        final ServiceActivity activity = this;
        runOnUiThread( new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder( activity );
                builder.setMessage( msg ).setCancelable( false ).setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        dialog.dismiss();
                    }
                } );
                AlertDialog alert = builder.create();
                alert.show();
            }
        } );
        
    }


}
