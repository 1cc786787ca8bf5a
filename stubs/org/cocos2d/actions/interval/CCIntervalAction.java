// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** An action over time; on its own it is a plain delay. update(t) gets t from 0 to 1. */
public class CCIntervalAction extends CCFiniteTimeAction {
    /** Fork: public, the game rewinds a running action with it. */
    public float elapsed;

    public static CCIntervalAction action(float d) {
        return new CCIntervalAction(d);
    }

    protected CCIntervalAction(float d) {
        duration = d;
    }

    public float getElapsed() {
        return elapsed;
    }

    @Override
    public boolean isDone() {
        return elapsed >= duration;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        elapsed = 0;
    }

    @Override
    public void step(float dt) {
        elapsed += dt;
        update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
    }

    @Override
    public void update(float t) {
    }

    @Override
    public CCIntervalAction copy() {
        return new CCIntervalAction(duration);
    }

    @Override
    public CCIntervalAction reverse() {
        return new CCIntervalAction(duration);
    }
}
