/*
 * A Button that centers its left compound drawable and its text together as one group. It does
 * this by translating the canvas before the standard button drawing runs.
 */
package com.mu.future.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class CenterDrawableLeftAndTextButton extends Button {

	public CenterDrawableLeftAndTextButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CenterDrawableLeftAndTextButton(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterDrawableLeftAndTextButton(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if(drawables!=null){
			Drawable drawable = drawables[0];
			if(drawable!=null){
				float text_width = getPaint().measureText(getText().toString());
				int padding = getCompoundDrawablePadding();
				float drawable_width = drawable.getIntrinsicWidth();
				// Example: a width of 200, drawable 24, padding 8 and text 80 give a group of 112
				// and a shift of (200-112)/2 = 44.
				drawable_width += text_width+padding;
				// shift so the left drawable and the text are centered together
				canvas.translate((getWidth()-drawable_width)/2, 0);
			}
		}
		// The translation is still active here, so the drawable and the text shift together.
		super.onDraw(canvas);
	}

}
