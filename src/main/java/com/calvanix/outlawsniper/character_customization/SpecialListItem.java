/*
 * Describes a purchasable special item with a health change, an animation and a sprite frame,
 * grouped under "item" and validated as soon as it is built.
 */
package com.calvanix.outlawsniper.character_customization;

import com.calvanix.outlawsniper.exceptions.CustomExceptionList;

public class SpecialListItem extends AssetListItem {

	public String animationName = null;
	public String spriteframe_used = null;

	public SpecialListItem(
			String name,
			String spriteName, int pGold, int pJewels, int healthChange, int level, int orderIn,
			String desc, String animationName, String spriteframe_used) {
		
		// special items use the sprite name as their button sprite ID
		super("item", spriteName, spriteName, pGold, pJewels, desc, name, level, orderIn, ""); 
		// The int argument is stored in the inherited float field.
		this.healthChange = healthChange;
		this.animationName = animationName;
		this.spriteframe_used = spriteframe_used;
		checkForBadValues();
	}

	public void checkForBadValues() {

		super.checkForBadValues();
		// loop through all values, making sure none have bad values
		String[] stringMoreVars = { String.valueOf(healthChange), spriteframe_used };

		for (int i = 0; i < stringMoreVars.length; i++) {
			if (stringMoreVars[i] == null) {
				throw new CustomExceptionList.BadSpreadSheetValueException(
						"Error with item: " + spriteFrame
								+ "; Null value for var: " + i);
			} else if (stringMoreVars[i].length() <= 1) {
				throw new CustomExceptionList.BadSpreadSheetValueException(
						"Error with item: " + spriteFrame
								+ "; No value for var: " + i);
			}
		}
	}

}
