package com.solsazo.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog holding a ColorPickerView above the old color (left) and the new color (right). OK
 * hands the new color, alpha included, to the listener; Cancel only closes the dialog.
 */
public class ColorPickerDialog extends AlertDialog {

	private ColorPickerView colorPickerView;

	public ColorPickerDialog(Context context, final ColorPickerView.OnColorChangedListener listener, int initialColor, String title) {
		super(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		colorPickerView = new ColorPickerView(context);
		colorPickerView.setColor(initialColor);
		View oldColorView = new View(context);
		oldColorView.setBackgroundColor(initialColor);
		final View newColorView = new View(context);
		newColorView.setBackgroundColor(initialColor);
		// The picker reports every change to the preview; only OK reaches the listener.
		colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				newColorView.setBackgroundColor(color);
			}
		});

		LinearLayout previewLayout = new LinearLayout(context);
		previewLayout.setPadding(padding / 2, padding / 2, padding / 2, 0);
		previewLayout.addView(oldColorView, new LinearLayout.LayoutParams(0, padding * 3, 1));
		previewLayout.addView(newColorView, new LinearLayout.LayoutParams(0, padding * 3, 1));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, 0);
		layout.addView(colorPickerView);
		layout.addView(previewLayout);
		setView(layout);
		setTitle(title);

		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onColorChanged(colorPickerView.getColor());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	public void setAlphaSliderVisible(boolean visible) {
		colorPickerView.setAlphaSliderVisible(visible);
	}
}
