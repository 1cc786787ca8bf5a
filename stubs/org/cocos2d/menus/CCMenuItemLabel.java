// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCLabelProtocol;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

/** A menu item shown as a label; its content size is the label's. */
public class CCMenuItemLabel extends CCMenuItem implements CCRGBAProtocol {
    protected CCLabelProtocol label_;

    public static CCMenuItemLabel item(CCLabelProtocol label, Object target, String selector) {
        return new CCMenuItemLabel(label, target, selector);
    }

    protected CCMenuItemLabel(CCLabelProtocol label, Object target, String selector) {
        super(target, selector);
        setLabel(label);
    }

    public CCLabelProtocol getLabel() {
        return label_;
    }

    public void setLabel(CCLabelProtocol label) {
        label_ = label;
        if (label instanceof CCNode)
            setContentSize(((CCNode) label).getContentSize());
    }

    public void setString(String string) {
        label_.setString(string);
        setLabel(label_);
    }

    public void setColor(ccColor3B color) {
        if (label_ instanceof CCRGBAProtocol)
            ((CCRGBAProtocol) label_).setColor(color);
    }

    /**
     * A label that does not take colour gives white here and 255 from getOpacity, and its setters
     * do nothing; cocos2d-android casts the label instead, so such a label would throw.
     */
    public ccColor3B getColor() {
        return label_ instanceof CCRGBAProtocol ? ((CCRGBAProtocol) label_).getColor() : ccColor3B.ccWHITE;
    }

    public void setOpacity(int opacity) {
        if (label_ instanceof CCRGBAProtocol)
            ((CCRGBAProtocol) label_).setOpacity(opacity);
    }

    public int getOpacity() {
        return label_ instanceof CCRGBAProtocol ? ((CCRGBAProtocol) label_).getOpacity() : 255;
    }
}
