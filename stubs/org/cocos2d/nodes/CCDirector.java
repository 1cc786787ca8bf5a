// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The director: the running scene and a frame loop. Each frame is a Runnable posted with
 * Handler.postDelayed on the main looper at the animation interval; dt comes from SystemClock.uptimeMillis(),
 * so under Robolectric the main looper's clock drives the game. Each frame ticks the scheduler, then the actions.
 */
public class CCDirector {
    /** The window size before the view is attached and laid out (portrait). */
    public static final float DEFAULT_WIDTH = 480, DEFAULT_HEIGHT = 854;

    /** The activity; set by CCGLSurfaceView's constructor. */
    public static Activity theApp;
    /** Fork: set when textures have to be loaded again. */
    public static AtomicBoolean mustReloadTextures = new AtomicBoolean(false);

    private static CCDirector sharedDirector;

    /** Fork: the measured frame rate, frames per second. */
    public float frameRateCalc_ = 60;

    private View view;
    private CCScene runningScene;
    private final ArrayList<CCScene> scenesStack = new ArrayList<CCScene>();
    private double animationInterval = 1.0 / 60;
    private boolean landscape;
    private boolean displayFPS;
    private boolean paused;
    private Handler handler;
    private long lastUpdate;

    private final Runnable frame = new Runnable() {
        public void run() {
            mainLoop();
        }
    };

    public static CCDirector sharedDirector() {
        if (sharedDirector == null)
            sharedDirector = new CCDirector();
        return sharedDirector;
    }

    protected CCDirector() {
    }

    public Activity getActivity() {
        return theApp;
    }

    public boolean attachInView(View v) {
        view = v;
        startAnimation();
        return true;
    }

    public View getOpenGLView() {
        return view;
    }

    /** The view's size once it is laid out; before that the screen's, or the portrait default. */
    public CGSize winSize() {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0)
            return CGSize.make(view.getWidth(), view.getHeight());
        if (theApp != null) {
            DisplayMetrics dm = theApp.getResources().getDisplayMetrics();
            if (dm.widthPixels > 0 && dm.heightPixels > 0)
                return CGSize.make(dm.widthPixels, dm.heightPixels);
        }
        return CGSize.make(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public CGSize displaySize() {
        return winSize();
    }

    /** Fork: the display's rotation (Surface.ROTATION_*); 1 and 3 are landscape. */
    public int getRotation() {
        return theApp == null ? 0 : theApp.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** View coordinates (y down) to GL coordinates (y up). */
    public CGPoint convertToGL(CGPoint ui) {
        return CGPoint.make(ui.x, winSize().height - ui.y);
    }

    /** GL coordinates (y up) to view coordinates (y down). */
    public CGPoint convertToUI(CGPoint gl) {
        return CGPoint.make(gl.x, winSize().height - gl.y);
    }

    public void setLandscape(boolean on) {
        landscape = on;
    }

    public boolean getLandscape() {
        return landscape;
    }

    public void setDisplayFPS(boolean on) {
        displayFPS = on;
    }

    public boolean getDisplayFPS() {
        return displayFPS;
    }

    public double getAnimationInterval() {
        return animationInterval;
    }

    public void setAnimationInterval(double interval) {
        animationInterval = interval;
        if (handler != null)
            startAnimation();
    }

    // ---- scenes ----

    public CCScene getRunningScene() {
        return runningScene;
    }

    public void runWithScene(CCScene scene) {
        if (runningScene != null)
            replaceScene(scene);
        else
            pushScene(scene);
    }

    public void replaceScene(CCScene scene) {
        if (!scenesStack.isEmpty())
            scenesStack.remove(scenesStack.size() - 1);
        scenesStack.add(scene);
        setNextScene(scene, true);
    }

    public void pushScene(CCScene scene) {
        scenesStack.add(scene);
        setNextScene(scene, false);
    }

    public void popScene() {
        if (scenesStack.isEmpty())
            return;
        scenesStack.remove(scenesStack.size() - 1);
        setNextScene(scenesStack.isEmpty() ? null : scenesStack.get(scenesStack.size() - 1), true);
    }

    private void setNextScene(CCScene next, boolean cleanupOld) {
        CCScene old = runningScene;
        if (old == next)
            return;
        if (old != null) {
            if (old.isRunning())
                old.onExit();
            if (cleanupOld)
                old.cleanup();
        }
        runningScene = next;
        if (next != null) {
            next.onEnter();
            next.onEnterTransitionDidFinish();
        }
    }

    // ---- frame loop ----

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        lastUpdate = SystemClock.uptimeMillis();
    }

    public void onPause() {
        pause();
        stopAnimation();
    }

    public void onResume() {
        resume();
        if (view != null)
            startAnimation();
    }

    private long intervalMillis() {
        return Math.max(1, Math.round(animationInterval * 1000));
    }

    public void startAnimation() {
        stopAnimation();
        handler = new Handler(Looper.getMainLooper());
        lastUpdate = SystemClock.uptimeMillis();
        handler.postDelayed(frame, intervalMillis());
    }

    public void stopAnimation() {
        if (handler != null)
            handler.removeCallbacks(frame);
        handler = null;
    }

    private void mainLoop() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastUpdate) / 1000f;
        lastUpdate = now;
        if (handler != null)
            handler.postDelayed(frame, intervalMillis());
        if (dt > 0)
            frameRateCalc_ = 1 / dt;
        if (!paused) {
            CCScheduler.sharedScheduler().tick(dt);
            CCActionManager.sharedManager().update(dt);
        }
    }
}
