// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Rotates by an angle in degrees. */
public class CCRotateBy extends CCIntervalAction {
    private final float angle;
    private float startAngle;

    public static CCRotateBy action(float t, float angle) {
        return new CCRotateBy(t, angle);
    }

    protected CCRotateBy(float t, float angle) {
        super(t);
        this.angle = angle;
    }

    @Override
    public CCRotateBy copy() {
        return new CCRotateBy(duration, angle);
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        startAngle = aTarget.getRotation();
    }

    @Override
    public void update(float t) {
        target.setRotation(startAngle + angle * t);
    }

    @Override
    public CCRotateBy reverse() {
        return new CCRotateBy(duration, -angle);
    }
}
