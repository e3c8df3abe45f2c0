/*
 * Holds a page of labelled device-information rows and turns them into plain-text reports that can
 * be sent by e-mail. Rows are ListItem objects appended through addListItem to a list the page
 * shares with whoever passed it in. pFindItem looks rows up by id or by sensor, and reportPage
 * walks the list in order, writing dividers, plain rows, masked private rows and app rows.
 * generateReport always includes the System page, built from a fresh list; when toAuthor is set it
 * first writes a summary from Build, SysInfo and SysInfoSingleTon, then appends directory
 * listings, sysfs and proc dumps, temperatures, frequency folders and method-name lists.
 * sendReportInEmail runs generateReport on a worker thread behind a progress dialog, then hands
 * the text to an e-mail chooser on the UI thread.
 */
package com.bratato.smartupdate.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

//=================================  InfoPage ======================================================

public class InfoPage {
    /**
     * Rows of this page in display order. The constructor keeps the caller's list object as is, so
     * rows added here appear in the caller's list too. It may be null, as in sendReportInEmail.
     * pFindItem handles a null list, but addListItem and reportPage need a non-null one.
     */
    protected  ArrayList<ListItem> MyItemList;

    /**
     * Stores the given list by reference, with no copy; null is accepted.
     */
    public InfoPage(ArrayList<ListItem> _MyItemList)
    {
        MyItemList = _MyItemList;
    }

    /**
     * One report row: a label in field, its text in value, an id that selects how reportPage
     * formats it, a row number stored as given, and an optional sensor that pFindItem(Sensor)
     * compares. Being a non-static inner class, each instance is tied to an enclosing InfoPage.
     * icon starts null and the constructor does not set it.
     */
    public class ListItem
    {
        public int id, row;
        public String field;
        public String value;
        public Drawable icon = null;
        public Sensor sensor;

        public ListItem(String _field, String _value, int _id, int _row, Sensor _sensor)
        {
            field = _field;
            value = _value;
            id = _id;
            row = _row;
            sensor = _sensor;
        }
    }

    /**
     * Appends a row with a null sensor, so pFindItem(null) can match such rows. Rows always go to
     * the end of the list, so report order equals call order.
     */
    protected void addListItem(String field, String value, int id, int row)
    {
        MyItemList.add(new ListItem(field, value, id, row, null));
    }

    /**
     * Same as the overload above, but the row keeps a reference to the given sensor for later
     * lookup by pFindItem(Sensor).
     */
    protected void addListItem(String field, String value, int id, int row, Sensor sensor)
    {
        MyItemList.add(new ListItem(field, value, id, row, sensor));
    }

    /**
     * Row ids that reportPage and pFindItem compare against. Several names share one value:
     * IID_WIFI_IPADDR and IID_WIFI_IPV4ADDR are both 2040, IID_WIFI_RSSI and IID_WIFI_IPV6ADDR are
     * both 2041, and IID_SYSFILE and IID_GPU_VOLT are both 2047. Code that matches on id cannot
     * tell the members of each pair apart.
     */
    public static final int IID_SENSOR = 2000;
    public static final int IID_CPULOAD = 2001;
    public static final int IID_AVAIL_MEM = 2002;
    public static final int IID_OGLES_EXT = 2003;
    public static final int IID_BATT_STATUS = 2004;
    public static final int IID_BATT_HEALTH = 2005;
    public static final int IID_BATT_LEVEL = 2006;
    public static final int IID_BATT_PWRSRC = 2007;
    public static final int IID_BATT_TEMP = 2008;
    public static final int IID_BATT_VOLT = 2009;
    public static final int IID_BATT_CHGCNT = 2010;
    public static final int IID_BATT_CURRNOW = 2011;
    public static final int IID_BATT_ENECNT = 2012;
    public static final int IID_UPTIME = 2013;
    /**
     * reportPage replaces the value of rows with this id by a private marker when hidePrivate is
     * true.
     */
    public static final int IID_PRIVATE = 2014;
    public static final int IID_CURR_GPU_CLK = 2015;
    /**
     * reportPage writes only the field of rows with this id, with no colon and no value.
     */
    public static final int IID_NO_SENSOR = 2016;
    public static final int IID_DEV_FEAT = 2017;
    public static final int IID_ABOUT = 2018;
    /**
     * reportPage writes the field of a row with either divider id as a heading; only
     * IID_DIV_DEVICE puts a blank line before it.
     */
    public static final int IID_DIV_DEVICE = 2019;
    public static final int IID_DIV_DEVICE_1ST = 2020;
    public static final int IID_CELL_NETTYPE_SIM0 = 2021;
    public static final int IID_CELL_NETTYPE_SIM1 = 2022;
    public static final int IID_CELL_NETTYPE_SIM2 = 2023;
    public static final int IID_CELL_NETTYPE_SIM3 = 2024;
    public static final int IID_CELL_DATASTATE_SIM0 = 2025;
    public static final int IID_CELL_DATASTATE_SIM1 = 2026;
    public static final int IID_CELL_DATASTATE_SIM2 = 2027;
    public static final int IID_CELL_DATASTATE_SIM3 = 2028;
    public static final int IID_CELL_DATAACT_SIM0 = 2029;
    public static final int IID_CELL_DATAACT_SIM1 = 2030;
    public static final int IID_CELL_DATAACT_SIM2 = 2031;
    public static final int IID_CELL_DATAACT_SIM3 = 2032;
    public static final int IID_CELL_ROAMING_SIM0 = 2033;
    public static final int IID_CELL_ROAMING_SIM1 = 2034;
    public static final int IID_CELL_ROAMING_SIM2 = 2035;
    public static final int IID_CELL_ROAMING_SIM3 = 2036;
    public static final int IID_WIFI_SSID = 2037;
    public static final int IID_WIFI_BSSID = 2038;
    public static final int IID_WIFI_HIDDEN_SSID = 2039;
    public static final int IID_WIFI_IPADDR = 2040;
    public static final int IID_WIFI_IPV4ADDR = 2040;
    public static final int IID_WIFI_RSSI = 2041;
    public static final int IID_WIFI_IPV6ADDR = 2041;
    public static final int IID_WIFI_LINKSPEED = 2042;
    public static final int IID_WIFI_FREQ = 2043;
    public static final int IID_APP = 2044;
    public static final int IID_GPU_UTIL = 2045;
    public static final int IID_CODEC = 2046;
    public static final int IID_SYSFILE = 2047;
    public static final int IID_GPU_VOLT = 2047;
    
