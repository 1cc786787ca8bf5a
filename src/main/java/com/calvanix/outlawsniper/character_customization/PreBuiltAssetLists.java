/*
 * Fills the sprite catalogues held by AssetList with one item for each character asset: body
 * bases, clothing layers, hair and face parts, guns and special items. runAll builds each item
 * inline and stores it with put. The key is the item's sprite file name, or for jacket backs the
 * matching front file name, so code that later looks an asset up by that name gets the object
 * built here. Nothing is read back or computed, since every value is a literal, and the only
 * effect is on AssetList's maps; a put into a map that is null throws a NullPointerException.
 * Jackets are the one case that spans two maps, pairing each front item with a back item under the
 * same key.
 */
package com.calvanix.outlawsniper.character_customization;

/**
 * Declares no fields and no constructor, so instances carry no state of their own. Whatever runAll
 * builds lives only in the AssetList maps it writes to, and every instance fills those same maps.
 */
public class PreBuiltAssetLists {
	/**
	 * Runs as one straight sequence with no branches or loops, section by section: body,
	 * suspenders, neckwear, shirt, vest, jackets, eyewear, boots, hair, gloves, pants, hat, belt,
	 * mouth, facial hair, face, guns, then special items. No entry depends on another, so the
	 * sequence only fixes which map is filled first. If a put throws part way, the maps written
	 * before it keep their entries and the later ones stay as they were. Calling it again builds
	 * new items under the same keys, which under the usual Map put contract replaces the earlier
	 * entries instead of adding more.
	 */
	public void runAll(int loadStep) {
		// Body
		AssetList.bodySpriteIds.put("body_base_01.png",new AssetListItem(
		   	"body",
		   	"body_base_01.png",
		   	"button_body_base_01.png",
		   	5,
		   	0,
		   	"",
		   	"",
		   	1,
		   	1,
		   	""
	    ));
		// AssetListItem takes ten positional arguments: a category string, the sprite file, the
		// button file, two ints, two strings, two ints and a last string. In this body entry the
		// two later ints are both 2, the same as the file number, because body files are numbered
		// from 01. In sections numbered from 00, the ninth argument comes out as the file number
		// plus one instead.
		AssetList.bodySpriteIds.put("body_base_02.png",new AssetListItem(
		   	"body",
		   	"body_base_02.png",
		   	"button_body_base_02.png",
		   	5,
		   	0,
		   	"",
		   	"",
		   	2,
		   	2,
		   	""
	    ));
		// body_base_04 is put ahead of body_base_03. Because each item is reached through its own
		// key, statements can be moved within a section without changing what a lookup by file
		// name returns.
		AssetList.bodySpriteIds.put("body_base_04.png",new AssetListItem(
			   	"body",
			   	"body_base_04.png",
			   	"button_body_base_04.png",
			   	5,
			   	0,
			   	"",
			   	"",
			   	4,
			   	4,
			   	""
		));
		// The fourth and fifth arguments are 5 and 0 here, and the same 5 and 0 appear in every
		// body and clothing entry through the belt section. The mouth, facial hair and face
		// entries use 0 to 3 in the fourth slot, and each gun puts a single non-zero value in one
		// of the two slots. The sixth argument is an empty string in every entry of the method.
		AssetList.bodySpriteIds.put("body_base_03.png",new AssetListItem(
			   	"body",
			   	"body_base_03.png",
			   	"button_body_base_03.png",
			   	5,
			   	0,
			   	"",
			   	"",
			   	3,
			   	3,
			   	""
		));
		// Suspenders
		AssetList.suspendersSpriteIds.put("suspenders_00.png",new AssetListItem(
		   	"suspenders",
		   	"suspenders_00.png",
		   	"button_suspenders_00.png",
		   	5,
		   	0,
		   	"",
		   	"",
		   	5,
		   	1,
		   	""
		));
		// Suspender files are numbered from 00, so the ninth argument is the file number plus one:
		// suspenders_01 gets 2, following suspenders_00 with 1. This ninth value is the one number
		// that differs for every entry of the section.
		AssetList.suspendersSpriteIds.put("suspenders_01.png",new AssetListItem(
			"suspenders", "suspenders_01.png", "button_suspenders_01.png", 5, 0, "", 
			"", 5, 2, ""));
		// The eighth argument climbs with the file number but repeats at the low end.
		// suspenders_00, 01 and 02 all carry 5, then each file adds one, so suspenders_12 lands on
		// 5 + 10 = 15 while its ninth value is 13.
		AssetList.suspendersSpriteIds.put("suspenders_12.png",new AssetListItem(
			"suspenders", "suspenders_12.png", "button_suspenders_12.png", 5, 0, "", 
			"", 15, 13, ""));
		// suspenders_13 holds the section's highest values, 16 and 14. Its ninth value equals the
		// count of suspenders files from 00 to 13, which is 14.
		AssetList.suspendersSpriteIds.put("suspenders_13.png",new AssetListItem(
			"suspenders", "suspenders_13.png", "button_suspenders_13.png", 5, 0, "", 
			"", 16, 14, ""));
		// suspenders_11 gives a worked check of the eighth-value rule: starting from 5 at file 02,
		// nine more steps reach 14 at file 11, while the ninth value is 11 plus one, 12.
		AssetList.suspendersSpriteIds.put("suspenders_11.png",new AssetListItem(
			"suspenders", "suspenders_11.png", "button_suspenders_11.png", 5, 0, "", 
			"", 14, 12, ""));
		AssetList.suspendersSpriteIds.put("suspenders_10.png",new AssetListItem(
			"suspenders", "suspenders_10.png", "button_suspenders_10.png", 5, 0, "", 
			"", 13, 11, ""));
		// suspenders_03 takes 6 and 4, while suspenders_02 just below takes 5 and 3. File 02 is
		// the point from which the eighth value begins rising by one per file.
		AssetList.suspendersSpriteIds.put("suspenders_03.png",new AssetListItem(
			"suspenders", "suspenders_03.png", "button_suspenders_03.png", 5, 0, "", 
			"", 6, 4, ""));
		AssetList.suspendersSpriteIds.put("suspenders_02.png",new AssetListItem(
			"suspenders", "suspenders_02.png", "button_suspenders_02.png", 5, 0, "", 
			"", 5, 3, ""));
		AssetList.suspendersSpriteIds.put("suspenders_05.png",new AssetListItem(
			"suspenders", "suspenders_05.png", "button_suspenders_05.png", 5, 0, "", 
			"", 8, 6, ""));
		AssetList.suspendersSpriteIds.put("suspenders_04.png",new AssetListItem(
			"suspenders", "suspenders_04.png", "button_suspenders_04.png", 5, 0, "", 
			"", 7, 5, ""));
		AssetList.suspendersSpriteIds.put("suspenders_07.png",new AssetListItem(
			"suspenders", "suspenders_07.png", "button_suspenders_07.png", 5, 0, "", 
			"", 10, 8, ""));
		AssetList.suspendersSpriteIds.put("suspenders_06.png",new AssetListItem(
			"suspenders", "suspenders_06.png", "button_suspenders_06.png", 5, 0, "", 
			"", 9, 7, ""));
		AssetList.suspendersSpriteIds.put("suspenders_09.png",new AssetListItem(
			"suspenders", "suspenders_09.png", "button_suspenders_09.png", 5, 0, "", 
			"", 12, 10, ""));
		AssetList.suspendersSpriteIds.put("suspenders_08.png",new AssetListItem(
			"suspenders", "suspenders_08.png", "button_suspenders_08.png", 5, 0, "", 
			"", 11, 9, ""));
		// Neckwear
		AssetList.neckwearSpriteIds.put("neck_00.png",new AssetListItem(
		   	"neckwear", "neck_00.png", "button_neck_00.png", 5, 0, "", "", 1, 1, ""
	    ));
		// Neckwear entries use the category string "neckwear" and write the sprite and button file
		// names out in full. Nothing derives one from the other, so renaming an image means
		// editing both literals here. neck_01 carries eighth value 1, which it shares only with
		// neck_00.
		AssetList.neckwearSpriteIds.put("neck_01.png",new AssetListItem(
			"neckwear", "neck_01.png", "button_neck_01.png", 5, 0, "", 
			"", 1, 2, ""));
		// From neck_02 upward the eighth value moves in small groups: 02 through 04 take 2, 05
		// through 08 take 3, and 10 through 12 take 4.
		AssetList.neckwearSpriteIds.put("neck_02.png",new AssetListItem(
			"neckwear", "neck_02.png", "button_neck_02.png", 5, 0, "", 
			"", 2, 3, ""));
		// neck_32 belongs to the group neck_29 to neck_32, which shares eighth value 15. Its ninth
		// value, 33, is file number 32 plus one.
		AssetList.neckwearSpriteIds.put("neck_32.png",new AssetListItem(
			"neckwear", "neck_32.png", "button_neck_32.png", 5, 0, "", 
			"", 15, 33, ""));
		AssetList.neckwearSpriteIds.put("neck_31.png",new AssetListItem(
			"neckwear", "neck_31.png", "button_neck_31.png", 5, 0, "", 
			"", 15, 32, ""));
		// neck_24 through neck_28 all carry eighth value 10, so neck_28 (10 and 29) differs from
		// neck_27 (10 and 28) only in the ninth slot.
		AssetList.neckwearSpriteIds.put("neck_28.png",new AssetListItem(
			"neckwear", "neck_28.png", "button_neck_28.png", 5, 0, "", 
			"", 10, 29, ""));
		AssetList.neckwearSpriteIds.put("neck_27.png",new AssetListItem(
			"neckwear", "neck_27.png", "button_neck_27.png", 5, 0, "", 
			"", 10, 28, ""));
		AssetList.neckwearSpriteIds.put("neck_30.png",new AssetListItem(
			"neckwear", "neck_30.png", "button_neck_30.png", 5, 0, "", 
			"", 15, 31, ""));
		AssetList.neckwearSpriteIds.put("neck_29.png",new AssetListItem(
			"neckwear", "neck_29.png", "button_neck_29.png", 5, 0, "", 
			"", 15, 30, ""));
		AssetList.neckwearSpriteIds.put("neck_24.png",new AssetListItem(
			"neckwear", "neck_24.png", "button_neck_24.png", 5, 0, "", 
			"", 10, 25, ""));
		AssetList.neckwearSpriteIds.put("neck_23.png",new AssetListItem(
			"neckwear", "neck_23.png", "button_neck_23.png", 5, 0, "", 
			"", 9, 24, ""));
		AssetList.neckwearSpriteIds.put("neck_26.png",new AssetListItem(
			"neckwear", "neck_26.png", "button_neck_26.png", 5, 0, "", 
			"", 10, 27, ""));
		AssetList.neckwearSpriteIds.put("neck_25.png",new AssetListItem(
			"neckwear", "neck_25.png", "button_neck_25.png", 5, 0, "", 
			"", 10, 26, ""));
		AssetList.neckwearSpriteIds.put("neck_12.png",new AssetListItem(
			"neckwear", "neck_12.png", "button_neck_12.png", 5, 0, "", 
			"", 4, 13, ""));
		AssetList.neckwearSpriteIds.put("neck_11.png",new AssetListItem(
			"neckwear", "neck_11.png", "button_neck_11.png", 5, 0, "", 
			"", 4, 12, ""));
		AssetList.neckwearSpriteIds.put("neck_06.png",new AssetListItem(
			"neckwear", "neck_06.png", "button_neck_06.png", 5, 0, "", 
			"", 3, 7, ""));
		AssetList.neckwearSpriteIds.put("neck_05.png",new AssetListItem(
			"neckwear", "neck_05.png", "button_neck_05.png", 5, 0, "", 
			"", 3, 6, ""));
		AssetList.neckwearSpriteIds.put("neck_04.png",new AssetListItem(
			"neckwear", "neck_04.png", "button_neck_04.png", 5, 0, "", 
			"", 2, 5, ""));
		AssetList.neckwearSpriteIds.put("neck_03.png",new AssetListItem(
			"neckwear", "neck_03.png", "button_neck_03.png", 5, 0, "", 
			"", 2, 4, ""));
		AssetList.neckwearSpriteIds.put("neck_10.png",new AssetListItem(
			"neckwear", "neck_10.png", "button_neck_10.png", 5, 0, "", 
			"", 4, 11, ""));
		AssetList.neckwearSpriteIds.put("neck_09.png",new AssetListItem(
			"neckwear", "neck_09.png", "button_neck_09.png", 5, 0, "", 
			"", 34, 10, ""));
		AssetList.neckwearSpriteIds.put("neck_08.png",new AssetListItem(
			"neckwear", "neck_08.png", "button_neck_08.png", 5, 0, "", 
			"", 3, 9, ""));
		AssetList.neckwearSpriteIds.put("neck_07.png",new AssetListItem(
			"neckwear", "neck_07.png", "button_neck_07.png", 5, 0, "", 
			"", 3, 8, ""));
		// neck_33 through neck_36 form the group with eighth value 20 and take ninth values 34,
		// 35, 36 and 37 in file order.
		AssetList.neckwearSpriteIds.put("neck_33.png",new AssetListItem(
			"neckwear", "neck_33.png", "button_neck_33.png", 5, 0, "", 
			"", 20, 34, ""));
		AssetList.neckwearSpriteIds.put("neck_34.png",new AssetListItem(
			"neckwear", "neck_34.png", "button_neck_34.png", 5, 0, "", 
			"", 20, 35, ""));
		AssetList.neckwearSpriteIds.put("neck_35.png",new AssetListItem(
			"neckwear", "neck_35.png", "button_neck_35.png", 5, 0, "", 
			"", 20, 36, ""));
		// neck_36 is the highest neckwear file and takes 37. Across neck_00 to neck_36 the ninth
		// values fill 1 to 37 with each used once, so a new neckwear file following the same rule
		// would take 38.
		AssetList.neckwearSpriteIds.put("neck_36.png",new AssetListItem(
			"neckwear", "neck_36.png", "button_neck_36.png", 5, 0, "", 
			"", 20, 37, ""));
		// From neck_13 the eighth value rises once per pair of files: 13 and 14 take 5, 15 and 16
		// take 6, 17 and 18 take 7, and 19 and 20 take 8. neck_21 and neck_22 here take 9, along
		// with neck_23.
		AssetList.neckwearSpriteIds.put("neck_21.png",new AssetListItem(
			"neckwear", "neck_21.png", "button_neck_21.png", 5, 0, "", 
			"", 9, 22, ""));
		AssetList.neckwearSpriteIds.put("neck_22.png",new AssetListItem(
			"neckwear", "neck_22.png", "button_neck_22.png", 5, 0, "", 
			"", 9, 23, ""));
		AssetList.neckwearSpriteIds.put("neck_19.png",new AssetListItem(
			"neckwear", "neck_19.png", "button_neck_19.png", 5, 0, "", 
			"", 8, 20, ""));
		AssetList.neckwearSpriteIds.put("neck_20.png",new AssetListItem(
			"neckwear", "neck_20.png", "button_neck_20.png", 5, 0, "", 
			"", 8, 21, ""));
		AssetList.neckwearSpriteIds.put("neck_17.png",new AssetListItem(
			"neckwear", "neck_17.png", "button_neck_17.png", 5, 0, "", 
			"", 7, 18, ""));
		AssetList.neckwearSpriteIds.put("neck_18.png",new AssetListItem(
			"neckwear", "neck_18.png", "button_neck_18.png", 5, 0, "", 
			"", 7, 19, ""));
		AssetList.neckwearSpriteIds.put("neck_15.png",new AssetListItem(
			"neckwear", "neck_15.png", "button_neck_15.png", 5, 0, "", 
			"", 6, 16, ""));
		AssetList.neckwearSpriteIds.put("neck_16.png",new AssetListItem(
			"neckwear", "neck_16.png", "button_neck_16.png", 5, 0, "", 
			"", 6, 17, ""));
		AssetList.neckwearSpriteIds.put("neck_13.png",new AssetListItem(
			"neckwear", "neck_13.png", "button_neck_13.png", 5, 0, "", 
			"", 5, 14, ""));
		AssetList.neckwearSpriteIds.put("neck_14.png",new AssetListItem(
			"neckwear", "neck_14.png", "button_neck_14.png", 5, 0, "", 
			"", 5, 15, ""));
		// Shirt
		AssetList.shirtSpriteIds.put("shirt_31.png",new AssetListItem(
	   		"shirt", "shirt_31.png", "button_shirt_31.png", 5, 0, "", 
	   		"", 16, 32, ""));
		// shirt_30 shares eighth value 16 with shirt_27 to shirt_31. Its ninth value, 31, follows
		// the number-plus-one rule that every shirt entry keeps, so the shirt ninth values run 1
		// to 33.
		AssetList.shirtSpriteIds.put("shirt_30.png",new AssetListItem(
				"shirt", "shirt_30.png", "button_shirt_30.png", 5, 0, "", 
				"", 16, 31, ""));
		AssetList.shirtSpriteIds.put("shirt_29.png",new AssetListItem(
				"shirt", "shirt_29.png", "button_shirt_29.png", 5, 0, "", 
				"", 16, 30, ""));
		AssetList.shirtSpriteIds.put("shirt_28.png",new AssetListItem(
				"shirt", "shirt_28.png", "button_shirt_28.png", 5, 0, "", 
				"", 16, 29, ""));
		// shirt_32 differs from its neighbours in two ways: its eighth value is 1 instead of 16,
		// and its last argument is the string "nbx02;nbx03" where every other shirt has an empty
		// string. Four entries in this method carry that string: shirt_32, boots_23, pants_22 and
		// hat_26. Each is the highest-numbered file of its section, and each has eighth value 1.
		AssetList.shirtSpriteIds.put("shirt_32.png",new AssetListItem(
		   		"shirt", "shirt_32.png", "button_shirt_32.png", 5, 0, "", 
		   		"", 1, 33, "nbx02;nbx03"));
		// Shirt eighth values step in blocks: 00 to 04 take 1, 05 to 07 take 2, 08 to 10 take 3,
		// 11 to 14 take 4, and 15 to 19 take 5, as shirt_17 does here.
		AssetList.shirtSpriteIds.put("shirt_17.png",new AssetListItem(
				"shirt", "shirt_17.png", "button_shirt_17.png", 5, 0, "", 
				"", 5, 18, ""));
		AssetList.shirtSpriteIds.put("shirt_18.png",new AssetListItem(
				"shirt", "shirt_18.png", "button_shirt_18.png", 5, 0, "", 
				"", 5, 19, ""));
		AssetList.shirtSpriteIds.put("shirt_19.png",new AssetListItem(
				"shirt", "shirt_19.png", "button_shirt_19.png", 5, 0, "", 
				"", 5, 20, ""));
		// shirt_20 opens the block with eighth value 8, which runs through shirt_23. After it,
		// shirt_24 to shirt_26 take 12 and shirt_27 to shirt_31 take 16.
		AssetList.shirtSpriteIds.put("shirt_20.png",new AssetListItem(
				"shirt", "shirt_20.png", "button_shirt_20.png", 5, 0, "", 
				"", 8, 21, ""));
		AssetList.shirtSpriteIds.put("shirt_21.png",new AssetListItem(
				"shirt", "shirt_21.png", "button_shirt_21.png", 5, 0, "", 
				"", 8, 22, ""));
		AssetList.shirtSpriteIds.put("shirt_22.png",new AssetListItem(
				"shirt", "shirt_22.png", "button_shirt_22.png", 5, 0, "", 
				"", 8, 23, ""));
		AssetList.shirtSpriteIds.put("shirt_23.png",new AssetListItem(
				"shirt", "shirt_23.png", "button_shirt_23.png", 5, 0, "", 
				"", 8, 24, ""));
		AssetList.shirtSpriteIds.put("shirt_24.png",new AssetListItem(
				"shirt", "shirt_24.png", "button_shirt_24.png", 5, 0, "", 
				"", 12, 25, ""));
		AssetList.shirtSpriteIds.put("shirt_25.png",new AssetListItem(
				"shirt", "shirt_25.png", "button_shirt_25.png", 5, 0, "", 
				"", 12, 26, ""));
		AssetList.shirtSpriteIds.put("shirt_26.png",new AssetListItem(
				"shirt", "shirt_26.png", "button_shirt_26.png", 5, 0, "", 
				"", 12, 27, ""));
		AssetList.shirtSpriteIds.put("shirt_27.png",new AssetListItem(
				"shirt", "shirt_27.png", "button_shirt_27.png", 5, 0, "", 
				"", 16, 28, ""));
		AssetList.shirtSpriteIds.put("shirt_16.png",new AssetListItem(
				"shirt", "shirt_16.png", "button_shirt_16.png", 5, 0, "", 
				"", 5, 17, ""));
		AssetList.shirtSpriteIds.put("shirt_13.png",new AssetListItem(
				"shirt", "shirt_13.png", "button_shirt_13.png", 5, 0, "", 
				"", 4, 14, ""));
		AssetList.shirtSpriteIds.put("shirt_12.png",new AssetListItem(
				"shirt", "shirt_12.png", "button_shirt_12.png", 5, 0, "", 
				"", 4, 13, ""));
		AssetList.shirtSpriteIds.put("shirt_09.png",new AssetListItem(
				"shirt", "shirt_09.png", "button_shirt_09.png", 5, 0, "", 
				"", 3, 10, ""));
		AssetList.shirtSpriteIds.put("shirt_08.png",new AssetListItem(
				"shirt", "shirt_08.png", "button_shirt_08.png", 5, 0, "", 
				"", 3, 9, ""));
		AssetList.shirtSpriteIds.put("shirt_11.png",new AssetListItem(
				"shirt", "shirt_11.png", "button_shirt_11.png", 5, 0, "", 
				"", 4, 12, ""));
		AssetList.shirtSpriteIds.put("shirt_10.png",new AssetListItem(
				"shirt", "shirt_10.png", "button_shirt_10.png", 5, 0, "", 
				"", 3, 11, ""));
		AssetList.shirtSpriteIds.put("shirt_06.png",new AssetListItem(
				"shirt", "shirt_06.png", "button_shirt_06.png", 5, 0, "", 
				"", 2, 7, ""));
		AssetList.shirtSpriteIds.put("shirt_07.png",new AssetListItem(
				"shirt", "shirt_07.png", "button_shirt_07.png", 5, 0, "", 
				"", 2, 8, ""));
		// shirt_00 is the lowest shirt file and takes 1 and 1, the first position in the shirt
		// ninth-value run.
		AssetList.shirtSpriteIds.put("shirt_00.png",new AssetListItem(
				"shirt", "shirt_00.png", "button_shirt_00.png", 5, 0, "", 
				"", 1, 1, ""));
		AssetList.shirtSpriteIds.put("shirt_01.png",new AssetListItem(
				"shirt", "shirt_01.png", "button_shirt_01.png", 5, 0, "", 
				"", 1, 2, ""));
		AssetList.shirtSpriteIds.put("shirt_04.png",new AssetListItem(
				"shirt", "shirt_04.png", "button_shirt_04.png", 5, 0, "", 
				"", 1, 5, ""));
		AssetList.shirtSpriteIds.put("shirt_05.png",new AssetListItem(
				"shirt", "shirt_05.png", "button_shirt_05.png", 5, 0, "", 
				"", 2, 6, ""));
		AssetList.shirtSpriteIds.put("shirt_02.png",new AssetListItem(
				"shirt", "shirt_02.png", "button_shirt_02.png", 5, 0, "", 
				"", 1, 3, ""));
		AssetList.shirtSpriteIds.put("shirt_03.png",new AssetListItem(
				"shirt", "shirt_03.png", "button_shirt_03.png", 5, 0, "", 
				"", 1, 4, ""));
		AssetList.shirtSpriteIds.put("shirt_15.png",new AssetListItem(
				"shirt", "shirt_15.png", "button_shirt_15.png", 5, 0, "", 
				"", 5, 16, ""));
		AssetList.shirtSpriteIds.put("shirt_14.png",new AssetListItem(
				"shirt", "shirt_14.png", "button_shirt_14.png", 5, 0, "", 
				"", 4, 15, ""));
		// Vest
		AssetList.vestSpriteIds.put("vest_18.png",new AssetListItem(
	    		"vest", "vest_18.png", "button_vest_18.png", 5, 0, "", 
	    		"", 7, 19, ""));
			// vest_19 takes 8, while vest_18 above takes 7. vest_20 and vest_21 then take 9 and
			// 10, before vest_22 jumps to 15 and vest_23 to 20, so the vest eighth values rise one
			// per file near the top and then leap.
			AssetList.vestSpriteIds.put("vest_19.png",new AssetListItem(
					"vest", "vest_19.png", "button_vest_19.png", 5, 0, "", 
					"", 8, 20, ""));
			AssetList.vestSpriteIds.put("vest_16.png",new AssetListItem(
					"vest", "vest_16.png", "button_vest_16.png", 5, 0, "", 
					"", 6, 17, ""));
			AssetList.vestSpriteIds.put("vest_17.png",new AssetListItem(
					"vest", "vest_17.png", "button_vest_17.png", 5, 0, "", 
					"", 7, 18, ""));
			AssetList.vestSpriteIds.put("vest_22.png",new AssetListItem(
					"vest", "vest_22.png", "button_vest_22.png", 5, 0, "", 
					"", 15, 23, ""));
			// vest_23 is the last vest file, and its 20 and 24 are the section's highest eighth
			// and ninth values.
			AssetList.vestSpriteIds.put("vest_23.png",new AssetListItem(
					"vest", "vest_23.png", "button_vest_23.png", 5, 0, "", 
					"", 20, 24, ""));
			AssetList.vestSpriteIds.put("vest_20.png",new AssetListItem(
					"vest", "vest_20.png", "button_vest_20.png", 5, 0, "", 
					"", 9, 21, ""));
			AssetList.vestSpriteIds.put("vest_21.png",new AssetListItem(
					"vest", "vest_21.png", "button_vest_21.png", 5, 0, "", 
					"", 10, 22, ""));
			// vest_00 to vest_04 share eighth value 1, vest_05 to vest_07 take 2, and vest_08 to
			// vest_10 take 3. The ninth value, 1 here, is what keeps each vest distinct.
			AssetList.vestSpriteIds.put("vest_00.png",new AssetListItem(
					"vest", "vest_00.png", "button_vest_00.png", 5, 0, "", 
					"", 1, 1, ""));
			AssetList.vestSpriteIds.put("vest_01.png",new AssetListItem(
					"vest", "vest_01.png", "button_vest_01.png", 5, 0, "", 
					"", 1, 2, ""));
			AssetList.vestSpriteIds.put("vest_02.png",new AssetListItem(
					"vest", "vest_02.png", "button_vest_02.png", 5, 0, "", 
					"", 1, 3, ""));
			AssetList.vestSpriteIds.put("vest_03.png",new AssetListItem(
					"vest", "vest_03.png", "button_vest_03.png", 5, 0, "", 
					"", 1, 4, ""));
			AssetList.vestSpriteIds.put("vest_04.png",new AssetListItem(
					"vest", "vest_04.png", "button_vest_04.png", 5, 0, "", 
					"", 1, 5, ""));
			AssetList.vestSpriteIds.put("vest_05.png",new AssetListItem(
					"vest", "vest_05.png", "button_vest_05.png", 5, 0, "", 
					"", 2, 6, ""));
			// vest_13 and vest_14 take 5, and vest_11 and vest_12 take 4, so in this stretch the
			// groups run two files per step.
			AssetList.vestSpriteIds.put("vest_13.png",new AssetListItem(
					"vest", "vest_13.png", "button_vest_13.png", 5, 0, "", 
					"", 5, 14, ""));
			AssetList.vestSpriteIds.put("vest_12.png",new AssetListItem(
					"vest", "vest_12.png", "button_vest_12.png", 5, 0, "", 
					"", 4, 13, ""));
			AssetList.vestSpriteIds.put("vest_11.png",new AssetListItem(
					"vest", "vest_11.png", "button_vest_11.png", 5, 0, "", 
					"", 4, 12, ""));
			AssetList.vestSpriteIds.put("vest_10.png",new AssetListItem(
					"vest", "vest_10.png", "button_vest_10.png", 5, 0, "", 
					"", 3, 11, ""));
			AssetList.vestSpriteIds.put("vest_09.png",new AssetListItem(
					"vest", "vest_09.png", "button_vest_09.png", 5, 0, "", 
					"", 3, 10, ""));
			AssetList.vestSpriteIds.put("vest_08.png",new AssetListItem(
					"vest", "vest_08.png", "button_vest_08.png", 5, 0, "", 
					"", 3, 9, ""));
			AssetList.vestSpriteIds.put("vest_07.png",new AssetListItem(
					"vest", "vest_07.png", "button_vest_07.png", 5, 0, "", 
					"", 2, 8, ""));
			AssetList.vestSpriteIds.put("vest_06.png",new AssetListItem(
					"vest", "vest_06.png", "button_vest_06.png", 5, 0, "", 
					"", 2, 7, ""));
			AssetList.vestSpriteIds.put("vest_15.png",new AssetListItem(
					"vest", "vest_15.png", "button_vest_15.png", 5, 0, "", 
					"", 6, 16, ""));
			AssetList.vestSpriteIds.put("vest_14.png",new AssetListItem(
					"vest", "vest_14.png", "button_vest_14.png", 5, 0, "", 
					"", 5, 15, ""));
			//Jacket front back
			AssetList.jacketFrontSpriteIds.put("jacket_22.png",new AssetListItem(
				"jacketFront", "jacket_22.png", "button_jacket_22.png", 5, 0, "", 
					"", 15, 23, ""));
			// The back layer goes into its own map under the front file name "jacket_22.png",
			// while its sprite is "jacket_22_back.png", so one key reaches both halves of the
			// jacket. Its button file is an empty string. Its fourth to tenth arguments copy the
			// front entry above exactly, here 15 and 23 in the eighth and ninth slots.
			AssetList.jacketBackSpriteIds.put("jacket_22.png",new AssetListItem(
				"jacketBack", "jacket_22_back.png", "", 5, 0, "", 
				"", 15, 23, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_23.png",new AssetListItem(
				"jacketFront", "jacket_23.png", "button_jacket_23.png", 5, 0, "", 
				"", 20, 24, ""));
			// Each front put is followed directly by its back put. Nothing here checks that a
			// front has a back, so a new jacket needs both statements with the same key, or the
			// back map will hold no entry for it.
			AssetList.jacketBackSpriteIds.put("jacket_23.png",new AssetListItem(
				"jacketBack", "jacket_23_back.png", "", 5, 0, "", 
				"", 20, 24, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_24.png",new AssetListItem(
				"jacketFront", "jacket_24.png", "button_jacket_24.png", 5, 0, "", 
				"", 20, 25, ""));
			AssetList.jacketBackSpriteIds.put("jacket_24.png",new AssetListItem(
				"jacketBack", "jacket_24_back.png", "", 5, 0, "", 
				"", 20, 25, ""));
			// jacket_18 and its back carry 8 and 19. The jacket eighth values run from 1 for
			// jacket_00 to jacket_03 up to 20 for jacket_23 and jacket_24.
			AssetList.jacketFrontSpriteIds.put("jacket_18.png",new AssetListItem(
				"jacketFront", "jacket_18.png", "button_jacket_18.png", 5, 0, "", 
				"", 8, 19, ""));
			AssetList.jacketBackSpriteIds.put("jacket_18.png",new AssetListItem(
				"jacketBack", "jacket_18_back.png", "", 5, 0, "", 
				"", 8, 19, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_19.png",new AssetListItem(
				"jacketFront", "jacket_19.png", "button_jacket_19.png", 5, 0, "", 
				"", 9, 20, ""));
			AssetList.jacketBackSpriteIds.put("jacket_19.png",new AssetListItem(
				"jacketBack", "jacket_19_back.png", "", 5, 0, "", 
				"", 9, 20, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_20.png",new AssetListItem(
				"jacketFront", "jacket_20.png", "button_jacket_20.png", 5, 0, "", 
				"", 10, 21, ""));
			AssetList.jacketBackSpriteIds.put("jacket_20.png",new AssetListItem(
				"jacketBack", "jacket_20_back.png", "", 5, 0, "", 
				"", 10, 21, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_21.png",new AssetListItem(
				"jacketFront", "jacket_21.png", "button_jacket_21.png", 5, 0, "", 
				"", 15, 22, ""));
			AssetList.jacketBackSpriteIds.put("jacket_21.png",new AssetListItem(
				"jacketBack", "jacket_21_back.png", "", 5, 0, "", 
				"", 15, 22, ""));
			// jacket_02 has a non-empty seventh string, "Coat", and the back entry that follows
			// repeats it. The pair therefore stays identical apart from category, sprite and
			// button file.
			AssetList.jacketFrontSpriteIds.put("jacket_02.png",new AssetListItem(
				"jacketFront", "jacket_02.png", "button_jacket_02.png", 5, 0, "", 
				"Coat", 1, 3, ""));
			AssetList.jacketBackSpriteIds.put("jacket_02.png",new AssetListItem(
				"jacketBack", "jacket_02_back.png", "", 5, 0, "", 
				"Coat", 1, 3, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_06.png",new AssetListItem(
				"jacketFront", "jacket_06.png", "button_jacket_06.png", 5, 0, "", 
				"", 2, 7, ""));
			AssetList.jacketBackSpriteIds.put("jacket_06.png",new AssetListItem(
				"jacketBack", "jacket_06_back.png", "", 5, 0, "", 
				"", 2, 7, ""));
			// jacket_01 takes "Jacket" as its seventh string and 1 and 2 as its eighth and ninth
			// values, one step after jacket_00's 1 and 1.
			AssetList.jacketFrontSpriteIds.put("jacket_01.png",new AssetListItem(
				"jacketFront", "jacket_01.png", "button_jacket_01.png", 5, 0, "", 
				"Jacket", 1, 2, ""));
			AssetList.jacketBackSpriteIds.put("jacket_01.png",new AssetListItem(
				"jacketBack", "jacket_01_back.png", "", 5, 0, "", 
				"Jacket", 1, 2, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_05.png",new AssetListItem(
				"jacketFront", "jacket_05.png", "button_jacket_05.png", 5, 0, "", 
				"", 2, 6, ""));
			AssetList.jacketBackSpriteIds.put("jacket_05.png",new AssetListItem(
				"jacketBack", "jacket_05_back.png", "", 5, 0, "", 
				"", 2, 6, ""));
			// jacket_00 and its back take ninth value 1. This starts a run that reaches 25 at
			// jacket_24, with each value being the file number plus one.
			AssetList.jacketFrontSpriteIds.put("jacket_00.png",new AssetListItem(
				"jacketFront", "jacket_00.png", "button_jacket_00.png", 5, 0, "", 
				"", 1, 1, ""));
			AssetList.jacketBackSpriteIds.put("jacket_00.png",new AssetListItem(
				"jacketBack", "jacket_00_back.png", "", 5, 0, "", 
				"", 1, 1, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_04.png",new AssetListItem(
				"jacketFront", "jacket_04.png", "button_jacket_04.png", 5, 0, "", 
				"", 2, 5, ""));
			AssetList.jacketBackSpriteIds.put("jacket_04.png",new AssetListItem(
				"jacketBack", "jacket_04_back.png", "", 5, 0, "", 
				"", 2, 5, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_09.png",new AssetListItem(
				"jacketFront", "jacket_09.png", "button_jacket_09.png", 5, 0, "", 
				"", 4, 10, ""));
			AssetList.jacketBackSpriteIds.put("jacket_09.png",new AssetListItem(
				"jacketBack", "jacket_09_back.png", "", 5, 0, "", 
				"", 4, 10, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_08.png",new AssetListItem(
				"jacketFront", "jacket_08.png", "button_jacket_08.png", 5, 0, "", 
				"", 3, 9, ""));
			AssetList.jacketBackSpriteIds.put("jacket_08.png",new AssetListItem(
				"jacketBack", "jacket_08_back.png", "", 5, 0, "", 
				"", 3, 9, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_11.png",new AssetListItem(
				"jacketFront", "jacket_11.png", "button_jacket_11.png", 5, 0, "", 
				"", 5, 12, ""));
			AssetList.jacketBackSpriteIds.put("jacket_11.png",new AssetListItem(
				"jacketBack", "jacket_11_back.png", "", 5, 0, "", 
				"", 5, 12, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_10.png",new AssetListItem(
				"jacketFront", "jacket_10.png", "button_jacket_10.png", 5, 0, "", 
				"", 4, 11, ""));
			AssetList.jacketBackSpriteIds.put("jacket_10.png",new AssetListItem(
				"jacketBack", "jacket_10_back.png", "", 5, 0, "", 
				"", 4, 11, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_13.png",new AssetListItem(
				"jacketFront", "jacket_13.png", "button_jacket_13.png", 5, 0, "", 
				"", 5, 14, ""));
			AssetList.jacketBackSpriteIds.put("jacket_13.png",new AssetListItem(
				"jacketBack", "jacket_13_back.png", "", 5, 0, "", 
				"", 5, 14, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_12.png",new AssetListItem(
				"jacketFront", "jacket_12.png", "button_jacket_12.png", 5, 0, "", 
				"", 5, 13, ""));
			AssetList.jacketBackSpriteIds.put("jacket_12.png",new AssetListItem(
				"jacketBack", "jacket_12_back.png", "", 5, 0, "", 
				"", 5, 13, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_15.png",new AssetListItem(
				"jacketFront", "jacket_15.png", "button_jacket_15.png", 5, 0, "", 
				"", 6, 16, ""));
			AssetList.jacketBackSpriteIds.put("jacket_15.png",new AssetListItem(
				"jacketBack", "jacket_15_back.png", "", 5, 0, "", 
				"", 6, 16, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_14.png",new AssetListItem(
				"jacketFront", "jacket_14.png", "button_jacket_14.png", 5, 0, "", 
				"", 6, 15, ""));
			AssetList.jacketBackSpriteIds.put("jacket_14.png",new AssetListItem(
				"jacketBack", "jacket_14_back.png", "", 5, 0, "", 
				"", 6, 15, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_17.png",new AssetListItem(
				"jacketFront", "jacket_17.png", "button_jacket_17.png", 5, 0, "", 
				"", 7, 18, ""));
			AssetList.jacketBackSpriteIds.put("jacket_17.png",new AssetListItem(
				"jacketBack", "jacket_17_back.png", "", 5, 0, "", 
				"", 7, 18, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_16.png",new AssetListItem(
				"jacketFront", "jacket_16.png", "button_jacket_16.png", 5, 0, "", 
				"", 7, 17, ""));
			AssetList.jacketBackSpriteIds.put("jacket_16.png",new AssetListItem(
				"jacketBack", "jacket_16_back.png", "", 5, 0, "", 
				"", 7, 17, ""));
			AssetList.jacketFrontSpriteIds.put("jacket_03.png",new AssetListItem(
				"jacketFront", "jacket_03.png", "button_jacket_03.png", 5, 0, "", 
				"", 1, 4, ""));
			AssetList.jacketBackSpriteIds.put("jacket_03.png",new AssetListItem(
				"jacketBack", "jacket_03_back.png", "", 5, 0, "", 
				"", 1, 4, ""));
			// jacket_07 and its back close the jacket section. Twenty-five front entries and
			// twenty-five back entries are put in all, for jacket_00 to jacket_24.
			AssetList.jacketFrontSpriteIds.put("jacket_07.png",new AssetListItem(
				"jacketFront", "jacket_07.png", "button_jacket_07.png", 5, 0, "", 
				"", 3, 8, ""));
			AssetList.jacketBackSpriteIds.put("jacket_07.png",new AssetListItem(
				"jacketBack", "jacket_07_back.png", "", 5, 0, "", 
				"", 3, 8, ""));
		//Eyewear
		AssetList.eyewearSpriteIds.put("glasses_03.png",new AssetListItem(
	    		"eyewear", "glasses_03.png", "button_glasses_03.png", 5, 0, "", 
	    		"", 3, 4, ""));
			// Eyewear eighth values start at 3 rather than 1. glasses_00 to glasses_04 all take 3,
			// glasses_05 to glasses_08 take 5, glasses_09 to glasses_11 take 10, glasses_12 and
			// glasses_13 take 15, and glasses_14 takes 20.
			AssetList.eyewearSpriteIds.put("glasses_04.png",new AssetListItem(
					"eyewear", "glasses_04.png", "button_glasses_04.png", 5, 0, "", 
					"", 3, 5, ""));
			AssetList.eyewearSpriteIds.put("glasses_08.png",new AssetListItem(
					"eyewear", "glasses_08.png", "button_glasses_08.png", 5, 0, "", 
					"", 5, 9, ""));
			AssetList.eyewearSpriteIds.put("glasses_07.png",new AssetListItem(
					"eyewear", "glasses_07.png", "button_glasses_07.png", 5, 0, "", 
					"", 5, 8, ""));
			AssetList.eyewearSpriteIds.put("glasses_12.png",new AssetListItem(
					"eyewear", "glasses_12.png", "button_glasses_12.png", 5, 0, "", 
					"", 15, 13, ""));
			// glasses_10 takes 10 and 11. The ninth value, the file number plus one, runs 1 to 15
			// across glasses_00 to glasses_14.
			AssetList.eyewearSpriteIds.put("glasses_10.png",new AssetListItem(
					"eyewear", "glasses_10.png", "button_glasses_10.png", 5, 0, "", 
					"", 10, 11, ""));
			AssetList.eyewearSpriteIds.put("glasses_09.png",new AssetListItem(
					"eyewear", "glasses_09.png", "button_glasses_09.png", 5, 0, "", 
					"", 10, 10, ""));
			AssetList.eyewearSpriteIds.put("glasses_13.png",new AssetListItem(
					"eyewear", "glasses_13.png", "button_glasses_13.png", 5, 0, "", 
					"", 15, 14, ""));
			AssetList.eyewearSpriteIds.put("glasses_14.png",new AssetListItem(
					"eyewear", "glasses_14.png", "button_glasses_14.png", 5, 0, "", 
					"", 20, 15, ""));
			AssetList.eyewearSpriteIds.put("glasses_11.png",new AssetListItem(
					"eyewear", "glasses_11.png", "button_glasses_11.png", 5, 0, "", 
					"", 10, 12, ""));
			AssetList.eyewearSpriteIds.put("glasses_02.png",new AssetListItem(
					"eyewear", "glasses_02.png", "button_glasses_02.png", 5, 0, "", 
					"", 3, 3, ""));
			AssetList.eyewearSpriteIds.put("glasses_01.png",new AssetListItem(
					"eyewear", "glasses_01.png", "button_glasses_01.png", 5, 0, "", 
					"", 3, 2, ""));
			// glasses_00 takes ninth value 1, while its eighth value stays at 3, the lowest
			// eyewear value.
			AssetList.eyewearSpriteIds.put("glasses_00.png",new AssetListItem(
					"eyewear", "glasses_00.png", "button_glasses_00.png", 5, 0, "", 
					"", 3, 1, ""));
			AssetList.eyewearSpriteIds.put("glasses_06.png",new AssetListItem(
					"eyewear", "glasses_06.png", "button_glasses_06.png", 5, 0, "", 
					"", 5, 7, ""));
			AssetList.eyewearSpriteIds.put("glasses_05.png",new AssetListItem(
					"eyewear", "glasses_05.png", "button_glasses_05.png", 5, 0, "", 
					"", 5, 6, ""));
		//Boots
		AssetList.bootsSpriteIds.put("boots_01.png",new AssetListItem(
	    		"boots", "boots_01.png", "button_boots_01.png", 5, 0, "", 
	    		"", 1, 2, ""));
			// Boots files 00 to 02 take eighth value 1 and files 03 to 05 take 3, so boots_02 here
			// gets 1, with ninth value 3.
			AssetList.bootsSpriteIds.put("boots_02.png",new AssetListItem(
					"boots", "boots_02.png", "button_boots_02.png", 5, 0, "", 
					"", 1, 3, ""));
			AssetList.bootsSpriteIds.put("boots_03.png",new AssetListItem(
					"boots", "boots_03.png", "button_boots_03.png", 5, 0, "", 
					"", 3, 4, ""));
			AssetList.bootsSpriteIds.put("boots_00.png",new AssetListItem(
					"boots", "boots_00.png", "button_boots_00.png", 5, 0, "", 
					"", 1, 1, ""));
			// boots_15 opens the group with eighth value 15, which covers boots_15 to boots_19.
			// boots_09 to boots_14 sit below it at 10.
			AssetList.bootsSpriteIds.put("boots_15.png",new AssetListItem(
					"boots", "boots_15.png", "button_boots_15.png", 5, 0, "", 
					"", 15, 16, ""));
			AssetList.bootsSpriteIds.put("boots_14.png",new AssetListItem(
					"boots", "boots_14.png", "button_boots_14.png", 5, 0, "", 
					"", 10, 15, ""));
			AssetList.bootsSpriteIds.put("boots_13.png",new AssetListItem(
					"boots", "boots_13.png", "button_boots_13.png", 5, 0, "", 
					"", 10, 14, ""));
			AssetList.bootsSpriteIds.put("boots_12.png",new AssetListItem(
					"boots", "boots_12.png", "button_boots_12.png", 5, 0, "", 
					"", 10, 13, ""));
			AssetList.bootsSpriteIds.put("boots_11.png",new AssetListItem(
					"boots", "boots_11.png", "button_boots_11.png", 5, 0, "", 
					"", 10, 12, ""));
			AssetList.bootsSpriteIds.put("boots_10.png",new AssetListItem(
					"boots", "boots_10.png", "button_boots_10.png", 5, 0, "", 
					"", 10, 11, ""));
			AssetList.bootsSpriteIds.put("boots_09.png",new AssetListItem(
					"boots", "boots_09.png", "button_boots_09.png", 5, 0, "", 
					"", 10, 10, ""));
			// boots_06 to boots_08 take eighth value 5, as boots_08 does here with ninth value 9.
			AssetList.bootsSpriteIds.put("boots_08.png",new AssetListItem(
					"boots", "boots_08.png", "button_boots_08.png", 5, 0, "", 
					"", 5, 9, ""));
			AssetList.bootsSpriteIds.put("boots_07.png",new AssetListItem(
					"boots", "boots_07.png", "button_boots_07.png", 5, 0, "", 
					"", 5, 8, ""));
			AssetList.bootsSpriteIds.put("boots_06.png",new AssetListItem(
					"boots", "boots_06.png", "button_boots_06.png", 5, 0, "", 
					"", 5, 7, ""));
			AssetList.bootsSpriteIds.put("boots_17.png",new AssetListItem(
					"boots", "boots_17.png", "button_boots_17.png", 5, 0, "", 
					"", 15, 18, ""));
			AssetList.bootsSpriteIds.put("boots_18.png",new AssetListItem(
					"boots", "boots_18.png", "button_boots_18.png", 5, 0, "", 
					"", 15, 19, ""));
			AssetList.bootsSpriteIds.put("boots_19.png",new AssetListItem(
					"boots", "boots_19.png", "button_boots_19.png", 5, 0, "", 
					"", 15, 29, ""));
			AssetList.bootsSpriteIds.put("boots_16.png",new AssetListItem(
					"boots", "boots_16.png", "button_boots_16.png", 5, 0, "", 
					"", 15, 17, ""));
			// boots_23 is the boots entry with the "nbx02;nbx03" string and eighth value 1. Its
			// ninth value, 24, is the file number plus one.
			AssetList.bootsSpriteIds.put("boots_23.png",new AssetListItem(
					"boots", "boots_23.png", "button_boots_23.png", 5, 0, "", 
					"", 1, 24, "nbx02;nbx03"));
			// boots_20 to boots_22 take eighth value 20, the highest in the boots section.
			AssetList.bootsSpriteIds.put("boots_20.png",new AssetListItem(
					"boots", "boots_20.png", "button_boots_20.png", 5, 0, "", 
					"", 20, 21, ""));
			AssetList.bootsSpriteIds.put("boots_22.png",new AssetListItem(
					"boots", "boots_22.png", "button_boots_22.png", 5, 0, "", 
					"", 20, 23, ""));
			AssetList.bootsSpriteIds.put("boots_21.png",new AssetListItem(
					"boots", "boots_21.png", "button_boots_21.png", 5, 0, "", 
					"", 20, 22, ""));
			AssetList.bootsSpriteIds.put("boots_04.png",new AssetListItem(
					"boots", "boots_04.png", "button_boots_04.png", 5, 0, "", 
					"", 3, 5, ""));
			AssetList.bootsSpriteIds.put("boots_05.png",new AssetListItem(
					"boots", "boots_05.png", "button_boots_05.png", 5, 0, "", 
					"", 3, 6, ""));
		//Hair
		AssetList.hairSpriteIds.put("hair_20.png",new AssetListItem(
		   "hair", "hair_20.png", "button_hair_20.png", 5, 0, "", "", 1, 21, ""
		));
		// Every hair entry has 1 as its eighth value, so among hair items only the ninth value
		// differs. It runs from 1 for hair_00 to 23 for hair_22, and is 22 here for hair_21.
		AssetList.hairSpriteIds.put("hair_21.png",new AssetListItem(
				   "hair", "hair_21.png", "button_hair_21.png", 5, 0, "", "", 1, 22, ""
		));
		AssetList.hairSpriteIds.put("hair_13.png",new AssetListItem(
				   "hair", "hair_13.png", "button_hair_13.png", 5, 0, "", "", 1, 14, ""
		));
		AssetList.hairSpriteIds.put("hair_18.png",new AssetListItem(
	    		   "hair", "hair_18.png", "button_hair_18.png", 5, 0, "", "", 1, 19, ""
		));
		AssetList.hairSpriteIds.put("hair_19.png",new AssetListItem(
	    		   "hair", "hair_19.png", "button_hair_19.png", 5, 0, "", "", 1, 20, ""
		));
		AssetList.hairSpriteIds.put("hair_16.png",new AssetListItem(
	    		   "hair", "hair_16.png", "button_hair_16.png", 5, 0, "", "", 1, 17, ""
		));
		AssetList.hairSpriteIds.put("hair_09.png",new AssetListItem(
	    		   "hair", "hair_09.png", "button_hair_09.png", 5, 0, "", "", 1, 10, ""
		));
		AssetList.hairSpriteIds.put("hair_17.png",new AssetListItem(
	    		   "hair", "hair_17.png", "button_hair_17.png", 5, 0, "", "", 1, 18, ""
		));
		// This entry closes the constructor's parenthesis on the argument line and put's
		// parenthesis on the next line. It is the same call as its neighbours, written with
		// different line breaks.
		AssetList.hairSpriteIds.put("hair_07.png",new AssetListItem(
	    		   "hair", "hair_07.png", "button_hair_07.png", 5, 0, "", "", 1, 8, "")
		);
		AssetList.hairSpriteIds.put("hair_06.png",new AssetListItem(
				   "hair", "hair_06.png", "button_hair_06.png", 5, 0, "", "", 1, 7, ""
		));
		AssetList.hairSpriteIds.put("hair_03.png",new AssetListItem(
				   "hair", "hair_03.png", "button_hair_03.png", 5, 0, "", "", 1, 4, ""
		));
		AssetList.hairSpriteIds.put("hair_02.png",new AssetListItem(
				   "hair", "hair_02.png", "button_hair_02.png", 5, 0, "", "", 1, 3, ""
		));
		AssetList.hairSpriteIds.put("hair_05.png",new AssetListItem(
				   "hair", "hair_05.png", "button_hair_05.png", 5, 0, "", "", 1, 6, ""
		));
		AssetList.hairSpriteIds.put("hair_04.png",new AssetListItem(
				   "hair", "hair_04.png", "button_hair_04.png", 5, 0, "", "", 1, 5, ""
		));
		AssetList.hairSpriteIds.put("hair_08.png",new AssetListItem(
	    		   "hair", "hair_08.png", "button_hair_08.png", 5, 0, "", "", 1, 9, ""
		));
		AssetList.hairSpriteIds.put("hair_14.png",new AssetListItem(
	    		   "hair", "hair_14.png", "button_hair_14.png", 5, 0, "", "", 1, 15, ""
		));
		AssetList.hairSpriteIds.put("hair_15.png",new AssetListItem(
	    		   "hair", "hair_15.png", "button_hair_15.png", 5, 0, "", "", 1, 16, ""
		));
		AssetList.hairSpriteIds.put("hair_10.png",new AssetListItem(
	    		   "hair", "hair_10.png", "button_hair_10.png", 5, 0, "", "", 1, 11, ""
		));
		AssetList.hairSpriteIds.put("hair_00.png",new AssetListItem(
	    		   "hair", "hair_00.png", "button_hair_00.png", 5, 0, "", "", 1, 1, ""
		));
		AssetList.hairSpriteIds.put("hair_01.png",new AssetListItem(
	    		   "hair", "hair_01.png", "button_hair_01.png", 5, 0, "", "", 1, 2, ""
		));
		AssetList.hairSpriteIds.put("hair_11.png",new AssetListItem(
		   "hair", "hair_11.png", "button_hair_11.png", 5, 0, "", "", 1, 12, ""
		));
		AssetList.hairSpriteIds.put("hair_12.png",new AssetListItem(
		   "hair", "hair_12.png", "button_hair_12.png", 5, 0, "", "", 1, 13, ""
		));
		// hair_22 is the highest hair file. Its ninth value, 23, matches the count of hair files
		// from 00 to 22.
		AssetList.hairSpriteIds.put("hair_22.png",new AssetListItem(
				   "hair", "hair_22.png", "button_hair_22.png", 5, 0, "", "", 1, 23, ""
		));
		//Gloves
		AssetList.glovesSpriteIds.put("gloves_10.png",new AssetListItem(
	    		"gloves", "gloves_10.png", "button_gloves_10.png", 5, 0, "", 
	    		"", 10, 11, ""));
			// Gloves eighth values: gloves_00 to gloves_03 take 1, gloves_04 to gloves_08 take 5,
			// gloves_09 to gloves_11 take 10 (as gloves_11 does here), and gloves_12 and gloves_13
			// take 20. No gloves entry uses 3 or 15.
			AssetList.glovesSpriteIds.put("gloves_11.png",new AssetListItem(
					"gloves", "gloves_11.png", "button_gloves_11.png", 5, 0, "", 
					"", 10, 12, ""));
			// gloves_13 is the highest gloves file, with eighth value 20 and ninth value 14.
			AssetList.glovesSpriteIds.put("gloves_13.png",new AssetListItem(
					"gloves", "gloves_13.png", "button_gloves_13.png", 5, 0, "", 
					"", 20, 14, ""));
			AssetList.glovesSpriteIds.put("gloves_12.png",new AssetListItem(
					"gloves", "gloves_12.png", "button_gloves_12.png", 5, 0, "", 
					"", 20, 13, ""));
			AssetList.glovesSpriteIds.put("gloves_01.png",new AssetListItem(
					"gloves", "gloves_01.png", "button_gloves_01.png", 5, 0, "", 
					"", 1, 2, ""));
			AssetList.glovesSpriteIds.put("gloves_00.png",new AssetListItem(
					"gloves", "gloves_00.png", "button_gloves_00.png", 5, 0, "", 
					"", 1, 1, ""));
			AssetList.glovesSpriteIds.put("gloves_03.png",new AssetListItem(
					"gloves", "gloves_03.png", "button_gloves_03.png", 5, 0, "", 
					"", 1, 4, ""));
			AssetList.glovesSpriteIds.put("gloves_02.png",new AssetListItem(
					"gloves", "gloves_02.png", "button_gloves_02.png", 5, 0, "", 
					"", 1, 3, ""));
			AssetList.glovesSpriteIds.put("gloves_05.png",new AssetListItem(
					"gloves", "gloves_05.png", "button_gloves_05.png", 5, 0, "", 
					"", 5, 6, ""));
			// gloves_04 takes 5 and 5. Its two ints are equal because both the group value and the
			// file number plus one come to 5.
			AssetList.glovesSpriteIds.put("gloves_04.png",new AssetListItem(
					"gloves", "gloves_04.png", "button_gloves_04.png", 5, 0, "", 
					"", 5, 5, ""));
			AssetList.glovesSpriteIds.put("gloves_07.png",new AssetListItem(
					"gloves", "gloves_07.png", "button_gloves_07.png", 5, 0, "", 
					"", 5, 8, ""));
			AssetList.glovesSpriteIds.put("gloves_06.png",new AssetListItem(
					"gloves", "gloves_06.png", "button_gloves_06.png", 5, 0, "", 
					"", 5, 7, ""));
			AssetList.glovesSpriteIds.put("gloves_09.png",new AssetListItem(
					"gloves", "gloves_09.png", "button_gloves_09.png", 5, 0, "", 
					"", 10, 10, ""));
			AssetList.glovesSpriteIds.put("gloves_08.png",new AssetListItem(
					"gloves", "gloves_08.png", "button_gloves_08.png", 5, 0, "", 
					"", 5, 9, ""));
		//Pants
		AssetList.pantsSpriteIds.put("pants_22.png",new AssetListItem(
	    		"pants", "pants_22.png", "button_pants_22.png", 5, 0, "", 
	    		"", 1, 23, "nbx02;nbx03"));
			// pants_13 takes 10 and 14. The pants groups are 00 to 02 at 1, 03 to 05 at 3, 06 to
			// 08 at 5, 09 to 14 at 10, 15 to 19 at 15, and 20 and 21 at 20. pants_22 above stands
			// apart at 1, alongside the "nbx02;nbx03" string.
			AssetList.pantsSpriteIds.put("pants_13.png",new AssetListItem(
					"pants", "pants_13.png", "button_pants_13.png", 5, 0, "", 
					"", 10, 14, ""));
			AssetList.pantsSpriteIds.put("pants_11.png",new AssetListItem(
					"pants", "pants_11.png", "button_pants_11.png", 5, 0, "", 
					"", 10, 12, ""));
			AssetList.pantsSpriteIds.put("pants_12.png",new AssetListItem(
					"pants", "pants_12.png", "button_pants_12.png", 5, 0, "", 
					"", 10, 13, ""));
			AssetList.pantsSpriteIds.put("pants_07.png",new AssetListItem(
					"pants", "pants_07.png", "button_pants_07.png", 5, 0, "", 
					"", 5, 8, ""));
			AssetList.pantsSpriteIds.put("pants_06.png",new AssetListItem(
					"pants", "pants_06.png", "button_pants_06.png", 5, 0, "", 
					"", 5, 7, ""));
			AssetList.pantsSpriteIds.put("pants_09.png",new AssetListItem(
					"pants", "pants_09.png", "button_pants_09.png", 5, 0, "", 
					"", 10, 10, ""));
			AssetList.pantsSpriteIds.put("pants_03.png",new AssetListItem(
					"pants", "pants_03.png", "button_pants_03.png", 5, 0, "", 
					"", 3, 4, ""));
			AssetList.pantsSpriteIds.put("pants_02.png",new AssetListItem(
					"pants", "pants_02.png", "button_pants_02.png", 5, 0, "", 
					"", 1, 3, ""));
			AssetList.pantsSpriteIds.put("pants_05.png",new AssetListItem(
					"pants", "pants_05.png", "button_pants_05.png", 5, 0, "", 
					"", 3, 6, ""));
			AssetList.pantsSpriteIds.put("pants_04.png",new AssetListItem(
					"pants", "pants_04.png", "button_pants_04.png", 5, 0, "", 
					"", 3, 5, ""));
			AssetList.pantsSpriteIds.put("pants_10.png",new AssetListItem(
					"pants", "pants_10.png", "button_pants_10.png", 5, 0, "", 
					"", 10, 11, ""));
			AssetList.pantsSpriteIds.put("pants_18.png",new AssetListItem(
					"pants", "pants_18.png", "button_pants_18.png", 5, 0, "", 
					"", 15, 19, ""));
			AssetList.pantsSpriteIds.put("pants_17.png",new AssetListItem(
					"pants", "pants_17.png", "button_pants_17.png", 5, 0, "", 
					"", 15, 18, ""));
			AssetList.pantsSpriteIds.put("pants_15.png",new AssetListItem(
					"pants", "pants_15.png", "button_pants_15.png", 5, 0, "", 
					"", 15, 16, ""));
			// pants_00 takes 1 and 1, and pants_01 below takes 1 and 2. The ninth values across
			// pants run 1 to 23, one per file.
			AssetList.pantsSpriteIds.put("pants_00.png",new AssetListItem(
					"pants", "pants_00.png", "button_pants_00.png", 5, 0, "", 
					"", 1, 1, ""));
			AssetList.pantsSpriteIds.put("pants_01.png",new AssetListItem(
					"pants", "pants_01.png", "button_pants_01.png", 5, 0, "", 
					"", 1, 2, ""));
			AssetList.pantsSpriteIds.put("pants_14.png",new AssetListItem(
					"pants", "pants_14.png", "button_pants_14.png", 5, 0, "", 
					"", 10, 15, ""));
			AssetList.pantsSpriteIds.put("pants_08.png",new AssetListItem(
					"pants", "pants_08.png", "button_pants_08.png", 5, 0, "", 
					"", 5, 9, ""));
			AssetList.pantsSpriteIds.put("pants_16.png",new AssetListItem(
					"pants", "pants_16.png", "button_pants_16.png", 5, 0, "", 
					"", 15, 17, ""));
			AssetList.pantsSpriteIds.put("pants_19.png",new AssetListItem(
					"pants", "pants_19.png", "button_pants_19.png", 5, 0, "", 
					"", 15, 20, ""));
			AssetList.pantsSpriteIds.put("pants_21.png",new AssetListItem(
					"pants", "pants_21.png", "button_pants_21.png", 5, 0, "", 
					"", 20, 22, ""));
			AssetList.pantsSpriteIds.put("pants_20.png",new AssetListItem(
					"pants", "pants_20.png", "button_pants_20.png", 5, 0, "", 
					"", 20, 21, ""));
		//Hat
		AssetList.hatSpriteIds.put("hat_05.png",new AssetListItem(
	    		"hat", "hat_05.png", "button_hat_05.png", 5, 0, "", 
	    		"", 3, 6, ""));
			// hat_06 takes 5, while hat_05 above takes 3. The hat groups run 00 to 02 at 1, 03 to
			// 05 at 3, 06 to 08 at 5, 09 to 11 at 7, 12 to 16 at 10, 17 to 21 at 15, and 22 to 25
			// at 20.
			AssetList.hatSpriteIds.put("hat_06.png",new AssetListItem(
					"hat", "hat_06.png", "button_hat_06.png", 5, 0, "", 
					"", 5, 7, ""));
			AssetList.hatSpriteIds.put("hat_03.png",new AssetListItem(
					"hat", "hat_03.png", "button_hat_03.png", 5, 0, "", 
					"", 3, 4, ""));
			AssetList.hatSpriteIds.put("hat_04.png",new AssetListItem(
					"hat", "hat_04.png", "button_hat_04.png", 5, 0, "", 
					"", 3, 5, ""));
			AssetList.hatSpriteIds.put("hat_01.png",new AssetListItem(
					"hat", "hat_01.png", "button_hat_01.png", 5, 0, "", 
					"", 1, 2, ""));
			AssetList.hatSpriteIds.put("hat_02.png",new AssetListItem(
					"hat", "hat_02.png", "button_hat_02.png", 5, 0, "", 
					"", 1, 3, ""));
			AssetList.hatSpriteIds.put("hat_00.png",new AssetListItem(
					"hat", "hat_00.png", "button_hat_00.png", 5, 0, "", 
					"", 1, 1, ""));
			AssetList.hatSpriteIds.put("hat_07.png",new AssetListItem(
					"hat", "hat_07.png", "button_hat_07.png", 5, 0, "", 
					"", 5, 8, ""));
			AssetList.hatSpriteIds.put("hat_08.png",new AssetListItem(
					"hat", "hat_08.png", "button_hat_08.png", 5, 0, "", 
					"", 5, 9, ""));
			AssetList.hatSpriteIds.put("hat_15.png",new AssetListItem(
					"hat", "hat_15.png", "button_hat_15.png", 5, 0, "", 
					"", 10, 16, ""));
			AssetList.hatSpriteIds.put("hat_14.png",new AssetListItem(
					"hat", "hat_14.png", "button_hat_14.png", 5, 0, "", 
					"", 10, 15, ""));
			AssetList.hatSpriteIds.put("hat_12.png",new AssetListItem(
					"hat", "hat_12.png", "button_hat_12.png", 5, 0, "", 
					"", 10, 13, ""));
			AssetList.hatSpriteIds.put("hat_11.png",new AssetListItem(
					"hat", "hat_11.png", "button_hat_11.png", 5, 0, "", 
					"", 7, 12, ""));
			AssetList.hatSpriteIds.put("hat_09.png",new AssetListItem(
					"hat", "hat_09.png", "button_hat_09.png", 5, 0, "", 
					"", 7, 10, ""));
			AssetList.hatSpriteIds.put("hat_10.png",new AssetListItem(
					"hat", "hat_10.png", "button_hat_10.png", 5, 0, "", 
					"", 7, 11, ""));
			AssetList.hatSpriteIds.put("hat_18.png",new AssetListItem(
					"hat", "hat_18.png", "button_hat_18.png", 5, 0, "", 
					"", 15, 19, ""));
			AssetList.hatSpriteIds.put("hat_17.png",new AssetListItem(
					"hat", "hat_17.png", "button_hat_17.png", 5, 0, "", 
					"", 15, 18, ""));
			AssetList.hatSpriteIds.put("hat_13.png",new AssetListItem(
					"hat", "hat_13.png", "button_hat_13.png", 5, 0, "", 
					"", 10, 14, ""));
			AssetList.hatSpriteIds.put("hat_23.png",new AssetListItem(
					"hat", "hat_23.png", "button_hat_23.png", 5, 0, "", 
					"", 20, 24, ""));
			AssetList.hatSpriteIds.put("hat_16.png",new AssetListItem(
					"hat", "hat_16.png", "button_hat_16.png", 5, 0, "", 
					"", 10, 17, ""));
			AssetList.hatSpriteIds.put("hat_24.png",new AssetListItem(
					"hat", "hat_24.png", "button_hat_24.png", 5, 0, "", 
					"", 20, 25, ""));
			AssetList.hatSpriteIds.put("hat_25.png",new AssetListItem(
					"hat", "hat_25.png", "button_hat_25.png", 5, 0, "", 
					"", 20, 26, ""));
			// hat_26 carries the "nbx02;nbx03" string with eighth value 1 and ninth value 27, the
			// same pattern as the other three entries that have that string.
			AssetList.hatSpriteIds.put("hat_26.png",new AssetListItem(
					"hat", "hat_26.png", "button_hat_26.png", 5, 0, "", 
					"", 1, 27, "nbx02;nbx03"));
			AssetList.hatSpriteIds.put("hat_19.png",new AssetListItem(
					"hat", "hat_19.png", "button_hat_19.png", 5, 0, "", 
					"", 15, 20, ""));
			AssetList.hatSpriteIds.put("hat_20.png",new AssetListItem(
					"hat", "hat_20.png", "button_hat_20.png", 5, 0, "", 
					"", 15, 21, ""));
			AssetList.hatSpriteIds.put("hat_21.png",new AssetListItem(
					"hat", "hat_21.png", "button_hat_21.png", 5, 0, "", 
					"", 15, 22, ""));
			// hat_22 is the last hat put, taking 20 and 23.
			AssetList.hatSpriteIds.put("hat_22.png",new AssetListItem(
					"hat", "hat_22.png", "button_hat_22.png", 5, 0, "", 
					"", 20, 23, ""));
		//Belt
		AssetList.beltSpriteIds.put("belt_02.png",new AssetListItem(
				"belt", "belt_02.png", "button_belt_02.png", 5, 0, "", 
				"", 1, 3, ""));
		// belt_01 takes 1 and 2. Belt groups are 00 to 03 at 1, 04 to 06 at 3, 07 to 09 at 5, and
		// 10 to 14 at 10, so belts top out at 10.
		AssetList.beltSpriteIds.put("belt_01.png",new AssetListItem(
				"belt", "belt_01.png", "button_belt_01.png", 5, 0, "", 
				"", 1, 2, ""));
		AssetList.beltSpriteIds.put("belt_00.png",new AssetListItem(
				"belt", "belt_00.png", "button_belt_00.png", 5, 0, "", 
				"", 1, 1, ""));
		AssetList.beltSpriteIds.put("belt_04.png",new AssetListItem(
				"belt", "belt_04.png", "button_belt_04.png", 5, 0, "", 
				"", 3, 5, ""));
		AssetList.beltSpriteIds.put("belt_03.png",new AssetListItem(
				"belt", "belt_03.png", "button_belt_03.png", 5, 0, "", 
				"", 1, 4, ""));
		AssetList.beltSpriteIds.put("belt_11.png",new AssetListItem(
				"belt", "belt_11.png", "button_belt_11.png", 5, 0, "", 
				"", 10, 12, ""));
		AssetList.beltSpriteIds.put("belt_12.png",new AssetListItem(
				"belt", "belt_12.png", "button_belt_12.png", 5, 0, "", 
				"", 10, 13, ""));
		AssetList.beltSpriteIds.put("belt_09.png",new AssetListItem(
				"belt", "belt_09.png", "button_belt_09.png", 5, 0, "", 
				"", 5, 10, ""));
		AssetList.beltSpriteIds.put("belt_10.png",new AssetListItem(
				"belt", "belt_10.png", "button_belt_10.png", 5, 0, "", 
				"", 10, 11, ""));
		AssetList.beltSpriteIds.put("belt_07.png",new AssetListItem(
				"belt", "belt_07.png", "button_belt_07.png", 5, 0, "", 
				"", 5, 8, ""));
		AssetList.beltSpriteIds.put("belt_08.png",new AssetListItem(
				"belt", "belt_08.png", "button_belt_08.png", 5, 0, "", 
				"", 5, 9, ""));
		AssetList.beltSpriteIds.put("belt_05.png",new AssetListItem(
				"belt", "belt_05.png", "button_belt_05.png", 5, 0, "", 
				"", 3, 6, ""));
		AssetList.beltSpriteIds.put("belt_06.png",new AssetListItem(
				"belt", "belt_06.png", "button_belt_06.png", 5, 0, "", 
				"", 3, 7, ""));
		// belt_13 and belt_14 close the section with eighth value 10 and ninth values 14 and 15.
		AssetList.beltSpriteIds.put("belt_13.png",new AssetListItem(
				"belt", "belt_13.png", "button_belt_13.png", 5, 0, "", 
				"", 10, 14, ""));
		AssetList.beltSpriteIds.put("belt_14.png",new AssetListItem(
				"belt", "belt_14.png", "button_belt_14.png", 5, 0, "", 
				"", 10, 15, ""));
		// Mouth
		AssetList.mouthSpriteIds.put("mouth_20.png",new AssetListItem(
 			"mouth", 
			"mouth_20.png", 
			"button_mouth_20.png", 
			0, 
			0, 
			"", 
			"", 
			18, 
			20, 
			""
		));
		// Mouth entries switch the fourth argument from the clothing value 5 to 0 and may carry a
		// label in the seventh string, "side grin" here. Mouth files start at 01, so the ninth
		// value equals the file number itself: 2 for mouth_02, and 20 for the mouth_20 entry
		// above.
		AssetList.mouthSpriteIds.put("mouth_02.png",new AssetListItem(
	 			"mouth", 
				"mouth_02.png", 
				"button_mouth_02.png", 
				0, 
				0, 
				"", 
				"side grin", 
				1, 
				2, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_03.png",new AssetListItem(
	 			"mouth", 
				"mouth_03.png", 
				"button_mouth_03.png", 
				0, 
				0, 
				"", 
				"Pout", 
				1, 
				3, 
				""
		));
		// mouth_04 takes 2 in the eighth slot. The mouth eighth values go 1 for 01 to 03, 2 for 04
		// to 06, 4 for 07 to 09, 8 for 10 to 13, and 10 for 14 to 16, then 12, 14, 18 and 18 for
		// 17 to 20.
		AssetList.mouthSpriteIds.put("mouth_04.png",new AssetListItem(
	 			"mouth", 
				"mouth_04.png", 
				"button_mouth_04.png", 
				0, 
				0, 
				"", 
				"o face", 
				2, 
				4, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_05.png",new AssetListItem(
	 			"mouth", 
				"mouth_05.png", 
				"button_mouth_05.png", 
				0, 
				0, 
				"", 
				"", 
				2, 
				5, 
				""
		));
		// mouth_01 is labelled "Open mouth" and takes 1 and 1. Four mouth entries, 01 to 04, carry
		// labels, and the rest leave the seventh string empty.
		AssetList.mouthSpriteIds.put("mouth_01.png",new AssetListItem(
	 			"mouth", 
				"mouth_01.png", 
				"button_mouth_01.png", 
				0, 
				0, 
				"", 
				"Open mouth", 
				1, 
				1, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_06.png",new AssetListItem(
	 			"mouth", 
				"mouth_06.png", 
				"button_mouth_06.png", 
				0, 
				0, 
				"", 
				"", 
				2, 
				6, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_07.png",new AssetListItem(
	 			"mouth", 
				"mouth_07.png", 
				"button_mouth_07.png", 
				0, 
				0, 
				"", 
				"", 
				4, 
				7, 
				""
		));
		// mouth_18 is one of three mouth entries with 1 in the fourth slot, together with mouth_14
		// and mouth_11; all other mouths use 0.
		AssetList.mouthSpriteIds.put("mouth_18.png",new AssetListItem(
	 			"mouth", 
				"mouth_18.png", 
				"button_mouth_18.png", 
				1, 
				0, 
				"", 
				"", 
				14, 
				18, 
				""
		));
		// mouth_19 and mouth_20 share eighth value 18, the highest in the mouth section, and
		// differ only in ninth value and file names.
		AssetList.mouthSpriteIds.put("mouth_19.png",new AssetListItem(
	 			"mouth", 
				"mouth_19.png", 
				"button_mouth_19.png", 
				0, 
				0, 
				"", 
				"", 
				18, 
				19, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_17.png",new AssetListItem(
	 			"mouth", 
				"mouth_17.png", 
				"button_mouth_17.png", 
				0, 
				0, 
				"", 
				"", 
				12, 
				17, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_16.png",new AssetListItem(
	 			"mouth", 
				"mouth_16.png", 
				"button_mouth_16.png", 
				0, 
				0, 
				"", 
				"", 
				10, 
				16, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_09.png",new AssetListItem(
	 			"mouth", 
				"mouth_09.png", 
				"button_mouth_09.png", 
				0, 
				0, 
				"", 
				"", 
				4, 
				9, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_08.png",new AssetListItem(
	 			"mouth", 
				"mouth_08.png", 
				"button_mouth_08.png", 
				0, 
				0, 
				"", 
				"", 
				4, 
				8, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_15.png",new AssetListItem(
	 			"mouth", 
				"mouth_15.png", 
				"button_mouth_15.png", 
				0, 
				0, 
				"", 
				"", 
				10, 
				15, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_14.png",new AssetListItem(
	 			"mouth", 
				"mouth_14.png", 
				"button_mouth_14.png", 
				1, 
				0, 
				"", 
				"", 
				10, 
				14, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_13.png",new AssetListItem(
	 			"mouth", 
				"mouth_13.png", 
				"button_mouth_13.png", 
				0, 
				0, 
				"", 
				"", 
				8, 
				13, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_12.png",new AssetListItem(
	 			"mouth", 
				"mouth_12.png", 
				"button_mouth_12.png", 
				0, 
				0, 
				"", 
				"", 
				8, 
				12, 
				""
		));
		AssetList.mouthSpriteIds.put("mouth_11.png",new AssetListItem(
	 			"mouth", 
				"mouth_11.png", 
				"button_mouth_11.png", 
				1, 
				0, 
				"", 
				"", 
				8, 
				11, 
				""
		));
		// mouth_10 is the last mouth put and takes 8 and 10. The mouth ninth values cover 1 to 20,
		// each used once.
		AssetList.mouthSpriteIds.put("mouth_10.png",new AssetListItem(
	 			"mouth", 
				"mouth_10.png", 
				"button_mouth_10.png", 
				0, 
				0, 
				"", 
				"", 
				8, 
				10, 
				""
		));

		// FACIAL HAIR
		AssetList.facialHairSpriteIds.put("facial_hair_12.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_12.png", 
			"button_facial_hair_12.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			13, 
			""
		));
		// Facial hair uses category "facialHair", with 0 in the fourth slot and 1 in the eighth
		// for every entry. Files are numbered from 00, so the ninth value is the file number plus
		// one: 11 for facial_hair_10.
		AssetList.facialHairSpriteIds.put("facial_hair_10.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_10.png", 
			"button_facial_hair_10.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			11, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_06.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_06.png", 
			"button_facial_hair_06.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			7, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_16.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_16.png", 
			"button_facial_hair_16.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			17, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_17.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_17.png", 
			"button_facial_hair_17.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			18, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_18.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_18.png", 
			"button_facial_hair_18.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			19, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_19.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_19.png", 
			"button_facial_hair_19.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			20, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_20.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_20.png", 
			"button_facial_hair_20.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			21, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_05.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_05.png",
			"button_facial_hair_05.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			6, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_08.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_08.png",
			"button_facial_hair_08.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			9, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_09.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_09.png",
			"button_facial_hair_09.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			10, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_04.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_04.png",
			"button_facial_hair_04.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			5, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_02.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_02.png",
			"button_facial_hair_02.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			3, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_03.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_03.png",
			"button_facial_hair_03.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			4, 
			""
		));
		// facial_hair_00 is the only facial hair entry with a seventh string, "none", and it takes
		// ninth value 1.
		AssetList.facialHairSpriteIds.put("facial_hair_00.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_00.png",
			"button_facial_hair_00.png", 
			0, 
			0, 
			"", 
			"none", 
			1, 
			1, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_01.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_01.png",
			"button_facial_hair_01.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			2, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_07.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_07.png",
			"button_facial_hair_07.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			8, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_15.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_15.png", 
			"button_facial_hair_15.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			16, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_14.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_14.png", 
			"button_facial_hair_14.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			15, 
			""
		));
		AssetList.facialHairSpriteIds.put("facial_hair_11.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_11.png", 
			"button_facial_hair_11.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			12, 
			""
		));
		// facial_hair_13 closes the section with ninth value 14. The run covers 1 to 21 for
		// facial_hair_00 to facial_hair_20.
		AssetList.facialHairSpriteIds.put("facial_hair_13.png",new AssetListItem(
 			"facialHair", 
			"facial_hair_13.png", 
			"button_facial_hair_13.png", 
			0, 
			0, 
			"", 
			"", 
			1, 
			14, 
			""
		));

	   // FACE 
		AssetList.faceSpriteIds.put("eyes_nose_19.png",new AssetListItem(
	 			"face", 
				"eyes_nose_19.png",
				"button_eyes_19.png", 
				3, 
				0, 
				"", 
				"", 
				11, 
				19, 
				""
		));
		// Face entries name their button files "button_eyes_NN.png" while the sprite is
		// "eyes_nose_NN.png". The button name is therefore not the sprite name with a prefix, and
		// the two must be edited separately. eyes_nose_20 takes 1 in the fourth slot and the
		// section's top eighth value, 15.
		AssetList.faceSpriteIds.put("eyes_nose_20.png",new AssetListItem(
			"face", 
			"eyes_nose_20.png",
			"button_eyes_20.png", 
			1, 
			0, 
			"", 
			"", 
			15, 
			20, 
			""
	   ));
		// eyes_nose_02 is labelled "Sneer". Face files start at 01, so, as with mouths, the ninth
		// value equals the file number, 2 here.
		AssetList.faceSpriteIds.put("eyes_nose_02.png",new AssetListItem(
	 			"face", 
				"eyes_nose_02.png",
				"button_eyes_02.png", 
				0, 
				0, 
				"", 
				"Sneer", 
				1, 
				2, 
				""
		));
		AssetList.faceSpriteIds.put("eyes_nose_01.png",new AssetListItem(
			"face", 
			"eyes_nose_01.png",
			"button_eyes_01.png", 
			0, 
			0, 
			"", 
			"Grin", 
			1, 
			1, 
			""
	   ));
		AssetList.faceSpriteIds.put("eyes_nose_04.png",new AssetListItem(
	 			"face", 
				"eyes_nose_04.png",
				"button_eyes_04.png", 
				0, 
				0, 
				"", 
				"Dumbfounded", 
				1, 
				4, 
				""
		));
		// eyes_nose_03 carries "Huh?", since labels are free text that can include punctuation.
		// The face section labels seven entries, eyes_nose_01 to eyes_nose_07, and leaves the rest
		// empty.
		AssetList.faceSpriteIds.put("eyes_nose_03.png",new AssetListItem(
	 			"face", 
				"eyes_nose_03.png",
				"button_eyes_03.png", 
				0, 
				0, 
				"", 
				"Huh?", 
				1, 
				3, 
				""
		));
		AssetList.faceSpriteIds.put("eyes_nose_06.png",new AssetListItem(
	 			"face", 
				"eyes_nose_06.png",
				"button_eyes_06.png", 
				0, 
				0, 
				"", 
				"Whacha?", 
				1, 
				6, 
				""
		));
		AssetList.faceSpriteIds.put("eyes_nose_05.png",new AssetListItem(
	 			"face", 
				"eyes_nose_05.png",
				"button_eyes_05.png", 
				0, 
				0, 
				"", 
				"Sleepy Eye", 
				1, 
				5, 
				""
		));
		// eyes_nose_08 opens the face group with eighth value 2, which covers 08 to 10. After it,
		// 11 to 13 take 4, 14 to 16 take 7, 17 to 19 take 11, and eyes_nose_20 takes 15.
		AssetList.faceSpriteIds.put("eyes_nose_08.png",new AssetListItem(
	 			"face", 
				"eyes_nose_08.png",
				"button_eyes_08.png", 
				0, 
				0, 
				"", 
				"", 
				2, 
				8, 
				""
		));
		AssetList.faceSpriteIds.put("eyes_nose_07.png",new AssetListItem(
			"face", 
			"eyes_nose_07.png",
			"button_eyes_07.png", 
			0, 
			0, 
			"", 
			"Sad", 
			1, 
			7, 
			""
	   ));
		AssetList.faceSpriteIds.put("eyes_nose_10.png",new AssetListItem(
	 			"face", 
				"eyes_nose_10.png",
				"button_eyes_10.png", 
				0, 
				0, 
				"", 
				"", 
				2, 
				10, 
				""
		));
		AssetList.faceSpriteIds.put("eyes_nose_09.png",new AssetListItem(
			"face", 
			"eyes_nose_09.png",
			"button_eyes_09.png", 
			0, 
			0, 
			"", 
			"", 
			2, 
			9, 
			""
	   ));
		AssetList.faceSpriteIds.put("eyes_nose_12.png",new AssetListItem(
	 			"face", 
				"eyes_nose_12.png",
				"button_eyes_12.png", 
				0, 
				0, 
				"", 
				"", 
				4, 
				12, 
				""
		));
		// eyes_nose_11 has 1 in the fourth slot, as do eyes_nose_14, eyes_nose_16 and
		// eyes_nose_20. eyes_nose_19, the first face entry, has 3, and every other face entry has
		// 0.
		AssetList.faceSpriteIds.put("eyes_nose_11.png",new AssetListItem(
			"face", 
			"eyes_nose_11.png",
			"button_eyes_11.png", 
			1, 
			0, 
			"", 
			"", 
			4, 
			11, 
			""
	   ));
		AssetList.faceSpriteIds.put("eyes_nose_14.png",new AssetListItem(
			"face", 
			"eyes_nose_14.png",
			"button_eyes_14.png", 
			1, 
			0, 
			"", 
			"", 
			7, 
			14, 
			""
	   ));
		AssetList.faceSpriteIds.put("eyes_nose_13.png",new AssetListItem(
	 			"face", 
				"eyes_nose_13.png",
				"button_eyes_13.png", 
				0, 
				0, 
				"", 
				"", 
				4, 
				13, 
				""
		));
		AssetList.faceSpriteIds.put("eyes_nose_16.png",new AssetListItem(
			"face", 
			"eyes_nose_16.png",
			"button_eyes_16.png", 
			1, 
			0, 
			"", 
			"", 
			7, 
			16, 
			""
	   ));
		AssetList.faceSpriteIds.put("eyes_nose_15.png",new AssetListItem(
				"face", 
				"eyes_nose_15.png",
				"button_eyes_15.png", 
				0, 
				0, 
				"", 
				"", 
				7, 
				15, 
				""
		 ));
		AssetList.faceSpriteIds.put("eyes_nose_18.png",new AssetListItem(
			"face", 
			"eyes_nose_18.png",
			"button_eyes_18.png", 
			0, 
			0, 
			"", 
			"", 
			11, 
			18, 
			""
	   ));
		// eyes_nose_17 is the last face put, taking 11 and 17.
		AssetList.faceSpriteIds.put("eyes_nose_17.png",new AssetListItem(
	 			"face", 
				"eyes_nose_17.png",
				"button_eyes_17.png", 
				0, 
				0, 
				"", 
				"", 
				11, 
				17, 
				""
		));

		//GUNS

		AssetList.gunSpriteIds.put("outlaw_rifle_01.png",new GunListItem(
				"gun",
				"outlaw_rifle_01.png",
				"button_outlaw_rifle_01.png",  
				226021, 
				0, 
				"", 
				"Big Magnum", 
				7, 
				10, 
				"rifle", 
				36,
				27,
				18,
				4,
				"outlaw_rifle_6.png", 
				"------------", 
				"pistol-bullet-hole-01.png",
				"rifle_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_rifle_bullet.png",
				"outlaw_rifle",
				"--Level 7 Rifle--",
				"MEDIUM"
		));
		// GunListItem takes 25 arguments. The first ten follow the AssetListItem layout, with
		// category "gun", a display name in the seventh slot ("The Sergeant") and the gun kind
		// "rifle", "pistol" or "shotgun" in the tenth. Of the fourth and fifth ints, exactly one
		// is non-zero for each gun: calvary_rifle puts 649 in the fifth, while the outlaw_rifle
		// entry above puts 226021 in the fourth.
		AssetList.gunSpriteIds.put("calvary_rifle_01.png",new GunListItem(
				"gun",
				"calvary_rifle_01.png",
				"button_calvary_rifle_01.png",  
				0, 
				649, 
				"", 
				"The Sergeant", 
				5, 
				9, 
				"rifle",
				28,
				21,
				14,
				4,
				"calvary_rifle_6.png", 
				"------------", 
				"pistol-bullet-hole-01.png",
				"rifle_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_rifle_bullet.png",
				"calvary_rifle",
				"--Level 5 Rifle--",
				"MEDIUM"
		));
		// The eleventh to thirteenth ints keep a fixed ratio for every gun: the second is three
		// quarters of the first and the third is half of it. lawman_rifle's 48 gives 36 and 24,
		// and calvary_rifle's 28 gives 21 and 14. A new gun that keeps the pattern can derive the
		// last two from the first.
		AssetList.gunSpriteIds.put("lawman_rifle_01.png",new GunListItem(
				"gun",
				"lawman_rifle_01.png",
				"button_lawman_rifle_01.png",  
				0, 
				3398, 
				"", 
				"The General", 
				9, 
				11, 
				"rifle",
				48,
				36,
				24,
				4,
				"lawman_rifle_6.png", 
				"------------", 
				"pistol-bullet-hole-01.png",
				"rifle_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_rifle_bullet.png",
				"lawman_rifle",
				"--Best Rifle--",
				"HIGH"
		));
		// The fourteenth int follows the kind: 6 for every pistol, 4 for every rifle and 2 for
		// every shotgun. Pistols, such as peacemaker here, are the only guns whose sixteenth
		// argument names an image, "pm_cylinder.png"; rifles and shotguns put a run of dashes
		// there. peacemaker's twenty-third argument is "pm" rather than a prefix taken from its
		// sprite name.
		AssetList.gunSpriteIds.put("peacemaker_01.png",new GunListItem(
				"gun",
				"peacemaker_01.png",
				"button_peacemaker_01.png", 
				0, 
				100, 
				"", 
				"Peacemaker", 
				1, 
				2, 
				"pistol",
				24,
				18,
				12,
				6,
				"pm_5.png", 
				"pm_cylinder.png", 
				"pistol-bullet-hole-01.png",
				"revolver_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_pistol_bullet.png",
				"pm",
				"--Level 1 Pistol--",
				"MEDIUM"
		));
		// bandit takes 500 in the fourth slot, 0 in the fifth, and 1 and 1 in the eighth and
		// ninth. Across the eleven guns the ninth values are 1 to 11, each used once, with bandit
		// at 1 and lawman_rifle at 11.
		AssetList.gunSpriteIds.put("bandit_01.png",new GunListItem(
				"gun",
				"bandit_01.png",
				"button_bandit_01.png",  
				500, 
				0, 
				"",  
				"Bandit", 
				1, 
				1, 
				"pistol",
				20,
				15,
				10,
				6,
				"bandit_5.png", 
				"pm_cylinder.png", 
				"pistol-bullet-hole-01.png",
				"revolver_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_pistol_bullet.png",
				"bandit",
				"--Starter Pistol--",
				"LOW"
		));
		// Where the twenty-fourth argument names a level, that number matches the eighth argument:
		// "--Level 4 Pistol--" here with 4, "--Level 1 Pistol--" on peacemaker with 1, and
		// "--Level 7 Rifle--" on outlaw_rifle with 7. lawman shares 48, 36 and 24 with
		// lawman_rifle, although their other numbers differ.
		AssetList.gunSpriteIds.put("lawman_01.png",new GunListItem(
				"gun",
				"lawman_01.png",
				"button_lawman_01.png",  
				0, 
				649, 
				"", 
				"Lawman", 
				4, 
				6, 
				"pistol",
				48,
				36,
				24,
				6,
				"lawman_5.png", 
				"pm_cylinder.png", 
				"pistol-bullet-hole-01.png",
				"revolver_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_pistol_bullet.png",
				"lawman",
				"--Level 4 Pistol--",
				"HIGH"
		));
		// calvary and shotgun both put 6393 in the fourth slot. The fifteenth argument, an image
		// name, ends in "_5" for every pistol, as "calvary_5.png" does here, and in "_6" for every
		// rifle and shotgun.
		AssetList.gunSpriteIds.put("calvary_01.png",new GunListItem(
				"gun",
				"calvary_01.png",
				"button_calvary_01.png",  
				6393, 
				0, 
				"", 
				"Calvary", 
				3, 
				5, 
				"pistol",
				36,
				27,
				18,
				6,
				"calvary_5.png", 
				"pm_cylinder.png", 
				"pistol-bullet-hole-01.png",
				"revolver_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_pistol_bullet.png",
				"calvary",
				"--Level 3 Pistol--",
				"MEDIUM"
		));
		// shotgun uses shotgun-specific strings for the eighteenth and twenty-second arguments,
		// "shotgun_ammo.png" and "opponent_shotgun_pellet.png". Rifles use the rifle pair, and
		// pistols use "revolver_ammo.png" with "opponent_pistol_bullet.png". The seventeenth,
		// nineteenth, twentieth and twenty-first arguments are the same four file names for all
		// eleven guns.
		AssetList.gunSpriteIds.put("shotgun_01.png",new GunListItem(
				"gun",
				"shotgun_01.png",
				"button_shotgun_01.png", 
				6393, 
				0, 
				"", 
				"Small Shotgun", 
				3, 
				3, 
				"shotgun",
				20,
				15,
				10,
				2,
				"shotgun_6.png", 
				"------------", 
				"pistol-bullet-hole-01.png",
				"shotgun_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_shotgun_pellet.png",
				"shotgun",
				"--Starter Shotgun--",
				"LOW"
		));
		// outlaw has the largest eleventh value of any gun, 56, with 42 and 28 following from the
		// three-quarter and half rule. It is one of four guns whose last string is "HIGH",
		// alongside lawman_rifle, lawman and outlaw_shotgun.
		AssetList.gunSpriteIds.put("outlaw_01.png",new GunListItem(
				"gun",
				"outlaw_01.png",
				"button_outlaw_01.png",  
				149165, 
				0, 
				"", 
				"Outlaw", 
				5, 
				8, 
				"pistol",
				56,
				42,
				28,
				6,
				"outlaw_5.png", 
				"pm_cylinder.png", 
				"pistol-bullet-hole-01.png",
				"revolver_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_pistol_bullet.png",
				"outlaw",
				"--Best Pistol--",
				"HIGH"
		));
		// The last argument is "LOW" for the three guns labelled as starters (bandit, shotgun and
		// this bandit_rifle) and "MEDIUM" for outlaw_rifle, calvary_rifle, peacemaker and calvary.
		// bandit_rifle takes 1475 in the fourth slot.
		AssetList.gunSpriteIds.put("bandit_rifle_01.png",new GunListItem(
				"gun",
				"bandit_rifle_01.png",
				"button_bandit_rifle_01.png",  
				1475, 
				0, 
				"", 
				"Varmint Hunter", 
				3, 
				4, 
				"rifle",
				20,
				15,
				10,
				4,
				"bandit_rifle_6.png", 
				"------------", 
				"pistol-bullet-hole-01.png",
				"rifle_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_rifle_bullet.png",
				"bandit_rifle",
				"--Starter Rifle--",
				"LOW"
		));
		
		// outlaw_shotgun puts 2249 in the fifth slot. It is one of five guns that use the fifth
		// slot rather than the fourth, with calvary_rifle, lawman_rifle, peacemaker and lawman.
		// Its eleventh value, 40, gives 30 and 20.
		AssetList.gunSpriteIds.put("outlaw_shotgun_01.png",new GunListItem(
				"gun",
				"outlaw_shotgun_01.png",
				"button_outlaw_shotgun_01.png",  
				0, 
				2249, 
				"", 
				"Double Barrel", 
				5, 
				7, 
				"shotgun",
				40,
				30,
				20,
				2,
				"outlaw_shotgun_6.png", 
				"------------", 
				"pistol-bullet-hole-01.png",
				"shotgun_ammo.png",
				"white-impact-area.png",
				"hash-mark-horizontal.png",
				"hash-mark-vertical.png",
				"opponent_shotgun_pellet.png",
				"outlaw_shotgun",
				"--Best Shotgun--",
				"HIGH"
		));

		/*
		 * SPECIAL ITEMS 
		 * */
		AssetList.specialItemSpriteIds.put("health-minor.png",new SpecialListItem("Small Health Potion", "health-minor.png", 30, 0, 25, 1, 4, "Heals small bullet holes", "not ready", "health-minor-used.png"));
		// SpecialListItem takes ten arguments: a display name, an image file, five ints, a
		// description, a status string, and a second image whose name inserts "-used" before
		// ".png". Each special item is keyed by its image file name. health-major triples the
		// first int of health-minor above, from 30 to 90, and doubles the third, from 25 to 50, in
		// line with its description.
		AssetList.specialItemSpriteIds.put("health-major.png",new SpecialListItem("Large Health Potion", "health-major.png", 90, 0, 50, 1, 5, "2x more health potion", "not ready", "health-major-used.png"));
		// The third int is negative for the two bullet items, -5 here and -15 for exploding
		// bullets, and positive for the potions and the antidote. All five items share 0 in the
		// second int, 1 in the fourth, and "not ready" as the status string.
		AssetList.specialItemSpriteIds.put("poison-bullets.png",new SpecialListItem("Poison Bullets", "poison-bullets.png", 120, 0, -5, 1, 2, "Dipped in poison", "not ready", "poison-bullets-used.png"));
		// exploding-bullets takes the same first int, 120, as poison-bullets and antidote, and 1
		// in the last int.
		AssetList.specialItemSpriteIds.put("exploding-bullets.png",new SpecialListItem("Exploding Bullets", "exploding-bullets.png", 120, 0, -15, 1, 1, "Contain an explosive charge", "not ready", "exploding-bullets-used.png"));
		// antidote closes the method with 120, 0, 1, 1 and 3. Across the five items the last int
		// takes each value from 1 to 5 once: exploding 1, poison 2, antidote 3, health-minor 4,
		// health-major 5.
		AssetList.specialItemSpriteIds.put("antidote.png",new SpecialListItem("Antidote", "antidote.png", 120, 0, 1, 1, 3, "Neutralizes poison bullets", "not ready", "antidote-used.png"));
	} // end runAll method
} // end PreBuiltAssetLists class
