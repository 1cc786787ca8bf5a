// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
    private final CGPoint by;

    public static CCMoveBy action(float t, CGPoint pos) {
        return new CCMoveBy(t, pos);
    }

    protected CCMoveBy(float t, CGPoint pos) {
        super(t, pos);
        by = CGPoint.make(pos.x, pos.y);
    }

    @Override
    public CCMoveBy copy() {
        return new CCMoveBy(duration, by);
    }

    @Override
    public void start(CCNode aTarget) {
        endPosition = CGPoint.ccpAdd(aTarget.getPosition(), by);
        super.start(aTarget);
        delta = CGPoint.make(by.x, by.y);
    }

    @Override
    public CCMoveBy reverse() {
        return new CCMoveBy(duration, CGPoint.ccpNeg(by));
    }
}
