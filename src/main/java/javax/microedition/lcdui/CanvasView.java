/*
 * A SurfaceView that draws a J2MECanvas and feeds it touches, using the left and top offsets and
 * scale the canvas computed in rescale. repaint locks the surface, shifts and scales it, clears it
 * to black, clips to the canvas's logical size and calls paint. Size changes rerun rescale, and
 * touch positions are mapped back into logical coordinates.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class CanvasView extends SurfaceView
{
	private SurfaceHolder holder;
	private J2MECanvas canvas;

	public CanvasView(J2MECanvas canvas, Context c) 
	{
		super(c);
		this.setFocusable(true);
		this.canvas = canvas;
		this.holder = this.getHolder();
	}

	public void repaint(J2MECanvas canvas)
	{
		// lockCanvas returns null while the surface is not ready, and the frame is then skipped.
		Canvas c = this.holder.lockCanvas();

		if (c != null)
		{
			c.save();

			c.translate(this.canvas.left, this.canvas.top);
			c.scale(this.canvas.scale, this.canvas.scale);
			c.drawColor(Color.BLACK);

			Graphics g = new Graphics(canvas.scale);
			g.initFromCanvas(c);
			g.setClip(0, 0, this.canvas.effectiveWidth, this.canvas.effectiveHeight);
			canvas.paint(g);

			c.restore();

			this.holder.unlockCanvasAndPost(c);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) 
	{
		invalidate();
		canvas.rescale(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The offset is removed before dividing by the scale: with left 0, top 40 and scale
			// 1.5, a touch at (300, 100) becomes (200, 40); touches in the left or top margin
			// clamp to 0.
			canvas.pointerPressed(Math.round(Math.max(event.getX() - canvas.left, 0) / canvas.scale), Math.round(Math.max(
					event.getY() - canvas.top, 0) / canvas.scale));
			break;
		case MotionEvent.ACTION_UP:
			canvas.pointerReleased(Math.round(Math.max(event.getX() - canvas.left, 0) / canvas.scale), Math.round(Math.max(
					event.getY() - canvas.top, 0) / canvas.scale));
			break;
		case MotionEvent.ACTION_MOVE:
			canvas.pointerDragged(Math.round(Math.max(event.getX() - canvas.left, 0) / canvas.scale), Math.round(Math.max(
					event.getY() - canvas.top, 0) / canvas.scale));
			break;
		}
		// Returning true for every event keeps later move and up events coming to this view.
		return true;
	}
}
