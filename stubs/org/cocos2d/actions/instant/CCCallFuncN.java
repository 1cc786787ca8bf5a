// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.instant;

import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2d.actions.CCScheduler;

/** Calls selector(Object), else a one-argument selector, on the target object, passing the node the action runs on. */
public class CCCallFuncN extends CCCallFunc {
    public static CCCallFuncN action(Object target, String selector) {
        return new CCCallFuncN(target, selector);
    }

    protected CCCallFuncN(Object target, String selector) {
        super(target, selector);
    }

    @Override
    public void execute() {
        if (targetCallback == null || selector == null)
            return;
        Method m = CCScheduler.findMethod(targetCallback.getClass(), selector, Object.class);
        if (m == null)
            m = CCScheduler.findMethod(targetCallback.getClass(), selector, 1);
        if (m == null) {
            Log.w("CCCallFuncN", "no method " + selector + "(Object) on " + targetCallback.getClass().getName());
            return;
        }
        CCScheduler.invoke(m, targetCallback, target);
    }

    @Override
    public CCCallFuncN copy() {
        return new CCCallFuncN(targetCallback, selector);
    }
}
