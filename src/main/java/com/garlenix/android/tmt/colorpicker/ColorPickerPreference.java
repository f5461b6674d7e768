/*
 * Stores a colour as an int preference and edits it in a dialog. onGetDefaultValue reads the XML
 * default and onSetInitialValue keeps it as the fallback for getColor. onClick fills the dialog
 * with the stored colour, keeps the picker, new-colour panel and hex field in step through
 * listeners, and on OK stores the new panel's colour if the change listener accepts it.
 */
package com.garlenix.android.tmt.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garlenix.android.tmt.databinding.DialogColorPickerBinding;

import java.util.Locale;

/**
 * Preference for a colour, stored as an int. A click opens the colour picker dialog with the
 * stored colour; OK stores the picked one (the change listener may still refuse it).
 */
@SuppressWarnings("deprecation")
public class ColorPickerPreference extends Preference {
    private int mDefaultColor = Color.BLACK;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Without a default in the XML this is not an Integer, and the default stays black.
        if (defaultValue instanceof Integer) {
            mDefaultColor = (Integer) defaultValue;
            // Nothing is to be restored, so the default is written as the stored value.
            if (!restorePersistedValue) {
                persistInt(mDefaultColor);
            }
        }
    }

    public int getColor() {
        // Returns the default only while no colour has been stored.
        return getPersistedInt(mDefaultColor);
    }

    @Override
    protected void onClick() {
        final DialogColorPickerBinding binding =
                DialogColorPickerBinding.inflate(LayoutInflater.from(getContext()));
        // The old-colour panel is left at this value, so both panels can be compared while
        // picking.
        final int oldColor = getColor();
        binding.oldColorPanel.setColor(oldColor);
        binding.newColorPanel.setColor(oldColor);
        binding.colorPickerView.setColor(oldColor);
        binding.hexVal.setText(toHex(oldColor));

        binding.colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                binding.newColorPanel.setColor(color);
                binding.hexVal.setText(toHex(color));
            }
        });
        binding.hexVal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key applies the typed text at once; returning false leaves the
                    // action to the editor's default handling.
                    applyHex(binding);
                }
                return false;
            }
        });

        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(binding.getRoot())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text typed without pressing Done is applied first, so it is not lost on
                        // OK.
                        applyHex(binding);
                        int color = binding.newColorPanel.getColor();
                        // A listener returning false stops the colour from being stored.
                        if (callChangeListener(color)) {
                            persistInt(color);
                            // notifyChanged lets the shown preference redraw with the new colour.
                            notifyChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Takes a typed "#RRGGBB" (or "RRGGBB") as the new colour; anything else is left as it is.
     */
    private static void applyHex(DialogColorPickerBinding binding) {
        String text = binding.hexVal.getText().toString().trim();
        if (!text.startsWith("#")) {
            text = "#" + text;
        }
        // Example: "#12AB" is turned away here, "#FF8800" goes on; an eight-digit colour with
        // alpha is refused as well.
        if (text.length() != 7) {
            return;
        }
        try {
            // Six hex digits give a fully opaque colour; text that is not hex throws and is caught
            // below.
            int color = Color.parseColor(text);
            binding.colorPickerView.setColor(color);
            binding.newColorPanel.setColor(color);
        } catch (IllegalArgumentException e) {
            // not a colour: the picked one stays
        }
    }

    private static String toHex(int color) {
        // The alpha byte is masked off: 0xFF112233 gives "#112233".
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
