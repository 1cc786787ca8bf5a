// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

/** A menu item shown as a normal, a selected and a disabled image; its content size is the normal image's. */
public class CCMenuItemSprite extends CCMenuItem implements CCRGBAProtocol {
    protected CCNode normalImage_;
    protected CCNode selectedImage_;
    protected CCNode disabledImage_;

    public static CCMenuItemSprite item(CCNode normal, CCNode selected) {
        return new CCMenuItemSprite(normal, selected, null, null, null);
    }

    public static CCMenuItemSprite item(CCNode normal, CCNode selected, Object target, String selector) {
        return new CCMenuItemSprite(normal, selected, null, target, selector);
    }

    public static CCMenuItemSprite item(CCNode normal, CCNode selected, CCNode disabled, Object target,
                                        String selector) {
        return new CCMenuItemSprite(normal, selected, disabled, target, selector);
    }

    protected CCMenuItemSprite(CCNode normal, CCNode selected, CCNode disabled, Object target, String selector) {
        super(target, selector);
        normalImage_ = normal;
        selectedImage_ = selected;
        disabledImage_ = disabled;
        if (normal != null)
            setContentSize(normal.getContentSize());
        showImages();
    }

    /** Only the image for the item's state is visible. */
    private void showImages() {
        CCNode shown = !isEnabled_ && disabledImage_ != null ? disabledImage_
                : isSelected_ && selectedImage_ != null ? selectedImage_ : normalImage_;
        for (CCNode n : new CCNode[] { normalImage_, selectedImage_, disabledImage_ })
            if (n != null)
                n.setVisible(n == shown);
    }

    public CCNode getNormalImage() {
        return normalImage_;
    }

    public void setNormalImage(CCNode image) {
        normalImage_ = image;
        showImages();
    }

    public CCNode getSelectedImage() {
        return selectedImage_;
    }

    public void setSelectedImage(CCNode image) {
        selectedImage_ = image;
        showImages();
    }

    public CCNode getDisabledImage() {
        return disabledImage_;
    }

    public void setDisabledImage(CCNode image) {
        disabledImage_ = image;
        showImages();
    }

    @Override
    public void selected() {
        super.selected();
        showImages();
    }

    @Override
    public void unselected() {
        super.unselected();
        showImages();
    }

    @Override
    public void setIsEnabled(boolean enabled) {
        super.setIsEnabled(enabled);
        showImages();
    }

    public void setColor(ccColor3B color) {
        for (CCNode n : new CCNode[] { normalImage_, selectedImage_, disabledImage_ })
            if (n instanceof CCRGBAProtocol)
                ((CCRGBAProtocol) n).setColor(color);
    }

    public ccColor3B getColor() {
        return normalImage_ instanceof CCRGBAProtocol ? ((CCRGBAProtocol) normalImage_).getColor() : ccColor3B.ccWHITE;
    }

    public void setOpacity(int opacity) {
        for (CCNode n : new CCNode[] { normalImage_, selectedImage_, disabledImage_ })
            if (n instanceof CCRGBAProtocol)
                ((CCRGBAProtocol) n).setOpacity(opacity);
    }

    public int getOpacity() {
        return normalImage_ instanceof CCRGBAProtocol ? ((CCRGBAProtocol) normalImage_).getOpacity() : 255;
    }
}
