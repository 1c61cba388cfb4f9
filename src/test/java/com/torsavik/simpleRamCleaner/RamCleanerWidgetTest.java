/*
 * Robolectric tests for RamCleanerWidget: what it draws into placed widgets, its refresh alarm,
 * its RAM clearing and the toasts that report the result. The FreeingActivityManager shadow
 * replaces ActivityManager, so each killBackgroundProcesses call raises availMem in the MemoryInfo
 * that setMemory also handed to the shadow; this lets the widget's next memory read see the gain.
 * setUp resets all static state shared between tests: the widget's private static toast field, the
 * memory figures and the amount freed per kill. Widgets are placed and read through the shadow
 * AppWidgetManager, and the static helpers are reused by ConfigurationActivityTest.
 */
package com.torsavik.simpleRamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RamCleanerWidgetTest.FreeingActivityManager.class)
public class RamCleanerWidgetTest {

    /**
     * 1024 * 1024 fits in an int and is widened to long, so the constant is 1048576.
     */
    private static final long MB = 1024 * 1024;
    /**
     * The tests expect processes and services named after this package, including the ":remote"
     * suffix, to survive cleaning.
     */
    private static final String OWN = "com.torsavik.simpleRamCleaner";

    /** Each process that the widget kills frees {@code freedPerKill} bytes. */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * The MemoryInfo that setMemory last passed to the shadow, so changes made here show up in
         * the widget's next memory read.
         */
        static ActivityManager.MemoryInfo memory;
        /**
         * setUp sets this to 0, so kills free nothing unless a test sets a gain.
         */
        static long freedPerKill;

