// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.camera;

import org.cocos2d.actions.interval.CCIntervalAction;

/** There is no camera in the stand-in: camera actions only take their time. */
public class CCCameraAction extends CCIntervalAction {
    protected CCCameraAction(float t) {
        super(t);
    }
}
