/*
 * Shows the app's first screen without a device. main hands this class to JUnit so that
 * Robolectric builds the Android environment, and the one test launches MainActivity with a
 * launcher intent. It then prints the toolbar title, the subtitle and one line per list row to
 * standard output. Failure traces go to standard error, and the exit status is 0 only when the run
 * succeeded.
 */
package com.bratato.smartupdate;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. The app's host here is Robolectric: this does the host's part, launching
 * MainActivity as the launcher would, and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore instead of calling launch directly is what lets the
        // RobolectricTestRunner set up the simulated Android runtime first.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        // A device's package manager gives every app an icon, the default one when it has none.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            shadowOf(pm).setApplicationIcon(info.packageName, pm.getDefaultActivityIcon());
        }
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.bratato.smartupdate", MainActivity.class.getName());
        // setup() takes the activity through create, start and resume and onto the screen, so the
        // views read below are already filled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle());
        System.out.println(((TextView) activity.findViewById(R.id.textSubView)).getText());
        ListView list = (ListView) activity.findViewById(R.id.placelist);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView inflates a new row for each position, so every item prints, not
            // only rows that would fit on screen.
            View row = adapter.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txtName)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txtPackage)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txtVersion)).getText());
        }
    }
}
