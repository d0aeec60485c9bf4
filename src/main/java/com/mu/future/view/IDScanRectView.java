package com.mu.future.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The overlay of the ID-card scanner: it darkens the screen outside a frame of the card's shape
 * (85.6 x 54 mm) and draws the frame's edges, green where the scanner has found the card's edge.
 */
public class IDScanRectView extends View {

	/**
	 * Filled by the scanner library: left, top, right and bottom edge found.
	 */
	public boolean[] drawEdges = new boolean[4];

	private final Rect frame;
	private final Paint paint = new Paint();

	public IDScanRectView(Context context, int screenWidth, int screenHeight) {
		super(context);
		// The largest card-shaped frame within 80% of the screen, centred.
		int width = screenWidth * 8 / 10;
		int height = (int) (width * 54 / 85.6f);
		if (height > screenHeight * 8 / 10) {
			height = screenHeight * 8 / 10;
			width = (int) (height * 85.6f / 54);
		}
		int left = (screenWidth - width) / 2;
		int top = (screenHeight - height) / 2;
		frame = new Rect(left, top, left + width, top + height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);

		paint.setStrokeWidth(6);
		drawEdge(canvas, 0, frame.left, frame.top, frame.left, frame.bottom);
		drawEdge(canvas, 1, frame.left, frame.top, frame.right, frame.top);
		drawEdge(canvas, 2, frame.right, frame.top, frame.right, frame.bottom);
		drawEdge(canvas, 3, frame.left, frame.bottom, frame.right, frame.bottom);
	}

	private void drawEdge(Canvas canvas, int edge, int x1, int y1, int x2, int y2) {
		paint.setColor(drawEdges[edge] ? Color.GREEN : Color.WHITE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
}
