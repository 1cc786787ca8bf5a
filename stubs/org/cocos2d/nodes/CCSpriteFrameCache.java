// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Sprite frames by name. An unknown name gives a blank frame (a placeholder texture), not a crash. */
public class CCSpriteFrameCache {
    private static final String TAG = "CCSpriteFrameCache";
    private static CCSpriteFrameCache shared;

    private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

    public static CCSpriteFrameCache sharedSpriteFrameCache() {
        if (shared == null)
            shared = new CCSpriteFrameCache();
        return shared;
    }

    /**
     * Fork: a frame whose layout was worked out ahead of time: the image's untrimmed size w x h, its offset,
     * and its rectangle (rx, ry, rw, rh) in the texture.
     */
    public void addSpriteFramePrecompiled(String name, CCTexture2D texture, float offsetX, float offsetY, int w, int h,
                                          int rx, int ry, int rw, int rh, boolean rotated) {
        frames.put(name, new CCSpriteFrame(texture, CGRect.make(rx, ry, rw, rh), rotated,
                CGPoint.make(offsetX, offsetY), CGSize.make(w, h)));
    }

    public void addSpriteFrame(CCSpriteFrame frame, String name) {
        frames.put(name, frame);
    }

    public CCSpriteFrame getSpriteFrame(String name) {
        CCSpriteFrame f = frames.get(name);
        // An unknown name gives a new blank placeholder frame on each call, which is not stored,
        // so hasSpriteFrame stays false; cocos2d-android returns null for a name it does not hold.
        if (f == null) {
            CCTexture2D tex = CCTextureCache.placeholder(name);
            f = new CCSpriteFrame(tex, CGRect.make(0, 0, tex.getWidth(), tex.getHeight()), false, CGPoint.zero(),
                    tex.getContentSize());
        }
        return f;
    }

    public CCSpriteFrame spriteFrameByName(String name) {
        return getSpriteFrame(name);
    }

    public boolean hasSpriteFrame(String name) {
        return frames.containsKey(name);
    }

    public void removeSpriteFrame(String name) {
        frames.remove(name);
    }

    public void removeSpriteFrameByName(String name) {
        frames.remove(name);
    }

    public void removeAllSpriteFrames() {
        frames.clear();
    }

    /**
     * Adds the frames listed in a sprite sheet's .plist from the assets and returns their names; a missing
     * plist adds nothing. The texture is the plist's textureFileName, or the plist's name ending in .png.
     */
    @SuppressWarnings("unchecked")
    public Set<String> addSpriteFrames(String plist) {
        Set<String> names = new LinkedHashSet<String>();
        Map<String, Object> root;
        try {
            root = (Map<String, Object>) readPlist(plist);
        } catch (Exception e) {
            Log.w(TAG, "no sprite sheet " + plist + ": " + e);
            return names;
        }
        if (root == null || !(root.get("frames") instanceof Map))
            return names;
        String texName = plist.replaceAll("\\.plist$", ".png");
        if (root.get("metadata") instanceof Map) {
            Map<String, Object> meta = (Map<String, Object>) root.get("metadata");
            if (meta.get("textureFileName") instanceof String)
                texName = (String) meta.get("textureFileName");
        }
        CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(texName);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("frames")).entrySet()) {
            if (!(e.getValue() instanceof Map))
                continue;
            Map<String, Object> d = (Map<String, Object>) e.getValue();
            float[] rect = numbers(d.containsKey("frame") ? d.get("frame") : d.get("textureRect"));
            if (rect.length < 4)
                rect = new float[] { num(d.get("x")), num(d.get("y")), num(d.get("width")), num(d.get("height")) };
            float[] off = numbers(d.containsKey("offset") ? d.get("offset") : d.get("spriteOffset"));
            float[] src = numbers(d.containsKey("sourceSize") ? d.get("sourceSize") : d.get("spriteSourceSize"));
            boolean rotated = Boolean.TRUE.equals(d.get("rotated")) || Boolean.TRUE.equals(d.get("textureRotated"));
            frames.put(e.getKey(), new CCSpriteFrame(tex, CGRect.make(rect[0], rect[1], rect[2], rect[3]), rotated,
                    off.length >= 2 ? CGPoint.make(off[0], off[1]) : CGPoint.zero(),
                    src.length >= 2 ? CGSize.make(src[0], src[1]) : CGSize.make(rect[2], rect[3])));
            names.add(e.getKey());
        }
        return names;
    }

    private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    private static float[] numbers(Object s) {
        if (!(s instanceof String))
            return new float[0];
        List<Float> l = new ArrayList<Float>();
        Matcher m = NUMBER.matcher((String) s);
        while (m.find())
            l.add(Float.parseFloat(m.group()));
        float[] r = new float[l.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = l.get(i);
        return r;
    }

    private static float num(Object s) {
        float[] n = numbers(s);
        return n.length > 0 ? n[0] : 0;
    }

    private static Object readPlist(String path) throws IOException, XmlPullParserException {
        InputStream in = CCDirector.theApp.getAssets().open(path);
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, null);
            while (p.next() != XmlPullParser.START_TAG || p.getName().equals("plist"))
                if (p.getEventType() == XmlPullParser.END_DOCUMENT)
                    return null;
            return readValue(p);
        } finally {
            in.close();
        }
    }

    /** Reads the value whose start tag the parser is on (dict, array, true, false, or text). */
    private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
        String tag = p.getName();
        if (tag.equals("dict")) {
            Map<String, Object> map = new HashMap<String, Object>();
            String key = null;
            while (p.nextTag() == XmlPullParser.START_TAG) {
                if (p.getName().equals("key"))
                    key = p.nextText();
                else
                    map.put(key, readValue(p));
            }
            return map;
        }
        if (tag.equals("array")) {
            List<Object> list = new ArrayList<Object>();
            while (p.nextTag() == XmlPullParser.START_TAG)
                list.add(readValue(p));
            return list;
        }
        if (tag.equals("true") || tag.equals("false")) {
            p.nextTag();
            return tag.equals("true");
        }
        return p.nextText();
    }
}
