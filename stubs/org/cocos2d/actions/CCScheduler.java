// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCNode;

/**
 * Timers ticked by the director's frame loop; a node's timers wait while it is paused (off the running scene).
 * A selector names a method x(float) found on the target's runtime class by reflection; an UpdateCallback is
 * called directly. Interval 0 means every frame.
 */
public class CCScheduler {
    private static final String TAG = "CCScheduler";
    private static CCScheduler shared;

    private final List<Timer> timers = new ArrayList<Timer>();

    public static CCScheduler sharedScheduler() {
        if (shared == null)
            shared = new CCScheduler();
        return shared;
    }

    private static class Timer {
        final CCNode target;
        final String selector;
        final Method method;
        final UpdateCallback callback;
        float interval;
        float elapsed;
        boolean valid = true;

        Timer(CCNode target, String selector, Method method, UpdateCallback callback, float interval) {
            this.target = target;
            this.selector = selector;
            this.method = method;
            this.callback = callback;
            this.interval = interval;
        }

        /**
         * The first frame after scheduling already adds its dt to elapsed here, unlike cocos2d,
         * whose timer starts elapsed at -1 and spends that first tick only resetting it to 0.
         */
        void tick(float dt) {
            elapsed += dt;
            if (elapsed < interval)
                return;
            float t = elapsed;
            elapsed = 0;
            if (callback != null) {
                callback.update(t);
                return;
            }
            invoke(method, target, t);
        }
    }

    /** Calls m on target, rethrowing what the method itself throws. */
    public static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            if (c instanceof Error) throw (Error) c;
            throw new RuntimeException(c);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first method named name taking paramCount parameters, on cls or a superclass. */
    public static Method findMethod(Class<?> cls, String name, int paramCount) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == paramCount) {
                    m.setAccessible(true);
                    return m;
                }
        return null;
    }

    /** The method name(params) on cls or a superclass. */
    public static Method findMethod(Class<?> cls, String name, Class<?>... params) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private Timer find(CCNode target, String selector, UpdateCallback callback) {
        for (Timer t : timers)
            if (t.target == target && (selector != null ? selector.equals(t.selector) : t.callback == callback))
                return t;
        return null;
    }

    public void schedule(String selector, CCNode target, float interval) {
        Timer t = find(target, selector, null);
        if (t != null) {
            t.interval = interval;
            return;
        }
        Method m = findMethod(target.getClass(), selector, float.class);
        if (m == null) {
            Log.w(TAG, "no method " + selector + "(float) on " + target.getClass().getName() + "; not scheduled");
            return;
        }
        add(new Timer(target, selector, m, null, interval));
    }

    public void schedule(UpdateCallback callback, CCNode target, float interval) {
        Timer t = find(target, null, callback);
        if (t != null) {
            t.interval = interval;
            return;
        }
        add(new Timer(target, null, null, callback, interval));
    }

    private void add(Timer t) {
        timers.add(t);
    }

    public void unschedule(String selector, CCNode target) {
        remove(find(target, selector, null));
    }

    public void unschedule(UpdateCallback callback, CCNode target) {
        remove(find(target, null, callback));
    }

    private void remove(Timer t) {
        if (t != null) {
            t.valid = false;
            timers.remove(t);
        }
    }

    public void unscheduleAllSelectors(CCNode target) {
        for (Timer t : new ArrayList<Timer>(timers))
            if (t.target == target)
                remove(t);
    }

    public void tick(float dt) {
        for (Timer t : new ArrayList<Timer>(timers))
            if (t.valid && !t.target.schedulerAndActionsPaused())
                t.tick(dt);
    }
}
