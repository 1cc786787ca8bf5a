/*
 * Moves a node's anchor point and shifts its position by the same fraction of its bounding box, so
 * the node stays put on screen.
 */
package com.calvanix.cocos2d.convenience_methods;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class NodePositioning {

    public static void changeAnchorPointWithoutChangingPosition(CCNode node, CGPoint newP) {
        // Vector from the old anchor point to the new one
        CGPoint oldP = node.getAnchorPoint();
        CGPoint diff = CGPoint.ccpSub(newP, oldP);

        float xo = node.getPosition().x;
        float yo = node.getPosition().y;

        // Example: anchor (0.5,0.5) to (0,0) on a 100x40 box at (200,100) gives position (150,80).
        float width = node.getBoundingBox().size.width;
        float height = node.getBoundingBox().size.height;

        // Derive new central point
        CGPoint newPos = CGPoint.make(diff.x*width + xo, diff.y*height + yo);

        node.setAnchorPoint(newP);
        node.setPosition(newPos);
    }
}
