/*
 * Clips a node's whole subtree with the GL scissor test; the region must be set before the first
 * visit.
 */
package com.calvanix.cocos2d.subclasses;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGRect;

// A node whose children are drawn only inside its clipping region (screen coordinates).
public class ClippingNode extends CCNode {

    CGRect clippingRegion;

    public ClippingNode() {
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
        gl.glScissor((int) clippingRegion.origin.x, (int) clippingRegion.origin.y,
                (int) clippingRegion.size.width, (int) clippingRegion.size.height);
        super.visit(gl);
        // Disabled after drawing, so nodes drawn later are not clipped.
        gl.glDisable(GL10.GL_SCISSOR_TEST);
    }
}
