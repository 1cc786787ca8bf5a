/*
 * Moves a node toward a fixed position, with its offset growing as the square of the elapsed
 * fraction. It also adds a fixed scale step on every update, so total growth depends on how many
 * updates run rather than on the duration.
 */
package org.cocos2d.actions.interval;

import org.cocos2d.types.CGPoint;

public class CCMoveToAndScale extends CCMoveTo {

    public static CCMoveToAndScale action(float t, CGPoint pos, float scaleStep) {
        return new CCMoveToAndScale(t, pos, scaleStep);
    }

    public CCMoveToAndScale(float t, CGPoint pos, float scaleStep)
    {
        super(t, pos);
        scaleStepInc = scaleStep;
    }

    public float scaleStepInc;
    private static final String TAG = null;


    @Override
    public CCIntervalAction copy() {
        return new CCMoveToAndScale(duration, endPosition, scaleStepInc);
    }

    @Override
    public void step(float dt) {
        super.step(dt);
    }

    @Override
    public void update(float t) {
        // At t = 0.5 the node has covered only a quarter of delta; it reaches the end position
        // only at t = 1.
        target.setPosition(startPosition.x + delta.x * t * t, startPosition.y + delta.y * t * t);
        target.setScale(target.getScale() + scaleStepInc);
    }
}
