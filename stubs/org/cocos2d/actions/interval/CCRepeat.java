// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs an action a number of times. */
public class CCRepeat extends CCIntervalAction {
    private final CCFiniteTimeAction other;
    private final int times;
    private int done;

    public static CCRepeat action(CCFiniteTimeAction action, int times) {
        return new CCRepeat(action, times);
    }

    protected CCRepeat(CCFiniteTimeAction action, int times) {
        super(action.getDuration() * times);
        other = action;
        this.times = times;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        done = 0;
        other.start(aTarget);
    }

    @Override
    public void stop() {
        if (done < times)
            other.stop();
        super.stop();
    }

    @Override
    public void update(float t) {
        double time = (double) t * times;
        // This loop finishes every repeat that the elapsed time has passed in one call, each with
        // update(1) and stop, where cocos2d's CCRepeat advances at most one repeat per update.
        while (done < times && time >= done + 1) {
            other.update(1);
            other.stop();
            done++;
            if (target == null)
                return;
            if (done < times)
                other.start(target);
        }
        if (done < times)
            other.update((float) (time - done));
    }

    @Override
    public CCRepeat copy() {
        return new CCRepeat(other.copy(), times);
    }

    @Override
    public CCRepeat reverse() {
        return new CCRepeat(other.reverse(), times);
    }
}
