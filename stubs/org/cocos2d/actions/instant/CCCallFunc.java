// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.instant;

import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2d.actions.CCScheduler;

/** Calls the public method selector() on the target object's runtime class, by reflection. */
public class CCCallFunc extends CCInstantAction {
    protected Object targetCallback;
    protected String selector;

    public static CCCallFunc action(Object target, String selector) {
        return new CCCallFunc(target, selector);
    }

    protected CCCallFunc(Object target, String selector) {
        targetCallback = target;
        this.selector = selector;
    }

    @Override
    public void update(float time) {
        execute();
    }

    public void execute() {
        if (targetCallback == null || selector == null)
            return;
        // Looked up on each run; the real class resolves it once, when built.
        Method m = CCScheduler.findMethod(targetCallback.getClass(), selector);
        if (m == null) {
            Log.w("CCCallFunc", "no method " + selector + "() on " + targetCallback.getClass().getName());
            return;
        }
        CCScheduler.invoke(m, targetCallback);
    }

    @Override
    public CCCallFunc copy() {
        return new CCCallFunc(targetCallback, selector);
    }
}
