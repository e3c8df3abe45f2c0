/*
 * Tests the report and info helpers: the mailed system report in its short and long forms, and how
 * reportPage formats ListItems. It also covers HelperClass size formatting, page titles and web
 * links, the system page's RAM wording and memory refresh, and SysInfo's directory listing and
 * file reading. setUp fixes the locale to US and the simulated memory at 3790 MB total and 1000 MB
 * available. tearDown restores the locale and Build.SERIAL, both JVM-wide statics.
 */
package com.bratato.smartupdate.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * MB is a long, so products such as 3790 * MB are computed in long arithmetic.
     */
    private static final long MB = 1024 * 1024;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when the test object is built, before setUp changes it, so tearDown can put it
     * back.
     */
    private final Locale saved = Locale.getDefault();
    private Activity act;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        // A plain Activity is enough to give a context with a shadowed ActivityManager; none of
        // the app's screens is started.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        setMem(3790 * MB, 1000 * MB);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
    }

    private void setMem(long total, long avail) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = total;
        mi.availMem = avail;
        shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    /**
     * The mail arrives later as a started chooser, so this polls up to 500 times (10 ms sleep plus
     * an idle) and returns the text of the wrapped intent.
     */
    private String mailedReport(String recip) throws InterruptedException {
        InfoPage.sendReportInEmail(recip, "subj", act, false);
        Intent chooser = null;
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(act).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return mail.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shortAndLongReportsMaskSerialOnlyInLong() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ABC123");
        // An empty recipient gives the short report: the System section only, the serial shown as
        // is, and 3790 MB of RAM worded as 4 GB.
        String s = mailedReport("");
        assertTrue(s, s.startsWith("<<< System >>>\n\n"));
        assertTrue(s, s.contains("Serial: ABC123\n"));
        assertTrue(s, s.contains("Installed RAM: 4 GB\n"));
        assertFalse(s, s.contains("9.1"));
        assertFalse(s, s.contains("<<< Sysinfo Summary"));

        // A recipient gives the long report: a summary header, System and External Dirs sections,
        // a closing comment prompt, and the serial replaced by "< private >".
        String l = mailedReport("me@example.com");
        assertTrue(l, l.startsWith("<<< Sysinfo Summary (English) >>>\n\n"));
        assertTrue(l, l.contains("\n<<< System >>>\n\n"));
        assertTrue(l, l.contains("\n<<< External Dirs >>>\n\n"));
        assertTrue(l, l.endsWith("\n<<< Comment >>>\n\nEnter your comment here:\n\n"));
        assertTrue(l, l.contains("Serial: < private >\n"));
        assertFalse(l, l.contains("ABC123"));
    }

    @Test
    public void reportPageFormatsDividersColonsAndApps() {
        ArrayList<InfoPage.ListItem> list = new ArrayList<>();
        InfoPage p = new InfoPage(list);
        list.add(p.new ListItem("f", null, InfoPage.IID_DIV_DEVICE_1ST, 0, null));
        list.add(p.new ListItem("g", null, InfoPage.IID_DIV_DEVICE, 1, null));
        list.add(p.new ListItem("No sensor", "x", InfoPage.IID_NO_SENSOR, 2, null));
        list.add(null);
        list.add(p.new ListItem("Level", "5", 0, 3, null));
        list.add(p.new ListItem("Level:", "6", 0, 4, null));
        list.add(p.new ListItem("App", "a.b|||1.2", InfoPage.IID_APP, 5, null));
        list.add(p.new ListItem("Bad", "a.b", InfoPage.IID_APP, 6, null));
        // The expected text shows each rule: dividers become "<< name >>", the no-sensor item
        // prints its name without its value, and the null entry adds nothing. A colon is added
        // only when the name lacks one, and "a.b|||1.2" becomes "a.b(v1.2)", while an app value
        // without "|||" leaves just "Bad:".
        assertEquals("<< f >>\n\n<< g >>\nNo sensor\nLevel: 5\nLevel: 6\nApp: a.b(v1.2)\nBad:",
                p.reportPage(false).trim());
    }

    @Test
    public void helperFormatsSizesAndTitles() {
        // The switch to GB comes at 10240 MB, exactly 10 GB, shown with two decimals; one MB less
        // stays in MB.
        assertEquals("10239 MB", HelperClass.formatMB(act, 10239L));
        assertEquals("10.00 GB", HelperClass.formatMB(act, 10240L));
        // The cases fit the largest of GB, MB and KB that divides the size exactly: 1536 KB is 1.5
        // MB, so it stays in KB, and 0 divides by every unit, giving 0 GB.
        assertEquals("3 GB", HelperClass.longBytesToKBMBGB(act, 3L * 1024 * MB));
        assertEquals("5 MB", HelperClass.longBytesToKBMBGB(act, 5 * MB));
        assertEquals("1536 KB", HelperClass.longBytesToKBMBGB(act, 1536L * 1024));
        assertEquals("1536 bytes", HelperClass.longBytesToKBMBGB(act, 1536L));
        assertEquals("0 GB", HelperClass.longBytesToKBMBGB(act, 0L));
        // Titles exist for indices 0 to 13; -1 and 14 give null.
        assertEquals("System", HelperClass.getPageTitle(act, 0));
        assertEquals("About", HelperClass.getPageTitle(act, 13));
        assertNull(HelperClass.getPageTitle(act, -1));
        assertNull(HelperClass.getPageTitle(act, 14));
    }

    @Test
    public void helperOpensProductPagesAndNamesOwnVersion() {
        HelperClass.openWebPage_ProductWebSite(act);
        Intent site = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor.example/goto/?p=mainpage&pl=en", site.getDataString());
        HelperClass.openWebPage_ProductTechSupport(act);
        assertEquals(HelperClass.URL_TECHSUPPORT, shadowOf(act).getNextStartedActivity().getDataString());
        // With a context the version comes out as 1.0 here, and with a null context the method
        // returns 9.1 instead of failing.
        assertEquals("1.0", HelperClass.getOwnProductVersion(act));
        assertEquals("9.1", HelperClass.getOwnProductVersion(null));
    }

    @Test
    public void systemPageInstalledRamWording() {
        // Each total is rounded up to the next size in these steps: 3790 MB to 4 GB, 1434 MB to
        // 1.5 GB, 700 MB to 768 MB and 400 MB to 512 MB.
        long[] totals = { 3790 * MB, 1434 * MB, 700 * MB, 400 * MB };
        String[] rows = { "4 GB", "1.5 GB", "768 MB", "512 MB" };
        for (int i = 0; i < totals.length; i++) {
            setMem(totals[i], 500 * MB);
            String r = new InfoPage_System(new ArrayList<>(), act).reportPage(false);
            assertTrue(r, r.contains("Installed RAM: " + rows[i] + "\n"));
        }
    }

    @Test
    public void systemPageRefreshUpdatesOnlyChangedAvailableMemory() {
        ArrayList<InfoPage.ListItem> list = new ArrayList<>();
        InfoPage_System page = new InfoPage_System(list, act);
        // pFindItem returns the same ListItem the page later updates, so avail.value shows what
        // each refresh wrote.
        page.populatePage();
        InfoPage.ListItem avail = page.pFindItem(InfoPage.IID_AVAIL_MEM);
        assertEquals("1000 MB", avail.value);
        // refreshPage is expected to report true only when a value changed: false with memory
        // unchanged, true once available memory moves to 2048 MB, and false again after that.
        assertFalse(page.refreshPage());
        setMem(3790 * MB, 2048 * MB);
        assertTrue(page.refreshPage());
        assertEquals("2048 MB", avail.value);
        assertFalse(page.refreshPage());
    }

    @Test
    public void enumDirContentFiltersAndReadSystemFile() throws Exception {
        // Three empty files, created in an order other than name order, so the expected listings
        // show sorting by name.
        for (String n : new String[] { "other.so", "libVulkan.so", "libOpenCL.so" })
            tmp.newFile(n);
        String d = tmp.getRoot().getPath();
        // Name filters match regardless of case, and a listing is one name per line; all-null
        // filters list every file, no match gives "", and a missing directory gives null.
        assertEquals("libOpenCL.so\n",
                SysInfo.enumDirContent(d, "OPENCL", "", null, null, null, null, null, null, null));
        assertEquals("libOpenCL.so\nlibVulkan.so\n",
                SysInfo.enumDirContent(d, null, "opencl", "VULKAN", null, null, null, null, null, null));
        assertEquals("libOpenCL.so\nlibVulkan.so\nother.so\n",
                SysInfo.enumDirContent(d, null, null, null, null, null, null, null, null, null));
        assertEquals("", SysInfo.enumDirContent(d, "CUDA", null, null, null, null, null, null, null, null));
        assertNull(SysInfo.enumDirContent(d + "/none", null, null, null, null, null, null, null, null, null));

        File f = tmp.newFile("temp");
        Files.write(f.toPath(), "42000\nline two\n".getBytes("UTF-8"));
        // The file's text comes back unchanged, line breaks included, and a missing file gives
        // null.
        assertEquals("42000\nline two\n", SysInfo.readSystemFile_Str_New(f.getPath()));
        assertNull(SysInfo.readSystemFile_Str_New(d + "/missing"));
    }
}
