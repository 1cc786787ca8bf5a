/*
 * Hosts the game's cocos2d OpenGL view and lays three Android text-entry overlays over it: a
 * player-name field, a friend-search field and an in-game message field. onCreate puts a splash
 * image and the GL surface in a ViewFlipper and attaches the surface to the shared CCDirector; the
 * lifecycle callbacks pause and resume the director and a screen-bright wake lock. Each show
 * method inflates a spinner overlay and a text-field layout on the UI thread, and its matching
 * remove method hides the keyboard, detaches the overlay and flips to the GL view. Every overlay
 * uses the same overlay, spinnerOverlay, progSpinner and forceTextToShowTimer fields, so only the
 * most recently shown overlay is tracked. Typed text flows through TextWatchers into the public
 * playerName, friendName and message strings, which game code reads.
 */
package com.calvanix.outlawsniper.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.android.subclasses.CustomMeasureView;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;

/**
 * Game callers on the GL thread can call any of the overlay methods, because each one moves its
 * view work onto the UI thread with runOnUiThread.
 */
public class CocosActivity extends ServiceActivity{

    /**
     * Guard for the name field only; showTextfield sets it and removeTextField clears it, so
     * repeated show or remove calls do nothing until the opposite call runs.
     */
    boolean showingTextfield=false;
    public String playerName = "";
    public String friendName = "";
    public String message = "";
    /**
     * Read by the keyboard timer task in all three fields: while false the field keeps being
     * re-laid out, and once true the field is hidden on the next tick.
     */
    boolean doneWithName=false;
    public boolean doneWithFriendName = false;
    public boolean doneWithMessage = false;
    CCDirector _myDirector;
    /**
     * Static, so scene code can reach the flipper; child 0 is the splash image and child 1 is the
     * GL surface.
     */
    public static ViewFlipper layout;
    public static CCGLSurfaceView mGLSurfaceView;
    /**
     * Shared by all three text-field layouts; each show call overwrites it and each remove call
     * detaches and nulls it.
     */
    private View overlay;
    private View spinnerOverlay;
    private View friendOverlay;
    private View messageOverlay;
    /**
     * Reassigned by every show call to the ProgressBar in the newest spinner overlay;
     * setSpinnerVisible and removeSpinner dereference it, so one of the show methods must have run
     * first.
     */
    public ProgressBar progSpinner=null;
    /**
     * Captured once at construction from the director; the methods read a fresh winSize into a
     * local s instead of using this field.
     */
    final CGSize s = CCDirector.sharedDirector().winSize();
    /**
     * Set to true when removeTextField starts and back to false at the end of its UI-thread
     * runnable, so it reads true while a name-field removal is pending.
     */
    public AtomicBoolean runningRemoveText = new AtomicBoolean(false);
    public static Handler mHandler = new Handler();
    /**
     * Static guards, so they are shared by every instance of this activity, unlike the instance
     * flag showingTextfield.
     */
    private static boolean showingFriendTextfield = false;
    private static boolean showingMessageTextfield = false;

