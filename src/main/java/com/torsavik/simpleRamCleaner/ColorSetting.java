/*
 * Binds one stored color to one button: it loads the saved color, paints the button, and chooses
 * the picker dialog by key. The color field is changed by the dialog callbacks, reset by refresh,
 * and written to storage only by save.
 */
package com.torsavik.simpleRamCleaner;

import android.widget.Button;

/**
 * Class to store Color Settings
 */
class ColorSetting {

    final ConfigurationActivity activity;
    public int color;
    public Button button;
    private String key;

    public ColorSetting(ConfigurationActivity activity, int id, String _key, boolean hasAlphaChannel) {

        this.activity = activity;
        key = _key;

        color = ColorStore.getColor(activity.context, key);

        button = activity.findViewById(id);
        button.setBackgroundColor(color);

        // The used-progress color gets the fixed-palette ColorPickerDialog; every other key gets
        // the free AmbilWarna picker.
        if (key.equals(ColorStore.PROGRESS_USED_COLOR)) {
            button.setOnClickListener(new ColorPickerClickListener(this, activity));
        } else {
            button.setOnClickListener(new AmbilWarnaClickListener(this, activity, hasAlphaChannel));
        }
    }

    /**
     * Method to restart in deafult values
     */
    public void refresh() {

        color = ColorStore.getDefaultColor(key);
        button.setBackgroundColor(color);
    }

    public void save() {
        ColorStore.saveColor(activity.context, key, color);
    }
}
