/*
 * Home-screen widget that shows used and free RAM with a progress bar, a clear button and a
 * settings button. Each refresh rebuilds the RemoteViews from scratch: getLayoutId chooses a
 * layout from the stored used-progress color, updateWidget applies the stored colors, and
 * bindViews fills in the memory figures and click intents. Clicks come back as CLEAR_RAM or
 * UPDATE_STATS broadcasts, which onReceive handles. UPDATE_STATS and onUpdate go through
 * updateWidgets, which calls scheduleUpdate even when the refresh throws. CLEAR_RAM asks the
 * system to kill other packages' processes, refreshes the widget, and toasts the memory freed.
 */
package com.torsavik.simpleRamCleaner;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class RamCleanerWidget extends AppWidgetProvider {

    private static final String TAG = RamCleanerWidget.class.getName();
    /**
     * Static because the toast must outlive the receiver call that showed it, so that the next
     * clear can cancel it or see whether it is still shown.
     */
    private static Toast toast;
    private static int layoutId = 0;

    /**
     * Formats a megabyte count: below 1024 as whole MB, otherwise as GB. The GB value is whole
     * when the remainder past a full GB is at most 10 MB, and has two decimals when the remainder
     * is larger. For example, 512 gives 512MB, 2052 gives 2GB, and 3584 gives 3.50GB. The decimal
     * separator follows the default locale.
     */
    private String formatMemory(long memory) {

        if (memory >= 1024) {
            long rest = memory % 1024;
            if (rest <= 10)
                return (memory / 1024) + "GB";
            else
                return String.format("%.2fGB", (double) memory / 1024);
        }
        return String.format("%dMB", memory);
    }

    private void killAppProcesses(ActivityManager activityManager) {

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            // Skips any process whose name contains this package's name, so the widget's own
            // process is left alone.
            if (!processInfo.processName.contains(RamCleanerWidget.class.getPackage().getName())) {
                android.os.Process.killProcess(processInfo.pid);
                android.os.Process.sendSignal(processInfo.pid, android.os.Process.SIGNAL_KILL);
                activityManager.killBackgroundProcesses(processInfo.processName);
            }
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Every refresh starts from a fresh RemoteViews, so all colors, texts and intents must be
        // set again here; this is also how a layout change from getLayoutId takes effect.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        int textColor = ColorStore.getColor(context, ColorStore.TEXT_COLOR);
        views.setTextColor(R.id.txtUsed, textColor);
        views.setTextColor(R.id.txtFree, textColor);
        views.setTextColor(R.id.txtFreeMemory, textColor);
        views.setTextColor(R.id.txtUsedMemory, textColor);
        views.setTextColor(R.id.btnClear, textColor);
        // RemoteViews can only call setters by name; setBackgroundColor receives the stored ARGB
        // int, alpha included.
        views.setInt(R.id.llWidget, "setBackgroundColor", ColorStore.getColor(context, ColorStore.BACK_COLOR));
        views.setInt(R.id.btnClear, "setBackgroundColor", ColorStore.getColor(context, ColorStore.BUTTON_COLOR));

        int[] widgetIds = getWidgetIds(context);

        // An id of 0 means refresh only the placed instances. A nonzero id is appended, so that
        // instance is updated even if getWidgetIds does not return it.
        if (appWidgetId != 0) {
            widgetIds = Arrays.copyOf(widgetIds, widgetIds.length + 1);
            widgetIds[widgetIds.length - 1] = appWidgetId;
        }

        bindViews(context, views);
        appWidgetManager.updateAppWidget(widgetIds, views);
    }

    /**
     * scheduleUpdate sits in finally so that the next timed refresh is armed even when this one
     * throws; with an empty id array it only cancels.
     */
    private void updateWidgets(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        try {
            updateWidget(context, widgetManager, 0);
        } finally {
            scheduleUpdate(context, appWidgetIds);
        }
    }

    private void clearRam(Context context, Intent intent) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // availMem is in bytes; dividing by 1024 twice gives whole megabytes, truncated.
        long firstFreeMemory = mi.availMem / 1024 / 1024;

        killAppProcesses(activityManager);
        killServiceProcesses(activityManager);
        // The widget is refreshed before memory is read again, so its figures and the toast come
        // from separate readings.
        updateWidgets(context, AppWidgetManager.getInstance(context), getWidgetIds(context));

        activityManager.getMemoryInfo(mi);

        long finalFreeMemory = mi.availMem / 1024 / 1024;
        long diff = (finalFreeMemory - firstFreeMemory);
        // Gains of 10 MB or less count as already optimized. For example, 800 MB free before and
        // 850 MB after reports 50 MB released.
        if (diff > 10) {
            if (toast != null)
                toast.cancel();

            toast = Toast.makeText(context, context.getString(R.string.ramReleased, finalFreeMemory - firstFreeMemory), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // The already-optimized toast is not stacked: it is shown only when no toast exists or
            // the last one is no longer on screen.
            if (toast == null || !toast.getView().isShown()) {
                toast = Toast.makeText(context, R.string.ramAlreadyOptimized, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    private void bindViews(Context context, RemoteViews views) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        long availableMegs = mi.availMem / 1024 / 1024;
        long total = mi.totalMem / 1024 / 1024;

        // ACTUALIZO LOS ELEMENTOS EN LA VISTA
        views.setProgressBar(R.id.memoryUsageBar, (int) total, (int) (total - availableMegs), false);
        views.setTextViewText(R.id.txtFreeMemory, formatMemory(availableMegs));
        views.setTextViewText(R.id.txtUsedMemory, formatMemory(total - availableMegs));

        // Both broadcasts use request code 0 but different actions, so they stay separate
        // PendingIntents, and each action reaches onReceive.
        views.setOnClickPendingIntent(R.id.btnClear, PendingIntent.getBroadcast(context, 0, new Intent(context, getClass()).setAction("CLEAR_RAM"), 0));
        views.setOnClickPendingIntent(R.id.containerMemoryUsage, PendingIntent.getBroadcast(context, 0, new Intent(context, getClass()).setAction("UPDATE_STATS"), 0));
        views.setOnClickPendingIntent(R.id.btnSettings, PendingIntent.getActivity(context, 700, new Intent(context, ConfigurationActivity.class), 0));
    }

    /**
     * Arms a one-shot UPDATE_STATS alarm. That action calls updateWidgets, which calls this again,
     * so the refresh repeats every 10 seconds while an instance is placed.
     */
    private void scheduleUpdate(Context context, int[] appWidgetIds) {

        Intent intent = new Intent(context, getClass());
        intent.setAction("UPDATE_STATS");

        int alarmId = 0;
        // Built the same way as the UPDATE_STATS intent in bindViews (same class, action and
        // request code 0), so it matches the earlier alarm that cancel must remove.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancels the matching earlier alarm so that only one is ever pending, and arms none once
        // the last instance is gone.
        am.cancel(pendingIntent);
        if (appWidgetIds.length == 0)
            return;

        // ELAPSED_REALTIME counts time since boot and does not wake a sleeping device, so the
        // refresh is delayed until the device is awake.
        long triggerTime = SystemClock.elapsedRealtime() + (1000 * 10);

        am.set(AlarmManager.ELAPSED_REALTIME, triggerTime, pendingIntent);
    }

    private void killServiceProcesses(ActivityManager activityManager) {

        // Integer.MAX_VALUE asks for every running service the system will report.
        List<ActivityManager.RunningServiceInfo> processes = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo processInfo : processes) {
            // Uses the same own-package exclusion as killAppProcesses, tested on the service's
            // process name.
            if (!processInfo.process.contains(RamCleanerWidget.class.getPackage().getName())) {
                android.os.Process.killProcess(processInfo.pid);
                android.os.Process.sendSignal(processInfo.pid, android.os.Process.SIGNAL_KILL);
                activityManager.killBackgroundProcesses(processInfo.process);
            }
        }
    }

    /**
     * Returns the ids of every placed instance of this provider, or an empty array when there are
     * none.
     */
    public static int[] getWidgetIds(Context context) {
        ComponentName thisWidget = new ComponentName(context.getApplicationContext(), RamCleanerWidget.class);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
    }

    /**
     * Maps the stored used-progress color to a layout variant by exact ARGB equality with the four
     * progress color resources; any other color gets the default layout. SaveClickListener repeats
     * the same mapping.
     */
    public int getLayoutId(Context context) {
        int progressColor = ColorStore.getColor(context, ColorStore.PROGRESS_USED_COLOR);
        if (progressColor == context.getResources().getColor(R.color.progressRed))
            layoutId = R.layout.ram_cleaner_widget_red;
        else if (progressColor == context.getResources().getColor(R.color.progressGreen))
            layoutId = R.layout.ram_cleaner_widget_green;
        else if (progressColor == context.getResources().getColor(R.color.progressWhite))
            layoutId = R.layout.ram_cleaner_widget_white;
        else if (progressColor == context.getResources().getColor(R.color.progressYellow))
            layoutId = R.layout.ram_cleaner_widget_yellow;
        else
            layoutId = R.layout.ram_cleaner_widget;

        return layoutId;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        try {
            updateWidget(context, appWidgetManager, appWidgetId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            // Refreshes the placed instances without arming the alarm; the timed loop starts from
            // onUpdate or an UPDATE_STATS broadcast.
            updateWidget(context, AppWidgetManager.getInstance(context), 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
            // the other callbacks; custom actions then fall through to the switch.
            super.onReceive(context, intent);
            String action = intent.getAction();
            // A null action makes the switch throw, and the catch below logs it.
            switch (action) {
                case "UPDATE_STATS":
                    updateWidgets(context, AppWidgetManager.getInstance(context), getWidgetIds(context));
                    break;
                case "CLEAR_RAM":
                    clearRam(context, intent);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        try {
            updateWidget(context, AppWidgetManager.getInstance(context), 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