    /**
     * These values sit below 2000, so they never collide with the 2000 to 2047 block above.
     */
    public static final int IID_CPU_CLK_CORE0 = 1;
    public static final int IID_TEMPSENSOR_TZ0 = 1000;
    public static final int IID_TEMPSENSOR_HWMON0 = 1200;
    public static final int IID_TEMPSENSOR_CORETEMP = 1400;
    public static final int IID_TEMPSENSOR_BATT = 1401;

    /**
     * Sysfs paths of battery readings. generateReport reads all thirteen in its Battery Files
     * section, together with two more paths written inline there.
     */
    private static final String BATT_FILE01 = "/sys/class/power_supply/battery/batt_attr_text";
    private static final String BATT_FILE02 = "/sys/class/power_supply/battery/batt_current";
    private static final String BATT_FILE03 = "/sys/class/power_supply/battery/batt_current_now";
    private static final String BATT_FILE04 = "/sys/class/power_supply/battery/batt_current_ua_avg";
    private static final String BATT_FILE05 = "/sys/class/power_supply/battery/batt_current_ua_now";
    private static final String BATT_FILE06 = "/sys/class/power_supply/battery/batt_power_meter";
    private static final String BATT_FILE07 = "/sys/class/power_supply/battery/BatteryAverageCurrent";
    private static final String BATT_FILE08 = "/sys/class/power_supply/battery/charge_counter";
    private static final String BATT_FILE09 = "/sys/class/power_supply/battery/charge_counter_ext";
    private static final String BATT_FILE10 = "/sys/class/power_supply/battery/chg_current_adc";
    private static final String BATT_FILE11 = "/sys/class/power_supply/battery/current_avg";
    private static final String BATT_FILE12 = "/sys/class/power_supply/battery/current_now";
    private static final String BATT_FILE13 = "/sys/devices/platform/battery/power_supply/battery/BatteryAverageCurrent";

    private static final String GSYS_FILE01 = "/sys/devices/platform/gpusysfs/gpu_clock";
    private static final String GSYS_FILE02 = "/sys/devices/platform/gpusysfs/gpu_cores_config";
    private static final String GSYS_FILE03 = "/sys/devices/platform/gpusysfs/gpu_freq_table";
    private static final String GSYS_FILE04 = "/sys/devices/platform/gpusysfs/gpu_max_clock";
    private static final String GSYS_FILE05 = "/sys/devices/platform/gpusysfs/gpu_mem";
    private static final String GSYS_FILE06 = "/sys/devices/platform/gpusysfs/gpu_min_clock";
    private static final String GSYS_FILE07 = "/sys/devices/platform/gpusysfs/gpu_model";
    private static final String GSYS_FILE08 = "/sys/devices/platform/gpusysfs/gpu_tmu";
    private static final String GSYS_FILE09 = "/sys/devices/platform/gpusysfs/gpu_version";
    private static final String GSYS_FILE10 = "/sys/devices/platform/gpusysfs/gpu_voltage";
    
    private static final String MALI_FILE1 = "/sys/devices/platform/mali.0/clock";
    private static final String MALI_FILE2 = "/sys/class/misc/mali0/device/asv_table";
    private static final String MALI_FILE3 = "/sys/class/misc/mali0/device/available_frequencies";
    private static final String MALI_FILE4 = "/sys/class/misc/mali0/device/clock";
    private static final String MALI_FILE5 = "/sys/class/misc/mali0/device/core_mask";
    private static final String MALI_FILE6 = "/sys/class/misc/mali0/device/dvfs_table";
    private static final String MALI_FILE7 = "/sys/class/misc/mali0/device/norm_utilization";
    private static final String MALI_FILE8 = "/sys/class/misc/mali0/device/utilization";
    private static final String MALI_FILE9 = "/sys/class/misc/mali0/device/utilization_stats";
    
    private static final String OMAP_FILE1 = "/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/rate";
    private static final String OMAP_FILE2 = "/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/flags";
    
    /**
     * generateReport reads these three paths in its PXA Files section.
     */
    private static final String PXA_FILE1 = "/sys/kernel/debug/pxa/cp15";
    private static final String PXA_FILE2 = "/sys/devices/platform/pxa-ion/modalias";
    private static final String PXA_FILE3 = "/sys/devices/platform/pxa-ion/subsystem/devices/pxa1088-thermal/modalias";

    private static final String TEGRA_FILE1 = "/sys/devices/soc0/family";

