/*
 * Draws and drives a SeekBar turned on its side so it runs bottom to top. Measuring and sizing
 * swap width and height for the base class, drawing rotates the canvas, and touches map the
 * vertical position to progress. It keeps its own listener and calls it itself, on every
 * setProgress as well as on drag start, move and end.
 */
package start.flat.volume.booster.soundy;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	/**
	 * Last sizes as this view sees them, kept so setProgress can re-run onSizeChanged.
	 */
	protected int width;
	protected int height;
	protected int oldWidth;
	protected int oldHeight;

	/**
	 * Held here because setOnSeekBarChangeListener does not pass it on to the base SeekBar.
	 */
	protected OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onSizeChanged(int width, int height,
			int oldWidth, int oldHeight) {
		// The base class gets height as width, so it lays the track out along the long axis.
		super.onSizeChanged(height, width, oldHeight, oldWidth);
		this.width = width;
		this.height = height;
		this.oldWidth = oldWidth;
		this.oldHeight = oldHeight;

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with swapped specs, then swaps the result back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees moves the drawing above the origin; shifting by -height brings
		// it back into view with the minimum at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelected(true);
			setPressed(true);
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the top: with max 15, height 300 and y 100, progress is 15 -
			// (int)(1500/300.0) = 10. A y below the bottom gives a negative value, which
			// setProgress turns into 0.
			int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
			setProgress(progress);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (listener != null) {
				// setProgress has already reported with fromUser false, so each move reaches the
				// listener twice.
				listener.onProgressChanged(this, getProgress(), true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setSelected(false);
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;

		}
		// Returns true for every action while enabled; the base touch handling is never called.
		return true;
	}

	@Override
	public synchronized void setOnSeekBarChangeListener(
			OnSeekBarChangeListener onSeekBarChangeListener) {
		listener = onSeekBarChangeListener;
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Negative values become 0. The call then re-runs onSizeChanged with the stored sizes and
		// reports the result with fromUser false, so changes made in code reach the listener too.
		if(progress>=0){
			super.setProgress(progress);
		}else{
			super.setProgress(0);
		}
		onSizeChanged(width, height, oldWidth, oldHeight);
		if (listener != null) {
			listener.onProgressChanged(this, getProgress(), false);
		}
	}
}
