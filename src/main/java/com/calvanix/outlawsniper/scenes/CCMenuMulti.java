package com.calvanix.outlawsniper.scenes;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;

// A menu that does not swallow its touches, so the menus under it get them as well.
public class CCMenuMulti extends CCMenu {

    protected CCMenuMulti(CCMenuItem... items) {
        super(items);
    }

    @Override
    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE + 1, false);
    }

    /** helper constructor to create a Menu */
    public static CCMenuMulti menu(CCMenuItem... items) {
        return new CCMenuMulti(items);
    }

    /** helper constructor to create an empty Menu */
    public static CCMenuMulti menu() {
        return new CCMenuMulti((CCMenuItem[])null);
    }

}
