// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Hands the view's touches to delegates, lowest priority number first. Targeted delegates come first: one that
 * returns true from ccTouchesBegan claims the touch and gets its moves, end or cancel; a swallowing one keeps
 * the touch from everyone after it. Standard delegates then all get every touch that was not swallowed.
 */
public class CCTouchDispatcher {
    public static final boolean kEventHandled = true;
    public static final boolean kEventIgnored = false;

    private static CCTouchDispatcher shared;

    private static class Handler {
        final CCTouchDelegateProtocol delegate;
        final int priority;
        final boolean swallows;
        final Set<Integer> claimed = new HashSet<Integer>();

        Handler(CCTouchDelegateProtocol delegate, int priority, boolean swallows) {
            this.delegate = delegate;
            this.priority = priority;
            this.swallows = swallows;
        }
    }

    private final List<Handler> targeted = new ArrayList<Handler>();
    private final List<Handler> standard = new ArrayList<Handler>();
    private boolean dispatchEvents = true;

    public static CCTouchDispatcher sharedDispatcher() {
        if (shared == null)
            shared = new CCTouchDispatcher();
        return shared;
    }

    public boolean getDispatchEvents() {
        return dispatchEvents;
    }

    public void setDispatchEvents(boolean dispatch) {
        dispatchEvents = dispatch;
    }

    public void addDelegate(CCTouchDelegateProtocol delegate, int priority) {
        add(standard, new Handler(delegate, priority, false));
    }

    public void addTargetedDelegate(CCTouchDelegateProtocol delegate, int priority, boolean swallowsTouches) {
        add(targeted, new Handler(delegate, priority, swallowsTouches));
    }

    /** Adds in priority order, before those of equal priority (as cocos2d's forceAddHandler); a delegate added again takes the new settings. */
    private static void add(List<Handler> list, Handler h) {
        remove(list, h.delegate);
        int i = 0;
        while (i < list.size() && list.get(i).priority < h.priority)
            i++;
        list.add(i, h);
    }

    public void removeDelegate(CCTouchDelegateProtocol delegate) {
        remove(targeted, delegate);
        remove(standard, delegate);
    }

    private static void remove(List<Handler> list, CCTouchDelegateProtocol delegate) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).delegate == delegate) {
                list.remove(i);
                return;
            }
    }

    public void removeAllDelegates() {
        targeted.clear();
        standard.clear();
    }

    private static final int BEGAN = 0, MOVED = 1, ENDED = 2, CANCELLED = 3;

    /** Dispatches one MotionEvent from the view. */
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatchEvents)
            return false;
        int phase;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            phase = BEGAN;
            break;
        case MotionEvent.ACTION_MOVE:
            phase = MOVED;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            phase = ENDED;
            break;
        case MotionEvent.ACTION_CANCEL:
            phase = CANCELLED;
            break;
        default:
            return false;
        }
        Integer id = event.getPointerId(event.getActionIndex());
        // as cocos2d, a delegate added while a touch is dispatched gets the next touch, not this one
        List<Handler> standardNow = new ArrayList<Handler>(standard);
        boolean swallowed = false;
        for (Handler h : new ArrayList<Handler>(targeted)) {
            if (!targeted.contains(h))
                continue;
            boolean mine;
            if (phase == BEGAN) {
                mine = h.delegate.ccTouchesBegan(event);
                if (mine)
                    h.claimed.add(id);
            } else if (phase == MOVED) {
                mine = !h.claimed.isEmpty();
                if (mine)
                    h.delegate.ccTouchesMoved(event);
            } else if (phase == ENDED) {
                mine = h.claimed.remove(id);
                if (mine)
                    h.delegate.ccTouchesEnded(event);
            } else {
                mine = !h.claimed.isEmpty();
                h.claimed.clear();
                if (mine)
                    h.delegate.ccTouchesCancelled(event);
            }
            if (mine && h.swallows) {
                swallowed = true;
                break;
            }
        }
        if (!swallowed)
            for (Handler h : standardNow) {
                if (!standard.contains(h))
                    continue;
                if (phase == BEGAN)
                    h.delegate.ccTouchesBegan(event);
                else if (phase == MOVED)
                    h.delegate.ccTouchesMoved(event);
                else if (phase == ENDED)
                    h.delegate.ccTouchesEnded(event);
                else
                    h.delegate.ccTouchesCancelled(event);
            }
        return true;
    }
}
