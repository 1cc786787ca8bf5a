// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions one after the other. */
public class CCSequence extends CCIntervalAction {
    private final CCFiniteTimeAction[] actions;
    private int finished;
    private int current;

    /**
     * All actions sit in one flat array, where cocos2d nests them two by two into paired
     * sequences; copy() and reverse() work on the whole list here.
     */
    public static CCSequence actions(CCFiniteTimeAction action1, CCFiniteTimeAction... others) {
        CCFiniteTimeAction[] all = new CCFiniteTimeAction[1 + (others == null ? 0 : others.length)];
        all[0] = action1;
        for (int i = 1; i < all.length; i++)
            all[i] = others[i - 1];
        return new CCSequence(all);
    }

    protected CCSequence(CCFiniteTimeAction[] actions) {
        super(total(actions));
        this.actions = actions;
    }

    private static float total(CCFiniteTimeAction[] actions) {
        float d = 0;
        for (CCFiniteTimeAction a : actions)
            d += a.getDuration();
        return d;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        finished = 0;
        current = -1;
    }

    @Override
    public void stop() {
        if (current >= 0 && current >= finished && current < actions.length)
            actions[current].stop();
        super.stop();
    }

    @Override
    public void update(float t) {
        float time = t * duration;
        float begin = 0;
        for (int i = 0; i < actions.length; i++) {
            CCFiniteTimeAction a = actions[i];
            float d = a.getDuration();
            if (i >= finished) {
                if (time < begin)
                    return;
                if (current != i) {
                    current = i;
                    a.start(target);
                }
                if (time >= begin + d || t >= 1) {
                    a.update(1);
                    a.stop();
                    finished = i + 1;
                } else {
                    a.update((time - begin) / d);
                    return;
                }
                if (target == null)
                    return; // a callback stopped this sequence
            }
            begin += d;
        }
    }

    @Override
    public CCSequence copy() {
        CCFiniteTimeAction[] c = new CCFiniteTimeAction[actions.length];
        for (int i = 0; i < c.length; i++)
            c[i] = actions[i].copy();
        return new CCSequence(c);
    }

    @Override
    public CCSequence reverse() {
        CCFiniteTimeAction[] r = new CCFiniteTimeAction[actions.length];
        for (int i = 0; i < r.length; i++)
            r[i] = actions[actions.length - 1 - i].reverse();
        return new CCSequence(r);
    }
}
