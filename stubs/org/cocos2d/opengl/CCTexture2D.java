// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

/** A texture's name and size in pixels; no pixels are kept. */
public class CCTexture2D {
    private final String name;
    private final int width, height;
    private final boolean placeholder;

    public CCTexture2D(String name, int width, int height, boolean placeholder) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.placeholder = placeholder;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Unpadded here; the engine may round up to a power of two.
     */
    public int pixelsWide() {
        return width;
    }

    public int pixelsHigh() {
        return height;
    }

    public CGSize getContentSize() {
        return CGSize.make(width, height);
    }

    /** True when the image was missing and this is a blank stand-in. */
    public boolean isPlaceholder() {
        return placeholder;
    }
}
