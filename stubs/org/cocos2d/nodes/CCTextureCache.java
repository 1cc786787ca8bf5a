// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Textures by file name. An image found in the app's assets gives a texture of its size; a missing image
 * gives a blank placeholder of PLACEHOLDER_SIZE x PLACEHOLDER_SIZE pixels.
 */
public class CCTextureCache {
    private static final String TAG = "CCTextureCache";
    public static final int PLACEHOLDER_SIZE = 64;

    /** Fork: public. */
    public static CCTextureCache _sharedTextureCache;
    /** Fork: the screen's density class (DisplayMetrics.densityDpi), set by the game. */
    public static int dpiClassification;

    private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache() {
        if (_sharedTextureCache == null)
            _sharedTextureCache = new CCTextureCache();
        return _sharedTextureCache;
    }

    public CCTexture2D addImage(String path) {
        CCTexture2D tex = textures.get(path);
        if (tex == null) {
            tex = load(path);
            textures.put(path, tex);
        }
        return tex;
    }

    private static CCTexture2D load(String path) {
        if (CCDirector.theApp != null) {
            try {
                InputStream in = CCDirector.theApp.getAssets().open(path);
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, o);
                    if (o.outWidth > 0 && o.outHeight > 0)
                        return new CCTexture2D(path, o.outWidth, o.outHeight, false);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // not in the assets: a placeholder below
            }
        }
        return placeholder(path);
    }

    /** A blank texture standing in for missing art. */
    public static CCTexture2D placeholder(String name) {
        return new CCTexture2D(name, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, true);
    }

    public void removeTexture(String path) {
        textures.remove(path);
    }

    public void removeTexture(CCTexture2D tex) {
        textures.values().remove(tex);
    }

    public void removeAllTextures() {
        textures.clear();
    }

    /** Fork: logs the Java heap in use. */
    public static void logHeap() {
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG, "heap used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "K of " + rt.maxMemory() / 1024 + "K");
    }
}
