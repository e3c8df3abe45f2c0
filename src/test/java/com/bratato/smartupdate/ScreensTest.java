/*
 * Drives the app's other screens end to end: from a main-list row into app details and uninstall,
 * and a scan against version files on disk through the ads screen to the update list. It also
 * covers leaving the scan, the memory readout and the feedback mail. The choreographer is paused,
 * so UI time moves only through idle(ms). The store location is a system property that the scan
 * test sets and tearDown clears. Tests with worker threads alternate real sleeps with looper
 * idling until the expected result appears, with a bounded number of tries.
 */
package com.bratato.smartupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rampo.updatechecker.UpdateChecker;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * New folder per test, with one file per package holding that package's store answer; its URI
     * is put into STORE_PROPERTY.
     */
    @Rule public TemporaryFolder store = new TemporaryFolder();

    @Before public void setUp() {
        // The static flag carries over between tests in one JVM, so it is cleared to act like a
        // new process.
        MainActivity.valueOfLaunchCountModified = false;
        // Unpaused, each frame advances the clock itself, so the scan's endless animations would
        // never let the looper go idle; paused, frames follow the time the test advances.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * System properties are JVM-wide, so clearing this keeps one test's store folder out of later
     * tests.
     */
    @After public void tearDown() { System.clearProperty(UpdateChecker.STORE_PROPERTY); }

    /** A paused choreographer draws one frame per clock advance, so time moves a frame at a time. */
    private static void idle(long ms) {
        // Steps in 16 ms slices, about one frame each, rounding up to whole slices: idle(100) runs
        // for t = 0, 16, …, 96, which is 7 steps or 112 ms.
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Position of the row whose view shows {@code want} in {@code id}; -1 if none. */
    private static int row(ListView lv, int id, String want) {
        // Each row is built with a null convertView and compared by exact text; the first match
        // wins.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (want.equals(text(lv.getAdapter().getView(i, null, lv), id))) return i;
        return -1;
    }

    private static String value(ListView lv, String field) {
        // Finds the row whose label equals field and returns that row's value column; a missing
        // label fails the test with the field name as its message.
        int i = row(lv, R.id.txtField, field);
        assertTrue(field, i >= 0);
        return text(lv.getAdapter().getView(i, null, lv), R.id.txtValue);
    }

    @Test public void mainRowOpensDetailThatUninstalls() {
        Packages.install("com.example.a", "Alpha", "1.5", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.placelist);
        // The row is found by its package text, not by a fixed position, since this test does not
        // set the list's order.
        shadowOf(lv).performItemClick(row(lv, R.id.txtPackage, "com.example.a"));
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("com.example.a", i.getStringExtra("DetailAPK"));
        // listTitle carries the list's title to the detail screen, which must show it in
        // textTitle.
        assertEquals("Application List", i.getStringExtra("listTitle"));

        AppActivity app = Robolectric.buildActivity(AppActivity.class, i).setup().get();
        View root = app.getWindow().getDecorView();
        assertEquals("Alpha", text(root, R.id.app_name));
        assertEquals("1.5", text(root, R.id.app_version));
        assertEquals("Application List", text(root, R.id.textTitle));
        app.findViewById(R.id.btn_uninstall).performClick();
        ShadowActivity.IntentForResult r = shadowOf(app).getNextStartedActivityForResult();
        // Uninstall is expected as request code 1 with ACTION_UNINSTALL_PACKAGE and a package:
        // URI; a canceled result keeps the detail screen open, and RESULT_OK finishes it.
        assertEquals(1, r.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, r.intent.getAction());
        assertEquals("package:com.example.a", r.intent.getDataString());
        shadowOf(app).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertFalse(app.isFinishing());
        shadowOf(app).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertTrue(app.isFinishing());
    }

    @Test public void scanFindsUpdateAndHandsItToTheUpdateList() throws Exception {
        // Each store file is named after its package, and its first line is the store version:
        // com.example.new goes from installed 1.0 to 2.0 while com.example.same stays at 1.0, so
        // exactly one update is expected.
        Files.write(new File(store.getRoot(), "com.example.new").toPath(), "2.0\nfixes".getBytes());
        Files.write(new File(store.getRoot(), "com.example.same").toPath(), "1.0".getBytes());
        System.setProperty(UpdateChecker.STORE_PROPERTY, store.getRoot().toURI().toString());
        Packages.install("com.example.new", "Newer", "1.0", 0);
        Packages.install("com.example.same", "Same", "1.0", 0);

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ViewGroup ripple = scan.findViewById(R.id.content);
        // After 500 ms of frames, the ripple's first ring must have grown or faded, which shows
        // that its animation runs on the paused choreographer.
        idle(500);
        View ring = ripple.getChildAt(0);
        assertTrue(ring.getScaleX() > 1f || ring.getAlpha() < 1f);

        TextView num = scan.findViewById(R.id.numUpdate);
        // The worker pauses 2 s per package; results delivered only after it has moved on two
        // packages must still be credited to their own package.
        for (int i = 0; i < 10 && scan.thread.isAlive(); i++) {
            // Each pass sleeps 4.5 s of real time, more than two 2 s package pauses, then idles
            // 100 ms so that posted results reach the UI; at most ten passes.
            Thread.sleep(4500);
            idle(100);
        }
        // Only one of the two packages is newer, so the count must read 1.
        assertEquals("Update Wait : 1", num.getText().toString());
        // Robolectric steps the rudder's RotateAnimation once per frame; its real end starts AdsActivity.
        for (int s = 0; s < 30 && !scan.isFinishing(); s++) idle(1000);
        assertTrue(scan.isFinishing());

        // The scan hands its update list to AdsActivity, which must pass the same PkListUpdate
        // list on unchanged to ListUpdateActivity; both hops are checked.
        Intent toAds = shadowOf(scan).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), toAds.getComponent().getClassName());
        ArrayList<String> want = new ArrayList<>(Arrays.asList("com.example.new"));
        assertEquals(want, toAds.getStringArrayListExtra("PkListUpdate"));
        Activity ads = Robolectric.buildActivity(AdsActivity.class, toAds).setup().get();
        Intent toList = shadowOf(ads).getNextStartedActivity();
        assertEquals(ListUpdateActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(want, toList.getStringArrayListExtra("PkListUpdate"));
        Activity list = Robolectric.buildActivity(ListUpdateActivity.class, toList).setup().get();
        ListView lv = list.findViewById(R.id.placelist);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(0, row(lv, R.id.txtPackage, "com.example.new"));
        // The single row must open AppActivity for its own package.
        shadowOf(lv).performItemClick(0);
        Intent toApp = shadowOf(list).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), toApp.getComponent().getClassName());
        assertEquals("com.example.new", toApp.getStringExtra("DetailAPK"));
    }

    @Test public void stopAndBackLeaveTheScan() throws Exception {
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        scan.get().findViewById(R.id.btn_stop).performClick();
        assertTrue(scan.get().isFinishing());
        ActivityController<ScanActivity> back = Robolectric.buildActivity(ScanActivity.class).setup();
        back.get().onBackPressed();
        assertTrue(back.get().isFinishing());
        // The joins wait for both scan workers to end after destroy, so neither keeps running into
        // later tests.
        scan.destroy();
        back.destroy();
        scan.get().thread.join();
        back.get().thread.join();
    }

    @Test public void systemDetailsShowsAndRefreshesMemory() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3 << 30 bytes is 3 GiB, shown as 3072 MB; 1 << 30 is shown as 1024 MB.
        mi.totalMem = 3L << 30;
        mi.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(mi);
        Activity a = Robolectric.buildActivity(SystemDetailsActivity.class).setup().get();
        assertEquals(a.getString(R.string.pagetitle_system), text(a.getWindow().getDecorView(), R.id.textTitle));
        ListView lv = a.findViewById(R.id.placelist);
        assertEquals("3072 MB", value(lv, a.getString(R.string.system_page_total_mem)));
        String field = a.getString(R.string.system_page_avail_mem);
        assertEquals("1024 MB", value(lv, field));
        // Available memory moves to 2 GiB; after 1100 ms of frames the screen must show 2048 MB,
        // so it refreshes within that time.
        mi.availMem = 2L << 30;
        shadowOf(am).setMemoryInfo(mi);
        idle(1100);
        assertEquals("2048 MB", value(lv, field));
    }

    @Test public void feedbackMailsReportToSupport() throws Exception {
        Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.btn_send).performClick();
        // The report is built off the UI thread, so the progress dialog shows meanwhile.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = null;
        // Up to 500 rounds of a 10 ms real sleep plus one 16 ms frame, about 5 s, waiting for the
        // chooser that follows the report.
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(10);
            idle(16);
            chooser = shadowOf(a).getNextStartedActivity();
        }
        // By the time the chooser has started, the progress dialog must be gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {a.getString(R.string.feedback_support_email)},
                send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String report = send.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must hold a Comment section and a section headed by the system page title,
        // both in "<<< >>>" markers.
        assertTrue(report.contains("<<< Comment >>>"));
        assertTrue(report.contains("<<< " + a.getString(R.string.pagetitle_system) + " >>>"));
    }
}