    /**
     * Linear scan that returns the first row whose id matches, or null when none matches or the
     * list is null; null entries are skipped. Because some ids share a value, a lookup with
     * IID_WIFI_RSSI can return an IPv6 address row, and the reverse, whichever of them comes
     * first.
     */
    protected ListItem pFindItem(int _id)
    {
        if (MyItemList != null) {
            for (ListItem item : MyItemList)
            {
                if (item != null && item.id == _id) return item;
            }
        }
        return null;
    }

    /**
     * Compares by reference, not with equals. Passing null returns the first row that was added
     * without a sensor, because such rows store null.
     */
    protected ListItem pFindItem(Sensor _sensor)
    {
        if (MyItemList != null) {
            for (ListItem item : MyItemList) {
                if (item != null && item.sensor == _sensor) return item;
            }
        }
        return null;
    }

    /**
     * Maps null or an empty string to the '< empty >' marker so that a blank cpuinfo field still
     * shows a visible value; any other text is returned unchanged.
     */
    private String strOrEmpty(final String inStr) {
        if (inStr == null || inStr.length() == 0) return "< empty >";
        return inStr;
    }

    /**
     * 'Unknown', 'UNKNOWN', 'unknown', null and '' all become '< unknown >'. Uppercasing with the
     * fixed English locale makes the comparison independent of the device language setting.
     */
    private String strOrUnknown(final String inStr) {
        if (inStr == null || inStr.length() == 0 || inStr.toUpperCase(Locale.ENGLISH).equals("UNKNOWN")) return "< unknown >";
        return inStr;
    }

    /**
     * Frames file content so its start and end are visible: 'abc' becomes '*** abc ***'.
     * Whitespace in the content, such as a trailing newline, stays inside the asterisks. Null or
     * '' from a failed read becomes '< Failed >'.
     */
    private String strAsterisksOrFailed(final String inStr) {
        if (inStr == null || inStr.length() == 0) return "< Failed >";
        return "*** " + inStr + " ***";
    }

    /**
     * Builds the page text by walking the rows in list order. Each ordinary row becomes 'field:
     * value' on its own line. Divider rows become '<< field >>' headings, and no-sensor rows print
     * only their field. With hidePrivate true, private and Wi-Fi identity rows show '< private >'
     * in place of their value. Null rows are skipped. The list and every row's field must be
     * non-null, and a null value prints as the text 'null'.
     */
    public String reportPage(boolean hidePrivate)
    {
        String strResult = "";

        for (ListItem item : MyItemList)
        {
            if (item != null)
            {
                // The three id checks are nested, so divider rows and no-sensor rows take their
                // own formats and never reach the field-colon-value path below.
                if (item.id != IID_DIV_DEVICE_1ST)
                {
                    if (item.id != IID_DIV_DEVICE)
                    {
                        if (item.id != IID_NO_SENSOR)
                        {
                            strResult += item.field;
                            // A colon is added only when the field does not already end in one, so
                            // 'Model' and 'Model:' both give 'Model: value'. For an empty field,
                            // lastIndexOf returns -1 and length minus one is also -1. The two are
                            // equal, so no colon is added and the line starts with a space.
                            if (item.field.lastIndexOf(":") != (item.field.length() - 1))
                            {
                                strResult += ":";
                            }
                            switch(item.id)
                            {
                                default:
                                    strResult += " " + item.value + "\n";
                                    break;
                                // IID_WIFI_IPV6ADDR equals IID_WIFI_RSSI, and IID_WIFI_IPV4ADDR
                                // equals IID_WIFI_IPADDR, so rows carrying those other ids are
                                // masked here too.
                                case IID_PRIVATE:
                                case IID_WIFI_SSID:
                                case IID_WIFI_BSSID:
                                case IID_WIFI_IPV4ADDR:
                                case IID_WIFI_IPV6ADDR:
                                    if (!hidePrivate)
                                    {
                                        strResult += " " + item.value + "\n";
                                    }
                                    else
                                    {
                                        strResult += " < private >\n";
                                    }
                                    break;
                                case IID_APP:
                                {
                                    // App values have the form "package|||version". For example,
                                    // "a.b|||1.2" is written as " a.b(v1.2)". i + 3 skips the
                                    // three-character separator. If there is no separator, or the
                                    // package part is empty (i <= 0), only the line's end is
                                    // written.
                                    int i = item.value.indexOf("|||");
                                    // For an app row the value must be non-null, since indexOf is
                                    // called on it before any check.
                                    if (i > 0)
                                    {
                                        String pkgName = item.value.substring(0, i);
                                        strResult += " " + pkgName + "(v" + item.value.substring(i + 3) + ")\n";
                                    }
                                    else
                                    {
                                        strResult += "\n";
                                    }
                                }
                                    break;
                            }
                        }
                        else
                        {
                            strResult += item.field + "\n";
                        }
                    }
                    else
                    {
                        // A later divider starts with a blank line that separates it from the
                        // previous group; the first-divider form in the else branch below has no
                        // such line.
                        strResult += "\n<< " + item.field + " >>\n";
                    }
                }
                else
                {
                    strResult += "<< " + item.field + " >>\n";
                }
            }
        }

        return strResult;
    }

