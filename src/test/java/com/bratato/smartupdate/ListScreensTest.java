/*
 * Checks the three package-list screens and the user agreement screen against a simulated package
 * manager that holds one user app and one system app. Each list test starts its activity and reads
 * the rows as name|package|version strings. It then taps every row to check which detail screen
 * opens and which package it carries, and last removes a package while the screen is still up.
 */
package com.bratato.smartupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void installPackages() {
        // This runs before every test: flags 0 makes com.example.user a user app and FLAG_SYSTEM
        // makes com.example.sys a system app, so each list has one package to show and one to
        // leave out.
        Packages.install("com.example.user", "UserApp", "2.1", 0);
        Packages.install("com.example.sys", "SysApp", "9.0", ApplicationInfo.FLAG_SYSTEM);
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        // Idling the main looper runs whatever the activity posted during setup, so the adapter is
        // complete before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Each row as "name|package|version", in list order. */
    private static List<String> rows(Activity a) {
        ListView lv = a.findViewById(R.id.placelist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row for each position, so rows that would be off
            // screen are read too.
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) v.findViewById(R.id.txtName)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.txtPackage)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.txtVersion)).getText());
        }
        return out;
    }

    /** Taps every row; each must open target for that row's own package. */
    private static void assertTapsOpen(Activity a, Class<?> target, List<String> rows) {
        ListView lv = a.findViewById(R.id.placelist);
        for (int pos = 0; pos < rows.size(); pos++) {
            // Position and id are both pos, and the click reaches the list's item-click listener
            // just as a tap would.
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(target.getName(), next.getComponent().getClassName());
            // The package is the middle field of the row string: "UserApp|com.example.user|2.1"
            // split on the escaped pipe gives "com.example.user" at index 1, and that must equal
            // the DetailAPK extra.
            assertEquals(rows.get(pos).split("\\|")[1], next.getStringExtra("DetailAPK"));
        }
    }

    private static void uninstall(String pkg) {
        // Only the shadow package manager changes; the activity already built is not restarted, so
        // the next rows(a) shows how the existing adapter renders a package that has vanished.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
    }

    @Test
    public void applicationListShowsUserAppsAndTapOpensAppDetail() {
        ListApplicationActivity a = start(ListApplicationActivity.class, null);
        List<String> rows = rows(a);
        assertTrue(rows.toString(), rows.contains("UserApp|com.example.user|2.1"));
        for (String r : rows) assertFalse(r, r.contains("com.example.sys"));
        assertTapsOpen(a, AppActivity.class, rows);
        // A package removed while listed leaves its row blank, not another row's name.
        uninstall("com.example.user");
        // "|com.example.user|" means the name and version fields are empty while the package text
        // is kept.
        assertTrue(rows(a).toString(), rows(a).contains("|com.example.user|"));
    }

    @Test
    public void systemListShowsSystemAppsAndTapOpensSystemDetail() {
        // With a second system app, the tap loop covers at least two rows, so a row that opened
        // another row's package would fail the check.
        Packages.install("com.example.a", "A", "1", ApplicationInfo.FLAG_SYSTEM); // 2+ rows
        ListSystemActivity a = start(ListSystemActivity.class, null);
        List<String> rows = rows(a);
        assertTrue(rows.toString(), rows.contains("SysApp|com.example.sys|9.0"));
        for (String r : rows) assertFalse(r, r.contains("com.example.user"));
        assertTapsOpen(a, SystemActivity.class, rows);
        uninstall("com.example.sys");
        assertTrue(rows(a).toString(), rows(a).contains("|com.example.sys|"));
        // Its detail screen closes at once.
        assertTrue(start(SystemActivity.class, new Intent().putExtra("DetailAPK", "com.example.sys")).isFinishing());
    }

    @Test
    public void updateListShowsGivenPackagesInOrder() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListUpdateActivity.class);
        // One of the three packages was never installed; the expected rows keep the given order,
        // put "Version " before the version, and leave the missing package's name and version
        // empty.
        i.putStringArrayListExtra("PkListUpdate",
                new ArrayList<>(Arrays.asList("com.example.gone", "com.example.sys", "com.example.user")));
        ListUpdateActivity a = start(ListUpdateActivity.class, i);
        assertEquals(Arrays.asList("|com.example.gone|", "SysApp|com.example.sys|Version 9.0",
                "UserApp|com.example.user|Version 2.1"), rows(a));
        assertEquals("Update List",
                ((TextView) a.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void userAgreementLoadsPolicyLink() {
        UserAgreementActivity a = start(UserAgreementActivity.class, null);
        WebView web = a.findViewById(R.id.user_agreement_webview);
        // The web view's last loaded URL must be exactly the uag_policy_link string resource.
        assertEquals(a.getString(R.string.uag_policy_link), shadowOf(web).getLastLoadedUrl());
    }
}
