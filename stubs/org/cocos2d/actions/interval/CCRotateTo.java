// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Rotates to an angle in degrees, the short way round. */
public class CCRotateTo extends CCIntervalAction {
    private final float dstAngle;
    private float startAngle, diffAngle;

    public static CCRotateTo action(float t, float angle) {
        return new CCRotateTo(t, angle);
    }

    protected CCRotateTo(float t, float angle) {
        super(t);
        dstAngle = angle;
    }

    @Override
    public CCRotateTo copy() {
        return new CCRotateTo(duration, dstAngle);
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        startAngle = aTarget.getRotation() % 360;
        diffAngle = dstAngle - startAngle;
        if (diffAngle > 180)
            diffAngle -= 360;
        if (diffAngle < -180)
            diffAngle += 360;
    }

    @Override
    public void update(float t) {
        target.setRotation(startAngle + diffAngle * t);
    }
}
