/*
 * Draws the bitmap given at construction centred on the canvas on every draw pass.
 */
package com.calvanix.outlawsniper.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ScopeOverlayLayer extends View {

	private Paint paint;
	private Bitmap scopeOverlay ; 

	public ScopeOverlayLayer(Context context, Bitmap overlayImage) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.scopeOverlay = overlayImage; 
		
		paint.setStyle(Paint.Style.STROKE); 
		paint.setColor(0xFF33FF33);
		paint.setStrokeWidth(3);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = canvas.getWidth(); 
		int h = canvas.getHeight();
		
		int width = scopeOverlay.getWidth();
		int height = scopeOverlay.getHeight();
		
		// Halves are taken in integer arithmetic before the conversion to float, so odd sizes
		// round down: a 1080-wide canvas and a 401-wide bitmap give 540 - 200 = 340.
		float xPos = (w / 2) - (width / 2); 
		float yPos =  (h / 2) - height / 2; // Normalize scope to center of screen
		canvas.drawBitmap(scopeOverlay, xPos, yPos, null); 	
	} 

}
