// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/** The root of a tree the director runs; window-sized, centred anchor. */
public class CCScene extends CCNode {
    public static CCScene node() {
        return new CCScene();
    }

    protected CCScene() {
        setRelativeAnchorPoint(false);
        setAnchorPoint(0.5f, 0.5f);
        setContentSize(CCDirector.sharedDirector().winSize());
    }
}
