/*
 * Handles the OK button of the configuration screen. It stores every color setting, pushes an
 * empty view of the matching layout to the configured widget id, and reports that id back as the
 * activity result. It then broadcasts UPDATE_STATS so that RamCleanerWidget rebuilds every
 * instance with the new colors, and closes the screen.
 */
package com.torsavik.simpleRamCleaner;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Clase Listener del botón guardar
 */
class SaveClickListener implements View.OnClickListener {

    final ConfigurationActivity activity;

    /**
     * Constructor de la clase
     * @param activity
     */
    SaveClickListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Save all settings
        for (ColorSetting setting : activity.settings) {
            // Each save commits before the UPDATE_STATS broadcast below, whose refresh reads these
            // colors back from ColorStore.
            setting.save();
        }

        int layoutId;
        // Me fijo el color de la barra de progreso
        int progressColor = activity.progressUsedSetting.color;
        // Applies the same mapping as RamCleanerWidget.getLayoutId to the in-memory color that was
        // just saved.
        if (progressColor == activity.context.getResources().getColor(R.color.progressRed))
            layoutId = R.layout.ram_cleaner_widget_red;
        else if (progressColor == activity.context.getResources().getColor(R.color.progressGreen))
            layoutId = R.layout.ram_cleaner_widget_green;
        else if (progressColor == activity.context.getResources().getColor(R.color.progressWhite))
            layoutId = R.layout.ram_cleaner_widget_white;
        else if (progressColor == activity.context.getResources().getColor(R.color.progressYellow))
            layoutId = R.layout.ram_cleaner_widget_yellow;
        else
            layoutId = R.layout.ram_cleaner_widget;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity.context);
        RemoteViews views = new RemoteViews(activity.context.getPackageName(), layoutId);
        // These views carry only the layout; colors and memory figures arrive with the refresh
        // broadcast.
        appWidgetManager.updateAppWidget(activity.appWidgetId, views);

        // Notifico al administrador de Widgets

        Bundle extras = new Bundle();
        appWidgetManager.updateAppWidgetOptions(activity.appWidgetId, extras);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        // The widget host reads RESULT_OK together with the widget id from a configuration
        // activity's result.
        activity.setResult(Activity.RESULT_OK, resultValue);

        Intent updateIntent = new Intent(activity.context, RamCleanerWidget.class);
        updateIntent.setAction("UPDATE_STATS");
        activity.sendBroadcast(updateIntent);

        activity.finish();
    }
}
