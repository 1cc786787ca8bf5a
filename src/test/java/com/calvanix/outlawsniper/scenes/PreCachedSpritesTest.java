/*
 * Checks that runAll(1) loads into the shared frame cache exactly the frames whose texture is
 * mapped to load step 1. Every mapped frame is removed first, so loads from earlier runs cannot
 * count.
 */
package com.calvanix.outlawsniper.scenes;

import static org.junit.Assert.assertEquals;

import org.cocos2d.nodes.CCSpriteFrameCache;
import org.junit.Test;

public class PreCachedSpritesTest {

    @Test
    public void runAllRegistersTheFramesOfItsStepAndNoOthers() {
        PreCachedSprites.loadMapping();
        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
        for (String frame : PreCachedSprites.frames2tex.keySet()) {
            cache.removeSpriteFrame(frame);
        }

        new PreCachedSprites(cache).runAll(1);

        for (String frame : PreCachedSprites.frames2tex.keySet()) {
            // A texture missing from tex2loadstep yields null, which counts as not step 1, so its
            // frames must stay out of the cache.
            boolean ofStep1 = Integer.valueOf(1).equals(PreCachedSprites.tex2loadstep.get(PreCachedSprites.frames2tex.get(frame)));
            assertEquals(frame, ofStep1, cache.hasSpriteFrame(frame));
        }
    }
}
