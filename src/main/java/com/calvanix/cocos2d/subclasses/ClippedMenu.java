/*
 * Clips a menu's drawing with the GL scissor test and turns away touches that begin outside the
 * same rectangle. The region must be set before the first draw or touch, since visit and
 * ccTouchesBegan read it directly.
 */
package com.calvanix.cocos2d.subclasses;

import javax.microedition.khronos.opengles.GL10;

import android.view.MotionEvent;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGRect;

// A menu whose items show and take touches only inside its clipping region (screen coordinates).
public class ClippedMenu extends CCMenu {

    CGRect clippingRegion;

    public ClippedMenu() {
        super();
    }

    public void setClippingRegion(CGRect r) {
        clippingRegion = r;
    }

    public CGRect getClippingRegion() {
        return clippingRegion;
    }

    @Override
    public void visit(GL10 gl) {
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        // glScissor takes window pixels from the bottom-left corner; the casts drop fractions.
        gl.glScissor((int) clippingRegion.origin.x, (int) clippingRegion.origin.y,
                (int) clippingRegion.size.width, (int) clippingRegion.size.height);
        super.visit(gl);
        gl.glDisable(GL10.GL_SCISSOR_TEST);
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // items scrolled out of the region cannot be pressed
        float x = event.getX();
        // Touch y counts down from the top, so it is flipped to match the scissor: window height
        // 480 and touch y 100 give 380.
        float y = CCDirector.sharedDirector().winSize().height - event.getY();
        // Points on the edges count as inside.
        if (x < clippingRegion.origin.x || x > clippingRegion.origin.x + clippingRegion.size.width
                || y < clippingRegion.origin.y || y > clippingRegion.origin.y + clippingRegion.size.height) {
            // The touch stays unclaimed, so no item is selected.
            return false;
        }
        return super.ccTouchesBegan(event);
    }
}