        /**
         * Ignores packageName: every call adds freedPerKill, so two kills of 100 MB raise availMem
         * by 200 MB.
         */
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            memory.availMem += freedPerKill;
        }
    }

    private Application app;
    private ActivityManager activityManager;

    /**
     * Fails on the first log of level ERROR or ASSERT and puts its message and throwable in the
     * failure text; warnings pass.
     */
    static void assertNoErrors() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.msg + " " + item.throwable, item.type < Log.ERROR);
        }
    }

    /**
     * Returns the view that the shadow inflated for this widget id, with the widget's RemoteViews
     * applied to it.
     */
    static View widgetView(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
    }

    /**
     * The tests rely on placing a widget to draw it and to arm the refresh alarm; it returns the
     * new widget id.
     */
    static int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(RamCleanerWidget.class, R.layout.ram_cleaner_widget);
    }

    /**
     * Reads the default colour of the bar's tint list, which is where the used-progress colour is
     * expected.
     */
    static int progressColor(View widget) {
        return ((ProgressBar) widget.findViewById(R.id.memoryUsageBar)).getProgressTintList().getDefaultColor();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Throws ClassCastException if the background is not a plain ColorDrawable, and
     * NullPointerException if the view has none.
     */
    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Before
    public void setUp() throws Exception {
        // The toast field is static, so it is cleared through reflection with a null target; this
        // stops a toast kept from an earlier test leaking into this one.
        java.lang.reflect.Field toast = RamCleanerWidget.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        app = RuntimeEnvironment.getApplication();
        activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // 4096 MB total with 1536 MB free gives 2560 MB used, which is the baseline the placing
        // test checks.
        setMemory(4096, 1536);
        FreeingActivityManager.freedPerKill = 0;
    }

    /**
     * Takes megabytes and stores bytes, and keeps the shadow's and FreeingActivityManager's
     * MemoryInfo as the same object.
     */
    private void setMemory(long totalMb, long availMb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = totalMb * MB;
        memory.availMem = availMb * MB;
        FreeingActivityManager.memory = memory;
        shadowOf(activityManager).setMemoryInfo(memory);
    }

    /**
     * Sends an explicit intent, so even a null action reaches the widget; idling delivers it
     * before the method returns.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(app, RamCleanerWidget.class).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Gives pids 90001, 90002 and so on in argument order; the kill assertions refer to processes
     * by these numbers.
     */
    private void runningApps(String... names) {
        ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            processes[i] = new ActivityManager.RunningAppProcessInfo(names[i], 90001 + i, null);
        }
        shadowOf(activityManager).setProcesses(Arrays.asList(processes));
    }

    @Test
    public void placingShowsMemoryInStoredColorsAndArmsRefresh() {
        ColorStore.saveColor(app, ColorStore.TEXT_COLOR, Color.CYAN);
        ColorStore.saveColor(app, ColorStore.BACK_COLOR, Color.BLUE);
        ColorStore.saveColor(app, ColorStore.BUTTON_COLOR, Color.MAGENTA);
        int red = app.getColor(R.color.progressRed);
        ColorStore.saveColor(app, ColorStore.PROGRESS_USED_COLOR, red);

        View widget = widgetView(placeWidget());

        // Used is 4096 − 1536 = 2560 MB, which is 2.50GB, and free is 1536 MB, which is 1.50GB.
        assertEquals("2.50GB", text(widget, R.id.txtUsedMemory));
        assertEquals("1.50GB", text(widget, R.id.txtFreeMemory));
        ProgressBar bar = widget.findViewById(R.id.memoryUsageBar);
        // The bar counts in megabytes: its maximum is the total and its progress is the used
        // amount.
        assertEquals(4096, bar.getMax());
        assertEquals(2560, bar.getProgress());
        assertEquals(red, progressColor(widget));
        for (int id : new int[]{R.id.txtUsed, R.id.txtUsedMemory, R.id.txtFree, R.id.txtFreeMemory, R.id.btnClear}) {
            assertEquals(Color.CYAN, ((TextView) widget.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(Color.BLUE, background(widget.findViewById(R.id.llWidget)));
        assertEquals(Color.MAGENTA, background(widget.findViewById(R.id.btnClear)));

        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarms().get(0).type);
        // One ELAPSED_REALTIME alarm is expected, 10000 ms from now on the frozen test clock.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarms().get(0).triggerAtTime);
        assertNoErrors();
    }

    @Test
    public void progressColorOutsideThePaletteGivesTheDefaultLayout() {
        // Black is not in the palette, so the widget is expected to keep the default progress
        // colour.
        ColorStore.saveColor(app, ColorStore.PROGRESS_USED_COLOR, Color.BLACK);
        assertEquals(ColorStore.getDefaultColor(ColorStore.PROGRESS_USED_COLOR), progressColor(widgetView(placeWidget())));
        assertNoErrors();
    }

    @Test
    public void refreshRedrawsEveryInstanceAndKeepsOneAlarm() {
        // With no instance left, the alarm's broadcast arms no further one.
        broadcast("UPDATE_STATS");
        assertTrue(alarms().isEmpty());

        // Two instances plus a refresh must still leave exactly one alarm, so re-arming replaces
        // the alarm and does not add another.
        int first = placeWidget();
        int second = placeWidget();
        // 1024 MB total with 512 MB free gives 512 MB used and 512 MB free, which stay in MB
        // because they are under 1024.
        setMemory(1024, 512);

        broadcast("UPDATE_STATS");

        for (int id : new int[]{first, second}) {
            assertEquals("512MB", text(widgetView(id), R.id.txtUsedMemory));
            assertEquals("512MB", text(widgetView(id), R.id.txtFreeMemory));
        }
        assertEquals(1, alarms().size());
        assertNoErrors();
    }

    @Test
    public void memoryFormatsAsMegabytesWholeOrDecimalGigabytes() {
        // Used is 2058 MB and is expected as "2GB", while free is 2059 MB and is expected as
        // "2.01GB".
        setMemory(2058 + 2059, 2059);
        View widget = widgetView(placeWidget());
        assertEquals("2GB", text(widget, R.id.txtUsedMemory));
        assertEquals("2.01GB", text(widget, R.id.txtFreeMemory));

        // 1023 MB stays in MB, while exactly 1024 MB becomes "1GB".
        setMemory(1023 + 1024, 1024);
        broadcast("UPDATE_STATS");
        assertEquals("1023MB", text(widget, R.id.txtUsedMemory));
        assertEquals("1GB", text(widget, R.id.txtFreeMemory));
        assertNoErrors();
    }

    @Test
    public void cleaningKillsOtherAppsAndServicesAndToastsTheGain() {
        int id = placeWidget();
        // Only com.other.app (pid 90001) may die; OWN (90002) and its :remote process (90003) must
        // survive.
        runningApps("com.other.app", OWN, OWN + ":remote");
        ActivityManager.RunningServiceInfo otherService = new ActivityManager.RunningServiceInfo();
        otherService.process = "com.other.service";
        otherService.pid = 90101;
        ActivityManager.RunningServiceInfo ownService = new ActivityManager.RunningServiceInfo();
        ownService.process = OWN;
        ownService.pid = 90102;
        shadowOf(activityManager).setServices(Arrays.asList(otherService, ownService));
        // Two foreign processes are killed, the app and the service, so 200 MB is freed: the toast
        // reports 200, and free memory goes from 1536 to 1736 MB, shown as 1.70GB.
        FreeingActivityManager.freedPerKill = 100 * MB;

        broadcast("CLEAR_RAM");

        assertTrue(ShadowProcess.wasKilled(90001));
        assertTrue(ShadowProcess.wasKilled(90101));
        assertFalse(ShadowProcess.wasKilled(90002));
        assertFalse(ShadowProcess.wasKilled(90003));
        assertFalse(ShadowProcess.wasKilled(90102));
        assertEquals(app.getString(R.string.ramReleased, 200), ShadowToast.getTextOfLatestToast());
        assertEquals("1.70GB", text(widgetView(id), R.id.txtFreeMemory));
        assertNoErrors();
    }

    @Test
    public void cleaningCountsOnlyAGainAboveTenMegabytes() {
        // No widget is placed here: cleaning and its toast do not need one.
        runningApps("com.other.app");
        // One kill freeing exactly 10 MB must count as no gain; 11 MB must be reported.
        FreeingActivityManager.freedPerKill = 10 * MB;
        broadcast("CLEAR_RAM");
        assertEquals(app.getString(R.string.ramAlreadyOptimized), ShadowToast.getTextOfLatestToast());

        FreeingActivityManager.freedPerKill = 11 * MB;
        broadcast("CLEAR_RAM");
        assertEquals(app.getString(R.string.ramReleased, 11), ShadowToast.getTextOfLatestToast());
        assertNoErrors();
    }

    @Test
    public void widgetButtonsSendTheirActions() {
        View widget = widgetView(placeWidget());

        // Settings must start ConfigurationActivity, while the other two controls send broadcasts;
        // these are recorded without idling, so their order is kept.
        widget.findViewById(R.id.btnSettings).performClick();
        assertEquals(ConfigurationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        widget.findViewById(R.id.btnClear).performClick();
        widget.findViewById(R.id.containerMemoryUsage).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("CLEAR_RAM", sent.get(0).getAction());
        assertEquals("UPDATE_STATS", sent.get(1).getAction());
        for (Intent intent : sent) {
            assertEquals(RamCleanerWidget.class.getName(), intent.getComponent().getClassName());
        }
        assertNoErrors();
    }

    @Test
    public void broadcastWithNoOrUnknownActionChangesNothing() {
        runningApps("com.other.app");
        // A null action and an unknown action must arm no alarm, kill nothing and show no toast.
        broadcast(null);
        broadcast("SOMETHING_ELSE");
        assertTrue(alarms().isEmpty());
        assertFalse(ShadowProcess.wasKilled(90001));
        assertNull(ShadowToast.getLatestToast());
    }
}
