/*
 * Receives the pick from a ColorPickerDialog and, like AmbilWarnaCallback, stores it in the click
 * listener's setting and paints the view; saving happens later through ColorSetting.save.
 */
package com.torsavik.simpleRamCleaner;

import android.view.View;

class DialogColorCallback implements OnColorSelectedListener {

    final ColorPickerClickListener clickListener;
    final View view;

    DialogColorCallback(ColorPickerClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public void onColorSelected(int color) {
        clickListener.setting.color = color;
        view.setBackgroundColor(color);
    }
}
