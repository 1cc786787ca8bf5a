// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/** The running actions, stepped once a frame by the director; a paused node's actions wait. */
public class CCActionManager {
    private static CCActionManager shared;

    private final List<CCAction> actions = new ArrayList<CCAction>();

    public static CCActionManager sharedManager() {
        if (shared == null)
            shared = new CCActionManager();
        return shared;
    }

    public void addAction(CCAction action, CCNode target) {
        actions.remove(action);
        actions.add(action);
        action.start(target);
    }

    public void removeAction(CCAction action) {
        if (actions.remove(action))
            action.stop();
    }

    public void removeAllActions(CCNode target) {
        for (CCAction a : new ArrayList<CCAction>(actions))
            if (a.getOriginalTarget() == target)
                removeAction(a);
    }

    public CCAction getAction(int tag, CCNode target) {
        for (CCAction a : actions)
            if (a.getOriginalTarget() == target && a.getTag() == tag)
                return a;
        return null;
    }

    public int numberOfRunningActions(CCNode target) {
        int n = 0;
        for (CCAction a : actions)
            if (a.getOriginalTarget() == target)
                n++;
        return n;
    }

    public void update(float dt) {
        for (CCAction a : new ArrayList<CCAction>(actions)) {
            if (!actions.contains(a) || a.getOriginalTarget().schedulerAndActionsPaused())
                continue;
            if (a.getTarget() == null) { // stopped by the game (action.stop()): it is over
                actions.remove(a);
                continue;
            }
            a.step(dt);
            if (a.isDone() && actions.contains(a))
                removeAction(a);
        }
    }
}
