/*
 * Draws two rectangles of one color that together cover the area from (topX, topY) to (bottomX,
 * bottomY), split where y is half of bottomY. The constructor fixes the bounds and color. onDraw
 * paints the upper band with mPaintTop and the lower band with mPaintBottom, so each half's color
 * can be changed on its own through the public fields.
 */
package biz.lanvaren.flashlightpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 
 * Custom view to draw rectangles on canvas for lighting screen.
 */

public class Rectangles extends View {

	public  Paint     mPaintTop = new Paint(Paint.ANTI_ALIAS_FLAG);
	public  Paint     mPaintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float topX;
	private final float topY;
	private final float bottomX;
	private final float bottomY;
	private final float halfScreenY;
	
	public Rectangles(Context context,
			float topX, float topY,
			float bottomX, float bottomY,
			int rectColor) {
		super(context);

		mPaintTop.setColor(rectColor);
		mPaintBottom.setColor(rectColor);
		this.topX = topX;
		this.topY = topY;
		this.bottomX = bottomX;
		this.bottomY = bottomY;
		// This is half of bottomY, not the midpoint of topY and bottomY: topY 100 and bottomY 800
		// give a split at 400, not 450.
		this.halfScreenY = bottomY / 2;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
        
        canvas.drawRect(this.topX, this.topY, this.bottomX, this.halfScreenY, mPaintTop);
        canvas.drawRect(this.topX, this.halfScreenY, this.bottomX, this.bottomY, mPaintBottom);
	  }

}
