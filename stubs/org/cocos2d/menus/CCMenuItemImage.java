// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

/** A CCMenuItemSprite made from images. */
public class CCMenuItemImage extends CCMenuItemSprite {
    /** Fork: returns a CCMenuItemImage, the target is any object. */
    public static CCMenuItemImage item(CCNode normal, CCNode selected, Object target, String selector) {
        return new CCMenuItemImage(normal, selected, null, target, selector);
    }

    public static CCMenuItemImage item(String normal, String selected, Object target, String selector) {
        return new CCMenuItemImage(CCSprite.sprite(normal), CCSprite.sprite(selected), null, target, selector);
    }

    protected CCMenuItemImage(CCNode normal, CCNode selected, CCNode disabled, Object target, String selector) {
        super(normal, selected, disabled, target, selector);
    }
}
