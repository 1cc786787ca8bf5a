// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import java.util.ArrayList;

/** Named frames shown delay seconds apart. */
public class CCAnimation {
    private final String name;
    private final float delay;
    private final ArrayList<CCSpriteFrame> frames;

    public static CCAnimation animation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
        return new CCAnimation(name, delay, frames);
    }

    public static CCAnimation animation(String name, float delay) {
        return new CCAnimation(name, delay, new ArrayList<CCSpriteFrame>());
    }

    protected CCAnimation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
        this.name = name;
        this.delay = delay;
        this.frames = frames == null ? new ArrayList<CCSpriteFrame>() : frames;
    }

    public String name() {
        return name;
    }

    public float getDelay() {
        return delay;
    }

    public ArrayList<CCSpriteFrame> frames() {
        return frames;
    }

    public void addFrame(CCSpriteFrame frame) {
        frames.add(frame);
    }
}
