// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import org.cocos2d.protocols.CCLabelProtocol;
import org.cocos2d.types.CGSize;

/**
 * A text label. Nothing is rendered: without fixed dimensions its content size follows the text and font
 * size (each character FONT_WIDTH x the font size wide, each line LINE_HEIGHT x the font size high);
 * with dimensions (other than zero) the content size is the dimensions.
 */
public class CCLabel extends CCSprite implements CCLabelProtocol {
    public static final float FONT_WIDTH = 0.6f;
    public static final float LINE_HEIGHT = 1.2f;

    public enum TextAlignment {
        LEFT, CENTER, RIGHT
    }

    private String string_;
    private final String fontName_;
    private float fontSize_;
    private final CGSize dimensions_;
    private TextAlignment alignment_;

    public static CCLabel makeLabel(String string, String fontName, float fontSize) {
        return new CCLabel(string, null, TextAlignment.CENTER, fontName, fontSize);
    }

    public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName,
                                    float fontSize) {
        return new CCLabel(string, dimensions, alignment, fontName, fontSize);
    }

    protected CCLabel(CharSequence string, CGSize dimensions, TextAlignment alignment, String fontName,
                      float fontSize) {
        dimensions_ = dimensions == null ? null : CGSize.make(dimensions.width, dimensions.height);
        alignment_ = alignment;
        fontName_ = fontName;
        fontSize_ = fontSize;
        setString(string);
    }

    /** The size text takes at a font size. */
    public static CGSize measure(String text, float fontSize) {
        String[] lines = text.split("\n", -1);
        int longest = 0;
        for (String l : lines)
            longest = Math.max(longest, l.length());
        return CGSize.make(FONT_WIDTH * fontSize * longest, LINE_HEIGHT * fontSize * lines.length);
    }

    private void updateSize() {
        boolean fixed = dimensions_ != null && (dimensions_.width != 0 || dimensions_.height != 0); // zero: fit the text, as cocos2d
        setContentSize(fixed ? dimensions_ : measure(string_, fontSize_));
    }

    public void setString(CharSequence string) {
        string_ = string == null ? "" : string.toString();
        updateSize();
    }

    public String getString() {
        return string_;
    }

    /** Fork. */
    public float getFontSize() {
        return fontSize_;
    }

    public String getFontName() {
        return fontName_;
    }

    public CGSize getDimensions() {
        return dimensions_;
    }

    public TextAlignment getAlignment() {
        return alignment_;
    }

    /** Fork: shrinks the label's font until its text fits in size; returns the label. */
    public static CCLabel fitLabelToSize(CCLabel label, CGSize size) {
        return fitLabelToSize(label, size, label.alignment_);
    }

    /** Fork: as fitLabelToSize(label, size), also setting the text's alignment. */
    public static CCLabel fitLabelToSize(CCLabel label, CGSize size, TextAlignment alignment) {
        label.alignment_ = alignment;
        CGSize m = measure(label.string_, label.fontSize_);
        while (label.fontSize_ > 1 && (m.width > size.width || m.height > size.height)) {
            label.fontSize_ = Math.max(1, label.fontSize_ * 0.95f);
            m = measure(label.string_, label.fontSize_);
        }
        label.updateSize();
        return label;
    }
}
