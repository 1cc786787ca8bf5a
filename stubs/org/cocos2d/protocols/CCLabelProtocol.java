// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.protocols;

public interface CCLabelProtocol {
    void setString(CharSequence string);

    String getString();
}
