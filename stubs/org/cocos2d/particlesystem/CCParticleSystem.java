// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.particlesystem;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;

/** A particle emitter as a plain node: it keeps its texture and blending, and emits nothing. */
public class CCParticleSystem extends CCNode {
    protected CCTexture2D texture_;
    protected boolean blendAdditive_;
    protected boolean active_ = true;

    protected CCParticleSystem() {
    }

    public CCTexture2D getTexture() {
        return texture_;
    }

    public void setTexture(CCTexture2D texture) {
        texture_ = texture;
    }

    public boolean getBlendAdditive() {
        return blendAdditive_;
    }

    public void setBlendAdditive(boolean additive) {
        blendAdditive_ = additive;
    }

    public boolean isActive() {
        return active_;
    }

    public void stopSystem() {
        active_ = false;
    }

    public void resetSystem() {
        active_ = true;
    }
}
