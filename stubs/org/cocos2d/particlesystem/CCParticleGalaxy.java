// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.particlesystem;

/** The galaxy particle effect, as a plain node. */
public class CCParticleGalaxy extends CCParticleSystem {
    public static CCParticleSystem node() {
        return new CCParticleGalaxy();
    }

    protected CCParticleGalaxy() {
    }
}
