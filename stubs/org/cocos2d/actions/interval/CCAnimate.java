// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

/** Shows the animation's frames on the sprite, one per frame delay. */
public class CCAnimate extends CCIntervalAction {
    private final CCAnimation animation;
    private final boolean restoreOriginalFrame;
    private CCSpriteFrame origFrame;
    private int shown;

    public static CCAnimate action(CCAnimation anim) {
        return new CCAnimate(anim, true);
    }

    public static CCAnimate action(CCAnimation anim, boolean restoreOriginalFrame) {
        return new CCAnimate(anim, restoreOriginalFrame);
    }

    protected CCAnimate(CCAnimation anim, boolean restoreOriginalFrame) {
        super(anim.frames().size() * anim.getDelay());
        animation = anim;
        this.restoreOriginalFrame = restoreOriginalFrame;
    }

    public CCAnimation getAnimation() {
        return animation;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        shown = -1;
        origFrame = aTarget instanceof CCSprite ? ((CCSprite) aTarget).displayedFrame() : null;
    }

    @Override
    public void stop() {
        if (restoreOriginalFrame && origFrame != null && target instanceof CCSprite)
            ((CCSprite) target).setDisplayFrame(origFrame);
        super.stop();
    }

    @Override
    public void update(float t) {
        List<CCSpriteFrame> frames = animation.frames();
        if (frames.isEmpty() || !(target instanceof CCSprite))
            return;
        // Non-sprite targets and null frames are skipped here, where cocos2d casts the target to
        // CCSprite. A frame is set only when the frame index changes, where cocos2d compares
        // against the sprite's displayed frame, so a frame that other code sets stays until the
        // next index.
        int i = Math.min(frames.size() - 1, (int) (t * frames.size()));
        if (i != shown && frames.get(i) != null) {
            shown = i;
            ((CCSprite) target).setDisplayFrame(frames.get(i));
        }
    }

    @Override
    public CCAnimate copy() {
        return new CCAnimate(animation, restoreOriginalFrame);
    }
}
