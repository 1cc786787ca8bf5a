// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

/** Fades a node that has an opacity; other nodes are left alone. */
public class CCFadeIn extends CCIntervalAction {
    public static CCFadeIn action(float t) {
        return new CCFadeIn(t);
    }

    protected CCFadeIn(float t) {
        super(t);
    }

    @Override
    public void update(float t) {
        // The engine casts here, so other nodes throw there.
        if (target instanceof CCRGBAProtocol)
            ((CCRGBAProtocol) target).setOpacity((int) (255 * t));
    }

    @Override
    public CCFadeIn copy() {
        return new CCFadeIn(duration);
    }

    @Override
    public CCFadeOut reverse() {
        return new CCFadeOut(duration);
    }
}
