// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.opengl;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;

/** The game's view: an ordinary Android View (nothing is drawn) that passes its touches to the dispatcher. */
public class CCGLSurfaceView extends View {
    public CCGLSurfaceView(Context context) {
        super(context);
        if (context instanceof Activity)
            CCDirector.theApp = (Activity) context;
        setFocusable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