    /**
     * Returns the report text. The author summary and the dumps after the System page appear only
     * when toAuthor is true; otherwise the text is just the System page heading and its rows. The
     * System page gets a local list that shadows the field, so this page's own list, even when
     * null, is never used here. Optional sections are added only when their text is non-null and
     * non-empty. The fixed file lists are the exception: every path there is listed. The method
     * reads many files and sleeps, which is why sendReportInEmail calls it off the UI thread.
     */
    public String generateReport(boolean toAuthor, Activity activity, boolean sensorsEnabled)
    {
        String strResult = "";

        // Create dummy ListArray:
        ArrayList<ListItem> MyItemList = new ArrayList<ListItem>();

        // Shared singleton holding values such as the CPU info flags and OpenGL ES strings; the
        // device model is also cached in it just below.
        SysInfoSingleTon sysInfoST = SysInfoSingleTon.getInstance();

        if (toAuthor)
        {
            strResult += "<<< Sysinfo Summary (English) >>>\n\n";

            // Device information:
            if (sysInfoST.DB_Device_Model.length() == 0) sysInfoST.DB_Device_Model = SysInfo.getDeviceModel();
            // The model lookup just above runs only while the cached value is empty. Its result is
            // stored back in the singleton, so later reports reuse it. The cached field must not
            // be null, since its length is read.
            strResult += "DB Device Model: " + strOrUnknown(sysInfoST.DB_Device_Model) + "\n";
            // The manufacturer and hardware lookups are guarded by API level, 4 and 8. Each Build
            // value in this block is printed only when it differs from SysInfo.build_Unknown().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
            {
                if (!SysInfo.build_Manufacturer().equals(SysInfo.build_Unknown()))
                {
                    strResult += "Manufacturer: " + SysInfo.build_Manufacturer() + "\n";
                }
            }
            if (!Build.MODEL.equals(SysInfo.build_Unknown())) strResult += "Model: " + Build.MODEL + "\n";
            if (!Build.BRAND.equals(SysInfo.build_Unknown())) strResult += "Brand: " + Build.BRAND + "\n";
            if (!Build.BOARD.equals(SysInfo.build_Unknown())) strResult += "Board: " + Build.BOARD + "\n";
            if (!Build.DEVICE.equals(SysInfo.build_Unknown())) strResult += "Device: " + Build.DEVICE + "\n";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                if (!SysInfo.build_Hardware().equals(SysInfo.build_Unknown()))
                {
                    strResult += "Hardware: " + SysInfo.build_Hardware() + "\n";
                }
            }
            String platform = SysInfo.getBuildPropPlatform();
            if (platform != null && platform.length() > 0) strResult += "Platform: " + platform + "\n";
            if (!Build.PRODUCT.equals(SysInfo.build_Unknown())) strResult += "Product: " + Build.PRODUCT + "\n";

            // The SoC model line is always written, with '< unknown >' for empty or 'unknown'
            // text. The core architecture line is omitted when empty. The core count is printed as
            // returned.
            strResult += "\nSoC Model: " + strOrUnknown(SysInfo.getSoCModel_Str_New()) + "\n";
            String coreArch = SysInfo.getCPUCoreArchitecture_Str_New();
            if (coreArch != null && coreArch.length() > 0) strResult += "Core Architecture: " + coreArch + "\n";
            strResult += "CPU Cores: " + SysInfo.getCPUCoreCount() + "\n\n";

            // CPUInfo Info:
            if (sysInfoST.CPUInfo_isARM)
            {
                // Each cpuinfo line appears only when its field is non-null; a field that is
                // non-null but empty prints as '< empty >'.
                if (sysInfoST.CPUInfo_ARM_CPUInfo.hardware != null) strResult += "CPUInfo HW: " + strOrEmpty(sysInfoST.CPUInfo_ARM_CPUInfo.hardware) + "\n";
                if (sysInfoST.CPUInfo_ARM_CPUInfo.chipName != null) strResult += "CPUInfo ChipName: " + strOrEmpty(sysInfoST.CPUInfo_ARM_CPUInfo.chipName) + "\n";
                if (sysInfoST.CPUInfo_ARM_CPUInfo.msmHardware != null) strResult += "CPUInfo MSM HW: " + strOrEmpty(sysInfoST.CPUInfo_ARM_CPUInfo.msmHardware) + "\n";
            }
            if (sysInfoST.CPUInfo_isX86)
            {
                if (sysInfoST.CPUInfo_x86_ModelName != null) strResult += "CPUInfo ModelName: " + strOrEmpty(sysInfoST.CPUInfo_x86_ModelName) + "\n";
            }
            strResult += "\n";

            // The screen section is skipped when either the default display or the resource
            // display metrics is unavailable.
            WindowManager mWindowManager = activity.getWindowManager();
            Resources mResources = activity.getResources();
            Display mDisplay = null;
            DisplayMetrics mDisplayMetrics = null;
            if (mWindowManager != null) mDisplay = mWindowManager.getDefaultDisplay();
            if (mResources != null) mDisplayMetrics = mResources.getDisplayMetrics();
            if (mDisplay != null && mDisplayMetrics != null)
            {
                int realWidth, realHeight;
                // From API 17 on, getRealSize gives the full display size. API 14 to 16 look up
                // getRawWidth and getRawHeight by reflection rather than calling them directly.
                // Any exception there, such as a missing method, falls back to the DisplayMetrics
                // pixel counts, which older versions always use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    Point realSize = new Point();
                    mDisplay.getRealSize(realSize);
                    realWidth = realSize.x;
                    realHeight = realSize.y;
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    try
                    {
                        realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(mDisplay);
                        realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(mDisplay);
                    }
                    catch (Exception e) {
                        realWidth = mDisplayMetrics.widthPixels;
                        realHeight = mDisplayMetrics.heightPixels;
                    }
                }
                else
                {
                    realWidth = mDisplayMetrics.widthPixels;
                    realHeight = mDisplayMetrics.heightPixels;
                }
                // Written as width x height, for example 'Screen Resolution: 1080 x 1920'.
                strResult += "Screen Resolution: " + realWidth + " x " + realHeight + "\n";
            }

