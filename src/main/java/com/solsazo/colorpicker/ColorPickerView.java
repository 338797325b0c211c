package com.solsazo.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a saturation/value square with a hue bar at its right and, when shown, an alpha slider
 * below them. Touching or dragging in one of them changes the color.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int NONE = 0;
	private static final int SQUARE = 1;
	private static final int HUE = 2;
	private static final int ALPHA = 3;

	private float density = getResources().getDisplayMetrics().density;
	private float barSize = 32 * density;
	private float gap = 12 * density;
	private float inset = 8 * density;

	/** Hue 0 to 360, saturation and value 0 to 1; the hue is kept even for grays. */
	private float[] hsv = new float[3];
	private int alpha = 255;
	private boolean alphaSliderVisible;
	private int touchedArea = NONE;
	private OnColorChangedListener onColorChangedListener;

	private RectF squareRect = new RectF();
	private RectF hueRect = new RectF();
	private RectF alphaRect = new RectF();
	private int[] hueColors = new int[7];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerView(Context context) {
		super(context);
		for(int i = 0; i < hueColors.length; i++) {
			hueColors[i] = Color.HSVToColor(new float[] {i * 60, 1, 1});
		}
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * density);
	}

	public void setColor(int color) {
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		requestLayout();
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		onColorChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (300 * density), widthMeasureSpec);
		// The square is as tall as it is wide: the width less the hue bar and the margins.
		float height = width - gap - barSize + (alphaSliderVisible ? gap + barSize : 0);
		setMeasuredDimension(width, resolveSize((int) height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		float bottom = height - inset - (alphaSliderVisible ? gap + barSize : 0);
		float side = Math.min(width - 2 * inset - gap - barSize, bottom - inset);
		squareRect.set(inset, inset, inset + side, inset + side);
		hueRect.set(squareRect.right + gap, inset, squareRect.right + gap + barSize, squareRect.bottom);
		alphaRect.set(inset, squareRect.bottom + gap, hueRect.right, squareRect.bottom + gap + barSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float side = squareRect.width();
		// The pure hue, whitened to the left (saturation) and darkened downwards (value).
		paint.setShader(null);
		paint.setColor(Color.HSVToColor(new float[] {hsv[0], 1, 1}));
		canvas.drawRect(squareRect, paint);
		paint.setShader(new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(squareRect, paint);
		paint.setShader(new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(squareRect, paint);
		markerPaint.setColor(hsv[2] < 0.5f ? Color.WHITE : Color.BLACK);
		canvas.drawCircle(squareRect.left + hsv[1] * side, squareRect.top + (1 - hsv[2]) * side, 6 * density, markerPaint);

		paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hueColors, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);
		drawMarker(canvas, hueRect.left, hueRect.top + hsv[0] / 360 * side, hueRect.right, hueRect.top + hsv[0] / 360 * side);

		if(alphaSliderVisible) {
			// A checkerboard behind the slider shows how transparent the color is.
			paint.setShader(null);
			float cell = barSize / 4;
			for(int i = 0; i * cell < alphaRect.width(); i++) {
				for(int j = 0; j < 4; j++) {
					paint.setColor((i + j) % 2 == 0 ? Color.WHITE : Color.LTGRAY);
					canvas.drawRect(alphaRect.left + i * cell, alphaRect.top + j * cell, Math.min(alphaRect.left + (i + 1) * cell, alphaRect.right), alphaRect.top + (j + 1) * cell, paint);
				}
			}
			int rgb = Color.HSVToColor(hsv) & 0x00FFFFFF;
			paint.setColor(Color.BLACK);
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, rgb, rgb | 0xFF000000, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
			float x = alphaRect.left + alpha / 255f * alphaRect.width();
			drawMarker(canvas, x, alphaRect.top, x, alphaRect.bottom);
		}
	}

	/** Draws a black line with a white line inside, so that it shows on any color. */
	private void drawMarker(Canvas canvas, float startX, float startY, float stopX, float stopY) {
		markerPaint.setColor(Color.BLACK);
		markerPaint.setStrokeWidth(4 * density);
		canvas.drawLine(startX, startY, stopX, stopY, markerPaint);
		markerPaint.setColor(Color.WHITE);
		markerPaint.setStrokeWidth(2 * density);
		canvas.drawLine(startX, startY, stopX, stopY, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(isNear(squareRect, x, y)) {
				touchedArea = SQUARE;
			} else if(isNear(hueRect, x, y)) {
				touchedArea = HUE;
			} else if(alphaSliderVisible && isNear(alphaRect, x, y)) {
				touchedArea = ALPHA;
			} else {
				touchedArea = NONE;
			}
		}
		if(touchedArea == NONE) {
			return false;
		}
		if(touchedArea == SQUARE) {
			hsv[1] = fraction(x, squareRect.left, squareRect.right);
			hsv[2] = 1 - fraction(y, squareRect.top, squareRect.bottom);
		} else if(touchedArea == HUE) {
			hsv[0] = fraction(y, hueRect.top, hueRect.bottom) * 360;
		} else {
			alpha = Math.round(fraction(x, alphaRect.left, alphaRect.right) * 255);
		}
		invalidate();
		if(onColorChangedListener != null) {
			onColorChangedListener.onColorChanged(getColor());
		}
		return true;
	}

	/** A touch up to half the gap outside an area still counts, as the areas are narrow. */
	private boolean isNear(RectF rect, float x, float y) {
		return x > rect.left - gap / 2 && x < rect.right + gap / 2 && y > rect.top - gap / 2 && y < rect.bottom + gap / 2;
	}

	/** Where value lies between start and end, from 0 to 1. */
	private float fraction(float value, float start, float end) {
		return Math.max(0, Math.min(1, (value - start) / (end - start)));
	}
}
