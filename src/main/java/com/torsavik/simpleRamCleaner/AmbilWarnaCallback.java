/*
 * Handles the dialog opened by AmbilWarnaClickListener: confirming copies the picked color into
 * that listener's setting and onto the clicked view, and cancelling changes nothing.
 */
package com.torsavik.simpleRamCleaner;

import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

class AmbilWarnaCallback implements AmbilWarnaDialog.OnAmbilWarnaListener {

    final AmbilWarnaClickListener clickListener;
    final View view;

    AmbilWarnaCallback(AmbilWarnaClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {

    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {

        // Only the in-memory setting changes here; storage waits for ColorSetting.save.
        clickListener.setting.color = color;
        view.setBackgroundColor(color);
    }
}
