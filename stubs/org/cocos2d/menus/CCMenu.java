// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * A layer of menu items, placed at the origin. It takes touches as a swallowing targeted delegate:
 * a touch down selects the enabled, visible item under it (hit-tested in the menu's node space), and the
 * touch up activates it.
 */
public class CCMenu extends CCLayer {
    public enum MenuState {
        kMenuStateWaiting, kMenuStateTrackingTouch
    }

    /** Fork: public. */
    public MenuState state = MenuState.kMenuStateWaiting;
    /** Fork: public. */
    public CCMenuItem selectedItem;

    public static CCMenu menu() {
        return new CCMenu((CCMenuItem[]) null);
    }

    public static CCMenu menu(CCMenuItem... items) {
        return new CCMenu(items);
    }

    // the game's fork keeps a new menu at the origin: its items are placed in screen coordinates
    // (SlotMachine, TargetPractice's inversion menu, MainMenu's feedback menu)
    protected CCMenu(CCMenuItem... items) {
        isTouchEnabled_ = true;
        if (items != null)
            for (int i = 0; i < items.length; i++)
                addChild(items[i], i);
    }

    @Override
    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE + 1, true);
    }

    @Override
    public void onExit() {
        if (state == MenuState.kMenuStateTrackingTouch) {
            if (selectedItem != null)
                selectedItem.unselected();
            state = MenuState.kMenuStateWaiting;
        }
        super.onExit();
    }

    /** Whether this menu and all its ancestors are visible. */
    private boolean shown() {
        for (CCNode n = this; n != null; n = n.parent_)
            if (!n.getVisible())
                return false;
        return true;
    }

    /** The topmost enabled, visible item under the event's touch, or null. */
    protected CCMenuItem itemForTouch(MotionEvent event) {
        int i = event.getActionIndex();
        CGPoint gl = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(i), event.getY(i)));
        CGPoint p = convertToNodeSpace(gl);
        if (children_ == null)
            return null;
        for (int k = children_.size() - 1; k >= 0; k--) {
            CCNode c = children_.get(k);
            if (c instanceof CCMenuItem && c.getVisible() && ((CCMenuItem) c).isEnabled()
                    && CGRect.containsPoint(c.getBoundingBox(), p))
                return (CCMenuItem) c;
        }
        return null;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        if (state != MenuState.kMenuStateWaiting || !shown())
            return false;
        selectedItem = itemForTouch(event);
        if (selectedItem == null)
            return false;
        selectedItem.selected();
        state = MenuState.kMenuStateTrackingTouch;
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        if (state != MenuState.kMenuStateTrackingTouch)
            return false;
        CCMenuItem item = itemForTouch(event);
        if (item != selectedItem) {
            if (selectedItem != null)
                selectedItem.unselected();
            selectedItem = item;
            if (selectedItem != null)
                selectedItem.selected();
        }
        return true;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        if (state != MenuState.kMenuStateTrackingTouch)
            return false;
        state = MenuState.kMenuStateWaiting;
        if (selectedItem != null) {
            selectedItem.unselected();
            selectedItem.activate();
        }
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        if (state != MenuState.kMenuStateTrackingTouch)
            return false;
        state = MenuState.kMenuStateWaiting;
        if (selectedItem != null)
            selectedItem.unselected();
        return true;
    }
}
