// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;

public abstract class CCFiniteTimeAction extends CCAction {
    protected float duration;

    /** A plain delay. */
    public static CCFiniteTimeAction action(float d) {
        return CCIntervalAction.action(d);
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public abstract CCFiniteTimeAction reverse();

    @Override
    public abstract CCFiniteTimeAction copy();
}
