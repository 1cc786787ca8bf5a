// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.menus;

import java.util.ArrayList;

/** Cycles through its items on each activation, then calls its own target. */
public class CCMenuItemToggle extends CCMenuItem {
    private final ArrayList<CCMenuItem> subItems = new ArrayList<CCMenuItem>();
    private int selectedIndex_ = -1;

    public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
        return new CCMenuItemToggle(target, selector, items);
    }

    protected CCMenuItemToggle(Object target, String selector, CCMenuItem... items) {
        super(target, selector);
        if (items != null)
            for (CCMenuItem i : items)
                subItems.add(i);
        setSelectedIndex(0);
    }

    public ArrayList<CCMenuItem> getSubItems() {
        return subItems;
    }

    public int getSelectedIndex() {
        return selectedIndex_;
    }

    public void setSelectedIndex(int index) {
        // An index out of range is ignored here, keeping the selection; cocos2d-android reads the
        // list at that index and would throw.
        if (index < 0 || index >= subItems.size())
            return;
        selectedIndex_ = index;
        // This clears every child; cocos2d-android removes only the child tagged as the current
        // item.
        removeAllChildren(false);
        CCMenuItem item = subItems.get(index);
        addChild(item, 0);
        setContentSize(item.getContentSize());
        item.setPosition(getContentSize().width / 2, getContentSize().height / 2);
    }

    public CCMenuItem selectedItem() {
        return selectedIndex_ < 0 ? null : subItems.get(selectedIndex_);
    }

    @Override
    public void activate() {
        if (isEnabled_ && !subItems.isEmpty())
            setSelectedIndex((selectedIndex_ + 1) % subItems.size());
        super.activate();
    }

    @Override
    public void selected() {
        super.selected();
        if (selectedItem() != null)
            selectedItem().selected();
    }

    @Override
    public void unselected() {
        super.unselected();
        if (selectedItem() != null)
            selectedItem().unselected();
    }

    @Override
    public void setIsEnabled(boolean enabled) {
        super.setIsEnabled(enabled);
        for (CCMenuItem i : subItems)
            i.setIsEnabled(enabled);
    }
}
