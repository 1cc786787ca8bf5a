// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/** A node showing a texture or a sprite frame; its content size is the image's. Centred anchor. */
public class CCSprite extends CCNode implements CCRGBAProtocol {
    protected CCTexture2D texture_;
    protected CCSpriteFrame frame_;
    protected ccColor3B color_ = ccColor3B.ccWHITE;
    protected int opacity_ = 255;
    protected boolean flipX_, flipY_;

    /** From an image file (through CCTextureCache). */
    public static CCSprite sprite(String filename) {
        return new CCSprite(filename);
    }

    /** From the sprite frame of that name when isFrame, else from an image file. */
    public static CCSprite sprite(String name, boolean isFrame) {
        return new CCSprite(name, isFrame);
    }

    public static CCSprite sprite(CCSpriteFrame frame) {
        return new CCSprite(frame);
    }

    public static CCSprite sprite(CCTexture2D texture) {
        return new CCSprite(texture);
    }

    protected CCSprite() {
        setAnchorPoint(0.5f, 0.5f);
    }

    public CCSprite(String filename) {
        this(CCTextureCache.sharedTextureCache().addImage(filename));
    }

    public CCSprite(String name, boolean isFrame) {
        this();
        if (isFrame)
            setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(name));
        else
            setTexture(CCTextureCache.sharedTextureCache().addImage(name), true);
    }

    public CCSprite(CCSpriteFrame frame) {
        this();
        setDisplayFrame(frame);
    }

    public CCSprite(CCTexture2D texture) {
        this();
        setTexture(texture, true);
    }

    private void setTexture(CCTexture2D texture, boolean resize) {
        texture_ = texture;
        frame_ = null;
        if (resize && texture != null)
            setContentSize(texture.getWidth(), texture.getHeight());
    }

    public CCTexture2D getTexture() {
        return texture_;
    }

    public void setTexture(CCTexture2D texture) {
        texture_ = texture;
    }

    public void setDisplayFrame(CCSpriteFrame frame) {
        frame_ = frame;
        texture_ = frame.getTexture();
        setContentSize(frame.getOriginalSize());
    }

    /** The frame shown: the one set, or the whole texture. */
    public CCSpriteFrame displayedFrame() {
        if (frame_ != null || texture_ == null)
            return frame_;
        return new CCSpriteFrame(texture_, CGRect.make(0, 0, texture_.getWidth(), texture_.getHeight()), false,
                CGPoint.zero(), texture_.getContentSize());
    }

    public boolean isFrameDisplayed(CCSpriteFrame frame) {
        return frame_ == frame;
    }

    public void setColor(ccColor3B color) {
        color_ = color;
    }

    public ccColor3B getColor() {
        return color_;
    }

    public int getOpacity() {
        return opacity_;
    }

    public void setOpacity(int opacity) {
        opacity_ = opacity;
    }

    public boolean getFlipX() {
        return flipX_;
    }

    public void setFlipX(boolean flip) {
        flipX_ = flip;
    }

    public boolean getFlipY() {
        return flipY_;
    }

    public void setFlipY(boolean flip) {
        flipY_ = flip;
    }
}
