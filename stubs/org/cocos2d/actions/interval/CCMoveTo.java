// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
    protected CGPoint endPosition;
    protected CGPoint startPosition = new CGPoint();
    protected CGPoint delta = new CGPoint();

    public static CCMoveTo action(float t, CGPoint pos) {
        return new CCMoveTo(t, pos);
    }

    protected CCMoveTo(float t, CGPoint pos) {
        super(t);
        endPosition = CGPoint.make(pos.x, pos.y);
    }

    public void setEndPosition(CGPoint pos) {
        endPosition = CGPoint.make(pos.x, pos.y);
    }

    @Override
    public CCIntervalAction copy() {
        return new CCMoveTo(duration, endPosition);
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        startPosition = CGPoint.make(aTarget.getPosition().x, aTarget.getPosition().y);
        delta = CGPoint.ccpSub(endPosition, startPosition);
    }

    @Override
    public void update(float t) {
        target.setPosition(startPosition.x + delta.x * t, startPosition.y + delta.y * t);
    }
}
