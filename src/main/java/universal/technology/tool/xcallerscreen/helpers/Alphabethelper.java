/*
 * A custom View that draws 27 labels in equal-height bands and turns the touch position into a
 * band index. onDraw and onTouchEvent share the choose index: a touch sets it and invalidates the
 * view, and the redraw paints that band in the highlight colour. The listener receives the label
 * only when the index changes, and the highlight is cleared when the finger lifts.
 */
package universal.technology.tool.xcallerscreen.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side letter bar of the contact lists: "#" and A to Z stacked from top to bottom. Touching
 * or sliding over it reports the letter under the finger, once each time it changes.
 */
public class Alphabethelper extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into LETTERS of the highlighted band, or -1 when no band is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public Alphabethelper(Context context) {
		super(context);
	}

	public Alphabethelper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Alphabethelper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The text fits both the band height and the bar width. For example, 540 px tall by 40 px
		// wide gives 20 px bands and a text size of min(14, 32) = 14.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#757575"));
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// Baseline sits 80% down the band: with 20 px bands, "B" (i = 2) is drawn at y = 40 +
			// 16 = 56.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight();
		int c = height > 0 ? (int) (event.getY() / height * LETTERS.length) : -1;
		// Lifting or cancelling only clears the highlight. The listener is not told.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// Repeated move events inside the same band leave choose unchanged, so the listener fires
		// once for each letter crossed.
		if (c >= 0 && c < LETTERS.length && c != choose) {
			choose = c;
			invalidate();
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
		}
		return true;
	}
}
