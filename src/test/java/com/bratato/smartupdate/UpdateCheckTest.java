/*
 * Checks the update card on SystemActivity against a store read from files in a temporary folder.
 * Each case installs a package at some version and writes, or leaves out, the store's answer for
 * it. It then starts the activity and waits until the card leaves its checking text. The card's
 * main text, subtext, background color and enabled state must fit the case, and only an available
 * update makes the card clickable to the store page.
 */
package com.bratato.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.widget.TextView;

import com.rampo.updatechecker.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    @Before
    public void setStore() {
        String uri = store.getRoot().toURI().toString();
        // A trailing slash is added when it is missing, so the property always names the folder as
        // a directory URI.
        System.setProperty(UpdateChecker.STORE_PROPERTY, uri.endsWith("/") ? uri : uri + "/");
    }

    @After
    public void clearStore() {
        System.clearProperty(UpdateChecker.STORE_PROPERTY);
    }

    /** Installs pkg at the given version, writes its store answer (null: none), runs the check. */
    private SystemActivity check(String pkg, String installed, String answer) throws Exception {
        if (answer != null) {
            // The file is named after the package and holds the store's answer; with null no file
            // is written, the case expected to show "App unpublished".
            Files.write(new File(store.getRoot(), pkg).toPath(), answer.getBytes(StandardCharsets.UTF_8));
        }
        Packages.install(pkg, "App", installed, 0);
        SystemActivity a = Robolectric.buildActivity(SystemActivity.class,
                new Intent().putExtra("DetailAPK", pkg)).setup().get();
        String initial = a.getString(R.string.checking_update);
        TextView main = a.findViewById(R.id.updateMain);
        // Polls up to 600 times, a 10 ms real sleep plus an idle each, about 6 s, until updateMain
        // stops showing the checking_update text.
        for (int i = 0; i < 600 && initial.contentEquals(main.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static void assertCard(SystemActivity a, String main, String sub, int color, boolean enabled) {
        assertEquals(main, ((TextView) a.findViewById(R.id.updateMain)).getText().toString());
        assertEquals(sub, ((TextView) a.findViewById(R.id.updateSubMain)).getText().toString());
        CardView card = a.findViewById(R.id.update_card);
        // The card's color is read as the default of its background color state list and compared
        // with the resource color.
        assertEquals(a.getResources().getColor(color), card.getCardBackgroundColor().getDefaultColor());
        assertEquals(enabled, card.isEnabled());
    }

    @Test
    public void olderVersionShowsGreenUpdateCardThatOpensStorePage() throws Exception {
        SystemActivity a = check("com.example.upd", "1.9", "1.10\nFixes\n");
        // This passes only if versions compare per numeric part: 10 is greater than 9, though as
        // text or as a decimal 1.10 falls below 1.9.
        assertCard(a, "Click to Update", "Version Update: 1.10", R.color.green, true);

        assertTrue(a.findViewById(R.id.update_card).performClick());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.upd", started.getDataString());
    }

    @Test
    public void equalVersionShowsGrayNoUpdateCard() throws Exception {
        SystemActivity a = check("com.example.same", "2.3", "2.3\n");
        assertCard(a, "No Update", "Last Version: 2.3", R.color.gray, false);
    }

    @Test
    public void storeErrorsShowTheirTextOnGrayDisabledCard() throws Exception {
        assertCard(check("com.example.gone", "1.0", null),
                "No Update", "App unpublished", R.color.gray, false);
        assertCard(check("com.example.multi", "1.0", "Varies with device\n"),
                "No Update", "Error", R.color.gray, false);
        assertCard(check("com.example.bad", "1.0", "n/a\n"),
                "No Update", "Store Error", R.color.gray, false);
        // Port 1 on localhost is expected to refuse the connection, which gives the network error
        // case; no store file is written for it.
        System.setProperty(UpdateChecker.STORE_PROPERTY, "http://localhost:1/");
        assertCard(check("com.example.net", "1.0", null),
                "No Update", "Network Error", R.color.gray, false);
    }
}