            // OpenGL ES info:
            if (sysInfoST.OGLES_Vendor != null && sysInfoST.OGLES_Vendor.length() > 0)
            {
                // Each OpenGL ES line here and below is written only when its singleton string is
                // non-null and non-empty.
                strResult += "OGLES Vendor: " + sysInfoST.OGLES_Vendor + "\n";
            }
            if (sysInfoST.OGLES_Renderer != null && sysInfoST.OGLES_Renderer.length() > 0)
            {
                strResult += "OGLES Renderer: " + sysInfoST.OGLES_Renderer + "\n";
            }
            if (sysInfoST.OGLES_Version != null && sysInfoST.OGLES_Version.length() > 0)
            {
                strResult += "OGLES Version: " + sysInfoST.OGLES_Version + "\n";
            }

            // GPU Clock info:
            String gpuClkRange;
            // A null range prints '< unknown >'. Otherwise elements 0 and 1 are joined, so {100,
            // 600} gives '100 - 600 MHz'; a non-null array must then hold at least two elements.
            long[] gpuClkRangeVal = SysInfo.getGPUClockRange_MHz();
            if (gpuClkRangeVal == null)
                gpuClkRange = "< unknown >";
            else
                gpuClkRange = gpuClkRangeVal[0] + " - " + gpuClkRangeVal[1] + " MHz";
            String gpuClk;
            // A zero or negative clock counts as unknown: 0 prints '< unknown >' and 450 prints
            // '450 MHz'.
            long gpuClkVal = SysInfo.getCurrentGPUClock_MHz();
            if (gpuClkVal > 0L)
                gpuClk = gpuClkVal + " MHz";
            else
                gpuClk = "< unknown >";
            String gpuUtil;
            // Only negative values mean unknown. Zero is a valid reading and prints '0 %'.
            int gpuUtilVal = SysInfo.getGPUUtilization();
            if (gpuUtilVal >= 0)
                gpuUtil = gpuUtilVal + " %";
            else
                gpuUtil = "< unknown >";
            strResult += "Current GPU Clock: " + gpuClk +  "\nGPU Clock Range: " + gpuClkRange + "\nGPU Utilization: " + gpuUtil + "\n\n";

            // Battery info:
            SystemClock.sleep(500);
            // The half-second sleep just above blocks the calling thread, which in
            // sendReportInEmail is the worker thread, not the UI thread. A null battery result
            // drops the whole battery block except the trailing blank line.
            SysInfo.BatteryInfo battInfo = SysInfo.getBatteryInfo(activity, 1, true, true);
            if (battInfo != null)
            {
                String sourceStr = "Battery";
                // Zero and any other plugged value are reported as running on battery.
                switch(battInfo.powerSource)
                {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        sourceStr = "A/C Charger";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        sourceStr = "USB Port";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        sourceStr = "Wireless";
                        break;
                }
                strResult += "Power Source: " + sourceStr + "\n";
                // The level is omitted when empty. It must be non-null.
                if (battInfo.level.length() > 0)
                    strResult += "Level: " + battInfo.level + "\n";
                // Status values other than the four listed, such as BATTERY_STATUS_UNKNOWN, keep
                // '< unknown >'.
                String statusStr = "< unknown >";
                switch (battInfo.status)
                {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        statusStr = "Charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        statusStr = "Discharging";
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        statusStr = "Not Charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        statusStr = "Full";
                        break;
                }
                strResult += "Status: " + statusStr + "\n";
                // The sign of chargeRate_uA picks the label: -250000 gives 'Discharge Rate', and
                // zero counts as charging. The number printed comes from chargeRate_Str, not from
                // chargeRate_uA.
                if (battInfo.chargeRate_Str != null && battInfo.chargeRate_Str.length() > 0)
                {
                    String desc = battInfo.chargeRate_uA >= 0 ? "Charge Rate" : "Discharge Rate";
                    strResult += desc + ": " + battInfo.chargeRate_Str + " mA\n";
                }
                // Integer.MIN_VALUE marks a missing raw reading. Otherwise the microamps are
                // divided by 1000 as a float, so -1500000 prints 'Charge Rate (Raw): -1500.0 mA'.
                if (battInfo.chargeRate_uA_Raw != Integer.MIN_VALUE)
                {
                    strResult += "Charge Rate (Raw): " + Float.toString(((float) battInfo.chargeRate_uA_Raw) / 1000.0f) + " mA\n";
                }
            }
            strResult += "\n";

