package biz.lanvaren.flashlightpro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of the text-colour and screen-colour settings. Its view is a field of colours, the
 * hues across and from white through the pure hue to black downwards, above a bar that shows the
 * colour chosen so far, starting with the initial one. A touch on the field chooses its colour; a
 * touch on the bar confirms it: the listener gets it once and the dialog closes. Closing the
 * dialog in any other way changes nothing.
 */
public class ColorDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener;
	private final int initialColor;

	public ColorDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.color_picker_dialog);
		setContentView(new ColorPickerView(getContext()));
	}

	private class ColorPickerView extends View {
		private final Paint paint = new Paint();
		private final int fieldHeight;
		private final int barHeight;
		private Bitmap field;
		private int currentColor = initialColor;

		ColorPickerView(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			fieldHeight = (int) (200 * density);
			barHeight = (int) (48 * density);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? fieldHeight : MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, fieldHeight + barHeight);
		}

		/** The colour of the field at (x, y): hue by x; white, pure hue and black by y. */
		private int colorAt(float x, float y) {
			float hue = 360f * Math.max(0, Math.min(x, getWidth() - 1)) / getWidth();
			float depth = 2f * Math.max(0, Math.min(y, fieldHeight - 1)) / fieldHeight;
			if (depth < 1) {
				return Color.HSVToColor(new float[] {hue, depth, 1});
			}
			return Color.HSVToColor(new float[] {hue, 1, 2 - depth});
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (field == null || field.getWidth() != getWidth()) {
				int[] pixels = new int[getWidth() * fieldHeight];
				for (int y = 0; y < fieldHeight; y++) {
					for (int x = 0; x < getWidth(); x++) {
						pixels[y * getWidth() + x] = colorAt(x, y);
					}
				}
				field = Bitmap.createBitmap(pixels, getWidth(), fieldHeight, Bitmap.Config.ARGB_8888);
			}
			canvas.drawBitmap(field, 0, 0, null);
			paint.setColor(currentColor);
			canvas.drawRect(0, fieldHeight, getWidth(), fieldHeight + barHeight, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getY() < fieldHeight) {
				currentColor = colorAt(event.getX(), event.getY());
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				listener.colorChanged(currentColor);
				dismiss();
			}
			return true;
		}
	}
}
