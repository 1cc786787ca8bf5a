// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
    protected float endScaleX, endScaleY;
    protected float startScaleX, startScaleY;
    protected float deltaX, deltaY;

    public static CCScaleTo action(float t, float s) {
        return new CCScaleTo(t, s, s);
    }

    public static CCScaleTo action(float t, float sx, float sy) {
        return new CCScaleTo(t, sx, sy);
    }

    protected CCScaleTo(float t, float sx, float sy) {
        super(t);
        endScaleX = sx;
        endScaleY = sy;
    }

    @Override
    public CCIntervalAction copy() {
        return new CCScaleTo(duration, endScaleX, endScaleY);
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        startScaleX = aTarget.getScaleX();
        startScaleY = aTarget.getScaleY();
        deltaX = endScaleX - startScaleX;
        deltaY = endScaleY - startScaleY;
    }

    @Override
    public void update(float t) {
        target.setScaleX(startScaleX + deltaX * t);
        target.setScaleY(startScaleY + deltaY * t);
    }
}
