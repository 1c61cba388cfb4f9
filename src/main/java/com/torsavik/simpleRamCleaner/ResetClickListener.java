package com.torsavik.simpleRamCleaner;

import android.view.View;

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
        for (ColorSetting setting : activity.settings) {
            setting.refresh();
        }
    }
}
