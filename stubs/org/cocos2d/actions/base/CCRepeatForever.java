// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
    protected CCIntervalAction other;

    public static CCRepeatForever action(CCIntervalAction action) {
        return new CCRepeatForever(action);
    }

    protected CCRepeatForever(CCIntervalAction action) {
        other = action;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        other.start(aTarget);
    }

    @Override
    public void stop() {
        other.stop();
        super.stop();
    }

    @Override
    public void step(float dt) {
        other.step(dt);
        // The inner action restarts without being stepped by the time it overshot, unlike cocos2d,
        // which steps the new round by the leftover time.
        if (target != null && other.isDone()) {
            other.stop();
            other.start(target);
        }
    }

    @Override
    public void update(float time) {
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public CCRepeatForever copy() {
        return new CCRepeatForever(other.copy());
    }
}
