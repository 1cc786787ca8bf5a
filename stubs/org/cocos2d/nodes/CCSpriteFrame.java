// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/** A rectangle of a texture, with its offset and the untrimmed size of the image. */
public class CCSpriteFrame {
    protected CCTexture2D texture_;
    protected CGRect rect_;
    protected boolean rotated_;
    protected CGPoint offset_;
    protected CGSize originalSize_;

    public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
        return new CCSpriteFrame(texture, rect, false, offset, rect.size);
    }

    public CCSpriteFrame(CCTexture2D texture, CGRect rect, boolean rotated, CGPoint offset, CGSize originalSize) {
        texture_ = texture;
        rect_ = rect;
        rotated_ = rotated;
        offset_ = offset;
        originalSize_ = originalSize;
    }

    public CCTexture2D getTexture() {
        return texture_;
    }

    public CGRect getRect() {
        return CGRect.make(rect_.origin, rect_.size);
    }

    public boolean isRotated() {
        return rotated_;
    }

    public CGPoint getOffset() {
        return CGPoint.make(offset_.x, offset_.y);
    }

    public CGSize getOriginalSize() {
        return CGSize.make(originalSize_.width, originalSize_.height);
    }

    public CCSpriteFrame copy() {
        return new CCSpriteFrame(texture_, getRect(), rotated_, getOffset(), getOriginalSize());
    }
}
