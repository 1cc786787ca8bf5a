/*
 * A menu meant to sit over scrollable content that activates an item only when the touch ends
 * close to where it began, so a drag does not trigger a button. ccTouchesBegan stores the start
 * point, selects the item under it and moves state to tracking. ccTouchesEnded checks the end
 * point against that stored start and either activates the item or just returns to waiting.
 */
package com.calvanix.outlawsniper.scenes;

import android.view.MotionEvent;

import com.calvanix.outlawsniper.MLog;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.types.CGPoint;

public class CCMenuScrolling extends CCMenu {

    CGPoint touchStartLocation = new CGPoint();
    CGPoint touchEndLocation = new CGPoint();

    protected CCMenuScrolling(CCMenuItem... items) {
        super(items);
    }

    @Override
    protected void registerWithTouchDispatcher() {
        // The priority -Integer.MAX_VALUE + 2 puts this menu ahead of almost every other targeted
        // delegate. Passing false means touches are not swallowed, so content underneath still
        // gets them for scrolling.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -Integer.MAX_VALUE + 2, false);
    }

    public float distance(CGPoint p1, CGPoint p2) {
        // Returns the squared distance, which avoids a square root. Callers compare it against a
        // squared threshold.
        return (p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y);
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        boolean result = false;
        touchEndLocation = CGPoint.make(event.getX(), event.getY());
        // 40 * 40 = 1600 is a 40-unit radius squared. A touch that moved by (30, 30) gives 1800,
        // so it counts as a drag and no item activates.
        if (distance(touchEndLocation, touchStartLocation) < 40 * 40 && state == MenuState.kMenuStateTrackingTouch) {
            // dont swallow if they moved the touch

            if (selectedItem != null) {
                selectedItem.unselected();
                selectedItem.activate();
            }
            state = MenuState.kMenuStateWaiting;
            result =  true;
        } else {
            state = MenuState.kMenuStateWaiting;
        }

        return result;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        // Returns true but leaves the selection as it is. Whether to activate is decided only when
        // the touch ends.
        return true;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        boolean result = false;

        MLog.i(TAG, "ccmenuscrolling ccTouchesBegan!!!");

        touchStartLocation = CGPoint.make(event.getX(), event.getY());
        if (state == MenuState.kMenuStateWaiting && visible_) {
            selectedItem = itemForTouch(event);

            if (selectedItem != null) {
                selectedItem.selected();
                state = MenuState.kMenuStateTrackingTouch;
                result = true;
            }
        }

        return result;
    }

    /** helper constructor to create a Menu */
    public static CCMenuScrolling menu(CCMenuItem... items) {
        return new CCMenuScrolling(items);
    }

    /** helper constructor to create an empty Menu */
    public static CCMenuScrolling menu() {
        return new CCMenuScrolling((CCMenuItem[])null);
    }

}
