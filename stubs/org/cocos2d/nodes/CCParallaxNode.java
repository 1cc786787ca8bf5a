// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Children that move by their ratio of this node's movement: a child added with ratio r and offset o sits,
 * in world terms, at (position * r + o).
 */
public class CCParallaxNode extends CCNode {
    private final Map<CCNode, float[]> ratios = new IdentityHashMap<CCNode, float[]>();

    public static CCParallaxNode node() {
        return new CCParallaxNode();
    }

    protected CCParallaxNode() {
    }

    public CCNode addChild(CCNode child, int z, float ratioX, float ratioY, float offsetX, float offsetY) {
        ratios.put(child, new float[] { ratioX, ratioY, offsetX, offsetY });
        addChild(child, z, child.getTag());
        place(child);
        return this;
    }

    @Override
    public void removeChild(CCNode child, boolean cleanup) {
        ratios.remove(child);
        super.removeChild(child, cleanup);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (children_ != null)
            for (CCNode c : children_)
                place(c);
    }

    private void place(CCNode c) {
        float[] r = ratios.get(c);
        if (r != null)
            c.setPosition(-position_.x + position_.x * r[0] + r[2], -position_.y + position_.y * r[1] + r[3]);
    }
}