    ImageView splash;
    public static String TAG="CocosActivity";
    PowerManager.WakeLock wl;
    /**
     * At most one timer is referenced here; the touch listeners cancel it before creating a
     * replacement, and the remove methods cancel and null it.
     */
    Timer forceTextToShowTimer;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while the game runs.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "mamboDOA");
        // Not reference counted, so one release() frees the lock however many times acquire() ran,
        // and extra acquires do not stack.
        wl.setReferenceCounted(false);
        wl.acquire();
        // Assigned through this, but it sets the static field.
        this.layout = new ViewFlipper(this);

        /* create a layout params object for 
         * the splash view */
        ViewGroup.LayoutParams lp= new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
                );

        /* add the splash view */
        this.splash=new ImageView(this);
        // The splash goes in at index 0, and a ViewFlipper starts by displaying its first child,
        // so the splash stays visible until setDisplayedChild(1) runs.
        layout.addView(splash,0,lp);


        // The flipper becomes the root view; the overlays added later with addContentView sit
        // above it.
        setContentView(layout);
        //Surface View
        mGLSurfaceView = new CCGLSurfaceView(this);
        /* add the OpenGL view to the layout */
        layout.addView(mGLSurfaceView,1);

        // Binds the director's rendering to this surface; it needs the view created just above and
        // must run before the director draws.
        CCDirector.sharedDirector().attachInView(mGLSurfaceView);
    }
    /**
     * Sets portrait mode, turns off the FPS display and requests a frame every 1/60 s, about 16.7
     * ms, each time the activity becomes visible.
     */
    @Override public void onStart()
    {
        MLog.i("COCOSACTIVITY", "CocosActivity onStart");
        super.onStart();
        // keep the cocos2d window in portrait
        CCDirector.sharedDirector().setLandscape(false);

        // Optional: should display FPS ?
        CCDirector.sharedDirector().setDisplayFPS( false );

        // OPTIONAL: set the screen to 60 frame per second if possible
        CCDirector.sharedDirector().setAnimationInterval( 1.0f / 60 );
        MLog.i("COCOSACTIVITY", "CocosActivity onStart end");


    }



    /**
     * Only logs; the base class still handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLog.i(TAG,	"config changed");

    }

    /**
     * Empties the name field if an overlay exists; when the current overlay is the friend or
     * message layout, the lookup finds no such id and nothing changes.
     */
    public void clearTextfield()
    {
        runOnUiThread(new Runnable() {
            public void run() {


                // A null overlay means no field is shown or the last one was removed, so the call
                // does nothing.
                if( CocosActivity.this.overlay != null ) {
                    EditText edittext = (EditText) CocosActivity.this.overlay.findViewById(R.id.enter_name_textfield);
                    if( edittext != null ) {
                        edittext.setText("");
                    }
                }
            }
        });

    }
    /**
     * Safe to call repeatedly; cancel() stops future runs of the task, and nulling the field lets
     * the touch listener start a new timer.
     */
    public void stopForceTextTimer()
    {
        if(this.forceTextToShowTimer != null)
        {
            forceTextToShowTimer.cancel();
            forceTextToShowTimer = null;
        }
    }




    /**
     * Adds a new spinner overlay the size of the window each time it is called, with the
     * ProgressBar made visible.
     */
    public void showSpinner()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                CGSize s = CCDirector.sharedDirector().winSize();
                CocosActivity.this.spinnerOverlay = CocosActivity.this.getLayoutInflater().inflate(R.layout.spinner, null);
                // The overlay is sized to the full window from the director, e.g. 480x800 on a
                // 480x800 surface.
                CocosActivity.this.addContentView(CocosActivity.this.spinnerOverlay, new ViewGroup.LayoutParams( (int)s.width, (int)s.height));
                CocosActivity.this.progSpinner = (ProgressBar) CocosActivity.this.spinnerOverlay.findViewById(R.id.enter_name_spinner);
                CocosActivity.this.progSpinner.setVisibility(View.VISIBLE);
                // Left and top padding of half the window push the bar toward the centre, e.g. 240
                // px and 400 px on a 480x800 window.
                CocosActivity.this.progSpinner.setPadding((int)(s.width * .5f), (int)(s.height * .5f), 0, 0);

            }
        });


    }

    /**
     * Hides the spinner in the current spinnerOverlay and shows the GL view; spinnerOverlay must
     * already be set by showSpinner or a show-textfield call.
     */
    public void removeSpinner()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                CCDirector.sharedDirector().winSize();
                progSpinner = (ProgressBar)spinnerOverlay.findViewById(R.id.enter_name_spinner);
                progSpinner.setVisibility(View.INVISIBLE);
                // Switches the flipper from the splash to the GL surface, and bringToFront raises
                // it within the flipper.
                layout.setDisplayedChild(1);
                mGLSurfaceView.bringToFront();

            }
        });
    }

    /**
     * Creates the name-entry overlay and its spinner overlay; the guard flag is set before the UI
     * work is posted, so a second call made before the runnable runs returns early.
     */
    public void showTextfield()
    {
        MLog.i(TAG, "show text field");
        app=(AppState)getApplicationContext();
        // Repeat calls return here until removeTextField clears the flag.
        if(showingTextfield)
        {
            return;
        }
        MLog.i(TAG, "tryign to show text field");
        showingTextfield = true;
        runOnUiThread(new Runnable() {
            public void run() {
                CGSize s = CCDirector.sharedDirector().winSize();

                // A new spinner overlay is inflated and added on each call, and the reference to
                // any earlier one is dropped.
                CocosActivity.this.spinnerOverlay = CocosActivity.this.getLayoutInflater().inflate(R.layout.spinner, null);

                CocosActivity.this.overlay = CocosActivity.this.getLayoutInflater().inflate(R.layout.create_name_textfield, null);
                ((CustomMeasureView) CocosActivity.this.overlay.findViewById(R.id.customView)).setCococsActivity(CocosActivity.this);
                // The field panel takes 70% of the width and 95% of the height, e.g. 336x760 on a
                // 480x800 window, with a right margin of 20% (96 px).
                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams( (int)(s.width * 0.7f), (int)(s.height * 0.95f) );

                params.rightMargin = (int)(s.width * 0.2f);
                CocosActivity.this.addContentView(overlay, params);

                // Added after the text overlay, so the spinner layer lies above it.
                CocosActivity.this.addContentView(CocosActivity.this.spinnerOverlay, new ViewGroup.LayoutParams( (int)s.width, (int)s.height));
                final EditText edittext=(EditText)overlay.findViewById(R.id.enter_name_textfield);

                progSpinner = (ProgressBar)spinnerOverlay.findViewById(R.id.enter_name_spinner);

                progSpinner.setVisibility(View.INVISIBLE);


                // Offsets the hidden spinner by 20% of the width and 1.75% of the height, e.g. 96
                // px and 14 px on 480x800.
                progSpinner.setPadding((int)(s.width * .2), (int)(s.height * .0175), 0, 0);

                edittext.setCursorVisible(true);

                // Each finger lift on the field asks for the soft keyboard and restarts the
                // layout-refresh timer.
                edittext.setOnTouchListener( new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {

                        // Only ACTION_UP reacts, so one tap starts one timer; the earlier timer is
                        // cancelled first so at most one is referenced.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            MLog.i(TAG, "was touched -- touchable is true again");
                            stopForceTextTimer();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                            forceTextToShowTimer = new Timer();
                            // java.util.Timer runs the task on its own thread, first after 100 ms
                            // and then every 200 ms, so the view work is posted back to the UI
                            // thread.
                            forceTextToShowTimer.scheduleAtFixedRate(new TimerTask(){
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run()
                                        {
                                            // While the name is not finished the field is re-laid
                                            // out on every tick; once doneWithName is true it is
                                            // hidden instead.
                                            if(!doneWithName)
                                            {
                                                edittext.requestLayout();
                                            }
                                            else
                                            {
                                                edittext.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });

                                }
                            }, 100, 200);
                        }
                        // Returning false leaves the touch unconsumed, so the EditText still takes
                        // focus and moves its cursor.
                        return false;
                    }
                });

                edittext.addTextChangedListener( new TextWatcher() {
                    public void afterTextChanged(Editable s) {

                    }

                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {

                    }

                    // Copies the whole field into playerName on every edit, so returnName always
                    // gives the latest text, and an empty string once the field is cleared.
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        MLog.i("CocosActivity", "text changed!");
                        playerName=edittext.getText().toString();


                    }

                });


            }

        });
    }

    /**
     * Swaps between the spinner and the text overlay and raises or lowers the Tutorial popup's
     * black background; a show-textfield call must have set progSpinner first.
     */
    public void setSpinnerVisible(final boolean vis) {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if(vis)
                {
                    MLog.i(TAG, "nextIf set spinner vis");
                    // A z-order of 1000 puts the black background above the popup's other
                    // children, and 0 puts it back.
                    Tutorial.popup.reorderChild( Tutorial.popup.blackBackground, 1000 );
                    if(overlay != null)
                    {
                        overlay.setVisibility(View.INVISIBLE);
                        // The spinner is shown only while an overlay exists, so with no overlay
                        // only the background moves.
                        progSpinner.setVisibility(View.VISIBLE);
                    }

                }
                else
                {
                    MLog.i(TAG, "nextIf set spinner inVis");
                    Tutorial.popup.reorderChild( Tutorial.popup.blackBackground, 0 );
                    // Hides the spinner whether or not an overlay exists, unlike the visible
                    // branch above.
                    progSpinner.setVisibility(View.INVISIBLE);
                    if(overlay != null)
                    {
                        overlay.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    /**
     * Returns whatever the name field's TextWatcher last stored; showFriendSearchTextfield and
     * showMessageTextfield reset it to an empty string.
     */
    public String returnName()
    {
        return this.playerName;
    }

    /**
     * Takes down the name overlay: the flag is cleared at once, and the UI-thread part cancels the
     * timer, hides the keyboard, shows the GL view and detaches the overlay.
     */
    public void removeTextField()
    {
        MLog.i(TAG, "run name check 2");
        // Set before the guard check, and cleared only by the runnable posted below.
        runningRemoveText.set(true);
        if(!showingTextfield)
        {

            return;
        }
        MLog.i(TAG, "run name check 3");
        // Cleared before the UI work runs, so showTextfield may be called again immediately.
        showingTextfield = false;
        runOnUiThread(new Runnable() {
            public void run(){
                MLog.i(TAG, "removing textfield");
                // Cancelled first so no queued tick touches the field after it has been detached.
                if(forceTextToShowTimer != null)
                {
                    forceTextToShowTimer.cancel();
                    forceTextToShowTimer = null;
                }

                // Searched in the whole activity window rather than in overlay, so it finds the
                // field wherever it is attached.
                EditText edittext=(EditText)findViewById(R.id.enter_name_textfield);
                if(overlay != null) {
                    overlay.setVisibility(View.INVISIBLE);
                    if( edittext != null ) {
                        MLog.i(TAG, "run name check 4");
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                        edittext.setVisibility(View.INVISIBLE);
                    }
                }
                // Ensures the GL surface, not the splash, is the flipper's displayed child once
                // the overlay is gone.
                layout.setDisplayedChild(1);
                mGLSurfaceView.bringToFront();
                if(overlay != null) {
                    // The overlay's parent is the container that addContentView put it in;
                    // removing it from there frees the view, and nulling the field makes the clear
                    // methods do nothing.
                    ViewGroup vg = (ViewGroup)(overlay.getParent());
                    vg.removeView(overlay);
                    overlay =null;
                }
                // Marks the removal finished; it only runs on the UI thread after the view has
                // been detached.
                runningRemoveText.set(false);

            }
        });
    }

    /**
     * Builds the friend-search overlay at full window size, following the same steps as
     * showTextfield but storing typed text in friendName.
     */
    public void showFriendSearchTextfield()
    {
        app=(AppState)getApplicationContext();
        if(showingFriendTextfield)
        {
            return;
        }
        // Static flag, so after any instance shows the field, later calls on any instance return
        // until removeFriendSearchTextfield runs.
        showingFriendTextfield = true;
        runOnUiThread(new Runnable() {
            public void run() {
                MLog.i("CocosActivity", "showing friend textfield");
                // Empties the stored player name whenever the friend field opens.
                playerName = "";
                CGSize s = CCDirector.sharedDirector().winSize();

                CocosActivity.this.spinnerOverlay = CocosActivity.this.getLayoutInflater().inflate(R.layout.spinner, null);

                CocosActivity.this.overlay = CocosActivity.this.getLayoutInflater().inflate(R.layout.find_friend_textfield, null);
                ((CustomMeasureView) CocosActivity.this.overlay.findViewById(R.id.customViewSocial)).setCococsActivity(CocosActivity.this);

                // The panel spans the whole window, e.g. 480x800, with no margins.
                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams( (int)(s.width), (int)(s.height) );


                CocosActivity.this.addContentView(overlay, params);


                CocosActivity.this.addContentView(CocosActivity.this.spinnerOverlay, new ViewGroup.LayoutParams( (int)s.width, (int)s.height));
                final EditText edittext=(EditText)overlay.findViewById(R.id.friend_name_textfield);

                progSpinner = (ProgressBar)spinnerOverlay.findViewById(R.id.enter_name_spinner);

                progSpinner.setVisibility(View.INVISIBLE);


                // Spinner offset of 40% of the width and 1.75% of the height, e.g. 192 px and 14
                // px on 480x800.
                progSpinner.setPadding((int)(s.width * .4), (int)(s.height * .0175), 0, 0);



                edittext.setCursorVisible(true);
                edittext.setOnTouchListener( new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            MLog.i(TAG, "was touched -- touchable is true again");
                            if(forceTextToShowTimer != null)
                            {
                                forceTextToShowTimer.cancel();
                                forceTextToShowTimer = null;
                            }

                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                            forceTextToShowTimer = new Timer();
                            forceTextToShowTimer.scheduleAtFixedRate(new TimerTask(){
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run()
                                        {
                                            if(!doneWithName)
                                            {
                                                edittext.requestLayout();
                                            }
                                            else
                                            {
                                                edittext.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });

                                }
                            }, 100, 200);
                        }
                        return false;
                    }
                });

                edittext.addTextChangedListener( new TextWatcher() {
                    public void afterTextChanged(Editable s) {

                    }

                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        MLog.i("CocosActivity", "text changed!");
                        friendName=edittext.getText().toString();


                    }

                });


            }

        });
    }

    /**
     * Builds the message overlay at full window size, sizes the message field from margins, and
     * stores typed text in message.
     */
    public void showMessageTextfield()
    {
        app=(AppState)getApplicationContext();
        if(showingMessageTextfield)
        {
            return;
        }
        showingMessageTextfield = true;
        runOnUiThread(new Runnable() {
            public void run() {
                MLog.i("CocosActivity", "showing friend textfield");
                // As in the friend field, the stored player name is reset when this overlay opens.
                playerName = "";
                CGSize s = CCDirector.sharedDirector().winSize();

                CocosActivity.this.spinnerOverlay = CocosActivity.this.getLayoutInflater().inflate(R.layout.spinner, null);

                CocosActivity.this.overlay = CocosActivity.this.getLayoutInflater().inflate(R.layout.send_in_game_message, null);
                ((CustomMeasureView) CocosActivity.this.overlay.findViewById(R.id.customMessageView)).setCococsActivity(CocosActivity.this);

                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams( (int)(s.width), (int)(s.height) );


                CocosActivity.this.addContentView(overlay, params);


                CocosActivity.this.addContentView(CocosActivity.this.spinnerOverlay, new ViewGroup.LayoutParams( (int)s.width, (int)s.height));
                final EditText edittext=(EditText)overlay.findViewById(R.id.message_textfield);

                progSpinner = (ProgressBar)spinnerOverlay.findViewById(R.id.enter_name_spinner);

                progSpinner.setVisibility(View.INVISIBLE);


                progSpinner.setPadding((int)(s.width * .4), (int)(s.height * .0175), 0, 0);

                // The field's size is derived from window-relative margins, so it scales with the
                // GL surface.
                TableLayout.LayoutParams lparams=new TableLayout.LayoutParams();

                int left=(int)(s.width*.07f);
                int right=(int)(s.width*.35f);
                int top=(int)(s.height*.88f);
                int bottom=(int)(s.height*.03f);
                lparams.setMargins( left,top,right,bottom);

                // Height and width fill what the margins leave: on 480x800, left 33, right 168,
                // top 704 and bottom 24 give a field of 279x72 near the bottom of the screen.
                lparams.height = (int)s.height - top - bottom;
                lparams.width = (int)s.width - left - right;


                // Applied before the touch listener is wired up, replacing the field's layout
                // params from the XML.
                edittext.setLayoutParams(lparams);
                edittext.setCursorVisible(true);
                edittext.setOnTouchListener( new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            MLog.i(TAG, "was touched -- touchable is true again");
                            if(forceTextToShowTimer != null)
                            {
                                forceTextToShowTimer.cancel();
                                forceTextToShowTimer = null;
                            }

                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                            forceTextToShowTimer = new Timer();
                            forceTextToShowTimer.scheduleAtFixedRate(new TimerTask(){
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run()
                                        {
                                            if(!doneWithName)
                                            {
                                                edittext.requestLayout();
                                            }
                                            else
                                            {
                                                edittext.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });

                                }
                            }, 100, 200);
                        }
                        return false;
                    }
                });

                edittext.addTextChangedListener( new TextWatcher() {
                    public void afterTextChanged(Editable s) {

                    }

                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        MLog.i("CocosActivity", "text changed!");
                        message=edittext.getText().toString();


                    }

                });


            }

        });
    }

    /**
     * Empties the friend field; it does nothing when no overlay is set or the current overlay has
     * no such field.
     */
    public void clearFriendTextfield()
    {
        runOnUiThread(new Runnable() {
            public void run() {


                if( CocosActivity.this.overlay != null ) {
                    EditText edittext = (EditText) CocosActivity.this.overlay.findViewById(R.id.friend_name_textfield);
                    if( edittext != null ) {
                        edittext.setText("");
                    }
                }
            }
        });

    }

    /**
     * Empties the message field and also hides the soft keyboard, unlike the other two clear
     * methods.
     */
    public void clearMessageTextfield()
    {
        runOnUiThread(new Runnable() {
            public void run() {


                if( CocosActivity.this.overlay  != null ) {
                    EditText edittext = (EditText) CocosActivity.this.overlay .findViewById(R.id.message_textfield);
                    if( edittext != null ) {
                        edittext.setText("");
                        // Uses the field's window token; hideSoftInputFromWindow closes the
                        // keyboard only if that window holds input focus.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                    }
                }
            }
        });

    }




    /**
     * Mirror of removeTextField for the friend field, minus the runningRemoveText bookkeeping; the
     * static flag is cleared before the UI work is posted.
     */
    public void removeFriendSearchTextfield()
    {
        if(!showingFriendTextfield)
        {
            return;
        }
        MLog.i("CocosActivity", "removing search text field");
        showingFriendTextfield = false;
        runOnUiThread(new Runnable() {
            public void run(){
                MLog.i(TAG, "removing textfield");
                if(forceTextToShowTimer != null)
                {
                    forceTextToShowTimer.cancel();
                    forceTextToShowTimer = null;
                }

                EditText edittext=(EditText)findViewById(R.id.friend_name_textfield);
                if(overlay != null) {
                    overlay.setVisibility(View.INVISIBLE);
                    if( edittext != null ) {
                        MLog.i(TAG, "run name check 4");
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                        edittext.setVisibility(View.INVISIBLE);
                    }
                }
                layout.setDisplayedChild(1);
                mGLSurfaceView.bringToFront();
                if(overlay != null) {
                    ViewGroup vg = (ViewGroup)(overlay.getParent());
                    vg.removeView(overlay);
                    overlay = null;
                }

            }
        });
    }

    /**
     * Mirror of removeTextField for the message field; it also leaves runningRemoveText untouched.
     */
    public void removeMessageTextfield()
    {
        if(!showingMessageTextfield)
        {
            return;
        }
        MLog.i("CocosActivity", "removing message text field");
        showingMessageTextfield = false;
        runOnUiThread(new Runnable() {
            public void run(){
                MLog.i(TAG, "removing textfield");
                if(forceTextToShowTimer != null)
                {
                    forceTextToShowTimer.cancel();
                    forceTextToShowTimer = null;
                }

                EditText edittext=(EditText)findViewById(R.id.message_textfield);
                if(overlay != null) {
                    overlay.setVisibility(View.INVISIBLE);
                    if( edittext != null ) {
                        MLog.i(TAG, "run name check 4");
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                        edittext.setVisibility(View.INVISIBLE);
                    }
                }
                layout.setDisplayedChild(1);
                mGLSurfaceView.bringToFront();
                if(overlay != null) {
                    ViewGroup vg = (ViewGroup)(overlay.getParent());
                    vg.removeView(overlay);
                    overlay = null;
                }

            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.i(TAG, "pausing game");

        // Pauses the director's rendering loop with the activity.
        CCDirector.sharedDirector().onPause();
        // Because the lock is not reference counted, this single release drops it even though
        // onCreate and onResume both acquired it.
        wl.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Background music restarts each time the activity returns to the foreground, before the
        // director resumes drawing.
        SoundManager.playBGTrack();
        CCDirector.sharedDirector().onResume();
        wl.acquire();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock again on teardown; with reference counting off, the wake lock does not
        // count this against earlier releases.
        wl.release();
    }

}
