/*
 * Builds its whole layout in code: a preview strip three paddings tall, then three seek bars from
 * 0 to 255, then an OK button, stacked vertically. One shared change listener rebuilds the colour
 * from all three bars on every move, so the preview always matches the bars. chosenColor reads
 * only the bars, so the dialog works in opaque RGB throughout.
 */
package com.ixletra.virtualblackboardteacher.customclass;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker built in code: red, green and blue sliders over a preview of the colour. It
 * starts at the given colour, and OK hands the chosen opaque colour to the listener and closes.
 * The sliders carry the tags "red", "green" and "blue", the button the tag "ok".
 */
public class CustomColorDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener listener;
	private final SeekBar[] bars = new SeekBar[3];
	private final View preview;

	public CustomColorDialog(Context context, int color, String title) {
		super(context);
		setTitle(title);
		// 16dp converted to pixels; e.g. at density 2.0 the padding is 32 px and the preview is 96
		// px tall.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		preview = new View(context);
		layout.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, 3 * pad);

		// Only the RGB channels seed the bars, so any alpha in the given colour is dropped.
		int[] start = { Color.red(color), Color.green(color), Color.blue(color) };
		String[] names = { "red", "green", "blue" };
		// One listener serves all three bars, because each change needs all three values.
		SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				preview.setBackgroundColor(chosenColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		for (int i = 0; i < bars.length; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			// The starting value is set before the listener is attached; a change event at this
			// point would call chosenColor while the later bars are still null.
			bars[i].setProgress(start[i]);
			bars[i].setTag(names[i]);
			bars[i].setPadding(pad, pad, pad, pad);
			bars[i].setOnSeekBarChangeListener(update);
			layout.addView(bars[i], ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Set by hand once, because no change event fired while the bars were being filled.
		preview.setBackgroundColor(chosenColor());

		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setTag("ok");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, OK only closes the dialog.
				if (listener != null) {
					listener.onColorChanged(chosenColor());
				}
				dismiss();
			}
		});
		layout.addView(ok, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	private int chosenColor() {
		// Color.rgb always gives full alpha; e.g. bars at 255, 128 and 0 give 0xFFFF8000.
		return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
	}
}
