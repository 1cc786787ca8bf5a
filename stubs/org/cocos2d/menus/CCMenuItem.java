// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.menus;

import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGRect;

/**
 * A menu entry. activate() calls the target's method selector(Object sender), else its one-argument method of that
 * name, by reflection on the target's runtime class, passing this item; a null target or selector, or a name with no
 * such method, does nothing.
 */
public class CCMenuItem extends CCNode {
    protected Object targetCallback;
    protected String selector;
    protected boolean isEnabled_ = true;
    protected boolean isSelected_;

    protected CCMenuItem(Object target, String selector) {
        targetCallback = target;
        this.selector = selector;
        setAnchorPoint(0.5f, 0.5f);
    }

    public void activate() {
        if (!isEnabled_ || targetCallback == null || selector == null)
            return;
        Method m = CCScheduler.findMethod(targetCallback.getClass(), selector, Object.class);
        if (m == null)
            m = CCScheduler.findMethod(targetCallback.getClass(), selector, 1);
        if (m == null) {
            Log.w("CCMenuItem", "no method " + selector + "(Object) on " + targetCallback.getClass().getName());
            return;
        }
        CCScheduler.invoke(m, targetCallback, this);
    }

    public void selected() {
        isSelected_ = true;
    }

    public void unselected() {
        isSelected_ = false;
    }

    public boolean isSelected() {
        return isSelected_;
    }

    public void setIsEnabled(boolean enabled) {
        isEnabled_ = enabled;
    }

    public boolean isEnabled() {
        return isEnabled_;
    }

    /** The item's rectangle in its parent's space. */
    public CGRect rect() {
        return getBoundingBox();
    }
}
