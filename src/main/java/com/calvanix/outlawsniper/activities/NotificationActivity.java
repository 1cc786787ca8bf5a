/*
 * Shows a received push notification's header, subject and body full screen and lets the user act
 * on it. onCreate reads every value from the launching intent extras and parses the reward text.
 * It then wires the share button in one of two modes: an invite dialog sent by email or SMS
 * through sendMessageToList, or, for codes above 900, a reply dialog that posts back to the sender
 * through sendPushMessageToUser and quotes the last message fetched in the background. The play
 * button grants the reward and returns to the game, and sets playButtonPushed so onPause keeps the
 * screen open. Any other pause logs a dismissal and finishes it.
 */
package com.calvanix.outlawsniper.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.iap.IAPItem;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.rewards.Reward;
import com.calvanix.outlawsniper.social.invites.EMAIL_Messenger;
import com.calvanix.outlawsniper.social.invites.SMS_Messenger;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.json.JSONObject;

/**
 * Activity for PushNotifications
 */
public class NotificationActivity extends FullscreenActivity {

    String TAG = "NotificationActivity";
    /**
     * Notification code from the intent; parsed as an integer to choose between share and reply
     * mode, and logged with dismiss events.
     */
    String code;
    String message;
    String header;
    String subject;
    /**
     * Raw reward text such as "50g": the leading digits are the amount and the last character
     * picks the currency type (see getReward).
     */
    String reward_str;
    /**
     * Device id of the sender; used as the receiver when replying and when fetching the last
     * conversation.
     */
    String did;
    String name;
    /**
     * Filled asynchronously by the last-message request; stays null until that callback runs.
     */
    String lastConvo;
    Reward userReward;
    /**
     * Set by the play button so onPause logs a play event instead of a dismissal and does not
     * finish the activity.
     */
    boolean playButtonPushed = false;
    /**
     * Points at the current activity from onCreate until onDestroy resets it to null.
     */
    public static NotificationActivity instance;
    AppState app;
    /**
     * Recipients box of the most recently opened invite dialog; picked contacts are appended here,
     * so it is null until the share dialog has been opened.
     */
    public EditText to_field = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsWrapper.startActivity(this);
        StatsWrapper.event("Push", "start notification");
        instance = this;
        app = (AppState) getApplicationContext();
        app.setNotificationActivity(NotificationActivity.this);

        MLog.i( TAG, "saved instance state is null" );
        // getExtras() must be non-null here or this line throws; a missing key only yields a null
        // string.
        code = getIntent().getExtras().getString( "code" );
        message = getIntent().getExtras().getString( "message" );
        header = getIntent().getExtras().getString( "header" );
        subject = getIntent().getExtras().getString( "subject" );
        reward_str = getIntent().getExtras().getString( "reward_str" );
        did = getIntent().getExtras().getString( "did" );
        name = getIntent().getExtras().getString( "name" );
        MLog.i( TAG, "message = " + message );
        MLog.i( TAG, "reward = " + reward_str );
        MLog.i( TAG, "did = " + did );
        MLog.i( TAG, "code = " + code);
        MLog.i( TAG, "replyname = " + name );
        // getReward always returns a Reward object; a malformed string gives amount -1 with a null
        // currency type.
        userReward = getReward( reward_str );

        setContentView( R.layout.notification_ui );
        // Called with this context before the argument-less MobileNetwork.get() used by the reply
        // path and sendPushMessageToUser.
        MobileNetwork.get( this );
        TextView headerT = (TextView) findViewById( R.id.nui_txtvw_header );
        TextView subjectT = (TextView) findViewById( R.id.nui_txtvw_subject );
        TextView messageT = (TextView) findViewById( R.id.nui_txtvw_body );

        headerT.setText( header );
        subjectT.setText( subject );
        messageT.setText( message );

        // Buttons
        // Settings button is hidden on this screen
        Button btnSettings = (Button) findViewById( R.id.nui_btn_settings );
        Button btnPlay = (Button) findViewById( R.id.nui_btn_play );
        Button btnShare = (Button) findViewById( R.id.nui_btn_share );

        btnSettings.setVisibility( View.INVISIBLE );