            // Operating system info:
            String rel = Build.VERSION.RELEASE;
            // When the release decodes to a non-empty text, that text is appended in parentheses:
            // release R with decoded text D prints 'R (D)'. A null or empty result leaves the
            // release alone.
            String relDec = SysInfo.decodeAndroidRelease_New(rel);
            if (relDec != null && relDec.length() > 0) rel = rel + " (" + relDec + ")";
            strResult += "Android Version: " + rel + "\n" + "API Level: " + Build.VERSION.SDK_INT + "\n";
            // The root check is skipped on an emulator, so no Rooted line appears there.
            if (!SysInfo.isAndroidEmulator()) strResult += "Rooted Device: " + (SysInfo.checkRootedDevice(activity) ? "Yes\n" : "No\n");
            // Build.BOOTLOADER exists from API 8. Build.DISPLAY and Build.VERSION.CODENAME below
            // need API 3 and 4. Fingerprint, ID and Incremental are printed with no guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                if (!Build.BOOTLOADER.equals(SysInfo.build_Unknown()))
                {
                    strResult += "Bootloader: " + Build.BOOTLOADER + "\n";
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) strResult += "Build ID: " + Build.DISPLAY + "\n";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) strResult += "Codename: " + Build.VERSION.CODENAME + "\n";
            strResult += "Fingerprint: " + Build.FINGERPRINT + "\n" + "ID: " + Build.ID + "\n" + "Incremental: " + Build.VERSION.INCREMENTAL + "\n\n";
        }

        // System info page:
        strResult += "<<< " + HelperClass.getPageTitle(activity, HelperClass.PAGE_SYSTEM) + " >>>\n\n" + new InfoPage_System(MyItemList, activity).reportPage(toAuthor);

        // Everything in this block comes after the System page. An author report therefore holds
        // the summary, then the page, then the raw dumps and a closing comment prompt.
        if (toAuthor)
        {
            // External dirs:
            String eDirs = "";
            // The primary external storage path is listed only when the directory exists.
            File esd = Environment.getExternalStorageDirectory();
            if (esd != null && esd.exists())
            {
                String eDir = esd.getPath();
                if (eDir != null && eDir.length() > 0)
                {
                    eDirs += "ExternalStorageDir = " + eDir + "\n";
                }
            }
            // getExternalFilesDirs needs API 19. Null or missing entries are skipped, but i still
            // counts them, so the printed index matches the array position: {ok, null, ok} prints
            // indices 0 and 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                File[] efd = activity.getExternalFilesDirs(null);
                if (efd != null && efd.length > 0)
                {
                    for (int i = 0; i < efd.length; ++i)
                    {
                        File fd = efd[i];
                        if (fd != null && fd.exists())
                        {
                            String eDir = fd.getPath();
                            if (eDir != null && eDir.length() > 0)
                            {
                                eDirs += String.format("ExternalFilesDirs[%d] = %s\n", i, eDir);
                            }
                        }
                    }
                }
            }
            else
            {
                eDirs += "[ ExternalFilesDirs not supported below API Level 19 ]\n";
            }
            // The same indexing rule applies here: i advances for null or empty mount points too,
            // so gaps in the printed indices show which entries were skipped.
            ArrayList<String> sdMPs = SysInfo.getSDCardMountPoints();
            if (sdMPs != null && sdMPs.size() > 0)
            {
                int i = 0;
                for (String sdMP : sdMPs)
                {
                    if (sdMP != null && sdMP.length() > 0)
                    {
                        eDirs += String.format("SDCardMountPoint[%d] = %s\n", i, sdMP);
                    }
                    i++;
                }
            }
            strResult += "\n<<< External Dirs >>>\n\n" + eDirs;

            // CPU file:
            String cpuInfo = SysInfo.readSystemFile_Str_New("/proc/cpuinfo");
            // The /proc/cpuinfo text is appended as read, and only when the read returned
            // something.
            if (cpuInfo != null && cpuInfo.length() > 0)
            {
                strResult += "\n<<< /proc/cpuinfo >>>\n\n" + cpuInfo;
            }

            // CPUID dump (x86 only):
            if (sysInfoST.CPUInfo_isX86)
            {
                // The CPUID dump is attempted only when the singleton marks the CPU as x86.
                String cpuidRegs = SysInfo.dumpCPUIDRegisters();
                if (cpuidRegs != null && cpuidRegs.length() > 0)
                {
                    strResult += "\n<<< CPUID Registers >>>\n\n" + cpuidRegs;
                }
            }

            if (toAuthor)
            {
                // Both library directories are listed with the same nine name arguments; each
                // section appears only when its listing is non-empty.
                String dir1 = SysInfo.enumDirContent("/system/lib", "OPENCL", "OCL", "OPENCV", "OCV",
                        "CUDA", "COMPUTE", "LLVM", "VULKAN", "VK");
                String dir2 = SysInfo.enumDirContent("/system/vendor/lib", "OPENCL", "OCL", "OPENCV", "OCV",
                        "CUDA", "COMPUTE", "LLVM", "VULKAN", "VK");
                if (dir1 != null && dir1.length() > 0)
                {
                    strResult += "\n<<< Directory /system/lib >>>\n\n" + dir1;
                }
                if (dir2 != null && dir2.length() > 0)
                {
                    strResult += "\n<<< Directory /system/vendor/lib >>>\n\n" + dir2;
                }

                String[] enumDirs =
                {
                        "/system/vendor/lib/egl",
                        "/sys/bus/i2c/drivers",
                        "/sys/bus/platform/drivers",
                        "/sys/bus/spi/drivers",
                        "/sys/class/camera",
                        "/sys/class/camera/front",
                        "/sys/class/camera/rear",
                        "/sys/class/fingerprint",
                        "/sys/class/fingerprint/fingerprint",
                        "/sys/class/graphics",
                        "/sys/class/graphics/fb0",
                        "/sys/devices/platform/host1x",
                        "/sys/devices/platform/host1x/gk20a.0",
                        "/sys/devices/platform/host1x/gm20b.0",
                        "/sys/devices/virtual/camera",
                        "/sys/devices/virtual/camera/front",
                        "/sys/devices/virtual/camera/rear",
                        "/sys/devices/virtual/fingerprint",
                        "/sys/devices/virtual/fingerprint/fingerprint",
                        "/sys/devices/virtual/graphics",
                        "/sys/devices/virtual/graphics/fb0",
                        "/sys/kernel",
                        "/sys/kernel/tegra_cap",
                        "/sys/kernel/tegra_emc",
                        "/sys/kernel/tegra_gpu"
                };
                // Each directory is listed with all nine extra arguments null. A heading is
                // written only for a non-empty listing, so directories with no listing add nothing
                // to the report.
                int dirCount = enumDirs.length;
                for (int dirIdx = 0; dirIdx < dirCount; dirIdx++)
                {
                    String dir = enumDirs[dirIdx];
                    String dirCont = SysInfo.enumDirContent(dir, null, null, null, null, null, null, null, null, null);
                    if (dirCont != null && dirCont.length() > 0)
                    {
                        strResult += "\n<<< Directory " + dir + " >>>\n\n" + dirCont;
                    }
                }

                String[] gsysFiles =
                {
                        "/sys/devices/platform/gpusysfs/gpu_clock",
                        "/sys/devices/platform/gpusysfs/gpu_cores_config",
                        "/sys/devices/platform/gpusysfs/gpu_freq_table",
                        "/sys/devices/platform/gpusysfs/gpu_governor",
                        "/sys/devices/platform/gpusysfs/gpu_max_clock",
                        "/sys/devices/platform/gpusysfs/gpu_mem",
                        "/sys/devices/platform/gpusysfs/gpu_min_clock",
                        "/sys/devices/platform/gpusysfs/gpu_model",
                        "/sys/devices/platform/gpusysfs/gpu_tmu",
                        "/sys/devices/platform/gpusysfs/gpu_version",
                        "/sys/devices/platform/gpusysfs/gpu_voltage"
                };
                // Unlike the directory listings, every path in these fixed lists gets a line
                // whether or not it can be read. Content 'x' prints 'path: *** x ***', and a
                // failed read prints 'path: < Failed >', each followed by a blank line. The Mali,
                // OMAP, PXA, Tegra and battery lists below follow the same pattern.
                strResult += "\n<<< GpuSysFs Files >>>\n\n";
                int fileCount = gsysFiles.length;
                for (int fileIdx = 0; fileIdx < fileCount; fileIdx++)
                {
                    String gsys = gsysFiles[fileIdx];
                    strResult += gsys + ": " + strAsterisksOrFailed(SysInfo.readSystemFile_Str_New(gsys)) + "\n\n";
                }

                String[] maliFiles =
                {
                        "/sys/devices/platform/mali.0/clock",
                        "/sys/class/misc/mali0/device/asv_table",
                        "/sys/class/misc/mali0/device/available_frequencies",
                        "/sys/class/misc/mali0/device/clock",
                        "/sys/class/misc/mali0/device/core_mask",
                        "/sys/class/misc/mali0/device/dvfs_governor",
                        "/sys/class/misc/mali0/device/dvfs_table",
                        "/sys/class/misc/mali0/device/norm_utilization",
                        "/sys/class/misc/mali0/device/utilization",
                        "/sys/class/misc/mali0/device/utilization_stats",
                        "/sys/class/misc/mali0/device/vol"
                };
                strResult += "\n<<< Mali Files >>>\n\n";
                // fileCount is shared by all the file lists, so it is reset from each new array's
                // length before that array's loop.
                fileCount = maliFiles.length;
                for (int fileIdx = 0; fileIdx < fileCount; fileIdx++)
                {
                    String mali = maliFiles[fileIdx];
                    strResult += mali + ": " + strAsterisksOrFailed(SysInfo.readSystemFile_Str_New(mali)) + "\n\n";
                }

                String[] omapFiles =
                {
                        "/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/rate",
                        "/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/flags"
                };
                strResult += "\n<<< OMAP Files >>>\n\n";
                fileCount = omapFiles.length;
                for (int fileIdx = 0; fileIdx < fileCount; fileIdx++)
                {
                    String omap = omapFiles[fileIdx];
                    strResult += omap + ": " + strAsterisksOrFailed(SysInfo.readSystemFile_Str_New(omap)) + "\n\n";
                }

                String[] pxaFiles =
                {
                        PXA_FILE1,
                        PXA_FILE2,
                        PXA_FILE3
                };
                strResult += "\n<<< PXA Files >>>\n\n";
                fileCount = pxaFiles.length;
                for (int fileIdx = 0; fileIdx < fileCount; fileIdx++)
                {
                    String pxa = pxaFiles[fileIdx];
                    strResult += pxa + ": " + strAsterisksOrFailed(SysInfo.readSystemFile_Str_New(pxa)) + "\n\n";
                }

                String[] tegraFiles =
                {
                        "/sys/devices/soc0/family",
                        "/sys/devices/soc0/revision",
                        "/sys/devices/soc0/soc_id"
                };
                strResult += "\n<<< Tegra Files >>>\n\n";
                fileCount = tegraFiles.length;
                for (int fileIdx = 0; fileIdx < fileCount; fileIdx++)
                {
                    String tegra = tegraFiles[fileIdx];
                    strResult += tegra + ": " + strAsterisksOrFailed(SysInfo.readSystemFile_Str_New(tegra)) + "\n\n";
                }

                // TZ Temps:
                String tzTemps = SysInfo.enumTZTemps_New();
                // The temperature, CPUFreq, DevFreq and /proc/mtkdev sections are optional: each
                // is added only when its text is non-null and non-empty.
                if (tzTemps != null && tzTemps.length() > 0)
                {
                    strResult += "\n<<< TZ Temperatures >>>\n\n" + tzTemps;
                }

                // HWMon Temps:
                String hwmonTemps = SysInfo.enumHWMonTemps_New();
                if (hwmonTemps != null && hwmonTemps.length() > 0)
                {
                    strResult += "\n<<< HWMon Temperatures >>>\n\n" + hwmonTemps;
                }

                String cpuFreq = SysInfo.enumCPUFreqFolders_New();
                if (cpuFreq != null && cpuFreq.length() > 0)
                {
                    strResult += "\n<<< CPUFreq >>>\n\n" + cpuFreq;
                }
                String devFreq = SysInfo.enumDevFreqFolders_New();
                if (devFreq != null && devFreq.length() > 0)
                {
                    strResult += "\n<<< DevFreq >>>\n\n" + devFreq;
                }
                String mtkdev = SysInfo.readSystemFile_Str_New("/proc/mtkdev");
                if (mtkdev != null && mtkdev.length() > 0)
                {
                    strResult += "\n<<< /proc/mtkdev >>>\n\n" + mtkdev;
                }

                // Thirteen constants and two inline paths, fifteen reads in all, printed in this
                // order.
                String[] battFiles =
                {
                        BATT_FILE01,
                        BATT_FILE02,
                        BATT_FILE03,
                        BATT_FILE04,
                        BATT_FILE05,
                        BATT_FILE06,
                        BATT_FILE07,
                        BATT_FILE08,
                        BATT_FILE09,
                        BATT_FILE10,
                        "/sys/class/power_supply/battery/chg_temp",
                        BATT_FILE11,
                        BATT_FILE12,
                        "/sys/class/power_supply/battery/usb_temp",
                        BATT_FILE13
                };
                strResult += "\n<<< Battery Files >>>\n\n";
                fileCount = battFiles.length;
                for (int fileIdx = 0; fileIdx < fileCount; fileIdx++)
                {
                    String batt = battFiles[fileIdx];
                    strResult += batt + ": " + strAsterisksOrFailed(SysInfo.readSystemFile_Str_New(batt)) + "\n\n";
                }

                // If the telephony service lookup returns null, the method-name section is
                // skipped.
                TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (telMgr != null)
                {
                    String methNames = SysInfo.enumTelephonyManagerMethodNames_New(telMgr);
                    if (methNames != null && methNames.length() > 0)
                    {
                        strResult += "\n<<< TelephonyManager Method Names >>>\n\n" + methNames;
                    }
                }

                // The two Ethernet lookups take no Context and are attempted on every author
                // report; each section appears only when non-empty.
                String ethMgrNames = SysInfo.enumEthernetManagerMethodNames_New();
                if (ethMgrNames != null && ethMgrNames.length() > 0)
                {
                    strResult += "\n<<< EthernetManager Method Names >>>\n\n" + ethMgrNames;
                }

                String ethDINames = SysInfo.enumEthernetDevInfoMethodNames_New();
                if (ethDINames != null && ethDINames.length() > 0)
                {
                    strResult += "\n<<< EthernetDevInfo Method Names >>>\n\n" + ethDINames;
                }
            }

            // The report always ends with a prompt that the sender fills in inside the e-mail
            // client.
            strResult += "\n<<< Comment >>>\n\nEnter your comment here:\n\n";
        }
        return strResult;
    }

    // Create report and send it via e-mail:
    public static void sendReportInEmail(String recip, String subj, Activity act, boolean sensorsEnabled)
    {
        // Nothing happens for a null activity. recip must be non-null. A non-empty recipient gives
        // an author report with full dumps and masked private rows. An empty one gives a report of
        // only the System page, with private values shown.
        if (act != null)
        {
            // Create report:
            final InfoPage page = new InfoPage(null);
            // The page is made with a null list; generateReport never reads it, since it builds
            // its own list for the System page.
            if (page != null)
            {
                // The indeterminate dialog is created on the calling thread, so this method should
                // be called from the UI thread. The dialog stays up until the runnable posted
                // below cancels it.
                ProgressDialog pDialog = ProgressDialog.show(act, "Creating report", "Please wait...", true);

                final boolean toAuthor = recip.length() > 0;
                // The report is built on a worker thread while the progress dialog is shown. Back
                // on the UI thread, the dialog is cancelled and the e-mail started.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This call reads many system files and sleeps half a second, so it runs
                        // here rather than on the UI thread.
                        final String rptStr = page.generateReport(toAuthor, act, sensorsEnabled);
                        // Cancelling the dialog and starting an activity are UI work, so the
                        // finished text is handed back to the UI thread.
                        act.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (pDialog != null) pDialog.cancel();

                                // Start E-Mail:
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                if (intent != null)
                                {
                                    // Set e-mail fields:
                                    Log.d("sendReportInEmail", "*** 1 ***");
                                    // The message/rfc822 type asks for apps that handle e-mail.
                                    // EXTRA_EMAIL takes an array, which here holds the single
                                    // recipient, an empty string for user reports.
                                    intent.setType("message/rfc822");
                                    String[] recipients = { recip };
                                    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                                    intent.putExtra(Intent.EXTRA_SUBJECT, subj);
                                    Log.d("sendReportInEmail", "*** 2 ***");

                                    // Set mail text as ExtraText:
                                    intent.putExtra(Intent.EXTRA_TEXT, rptStr);

                                    Log.d("sendReportInEmail", "*** 3 ***");

                                    // Launch e-mail client:
                                    try
                                    {
                                        // The chooser lets the user pick a client. If no activity
                                        // can take the intent, ActivityNotFoundException is caught
                                        // and a toast is shown instead.
                                        act.startActivity(Intent.createChooser(intent, "Sending e-mail..."));
                                    }
                                    catch (ActivityNotFoundException ex)
                                    {
                                        Toast.makeText(act, "There are no e-mail clients installed.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
