/*
 * LinearLayout subclass that can hold a CocosActivity set through setCococsActivity. Its measuring
 * matches a plain LinearLayout.
 */
package com.calvanix.outlawsniper.android.subclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calvanix.outlawsniper.activities.CocosActivity;

public class CustomMeasureView extends LinearLayout {
	private static final String TAG = "CustomMeasureView";
	CocosActivity cocos = null;
	boolean alreadycreated = false;
	public CustomMeasureView(Context c) {
		super(c);
	}

	public CustomMeasureView(Context context, AttributeSet attr) {
		super(context,attr);
	}
	
	public void setCococsActivity(CocosActivity c) {		
		cocos = c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Defers entirely to LinearLayout's own measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
