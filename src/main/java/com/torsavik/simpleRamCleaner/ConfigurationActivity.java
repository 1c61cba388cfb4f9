/*
 * Configuration screen for the widget. It builds one ColorSetting per color button, each of which
 * loads its saved color and wires its own picker, and it attaches save and reset listeners to the
 * OK and Reset buttons. Those listeners and the dialogs reach back into this activity for its
 * context, the widget id, the settings list and the used-progress setting. Any exception during
 * setup is logged, which leaves the screen partly built.
 */
package com.torsavik.simpleRamCleaner;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigurationActivity extends Activity {

    /**
     * Holds this activity; ColorSetting, the dialogs and the listeners use it as their Context.
     */
    Context context = this;
    /**
     * Stays 0 when the launching intent has no extras; SaveClickListener reports and updates this
     * id.
     */
    int appWidgetId;
    private ColorSetting textColorSetting, backColorSetting, buttonColorSetting;
    ColorSetting progressUsedSetting;
    private static final String TAG = ConfigurationActivity.class.getName();
    /**
     * The settings that the save and reset listeners go through. It is replaced in onCreate once
     * every setting is built.
     */
    List<ColorSetting> settings = new ArrayList<>();

    private View.OnClickListener createResetListener() {
        return new ResetClickListener(this);
    }

    private View.OnClickListener createSaveListener() {
        return new SaveClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_configuration);

            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            Bundle extras = getIntent().getExtras();
            if (extras != null)
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // The listeners read settings only when clicked, by which time onCreate has filled the
            // list.
            findViewById(R.id.btnOk).setOnClickListener(createSaveListener());
            findViewById(R.id.btnReset).setOnClickListener(createResetListener());

            textColorSetting = new ColorSetting(this, R.id.btnTextColor, ColorStore.TEXT_COLOR, false);
            backColorSetting = new ColorSetting(this, R.id.btnBackColor, ColorStore.BACK_COLOR, true);
            buttonColorSetting = new ColorSetting(this, R.id.btnButtonColor, ColorStore.BUTTON_COLOR, true);
            // No setting is built for PROGRESS_FREE_COLOR, so save and reset never touch it.
            progressUsedSetting = new ColorSetting(this, R.id.btnProgressUsedColor, ColorStore.PROGRESS_USED_COLOR, true);

            settings = Arrays.asList(
                    textColorSetting,
                    backColorSetting,
                    buttonColorSetting,
                    progressUsedSetting
            );

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
