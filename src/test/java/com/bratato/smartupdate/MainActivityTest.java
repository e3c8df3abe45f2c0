/*
 * Tests MainActivity: the user-app list it shows first, and the drawer's eight entries that either
 * switch the list or start other screens. It also tests that back closes an open drawer before it
 * leaves, and that a rating dialog appears on the third launcher start until the user rates.
 * launch() acts as a new process start: it destroys the previous activity and clears the static
 * valueOfLaunchCountModified flag. The rated state lives in PersistentUser preferences, so it
 * carries from one launch to the next within a test.
 */
package com.bratato.smartupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bratato.smartupdate.utils.PersistentUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Controller of the latest launch; the next launch destroys it, and the tests read the current
     * activity through it.
     */
    private ActivityController<MainActivity> last;

    @Before
    public void setUp() {
        // The static flag outlives activities and tests in one JVM, so it is cleared here to match
        // a new process.
        MainActivity.valueOfLaunchCountModified = false;
        Packages.install("com.example.user", "User App", "2.5", 0);
        Packages.install("com.example.sys", "Sys App", "9.1", ApplicationInfo.FLAG_SYSTEM);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh process start from the launcher; returns the showing rating dialog, if any. */
    private AlertDialog launch() {
        if (last != null) last.destroy();
        // Clearing the flag again on every call is what makes each call count as a fresh start,
        // whereas the recreate in the rating test leaves the flag as it was.
        MainActivity.valueOfLaunchCountModified = false;
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        last = Robolectric.buildActivity(MainActivity.class, i).setup();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so it is returned only while it is still
        // showing; otherwise null.
        return d != null && d.isShowing() ? d : null;
    }

    /** Rows of the package list as "name|package|version". */
    private static List<String> rows(MainActivity a) {
        ListView lv = a.findViewById(R.id.placelist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) r.findViewById(R.id.txtName)).getText() + "|"
                    + ((TextView) r.findViewById(R.id.txtPackage)).getText() + "|"
                    + ((TextView) r.findViewById(R.id.txtVersion)).getText());
        }
        return out;
    }

    private static Intent tap(MainActivity a, int pos) {
        // The drawer is the root view of the fragment in fragment_drawer; fixing its count at
        // eight keeps positions 0 to 7 below meaning the same entries.
        ListView lv = (ListView) a.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        assertEquals(8, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        // Null when the tap started nothing, as for positions 0 and 1, which only swap the list.
        return shadowOf(a).getNextStartedActivity();
    }

    private static final String user = "User App|com.example.user|Version 2.5";
    private static final String sys = "Sys App|com.example.sys|Version 9.1";

    @Test
    public void launchListsUserAppsAndHidesBanner() {
        launch();
        MainActivity a = last.get();
        assertTrue(rows(a).contains(user));
        assertFalse(rows(a).contains(sys));
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.adsView).getVisibility());
    }

    @Test
    public void drawerSwitchesListsAndOpensScreens() {
        launch();
        MainActivity a = last.get();
        // Position 1 switches the list to system apps and position 0 back to user apps, both in
        // place without a new activity.
        assertNull(tap(a, 1));
        assertTrue(rows(a).contains(sys));
        assertFalse(rows(a).contains(user));
        assertNull(tap(a, 0));
        assertTrue(rows(a).contains(user));
        assertFalse(rows(a).contains(sys));

        Class<?>[] screens = {ScanActivity.class, SystemDetailsActivity.class,
                FeedbackActivity.class, UserAgreementActivity.class};
        // pos[i] pairs with screens[i]: 2 is scan, 4 is system details, 6 is feedback and 7 is the
        // user agreement; 3 and 5 are checked apart because they start by action, not by class.
        int[] pos = {2, 4, 6, 7};
        for (int i = 0; i < pos.length; i++) {
            assertEquals(screens[i].getName(), tap(a, pos[i]).getComponent().getClassName());
        }
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, tap(a, 3).getAction());
        Intent chooser = tap(a, 5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
    }

    @Test
    public void backClosesOpenDrawerBeforeLeaving() {
        launch();
        MainActivity a = last.get();
        DrawerLayout drawer = a.findViewById(R.id.drawer);
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Closing is animated, so each pass moves the clock 50 ms and calls computeScroll to step
        // the drawer's scroller, giving up after 50 passes (2.5 s).
        for (int i = 0; i < 50 && drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Only now, with the drawer shut, does back finish the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private Intent rate(AlertDialog d, float stars) {
        ((RatingBar) d.findViewById(R.id.rating_bar)).setRating(stars);
        // The positive button acts on the stars set just before: a 2-star rating is expected to
        // start a mail to support, and a 5-star rating a store page.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(last.get()).getNextStartedActivity();
    }

    @Test
    public void ratingDialogOnThirdLaunchUntilRated_lowRatingMailsSupport() {
        // Trace: launch 1 shows no dialog, the recreate shows none, launch 2 shows none and launch
        // 3 shows the dialog; once the user has rated, the next four launches show nothing.
        assertNull(launch());
        // A rotation recreates the activity; it is no launch and shows no dialog.
        last.recreate();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(launch());
        AlertDialog d = launch();
        assertNotNull(d);
        Intent mail = rate(d, 2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + last.get().getString(R.string.feedback_support_email),
                mail.getData().toString());
        assertTrue(PersistentUser.isRating(last.get()));
        for (int i = 0; i < 4; i++) assertNull(launch());
    }

    @Test
    public void notNowChangesNothing_highRatingOpensStore() {
        launch();
        launch();
        AlertDialog d = launch();
        // "Not now" starts nothing and leaves the rated flag false, so the count goes on: launches
        // 4 and 5 show no dialog and launch 6 shows it again.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(last.get()).getNextStartedActivity());
        assertFalse(PersistentUser.isRating(last.get()));
        assertNull(launch());
        assertNull(launch());
        Intent store = rate(launch(), 5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bratato.smartupdate", store.getData().toString());
        assertTrue(PersistentUser.isRating(last.get()));
    }
}
