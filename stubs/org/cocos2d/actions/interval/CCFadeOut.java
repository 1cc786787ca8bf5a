// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

/** Fades a node that has an opacity; other nodes are left alone. */
public class CCFadeOut extends CCIntervalAction {
    public static CCFadeOut action(float t) {
        return new CCFadeOut(t);
    }

    protected CCFadeOut(float t) {
        super(t);
    }

    @Override
    public void update(float t) {
        // The engine casts here, so other nodes throw there.
        if (target instanceof CCRGBAProtocol)
            ((CCRGBAProtocol) target).setOpacity((int) (255 * (1 - t)));
    }

    @Override
    public CCFadeOut copy() {
        return new CCFadeOut(duration);
    }

    @Override
    public CCFadeIn reverse() {
        return new CCFadeIn(duration);
    }
}
