/*
 * On click, opens a ColorPickerDialog for one ColorSetting and routes the pick through a
 * DialogColorCallback back to that setting and the clicked view.
 */
package com.torsavik.simpleRamCleaner;

import android.view.View;

class ColorPickerClickListener implements View.OnClickListener {

    final ColorSetting setting;
    final ConfigurationActivity activity;

    ColorPickerClickListener(ColorSetting setting, ConfigurationActivity activity) {
        this.setting = setting;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setContext(setting.activity.context);
        dialog.setListener(new DialogColorCallback(this, v));
        // The tag carries the starting color as decimal text, which the dialog parses back in
        // onCreateView.
        dialog.show(setting.activity.getFragmentManager(), String.valueOf(setting.color));
    }
}