        // The share button can either send a share message or a reply message, depending on the code shown on the bottom of the pushnotification
        btnShare.setVisibility( View.VISIBLE );

        // Example: code "950" gives 950 > 900, so reply mode; "12" stays in share mode; a
        // non-numeric or null code throws, is reported, and keeps share mode.
        boolean isSendMessage = true;
        try {
            if ( Integer.valueOf( code ) > 900 ) {
                isSendMessage = false;
            }
        } catch ( Exception e ) {
            StopDebugException.error( "bad code:", e );
        }

        if ( isSendMessage ) {
            btnShare.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    StatsWrapper.event( "Push", "Share Button Pressed" );
                    // Draw pop up for user to enter message to send to list
                    RelativeLayout parentL = (RelativeLayout) findViewById( R.id.rl_ly_parent );
                    // Builds the invite dialog from share_layout; each button and field below is
                    // looked up in this inflated view.
                    View layout = ( (LayoutInflater) NotificationActivity.this.getSystemService( LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.share_layout, parentL );
                    AlertDialog.Builder builder = new AlertDialog.Builder( NotificationActivity.this );
                    builder.setView( layout );

                    Button cancel_button = (Button) layout.findViewById( R.id.btn_cancel );
                    final AlertDialog dialog;

                    Button pick_contact = (Button) layout.findViewById( R.id.btn_pick_contact );
                    pick_contact.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            // start choose a contact activity
                            // put the text into the edit text box
                            Intent intent = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
                            // The chosen contact comes back in onActivityResult under
                            // PICK_CONTACT_CODE, which fills to_field.
                            startActivityForResult( intent, PICK_CONTACT_CODE );
                        }
                    } );

                    // Populate the user message
                    final EditText message = (EditText) layout.findViewById( R.id.edttxt_enter_message );
                    message.setText( getString(R.string.hey_i_ve_been_playing_this_new_game_called_outlaw) );

                    final EditText toField = (EditText) layout.findViewById( R.id.edttxt_to_field );
                    // Stored in the field so onActivityResult, which runs outside this listener,
                    // can append picked numbers or emails to this dialog's box.
                    to_field = toField;

                    // Created before the cancel and send listeners are attached because both
                    // capture this final dialog reference.
                    dialog = builder.create();

                    // If the cancel button is pressed, close the dialog
                    cancel_button.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            dialog.dismiss();
                        }
                    } );

                    // Window attributes are copied from the created dialog, resized to 250 by 400
                    // pixels, and applied just before show.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom( dialog.getWindow().getAttributes() );
                    lp.width = 250;
                    lp.height = 400;

                    Button send = (Button) layout.findViewById( R.id.btn_send );
                    send.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            // The box may mix phone numbers and emails separated by commas;
                            // sendMessageToList sorts them by whether each item contains '@'.
                            String to_list = to_field.getText().toString();

                            sendMessageToList( to_list, message.getText().toString() );

                            // The confirmation appears right after the hand-off, without waiting
                            // to learn whether delivery worked.
                            showDialogMessage( getString(R.string.invitations_sent_) );
                            dialog.dismiss();

                        }
                    } );


                    dialog.getWindow().setAttributes( lp );

                    dialog.show();

                }
            } );

            // Switch to replying to message
        } else {
            // Fetched as soon as the screen opens so the reply dialog can quote the sender's last
            // message; a failure only logs and leaves lastConvo null.
            WebCallBack cb = new WebCallBack() {
                @Override
                public void datacallback( JSONObject data ) {
                    MLog.i( TAG, "successfully got last convo" );
                    lastConvo = getLastConvoFromJSON( data );
                }

                @Override
                public void failurecallback( JSONObject data ) {
                    MLog.e( TAG, "couldnt get last convo" );
                }
            };
            // Asks for the latest message from the sender (did) to this device (receiver).
            String url = Options.baseUrl + "/message/getLastMessageFromUser?receiver=" + GlobalDID.getDeviceId() + "&did=" + did;
            MobileNetwork.get().jsonUrlWithCallback( url, cb );

            btnShare.setBackgroundResource( R.drawable.reply_button );
            btnShare.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    StatsWrapper.event( "Social - Share Outlaw button pressed", "source", "push_notification" );
                    //compose_message
                    RelativeLayout parentL = (RelativeLayout) findViewById( R.id.rl_cm_parent );
                    View layout = ( (LayoutInflater) NotificationActivity.this.getSystemService( LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.compose_message, parentL );
                    AlertDialog.Builder builder = new AlertDialog.Builder( NotificationActivity.this );
                    builder.setView( layout );

                    Button cancel_button = (Button) layout.findViewById( R.id.btn_cancel_cm );
                    final AlertDialog dialog;

                    TextView to = (TextView) layout.findViewById( R.id.txtvw_enter_name_cm );
                    to.setText( name );

                    // Populate the user message
                    final EditText message = (EditText) layout.findViewById( R.id.edttxt_enter_message_cm );
                    // Two blank lines come before the quote and the cursor goes to position 0, so
                    // the user types above it; if the fetch has not returned yet, only the RE:
                    // header appears.
                    message.setText( "\n\nRE:\n" + ( lastConvo == null ? "" : lastConvo ) );
                    message.setSelection( 0 );

                    TextView warnTxt = (TextView) layout.findViewById( R.id.txtvw_warn_cm );
                    warnTxt.setText( " " );
                    dialog = builder.create();

                    // If the cancel button is pressed, close the dialog
                    cancel_button.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            dialog.dismiss();
                        }
                    } );

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom( dialog.getWindow().getAttributes() );
                    lp.width = 250;
                    // Same sizing as the invite dialog but 600 pixels tall to fit the quoted text.
                    lp.height = 600;

                    Button send = (Button) layout.findViewById( R.id.btn_send_cm );
                    send.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            StatsWrapper.event( "Push", "Replying To Message" );
                            // did is the original sender, so the reply goes straight back to them.
                            sendPushMessageToUser( message.getText().toString(), did );
                            showDialogMessage( getString(R.string.message_sent_) );
                            dialog.dismiss();

                        }
                    } );


                    dialog.getWindow().setAttributes( lp );
                    dialog.show();
                }
            } );
        }

         // If the user presses the play button, redirect them to the game
        btnPlay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                MLog.i( TAG, "Play button clicked" );


                Intent intent = new Intent( NotificationActivity.this, com.calvanix.outlawsniper.activities.MainActivity.class );
                // SINGLE_TOP with the launcher action and category reuses a MainActivity already
                // at the top of the stack instead of stacking a new one.
                intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                intent.setAction( Intent.ACTION_MAIN );
                intent.addCategory( Intent.CATEGORY_LAUNCHER );


                playButtonPushed = true; // Used so we don't create too many flurry events when they pause the app

                // Create Flurry event
                MLog.i( TAG, "logging flurry event" );
                // Example: "Double gold weekend!" is logged as "Double gol". The field itself is
                // shortened, so later events also use the cut text.
                if ( message.length() > 10 ) {
                    message = message.substring( 0, 10 ); // Don't log more than 10 characters (to reduce amount of logging)
                }
                StatsWrapper.event( "Push", "button pressed", "code", message );

                // give reward to player
                if ( userReward != null ) {
                    // Hands the parsed reward to the application object to be granted.
                    app.AddNotificationReward( userReward );
                } else {
                    MLog.i( TAG, "This notification did not have a reward" );
                }
                try {
                    // If the game scene is already running, finishing reveals the game underneath;
                    // otherwise MainActivity is started. Any exception from the scene check is
                    // reported and falls back to starting it.
                    if ( CCDirector.sharedDirector().getRunningScene() != null ) {
                        finish();
                    } else {
                        NotificationActivity.this.startActivity( intent );
                    }
                } catch ( Exception e ) {
                    Options.reportError( e );
                    NotificationActivity.this.startActivity( intent );
                }

            }
        } );
    }

    /**
     * Sends a reply to the given device as a push notification through a GET request. The player's
     * name fills both the reply name and the subject text, and the same subject text is sent again
     * as statsbartxt. Free-text values are URL-encoded before they go into the query. The callback
     * only logs the outcome and records a stats event on success.
     */
    public void sendPushMessageToUser( String message, String did ) {
        String name = app.getPlayerName();
        String encodedMessage = URLEncoder.encode( message );
        String subject = URLEncoder.encode( getString(R.string.your_friend_) + name + getString(R.string._sent_you_a_message_) );
        String statsMessage = URLEncoder.encode( getString(R.string.your_friend_) + name + getString(R.string._sent_you_a_message_) );

        WebCallBack cb = new WebCallBack() {
            @Override
            public void datacallback( JSONObject data ) {
                MLog.i( TAG, "message sent successfully!" );
                StatsWrapper.event( "Social", "indv message sent successfully" );
            }

            @Override
            public void failurecallback( JSONObject data ) {
                MLog.i( TAG, "message sent UNsuccessfully!" );
            }
        };
        String url = Options.baseUrl + "/message/sendMessageAsPushNot?receiver=" + did + "&did=" + GlobalDID.getDeviceId() + "&replyname=" + URLEncoder.encode( app.getPlayerName() ) + "&message=" + encodedMessage + "&subject=" + subject + "&statsbartxt=" + statsMessage;
        MobileNetwork.get().jsonUrlWithCallback( url, cb );
    }

    // Code used to show a dialog without a title
    public void showDialogMessage( final String msg ) {

        // Posts to the UI thread so background callers can use it; skipped once the activity is
        // finishing, since its window is going away.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if ( !isFinishing() ) {
                    showDialog( msg );
                }
            }
        } );
    }

    // Code used to show a dialog with a title
    public void showDialogMessage( final String msg, final String title ) {
        // Records whether OK should unlock the UI again, using the app's availability flag as read
        // at call time.
        setFreePostDialog = app.getAvailableForGame();

        // The UI is locked here and again in showDialog; it is unlocked only when OK is pressed
        // while setFreePostDialog is true.
        this.setBusy(); // Lock the UI so the user can't continue

        runOnUiThread( new Runnable() {
            @Override
            public void run() {

                if ( !isFinishing() ) {
                    showDialog( msg, title );
                }
            }
        } );
    }

    @Override
    public void showDialog( String message, String title ) {
        // showingDialog keeps at most one such dialog open; a call made while one is showing is
        // dropped, not queued.
        if ( !showingDialog.get() ) {
            this.setBusy(); // Lock the UI so the user can't continue

            showingDialog.set( true );
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            // Not cancelable, so only OK closes it; OK clears showingDialog and may unlock the UI.
            builder.setMessage( message ).setTitle( title ).setCancelable( false ).setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {
                    dialog.dismiss();

                    showingDialog.set( false );

                    if ( setFreePostDialog ) {
                        setFree(); // Unlock the UI
                    }

                }
            } );
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Extracts the text to quote in a reply. A response with an "error" key, or without a
     * "message" key, gives an empty string; a JSON read failure is reported and gives a canned
     * greeting string instead.
     */
    public String getLastConvoFromJSON( JSONObject data ) {
        String convo;
        try {
            if ( !data.has( "error" ) ) { // found a message
                if ( data.has( "message" ) ) { // parse the message sent
                    convo = data.getString( "message" );
                } else { // no message in the response
                    convo = "";

                }
            } else {
                MLog.e( TAG, "possible error. No recent messages found. " );
                convo = "";
            }
        } catch ( Exception e ) {
            StopDebugException.error( "error getting last convo from json", e );
            convo = getString(R.string.hey_how_s_it_going_maaaaan_);
        }
        return convo;
    }

    public void sendMessageToList( String to_list, String message ) {
        MLog.i( TAG, "sending to list: " + to_list + " the message: " + message );
        // split the list into emails and sms numbers
        String email_to_list = getCommaSeparatedEmailList( to_list );
        String[] sms_to_list = getSmsArrayList( to_list );

        // email_to_list is null when no item contains '@', and then no email is sent.
        if ( email_to_list != null ) {
            EMAIL_Messenger.sendEmailInvites( email_to_list, getString(R.string.check_out_this_game_called_outlaw), message, app );
        }

        if ( sms_to_list != null ) {
            boolean success = SMS_Messenger.sendSMSInvites( sms_to_list, message, this, app );
            if ( !success ) {
                showDialogMessage( "Error sending text messages", "Make sure that you entered in all the numbers correctly and that your device has sms capability" );
            }
        }
    }
    /**
     * Request code that ties the contact picker's result back to onActivityResult.
     */
    public static final int PICK_CONTACT_CODE = 43;

    public String[] getSmsArrayList( String to_list ) {
        String[] parsed_list = to_list.split( "," );
        ArrayList<String> final_list = new ArrayList<String>();
        for ( int i = 0; i < parsed_list.length; i++ ) {
            String item = parsed_list[i];
            if ( isSMS( item ) ) {
                final_list.add( item );
            }
        }
        return final_list.toArray( new String[final_list.size()] );
    }

    /**
     * Keeps the items that contain '@' and rejoins them with commas; the result is null when there
     * are none.
     */
    public String getCommaSeparatedEmailList( String to_list ) {
        String[] parsed_list = to_list.split( "," );
        ArrayList<String> final_list = new ArrayList<String>();
        for ( int i = 0; i < parsed_list.length; i++ ) {
            String item = parsed_list[i];
            if ( isEmail( item ) ) {
                final_list.add( item );
            }
        }
        return convertArrayListIntoCommaSeparatedList( final_list );
    }

    /**
     * Joins the items with a comma between each and none at the end, so [a@x, b@y] becomes
     * "a@x,b@y"; a null or empty list gives null rather than an empty string.
     */
    String convertArrayListIntoCommaSeparatedList( ArrayList<String> list ) {
        String ret;
        if ( list == null || list.size() == 0 ) {
            ret = null;
        } else {
            ret = "";
            for ( int i = 0; i < list.size(); i++ ) {
                ret += list.get( i );
                if ( ( i + 1 ) != list.size() ) {
                    ret += ",";
                }
            }

        }

        return ret;
    }

    /**
     * Only checks for '@', so everything else, including the empty item between two adjacent
     * commas, counts as a phone number through isSMS.
     */
    public boolean isEmail( String item ) {
        return item.contains( "@" );
    }

    public boolean isSMS( String item ) {
        return !isEmail( item );
    }
    
    /**
     * Parses text like "50g": every character but the last must form an integer amount, and a
     * final 'g' selects Premium while anything else selects nonPremium. "50g" gives 50 Premium and
     * "120c" gives 120 nonPremium. A null, empty or non-numeric string is logged and yields amount
     * -1 with a null type instead of throwing.
     */
    public Reward getReward(String reward_str){
        int amt = -1;
        IAPItem.CurrencyType t = null;
        try{
            try{
                MLog.i( TAG, "reward string = " + reward_str );
                amt = Integer.valueOf( reward_str.substring( 0, reward_str.length() - 1 ) );
            }
            catch( Exception e ){
                // Wrapping each failure in BadPushNotificationReward lets the outer catch handle
                // both stages in one place; once the amount fails, the type check is skipped.
                throw new CustomExceptionList.BadPushNotificationReward( "Bad amount: " + reward_str );
            }
            
            try{
                if ( reward_str.charAt( reward_str.length() - 1 ) == 'g' ) {
                    t = IAPItem.CurrencyType.Premium;
                } else {
                    t = IAPItem.CurrencyType.nonPremium;
                }
            }
            catch( Exception e ){
                throw new CustomExceptionList.BadPushNotificationReward( "Bad type: " + reward_str );
            }
        }
        catch( CustomExceptionList.BadPushNotificationReward reward ){
            MLog.e( TAG, "Error with the push reward: " + reward_str );
        }
        
        return new Reward( amt, t );
    }
    boolean firstOpen = true; 
    /**
     * Resumes normally while firstOpen is true; otherwise the activity finishes instead of coming
     * back.
     */
    @Override
    public void onResume() {
        if(firstOpen){
            super.onResume();
        }
        else{
            finish();
        }
    }

    @Override
    public void onPause() {
        MLog.i( TAG, "pause called" );
        // Shortened to 10 characters before it is logged, as the play button does.
        if( message.length() > 10 ){
            message = message.substring( 0, 10 );
        }
        // Leaving without pressing play counts as a dismissal and closes the screen, so it does
        // not reappear on return; after play, the activity is only paused.
        if (playButtonPushed == false){
            MLog.i( TAG, "play button not pressed" );
            StatsWrapper.event( "Push", "Dismissed", "code", code );
            finish(); // Close the screen if they didn't use it
            super.onPause();
        }else{
            MLog.i( TAG, "play button pressed" );
            StatsWrapper.event( "Push", "Play button pressed", "code", message );
            super.onPause();
        }


        // Pairs with StatsWrapper.startActivity in onCreate and runs on every pause.
        StatsWrapper.endActivity( this );
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen without granting the reward and without starting MainActivity.
        StatsWrapper.event( "Push", "Back button pressed (takes them back to game)", "code", message );
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is no longer reachable through
        // instance.
        instance = null;
    }

    @Override
    public void onActivityResult( int reqCode, int resultCode, Intent data ) {
        super.onActivityResult( reqCode, resultCode, data );

        switch ( reqCode ) {
            case ( PICK_CONTACT_CODE ):
                if ( resultCode == Activity.RESULT_OK ) {

                    String NAME = "";
                    // Reads the picked contact's display name, then looks the contact up again by
                    // that exact name to get its _ID; the first match is used.
                    Uri contactData = data.getData();
                    Cursor c = managedQuery( contactData, null, null, null, null );
                    if ( c.moveToFirst() ) {
                        NAME = c.getString( c.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ) );
                    }

                    ContentResolver cr = getContentResolver();
                    Cursor cur = cr.query( ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { NAME }, null );
                    if ( cur.moveToFirst() ) {
                        String id = cur.getString( cur.getColumnIndex( ContactsContract.Contacts._ID ) );

                        Cursor pCur = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null );

                        // Phone numbers are tried first: the first one with at least 7 characters
                        // is used, but only on a device with telephony, and the method returns
                        // right after filling it in.
                        boolean found_number = false;
                        while ( pCur.moveToNext() ) {

                            String number = pCur.getString( pCur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.DATA1 ) );
                            int type = pCur.getInt( pCur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.TYPE ) );
                            switch ( type ) {
                                default:
                                    if ( number != null && number.length() >= 7
                                            && this.getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY ) ) {
                                        found_number = true;
                                        addNumberToTextField( number );
                                        return;
                                    }
                                    break;
                            }
                        }
                        pCur.close();

                        // With no usable number, falls back to the contact's emails and takes the
                        // first one that contains '@'.
                        if ( !found_number ) {
                            Cursor emailCur = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null );

                            while ( emailCur.moveToNext() ) {
                                String email = emailCur.getString( emailCur.getColumnIndex( ContactsContract.CommonDataKinds.Email.DATA ) );
                                int type = emailCur.getInt( emailCur.getColumnIndex( ContactsContract.CommonDataKinds.Email.TYPE ) );

                                switch ( type ) {
                                    default:
                                        if ( email != null && email.contains( "@" ) ) {
                                            found_number = true;
                                            addEmailToTextField( email );
                                            return;
                                        }
                                        break;
                                }
                            }
                            emailCur.close();
                        }
                    }
                    cur.close();

                }
                break;
        }
    }

    void addNumberToTextField( String phone ) {
        String curr_list = to_field.getText().toString();
        if ( curr_list.length() < 7 ) {
            to_field.setText( phone );
        } else {
            to_field.setText( curr_list + ", " + phone );
        }
        refreshCursor();
    }

    /**
     * Same replace-or-append rule as addNumberToTextField, used for an email address.
     */
    void addEmailToTextField( String email ) {
        String curr_list = to_field.getText().toString();
        if ( curr_list.length() < 7 ) {
            to_field.setText( email );
        } else {
            to_field.setText( curr_list + ", " + email );
        }
        refreshCursor();
    }

    /**
     * Moves the caret to the end so the user keeps typing after the added recipient.
     */
    void refreshCursor() {
        to_field.setSelection( to_field.getText().length() );
    }


}
