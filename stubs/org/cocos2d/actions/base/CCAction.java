// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.base;

import com.calvanix.outlawsniper.scenes.Tags;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.Copyable;

public abstract class CCAction implements Copyable {
    public static final int kCCActionTagInvalid = -1;

    protected CCNode target;
    protected CCNode originalTarget;
    protected int tag = kCCActionTagInvalid;

    public CCNode getTarget() {
        return target;
    }

    public void setTarget(CCNode target) {
        this.target = target;
    }

    public CCNode getOriginalTarget() {
        return originalTarget;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /** Fork: a MamboTag is stored as its ordinal. */
    public void setTag(Tags.MamboTag tag) {
        setTag(tag.ordinal());
    }

    public void start(CCNode aTarget) {
        originalTarget = target = aTarget;
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return true;
    }

    public abstract void step(float dt);

    public abstract void update(float time);

    public abstract CCAction copy();
}
