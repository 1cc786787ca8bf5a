/*
 * Extends the item entry with a gun's damage per hit zone, its ammo and the image names used to
 * draw it, taken from one spreadsheet row. The constructor maps the type text to GunInfo.GunType
 * and fills the fields. It substitutes a placeholder for an empty cylinder name, then ends by
 * running checkForBadValues, which runs the base checks before testing the gun's own strings.
 */
package com.calvanix.outlawsniper.character_customization;

import android.util.Log;

import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;

public class GunListItem extends AssetListItem {
	
	public float headDamage;
	public float bodyDamage;
	public float legDamage;
	
	public String gunBackFilenames = null;
	public String gunCylinderFilenames = null;
	public String gunBulletHoleFilenames = null;
	public String gunBulletBackFilenames = null;
	public String gunScopeFilename1 = null; 
	public String gunScopeFilename2 = null;
	public String gunScopeFilename3 = null;	
	public String opponentBullet = null;
	public String animPref = null;	
    public String TAG = null;

	public GunListItem(String group, String spriteFrame, String buttonSpriteId, int pGold, 
						int pJewels, String desc, String n, int l, int orderIn, String gunType_in,
							float headDamageIn, float bodyDamageIn, float legDamageIn, float maxAmmoIn, String gunBackFilenames_in, 
							String gunCylinderFilenames_in, String gunBulletHoleFilenames_in,
							String gunBulletBackFilenames_in, String gunScopeFilename1_in, String gunScopeFilename2_in,
							String gunScopeFilename3_in, String opponentBullet_in, String animPref_in,
							String description_in, String gunHitPoints_in)
	{
		// desc is passed as the description here, but description_in replaces it further down.
		super(group, spriteFrame, buttonSpriteId, pGold, pJewels, desc, n, l, orderIn, ""); // no device restriction
		
		// Matching ignores case, so "Rifle" and "RIFLE" both map to tRifle. Any other text throws
		// before the remaining fields are set.
		if (gunType_in.equalsIgnoreCase("pistol"))
			gunType = GunInfo.GunType.tPistol;
		else if (gunType_in.equalsIgnoreCase("shotgun"))
			gunType = GunInfo.GunType.tShotgun;
		else if (gunType_in.equalsIgnoreCase("rifle"))
			gunType = GunInfo.GunType.tRifle;
		else
			throw new CustomExceptionList.BadSpreadSheetValueException("GunType Defined Improperly");
			
		headDamage = headDamageIn;
		bodyDamage = bodyDamageIn;
		legDamage = legDamageIn;
		maxAmmo = maxAmmoIn;
		gunBackFilenames = gunBackFilenames_in;
		gunCylinderFilenames = gunCylinderFilenames_in;
		
		// an empty value means that a cylinder isn't necessary
		// -- use no_cylinder_needed instead
		if (gunCylinderFilenames.length() < 1) {
			gunCylinderFilenames = "no_cylinder_needed";
		}

		
		gunBulletHoleFilenames = gunBulletHoleFilenames_in;
		gunBulletBackFilenames = gunBulletBackFilenames_in;
		gunScopeFilename1 = gunScopeFilename1_in;
		gunScopeFilename2 = gunScopeFilename2_in;
		gunScopeFilename3 = gunScopeFilename3_in;
		opponentBullet = opponentBullet_in;
		animPref = animPref_in;
		description = description_in;
		
		gunHitPoints = gunHitPoints_in;
		// Runs last so that every field it checks has already been assigned.
		checkForBadValues();
	}

	/**
	 * Uses the same rule as the base class: a value fails if it is null or one character or
	 * shorter. The index in the message counts from gunBackFilenames at 0 to description at 9.
	 */
	public void checkForBadValues()
	{
		super.checkForBadValues();
		
		// loop through all values, making sure none have bad values
		String []stringMoreVars = {gunBackFilenames, gunCylinderFilenames, gunBulletHoleFilenames, gunBulletBackFilenames,
								gunScopeFilename1, gunScopeFilename2, gunScopeFilename3, opponentBullet, animPref, description};
		
		for (int i=0; i < stringMoreVars.length; i++)
		{
			if (stringMoreVars[i] == null) {
				Log.i(TAG, "Error with item: " + spriteFrame + "; No value for var: "  + stringMoreVars[i]);
				throw new CustomExceptionList.BadSpreadSheetValueException("Error with item: " + spriteFrame + "; Null value for var: "  + i);
			}	
			else if (stringMoreVars[i].length() <= 1) {
				Log.i(TAG, "Error with item: " + spriteFrame + "; No value for var: "  + stringMoreVars[i]);
				throw new CustomExceptionList.BadSpreadSheetValueException("Error with item: " + spriteFrame + "; No value for var: " + i);
			}
		}
	}

}
