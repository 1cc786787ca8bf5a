package com.calvanix.outlawsniper.scenes;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;

public class CCTouchSwallowingLayer extends CCLayer {
    private String TAG = "CCTouchSwallowingLayer";
    /**
     * Register with the touch dispatcher at the lowest priority so that
     * touch events received by this layer are swallowed.
     */
    @Override
    protected void registerWithTouchDispatcher() {
        // Passing true for swallowing means touches this layer claims are not passed on to other
        // delegates.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MAX_VALUE, true);
    }

    @Override
    public void setIsTouchEnabled(boolean enabled) {
        // Registers or removes the delegate on every call, so enabling twice calls
        // registerWithTouchDispatcher twice.
        isTouchEnabled_ = enabled;
        if (enabled) {
            registerWithTouchDispatcher();
        }
        else {
            CCTouchDispatcher.sharedDispatcher().removeDelegate( this );
        }
    }
}
