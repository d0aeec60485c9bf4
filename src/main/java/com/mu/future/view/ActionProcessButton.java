package com.mu.future.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that shows the progress of the action it starts. Progress 0 or 100 is the normal
 * state, in which a click reaches the listener; in between the button is busy, draws a bar of that
 * share of its width at its bottom and ignores clicks. setProgress may be called from any thread.
 */
public class ActionProcessButton extends Button {

	private volatile int progress;
	private View.OnClickListener normalListener;
	private final Paint paint = new Paint();

	public ActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionProcessButton setOnClickNormalState(View.OnClickListener listener) {
		this.normalListener = listener;
		return this;
	}

	/**
	 * Installs the listener given to setOnClickNormalState.
	 */
	public ActionProcessButton build() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBusy() && normalListener != null) {
					normalListener.onClick(v);
				}
			}
		});
		return this;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	private boolean isBusy() {
		return progress > 0 && progress < 100;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isBusy()) {
			paint.setColor(getCurrentTextColor());
			float barHeight = 4 * getResources().getDisplayMetrics().density;
			canvas.drawRect(0, getHeight() - barHeight, getWidth() * progress / 100f, getHeight(), paint);
		}
	}
}
