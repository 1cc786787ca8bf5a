/*
 * Orders map keys by the order field of the AssetListItem that each key maps to, so lists of item
 * names can be sorted.
 */
package com.calvanix.outlawsniper.character_customization;

import com.calvanix.outlawsniper.exceptions.CustomExceptionList;

import java.util.Comparator;
import java.util.HashMap;

public class AssetListItemComparator implements Comparator {
	HashMap<String, AssetListItem> base = null;

	public AssetListItemComparator(HashMap<String, AssetListItem> base) {
		this.base = base;
	}

	@Override
	public int compare(Object a, Object b) {
				
		// Keys are looked up in base, so a key absent from the map, such as a button sprite id,
		// throws AssetNotFound.
		AssetListItem ai1 = base.get(a);
		AssetListItem ai2 = base.get(b);
		
		if (ai1 == null || ai2 == null)
		{
			throw new CustomExceptionList.AssetNotFound("either " + a.toString() + ", or " +
	                b.toString()  + ", can't be found." +
	                " Make sure its not a button image -- the non-button image should be used.");
		}
		
		int ret = 0;
		// Order 3 against 5 gives -1. Equal orders give 0 only when the names match ignoring case;
		// otherwise the data is rejected, so distinct items need distinct order values.
		if (ai1.order < ai2.order) {
			ret = -1;
		} else if (ai1.order == ai2.order) {
			if (ai1.name.equalsIgnoreCase(ai2.name))
				ret = 0;
			else
				throw new CustomExceptionList.BadSpreadSheetValueException("either " + a.toString() + ", or " +
		                b.toString()  + ", is not ordered correctly.");
		} else {
			ret = 1;
		}
		
    	return ret;
	}
};
