// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.grid;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;

/** No grid effects exist in the stand-in: a grid is never active. */
public class CCGridBase {
    public boolean isActive() {
        return false;
    }

    public void beforeDraw(GL10 gl) {
    }

    public void afterDraw(GL10 gl, CCNode target) {
    }
}
