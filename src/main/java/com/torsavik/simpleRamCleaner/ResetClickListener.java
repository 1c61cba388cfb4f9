package com.torsavik.simpleRamCleaner;

import android.view.View;

import java.util.List;

/**
 * Listener clase of the reset button
 */
class ResetClickListener implements View.OnClickListener {

    final ConfigurationActivity activity;

    ResetClickListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * Resets all settings to their default colors
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Restores the defaults on screen only; nothing is stored until Save.
        for (ColorSetting settings : (List<ColorSetting>) activity.settings) {
            settings.refresh();
        }
    }
}
