// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;

/** A bar or dial showing a percentage (0..100) of a texture; it keeps the value, nothing is drawn. */
public class CCProgressTimer extends CCNode {
    public static final int kCCProgressTimerTypeRadialCCW = 0;
    public static final int kCCProgressTimerTypeRadialCW = 1;
    public static final int kCCProgressTimerTypeHorizontalBarLR = 2;
    public static final int kCCProgressTimerTypeHorizontalBarRL = 3;
    public static final int kCCProgressTimerTypeVerticalBarBT = 4;
    public static final int kCCProgressTimerTypeVerticalBarTB = 5;

    private final CCSprite sprite_;
    private int type_ = kCCProgressTimerTypeRadialCCW;
    private float percentage_;

    public static CCProgressTimer progress(CCTexture2D texture) {
        return new CCProgressTimer(texture);
    }

    public static CCProgressTimer progress(String filename) {
        return new CCProgressTimer(CCSprite.sprite(filename).getTexture());
    }

    protected CCProgressTimer(CCTexture2D texture) {
        sprite_ = CCSprite.sprite(texture);
        setAnchorPoint(0.5f, 0.5f);
        setContentSize(sprite_.getContentSize());
    }

    public CCSprite getSprite() {
        return sprite_;
    }

    public int getType() {
        return type_;
    }

    public void setType(int type) {
        type_ = type;
    }

    public float getPercentage() {
        return percentage_;
    }

    public void setPercentage(float percentage) {
        percentage_ = Math.max(0, Math.min(100, percentage));
    }
}
