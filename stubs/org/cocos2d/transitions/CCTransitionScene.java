// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/** A scene leading to another; nothing is animated. */
public class CCTransitionScene extends CCScene {
    protected float duration;
    protected CCScene inScene;
    protected CCScene outScene;

    public static CCTransitionScene transition(float t, CCScene s) {
        return new CCTransitionScene(t, s);
    }

    /**
     * This stub never switches to inScene afterwards; the engine does.
     */
    protected CCTransitionScene(float t, CCScene s) {
        duration = t;
        inScene = s;
        outScene = CCDirector.sharedDirector().getRunningScene();
    }

    /** Fork: the scene being shown. */
    public CCScene getInScene() {
        return inScene;
    }

    public CCScene getOutScene() {
        return outScene;
    }
}
