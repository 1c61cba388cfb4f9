/*
 * On each click, opens an AmbilWarnaDialog that starts from the setting's current color, with
 * transparency offered only when hasAlpha is set. It passes a new AmbilWarnaCallback so that the
 * choice returns to this setting and to the clicked view.
 */
package com.torsavik.simpleRamCleaner;

import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

class AmbilWarnaClickListener implements View.OnClickListener {

    final boolean hasAlpha;
    final ColorSetting setting;
    final ConfigurationActivity activity;

    AmbilWarnaClickListener(ColorSetting setting, ConfigurationActivity activity, boolean hasAlpha) {

        this.setting = setting;
        this.activity = activity;
        this.hasAlpha = hasAlpha;
    }

    @Override
    public void onClick(final View v) {
        new AmbilWarnaDialog(
                setting.activity,
                setting.color,
                hasAlpha,
                new AmbilWarnaCallback(this, v)).show();
    }
}
