/*
 * Answers device questions by trying several sources per question in a fixed order and taking the
 * first that gives a usable value. Private helpers read sysfs and procfs files, system properties
 * by reflection and numbered folders. The public methods combine them for build facts, CPU,
 * memory, device type, GPU clocks and load, battery current, release names, emulator and root
 * marks, removable mounts, and plain-text dumps of sensor and frequency folders. No state is kept
 * between calls; only getSoCModel_Str_New also reads SysInfoSingleTon.
 */
package com.bratato.smartupdate.info;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static look-ups of device facts. Every method reads the device it runs on (build fields, system
 * properties, system services, /proc and /sys files, reflection). When the device does not tell,
 * the answer is null, an empty string or a negative number, as each method describes.
 */
public class SysInfo {
	private static final String TAG = "SysInfo";

	/**
	 * Fixed folder roots for the GPU and battery look-ups; a root absent on the device only makes
	 * each read return null, and the next source is tried.
	 */
	private static final String KGSL_DIR = "/sys/class/kgsl/kgsl-3d0";
	private static final String GPUSYSFS_DIR = "/sys/devices/platform/gpusysfs";
	private static final String KERNEL_GPU_DIR = "/sys/kernel/gpu";
	private static final String MALI_DIR = "/sys/class/misc/mali0/device";
	private static final String BATT_CURRENT_NOW = "/sys/class/power_supply/battery/current_now";
	private static final String BATT_CURRENT_AVG = "/sys/class/power_supply/battery/current_avg";

	/**
	 * The values read from the battery status broadcast and BatteryManager. level is "NN %" or
	 * empty, status and powerSource are the BatteryManager codes, chargeRate_Str is the rate in mA
	 * or empty, and chargeRate_uA / chargeRate_uA_Raw hold Integer.MIN_VALUE when there is no
	 * reading.
	 */
	public static class BatteryInfo {
		/**
		 * powerSource stays 0 when the broadcast has no plug extra, and getBatteryInfo treats 0 as
		 * not plugged in when fixing the sign.
		 */
		public int powerSource = 0;
		public String level = "";
		public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
		public String chargeRate_Str = "";
		public int chargeRate_uA = Integer.MIN_VALUE;
		public int chargeRate_uA_Raw = Integer.MIN_VALUE;
	}

	//============================== files and properties ===========================================

	/**
	 * Reads the whole file, line breaks included. Returns null when the file cannot be opened or
	 * read.
	 */
	private static String readFile(String path)
	{
		// A null path gives null, so callers can pass on a path that may be missing.
		if (path == null)
			return null;
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			StringBuilder sb = new StringBuilder();
			// Reading in blocks rather than lines keeps every line break as written.
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1)
				sb.append(buf, 0, n);
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * The file's text without surrounding white space, or null when unreadable or blank.
	 */
	private static String readTrimmed(String path)
	{
		String s = readFile(path);
		if (s == null)
			return null;
		s = s.trim();
		// A file holding only white space counts as unreadable, so callers test a single null.
		return s.length() > 0 ? s : null;
	}

	/**
	 * The first whole number in the file (a leading minus sign included), or Long.MIN_VALUE when
	 * the file is unreadable or holds no number.
	 */
	private static long readFirstLong(String path)
	{
		String s = readTrimmed(path);
		if (s == null)
			return Long.MIN_VALUE;
		// The pattern finds the first digit run with an optional minus, so "-1250 mA" gives -1250
		// and "level 85" gives 85.
		Matcher m = Pattern.compile("-?\\d+").matcher(s);
		if (!m.find())
			return Long.MIN_VALUE;
		try {
			// A digit run too long for a long fails to parse and is reported as no number.
			return Long.parseLong(m.group());
		} catch (NumberFormatException e) {
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Reads a system property through the hidden android.os.SystemProperties.get(String). Returns
	 * null when the class or method cannot be reached, and "" when the property is not set.
	 */
	private static String getSystemProperty(String key)
	{
		try {
			// SystemProperties is not public API, so it is reached by name; any failure of the
			// look-up or the call becomes null instead of an exception.
			Class<?> sp = Class.forName("android.os.SystemProperties");
			Method get = sp.getMethod("get", String.class);
			Object res = get.invoke(null, key);
			return res != null ? res.toString().trim() : null;
		} catch (Exception e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	private static boolean isKnown(String s)
	{
		// Null, empty and Build.UNKNOWN (in any case) are all treated as not known.
		return s != null && s.length() > 0 && !s.equalsIgnoreCase(Build.UNKNOWN);
	}

	/**
	 * Returns the file's text, line breaks included, or null when it cannot be read. An empty file
	 * gives "".
	 */
	public static String readSystemFile_Str_New(String path)
	{
		return readFile(path);
	}

	//============================== browser ========================================================

	/**
	 * Opens the address in the user's browser. A context that is not an activity needs a new
	 * task to start one. Logs a warning when no app can show the address.
	 */
	public static void openWebBrowser(Context c, String url)
	{
		if (c == null || url == null || url.length() == 0)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an activity without
		// FLAG_ACTIVITY_NEW_TASK throws, hence the flag.
		if (!(c instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No browser for " + url);
		}
	}

	//============================== build fields ===================================================

	public static String build_Unknown()
	{
		return Build.UNKNOWN;
	}

	/** Build.MANUFACTURER, or the unknown marker when the build leaves it null. */
	public static String build_Manufacturer()
	{
		return Build.MANUFACTURER != null ? Build.MANUFACTURER : Build.UNKNOWN;
	}

	/** Build.HARDWARE, or the unknown marker when the build leaves it null. */
	public static String build_Hardware()
	{
		return Build.HARDWARE != null ? Build.HARDWARE : Build.UNKNOWN;
	}

	/**
	 * The maker and the model, e.g. "Samsung SM-G991B". The maker is left out when the model
	 * already starts with it or when it is unknown. Returns "" when neither is known.
	 */
	public static String getDeviceModel()
	{
		String maker = build_Manufacturer();
		String model = Build.MODEL;
		boolean makerKnown = isKnown(maker);
		boolean modelKnown = isKnown(model);
		// Without a model only the maker can be shown, or nothing.
		if (!modelKnown)
			return makerKnown ? maker : "";
		// Comparing in lower case catches a model that repeats the maker: maker "acme" and model
		// "ACME X1" give just "ACME X1".
		if (!makerKnown || model.toLowerCase(Locale.ENGLISH).startsWith(maker.toLowerCase(Locale.ENGLISH)))
			return model;
		// Otherwise the maker gets a capital first letter: maker "acme" and model "X1" give "Acme
		// X1"; isKnown guarantees a non-empty maker, so substring(0, 1) is in range.
		return maker.substring(0, 1).toUpperCase(Locale.ENGLISH) + maker.substring(1) + " " + model;
	}

	/** Build.DEVICE, or the ro.product.device property; "" when neither is known. */
	public static String getDeviceCodename()
	{
		if (isKnown(Build.DEVICE))
			return Build.DEVICE;
		String dev = getSystemProperty("ro.product.device");
		return isKnown(dev) ? dev : "";
	}

	/** The ro.board.platform property; null or "" when not known. */
	public static String getBuildPropPlatform()
	{
		return getSystemProperty("ro.board.platform");
	}

	/** The ril.serialnumber property some modems set; null or "" when not known. */
	public static String getRILSerialNumber()
	{
		return getSystemProperty("ril.serialnumber");
	}

	//============================== CPU ============================================================

	/**
	 * The SoC name, taken from the first source that knows it: Build.SOC_MODEL (Android 12 and
	 * up), ro.soc.model, ro.board.platform, the cpuinfo Hardware line, the x86 model name. Returns
	 * "" when none does.
	 */
	public static String getSoCModel_Str_New()
	{
		// SOC_MODEL and SOC_MANUFACTURER exist only from Android 12, so the version check must
		// come before reading them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isKnown(Build.SOC_MODEL)) {
			if (isKnown(Build.SOC_MANUFACTURER))
				return Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL;
			return Build.SOC_MODEL;
		}
		String soc = getSystemProperty("ro.soc.model");
		if (isKnown(soc))
			return soc;
		soc = getSystemProperty("ro.board.platform");
		if (isKnown(soc))
			return soc;
		// Reached only when neither property is set; the cpuinfo values held by SysInfoSingleTon
		// are the last sources.
		SysInfoSingleTon st = SysInfoSingleTon.getInstance();
		if (isKnown(st.CPUInfo_ARM_CPUInfo.hardware))
			return st.CPUInfo_ARM_CPUInfo.hardware;
		if (st.CPUInfo_isX86 && isKnown(st.CPUInfo_x86_ModelName))
			return st.CPUInfo_x86_ModelName;
		return "";
	}

	/** The first ABI the device supports, or null when the build names none. */
	static String getPrimaryABI()
	{
		String[] abis = Build.SUPPORTED_ABIS;
		// A null array, an empty array and an empty first entry all count as no ABI.
		if (abis != null && abis.length > 0 && abis[0] != null && abis[0].length() > 0)
			return abis[0];
		return null;
	}

	/**
	 * Names the instruction set of the primary ABI, e.g. "ARMv8-A (64-bit)" for arm64-v8a. An ABI
	 * not in the list is returned as it is; os.arch is used when the build names no ABI. Returns ""
	 * when neither is known.
	 */
	public static String getCPUCoreArchitecture_Str_New()
	{
		String abi = getPrimaryABI();
		if (abi == null) {
			// os.arch names the architecture the runtime reports and stands in when the build
			// lists no ABI.
			String arch = System.getProperty("os.arch");
			return arch != null ? arch : "";
		}
		if (abi.equals("arm64-v8a"))
			return "ARMv8-A (64-bit)";
		if (abi.equals("armeabi-v7a"))
			return "ARMv7-A (32-bit)";
		if (abi.equals("armeabi"))
			return "ARMv5TE (32-bit)";
		if (abi.equals("x86_64"))
			return "x86-64 (64-bit)";
		if (abi.equals("x86"))
			return "x86 (32-bit)";
		if (abi.equals("riscv64"))
			return "RISC-V RV64 (64-bit)";
		if (abi.equals("mips64"))
			return "MIPS64 (64-bit)";
		if (abi.equals("mips"))
			return "MIPS (32-bit)";
		// An ABI without a mapping is returned as it is rather than dropped, so an unlisted ABI
		// still shows something.
		return abi;
	}

	/**
	 * Counts the cpuN folders of /sys/devices/system/cpu, which include cores that are switched
	 * off right now. Falls back to the processors the runtime sees when the folder cannot be read.
	 */
	public static int getCPUCoreCount()
	{
		File[] cpus = new File("/sys/devices/system/cpu").listFiles();
		int count = 0;
		if (cpus != null) {
			for (File f : cpus) {
				// The pattern takes only cpu plus digits, so cpufreq, cpuidle and the other
				// entries of the folder are not counted.
				if (f.isDirectory() && f.getName().matches("cpu[0-9]+"))
					count++;
			}
		}
		// Zero means the folder was unreadable or held no core folders; availableProcessors then
		// counts the cores the runtime sees, which can leave out offline ones.
		if (count == 0)
			count = Runtime.getRuntime().availableProcessors();
		return count;
	}

	/**
	 * Reads CPUID leaves through the Linux cpuid driver (/dev/cpu/0/cpuid), where the file offset
	 * picks the leaf. Lists the basic leaves and the extended leaves (0x80000000 up), subleaf 0,
	 * one "leaf: EAX EBX ECX EDX" line each. Returns null when the driver file cannot be read,
	 * which is the case without root.
	 */
	public static String dumpCPUIDRegisters()
	{
		try (RandomAccessFile raf = new RandomAccessFile("/dev/cpu/0/cpuid", "r")) {
			StringBuilder sb = new StringBuilder();
			int[] regs = readCPUID(raf, 0L);
			// EAX of leaf 0 holds the highest basic leaf; masking with 0xFFFFFFFFL reads it
			// unsigned, and the cap limits the listing to leaves 0 to 0x3F, at most 64 reads.
			long maxBasic = regs[0] & 0xFFFFFFFFL;
			if (maxBasic > 0x3F)
				maxBasic = 0x3F;
			for (long leaf = 0; leaf <= maxBasic; leaf++)
				appendCPUID(sb, leaf, readCPUID(raf, leaf));
			regs = readCPUID(raf, 0x80000000L);
			long maxExt = regs[0] & 0xFFFFFFFFL;
			// Leaf 0x80000000 answers with the highest extended leaf; a value below 0x80000000
			// means there are none and the loop is skipped, and the cap again limits it to 64
			// leaves.
			if (maxExt >= 0x80000000L) {
				if (maxExt > 0x8000003FL)
					maxExt = 0x8000003FL;
				for (long leaf = 0x80000000L; leaf <= maxExt; leaf++)
					appendCPUID(sb, leaf, readCPUID(raf, leaf));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/** One leaf as EAX, EBX, ECX, EDX; the driver writes them little-endian. */
	private static int[] readCPUID(RandomAccessFile raf, long leaf) throws IOException
	{
		byte[] b = new byte[16];
		// The offset is the leaf number, so seeking selects the leaf; readFully throws when fewer
		// than 16 bytes come back, which ends the whole dump with null.
		raf.seek(leaf);
		raf.readFully(b);
		int[] regs = new int[4];
		for (int i = 0; i < 4; i++) {
			// Four bytes per register, lowest first: bytes 01 02 03 04 make 0x04030201, and the &
			// 0xFF masks keep each byte from spreading its sign.
			regs[i] = (b[i * 4] & 0xFF) | ((b[i * 4 + 1] & 0xFF) << 8)
					| ((b[i * 4 + 2] & 0xFF) << 16) | ((b[i * 4 + 3] & 0xFF) << 24);
		}
		return regs;
	}

	private static void appendCPUID(StringBuilder sb, long leaf, int[] regs)
	{
		// %08X prints each value as eight hex digits, a negative int as its unsigned bit pattern.
		sb.append(String.format(Locale.ENGLISH, "%08X: EAX=%08X EBX=%08X ECX=%08X EDX=%08X\n",
				leaf, regs[0], regs[1], regs[2], regs[3]));
	}

	//============================== memory =========================================================

	private static ActivityManager.MemoryInfo getMemoryInfo(Activity activity)
	{
		if (activity == null)
			return null;
		// A null activity or a missing service gives null, and each caller then falls back to
		// /proc/meminfo.
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return null;
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	/** The value of a /proc/meminfo line such as "MemTotal:  3809376 kB", in kB; -1 when absent. */
	private static long readMemInfoKB(String key)
	{
		String memInfo = readFile("/proc/meminfo");
		if (memInfo == null)
			return -1;
		for (String line : memInfo.split("\n")) {
			// The key must be followed by its colon, so a key does not match a longer name
			// starting with it, as "Active" would "Active(anon)".
			if (line.startsWith(key + ":")) {
				// The number is taken from the text after the colon: "MemTotal:  3809376 kB" gives
				// 3809376.
				Matcher m = Pattern.compile("\\d+").matcher(line.substring(key.length() + 1));
				if (m.find()) {
					try {
						return Long.parseLong(m.group());
					} catch (NumberFormatException e) {
						return -1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * The memory the kernel manages, in MB, from ActivityManager, else from MemTotal in
	 * /proc/meminfo. Returns -1 when neither tells.
	 */
	public static long getTotalMemoryMB(Activity activity)
	{
		ActivityManager.MemoryInfo mi = getMemoryInfo(activity);
		// totalMem is in bytes and the division truncates, so 3,900,000,000 bytes give 3719 MB;
		// MemTotal is in kB, so the fallback divides by 1024 only.
		if (mi != null && mi.totalMem > 0)
			return mi.totalMem / (1024 * 1024);
		long kb = readMemInfoKB("MemTotal");
		return kb > 0 ? kb / 1024 : -1;
	}

	/**
	 * The memory available to apps, in MB, from ActivityManager, else from MemAvailable in
	 * /proc/meminfo. Never null, since formatMB unboxes it; -1 when neither tells.
	 */
	public static Long getAvailMemoryMB(Activity activity)
	{
		ActivityManager.MemoryInfo mi = getMemoryInfo(activity);
		// availMem 0 counts as no answer, like a missing service, so the MemAvailable line is
		// tried; a kernel without that line gives -1.
		if (mi != null && mi.availMem > 0)
			return Long.valueOf(mi.availMem / (1024 * 1024));
		long kb = readMemInfoKB("MemAvailable");
		return Long.valueOf(kb > 0 ? kb / 1024 : -1);
	}

	/**
	 * The kernel keeps part of the installed memory for itself (firmware, modem, GPU carve-outs),
	 * so the total it reports is below the installed size. Installed sizes are powers of two or
	 * one and a half times a power of two (512 MB, 768 MB, 1 GB, 1.5 GB, 2 GB, 3 GB, 4 GB, 6 GB,
	 * 8 GB, 12 GB, 16 GB ...), so the answer is the smallest such size in MB at or above totalMB.
	 * Rarer sizes off that ladder (e.g. 10 GB) round up to the next step. Returns 0 when totalMB is
	 * not positive or too large for an int.
	 */
	public static int getInstalledRAM_MB(long totalMB)
	{
		if (totalMB <= 0)
			return 0;
		// p is a long, so doubling it past Integer.MAX_VALUE cannot overflow; the loop ends there
		// and returns 0 for sizes no int can hold.
		for (long p = 1; p <= Integer.MAX_VALUE; p *= 2) {
			if (p >= totalMB)
				return (int) p;
			// In each pass p is tried before 1.5 * p, and 1.5 * p before the next doubling, so the
			// steps come in ascending order: totalMB 2900 passes 2048 and gets 3072, while 3719
			// passes 3072 and gets 4096.
			long p15 = p * 3 / 2;
			// p >= 2 leaves out the 1.5 step for p = 1, whose integer result 1 would repeat a
			// step.
			if (p >= 2 && p15 >= totalMB && p15 <= Integer.MAX_VALUE)
				return (int) p15;
		}
		return 0;
	}

	/**
	 * Names a SysInfoSingleTon.DB_RAM_Type code: 1 LPDDR2, 2 LPDDR3, 3 LPDDR4, 4 LPDDR4X,
	 * 5 LPDDR5, 6 LPDDR5X. Any other code, 0 (unknown) included, gives "".
	 */
	public static String decodeRAMType(int code)
	{
		switch (code) {
			case 1:
				return "LPDDR2";
			case 2:
				return "LPDDR3";
			case 3:
				return "LPDDR4";
			case 4:
				return "LPDDR4X";
			case 5:
				return "LPDDR5";
			case 6:
				return "LPDDR5X";
			default:
				return "";
		}
	}

	//============================== device type ====================================================

	private static boolean hasFeature(PackageManager pm, String feature)
	{
		// A null PackageManager answers false for every feature instead of throwing.
		return pm != null && pm.hasSystemFeature(feature);
	}

	/**
	 * Whether the device can place voice calls. Tablets with a data-only modem have the
	 * telephony feature but are not voice capable.
	 */
	private static boolean isVoiceCapable(Activity activity, PackageManager pm)
	{
		if (!hasFeature(pm, PackageManager.FEATURE_TELEPHONY))
			return false;
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return false;
		// isVoiceCapable exists from Android 5.1; older versions fall back to the phone type,
		// where PHONE_TYPE_NONE means no voice radio.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
			return tm.isVoiceCapable();
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The physical diagonal of the whole display in inches, from the real pixel size and the
	 * panel's dots per inch. Returns -1 when the display does not tell.
	 */
	private static double getScreenDiagonalInches(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics gives the whole panel, system bars included; the resources' metrics,
		// which can be smaller, are only the fallback.
		Display display = activity.getWindowManager() != null ? activity.getWindowManager().getDefaultDisplay() : null;
		if (display != null)
			display.getRealMetrics(dm);
		else if (activity.getResources() != null)
			dm = activity.getResources().getDisplayMetrics();
		if (dm == null || dm.widthPixels <= 0 || dm.heightPixels <= 0)
			return -1;
		double xdpi = dm.xdpi;
		double ydpi = dm.ydpi;
		// Some panels report no or nonsense dpi; the density bucket is the next best guess then.
		if (xdpi < 50 || xdpi > 2000)
			xdpi = dm.densityDpi;
		if (ydpi < 50 || ydpi > 2000)
			ydpi = dm.densityDpi;
		if (xdpi <= 0 || ydpi <= 0)
			return -1;
		// Example: 1080 x 2400 pixels at 400 dpi are 2.7 by 6.0 inches, and the diagonal is
		// sqrt(2.7 * 2.7 + 6.0 * 6.0), about 6.58 inches.
		double w = dm.widthPixels / xdpi;
		double h = dm.heightPixels / ydpi;
		return Math.sqrt(w * w + h * h);
	}

	/**
	 * A TV panel and a box or stick all report the television UI mode. The HDMI-CEC role tells
	 * them apart: 0 is a TV, 4 a playback device. A playback device whose build names it a stick,
	 * dongle or Chromecast is a stick (10), any other a box (9); everything else is a TV (8).
	 */
	private static int getTVType()
	{
		String cec = getSystemProperty("ro.hdmi.device_type");
		// A missing or empty property leaves the answer at TV (8).
		if (cec != null && cec.length() > 0) {
			boolean isTV = false;
			boolean isPlayback = false;
			// The property can list several roles separated by commas, and the TV role wins, so
			// "0,4" still gives 8.
			for (String t : cec.split(",")) {
				t = t.trim();
				if (t.equals("0"))
					isTV = true;
				else if (t.equals("4"))
					isPlayback = true;
			}
			if (!isTV && isPlayback) {
				// The three build names are joined and lowered once, so a mark in any of them is
				// found.
				String names = (Build.MODEL + " " + Build.PRODUCT + " " + Build.DEVICE).toLowerCase(Locale.ENGLISH);
				if (names.contains("stick") || names.contains("dongle") || names.contains("chromecast"))
					return 10;
				return 9;
			}
		}
		return 8;
	}

	/**
	 * The device type code that InfoPage_System.getDeviceType_Str names, decided in this order:
	 * <ul>
	 * <li>13 PC: the PC feature, or the ARC feature of ChromeOS;</li>
	 * <li>5, 6, 7 watch: the watch UI mode or feature; 7 for a round screen, 6 for a square one;</li>
	 * <li>8, 9, 10 TV, box, stick: the television UI mode or the leanback feature (see getTVType);</li>
	 * <li>12 SBC: the embedded feature or the appliance UI mode;</li>
	 * <li>0: a car or a headset, which have no code;</li>
	 * <li>otherwise the screen: at least 600 dp smallest width is a tablet, 2 if it can place
	 * voice calls and 4 if not; below that a screen of 6.5 inches or more is a phablet (3) when it
	 * can place calls and a tablet (4) when not; a smaller screen is a phone (1).</li>
	 * </ul>
	 * Code 11 (camera) is not given: nothing in the configuration tells a camera apart. Returns 0
	 * when the type cannot be told.
	 */
	public static int getDeviceType(Activity activity)
	{
		if (activity == null)
			return 0;
		PackageManager pm = activity.getPackageManager();
		Configuration config = activity.getResources() != null ? activity.getResources().getConfiguration() : null;
		// Only the type bits of uiMode matter here; the night-mode bits are masked off.
		int uiType = config != null ? (config.uiMode & Configuration.UI_MODE_TYPE_MASK) : Configuration.UI_MODE_TYPE_UNDEFINED;

		// The order decides overlaps: a device that matches several checks gets the code of the
		// first one.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && hasFeature(pm, PackageManager.FEATURE_PC))
				|| hasFeature(pm, "org.chromium.arc"))
			return 13;
		if (uiType == Configuration.UI_MODE_TYPE_WATCH || hasFeature(pm, PackageManager.FEATURE_WATCH)) {
			// isScreenRound needs Android 6.0; older watches and a missing configuration give the
			// plain watch code 5.
			if (config != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				return config.isScreenRound() ? 7 : 6;
			return 5;
		}
		if (uiType == Configuration.UI_MODE_TYPE_TELEVISION || hasFeature(pm, PackageManager.FEATURE_LEANBACK))
			return getTVType();
		if (uiType == Configuration.UI_MODE_TYPE_APPLIANCE
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasFeature(pm, PackageManager.FEATURE_EMBEDDED)))
			return 12;
		// Cars and headsets stop here, so they never reach the screen-size rules.
		if (uiType == Configuration.UI_MODE_TYPE_CAR || uiType == Configuration.UI_MODE_TYPE_VR_HEADSET
				|| hasFeature(pm, PackageManager.FEATURE_AUTOMOTIVE))
			return 0;

		int swDp = 0;
		// When the configuration lacks the smallest width, the shorter pixel side divided by
		// density stands in, e.g. 1080 px at density 2.625 gives 411 dp.
		if (config != null && config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED)
			swDp = config.smallestScreenWidthDp;
		if (swDp <= 0 && activity.getResources() != null) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			if (dm != null && dm.density > 0)
				swDp = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
		}
		if (swDp <= 0)
			return 0;
		boolean voice = isVoiceCapable(activity, pm);
		// At 600 dp or more only voice capability chooses between 2 and 4; the diagonal is not
		// measured.
		if (swDp >= 600)
			return voice ? 2 : 4;
		double diagonal = getScreenDiagonalInches(activity);
		// With the 1080 x 2400 at 400 dpi example the diagonal is about 6.58, so a voice-capable
		// device below 600 dp is a phablet (3); -1 from an unreadable display always ends as a
		// phone (1).
		if (diagonal >= 6.5)
			return voice ? 3 : 4;
		return 1;
	}

	//============================== GPU ============================================================

	/**
	 * Turns a clock reading into MHz. A bare number is taken by size, since GPU clocks lie between
	 * roughly 100 MHz and 3 GHz: below 10000 it is MHz, below 10,000,000 kHz, above that Hz. A
	 * number followed by a unit (e.g. "Current sclk_g3d = 100Mhz") uses that unit. Returns -1 when
	 * nothing usable is found.
	 */
	private static long parseClockMHz(String s)
	{
		if (s == null)
			return -1;
		s = s.trim();
		// A bare number is sized: 400000000 counts as Hz and gives 400, 600000 as kHz gives 600,
		// 850 stays 850 MHz; the pattern allows no sign, so v <= 0 can only be 0.
		if (s.matches("\\d+")) {
			try {
				long v = Long.parseLong(s);
				if (v <= 0)
					return -1;
				if (v < 10000L)
					return v;
				if (v < 10000000L)
					return v / 1000L;
				return v / 1000000L;
			} catch (NumberFormatException e) {
				// A digit string too long for a long lands here.
				return -1;
			}
		}
		// Otherwise the first number with a unit counts: "1.2 GHz" gives 1200 and "650000 kHz"
		// gives 650; a result that rounds to 0 is no value.
		Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(ghz|mhz|khz|hz)", Pattern.CASE_INSENSITIVE).matcher(s);
		if (m.find()) {
			double v = Double.parseDouble(m.group(1));
			String unit = m.group(2).toLowerCase(Locale.ENGLISH);
			if (unit.equals("ghz"))
				v *= 1000.0;
			else if (unit.equals("khz"))
				v /= 1000.0;
			else if (unit.equals("hz"))
				v /= 1000000.0;
			long mhz = Math.round(v);
			return mhz > 0 ? mhz : -1;
		}
		return -1;
	}

	/** All clock values (MHz) in a frequency table file, e.g. "100 177 266 350"; null when none. */
	private static long[] readClockTableMHz(String path)
	{
		String s = readTrimmed(path);
		if (s == null)
			return null;
		// min starts at Long.MAX_VALUE and max at -1, so the first valid entry sets both; max
		// still at -1 after the loop means no entry was a clock.
		long min = Long.MAX_VALUE;
		long max = -1;
		Matcher m = Pattern.compile("\\d+").matcher(s);
		while (m.find()) {
			// Each entry goes through the bare-number rules on its own, so "100000000 350000000"
			// gives {100, 350}; a 0 entry is skipped.
			long mhz = parseClockMHz(m.group());
			if (mhz > 0) {
				min = Math.min(min, mhz);
				max = Math.max(max, mhz);
			}
		}
		if (max <= 0)
			return null;
		return new long[] { min, max };
	}

	/** {min, max} from a pair of files, or null unless both read as clocks with min <= max. */
	private static long[] readClockPairMHz(String minPath, String maxPath)
	{
		long min = parseClockMHz(readTrimmed(minPath));
		long max = parseClockMHz(readTrimmed(maxPath));
		// Both ends must parse and be in order; a swapped or half-readable pair is rejected, so
		// the next source is tried.
		if (min > 0 && max > 0 && min <= max)
			return new long[] { min, max };
		return null;
	}

	/** The devfreq folders whose name points to a GPU (gpu, mali, kgsl, g3d). */
	private static File[] getGPUDevFreqDirs()
	{
		File[] all = new File("/sys/class/devfreq").listFiles();
		if (all == null)
			return new File[0];
		ArrayList<File> res = new ArrayList<File>();
		for (File f : all) {
			String n = f.getName().toLowerCase(Locale.ENGLISH);
			// Matching is by lower-cased folder name only; sorting by path makes the first match
			// the same on every call.
			if (n.contains("gpu") || n.contains("mali") || n.contains("kgsl") || n.contains("g3d"))
				res.add(f);
		}
		File[] arr = res.toArray(new File[0]);
		Arrays.sort(arr);
		return arr;
	}

	/**
	 * The GPU clock range as {min, max} in MHz, from the first source that answers: gpusysfs
	 * (gpu_min_clock, gpu_max_clock), /sys/kernel/gpu, the Adreno kgsl folder, a GPU devfreq
	 * folder, the Mali frequency tables. Returns null when none does.
	 */
	public static long[] getGPUClockRange_MHz()
	{
		// The first source giving a full pair wins, and no later source is read after that.
		long[] r = readClockPairMHz(GPUSYSFS_DIR + "/gpu_min_clock", GPUSYSFS_DIR + "/gpu_max_clock");
		if (r == null)
			r = readClockPairMHz(KERNEL_GPU_DIR + "/gpu_min_clock", KERNEL_GPU_DIR + "/gpu_max_clock");
		if (r == null)
			r = readClockPairMHz(KGSL_DIR + "/devfreq/min_freq", KGSL_DIR + "/devfreq/max_freq");
		if (r == null)
			r = readClockPairMHz(KGSL_DIR + "/min_clock_mhz", KGSL_DIR + "/max_clock_mhz");
		if (r == null) {
			// The first devfreq folder with a valid pair is used and the rest are ignored.
			for (File d : getGPUDevFreqDirs()) {
				r = readClockPairMHz(d.getPath() + "/min_freq", d.getPath() + "/max_freq");
				if (r != null)
					break;
			}
		}
		// The Mali tables list every step, so min and max come from their smallest and largest
		// entries.
		if (r == null)
			r = readClockTableMHz(MALI_DIR + "/dvfs_table");
		if (r == null)
			r = readClockTableMHz(MALI_DIR + "/available_frequencies");
		return r;
	}

	/**
	 * The current GPU clock in MHz from gpusysfs, /sys/kernel/gpu, kgsl, a GPU devfreq folder or the
	 * Mali clock files. Returns -1 when none answers.
	 */
	public static long getCurrentGPUClock_MHz()
	{
		String[] files = {
				GPUSYSFS_DIR + "/gpu_clock",
				KERNEL_GPU_DIR + "/gpu_clock",
				KGSL_DIR + "/gpuclk",
				KGSL_DIR + "/clock_mhz",
				KGSL_DIR + "/devfreq/cur_freq",
				"/sys/devices/platform/mali.0/clock",
				MALI_DIR + "/clock"
		};
		// Files are read in the listed order and the first positive clock is returned; an
		// unreadable file gives null, which parses to -1.
		for (String f : files) {
			long mhz = parseClockMHz(readTrimmed(f));
			if (mhz > 0)
				return mhz;
		}
		for (File d : getGPUDevFreqDirs()) {
			long mhz = parseClockMHz(readTrimmed(d.getPath() + "/cur_freq"));
			if (mhz > 0)
				return mhz;
		}
		return -1;
	}

	/**
	 * The GPU load in percent from kgsl (gpu_busy_percentage, or busy/total in gpubusy),
	 * /sys/kernel/gpu/gpu_busy or the Mali utilization file. A reading above 100 is not taken as
	 * a percentage. Returns -1 when none answers.
	 */
	public static int getGPUUtilization()
	{
		String[] percentFiles = {
				KGSL_DIR + "/gpu_busy_percentage",
				KERNEL_GPU_DIR + "/gpu_busy",
				MALI_DIR + "/utilization"
		};
		for (String f : percentFiles) {
			long v = readFirstLong(f);
			// The range check also rejects Long.MIN_VALUE, the no-number marker, and readings
			// above 100 that are not percentages.
			if (v >= 0 && v <= 100)
				return (int) v;
		}
		String busy = readTrimmed(KGSL_DIR + "/gpubusy");
		if (busy != null) {
			// gpubusy holds busy and total counts, and the share is busy * 100 / total, e.g. "300
			// 1000" gives 30; a total of 0 or busy above total is not a reading.
			String[] parts = busy.split("\\s+");
			if (parts.length >= 2) {
				try {
					long b = Long.parseLong(parts[0]);
					long t = Long.parseLong(parts[1]);
					if (t > 0 && b >= 0 && b <= t)
						return (int) (b * 100 / t);
				} catch (NumberFormatException e) {
					// A pair that is not numeric is logged and the method falls through to -1.
					Log.w(TAG, "gpubusy unreadable: " + busy);
				}
			}
		}
		return -1;
	}

	//============================== battery ========================================================

	/**
	 * One current reading in µA: BatteryManager's CURRENT_NOW, else (when useSysfs) the kernel's
	 * current_now or current_avg file. Returns Integer.MIN_VALUE when there is none. Before Android
	 * 9 an unsupported property reads 0, so 0 counts as no reading there.
	 */
	private static int readCurrent_uA(BatteryManager bm, boolean useSysfs)
	{
		if (bm != null) {
			// From Android 9 on, 0 is returned as a reading; Integer.MIN_VALUE is the property's
			// answer when it is not supported.
			int v = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
			if (v != Integer.MIN_VALUE && (v != 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P))
				return v;
		}
		if (useSysfs) {
			long v = readFirstLong(BATT_CURRENT_NOW);
			// current_avg is read only when current_now gives no number.
			if (v == Long.MIN_VALUE)
				v = readFirstLong(BATT_CURRENT_AVG);
			// Integer.MIN_VALUE itself is excluded because it is the no-reading marker, and values
			// beyond an int are dropped rather than truncated.
			if (v != Long.MIN_VALUE && v > Integer.MIN_VALUE && v <= Integer.MAX_VALUE)
				return (int) v;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Reads the battery from the sticky ACTION_BATTERY_CHANGED broadcast and BatteryManager.
	 *
	 * @param samples  how many current readings to average, 100 ms apart (less than 1 counts as 1)
	 * @param readRaw  also keep the averaged reading as the source gave it, before the sign fix, in
	 *                 chargeRate_uA_Raw
	 * @param useSysfs take the current from the kernel's battery files when BatteryManager has none
	 * @return null when there is no broadcast or it carries no status
	 *
	 * chargeRate_uA is positive while current flows into the battery. Some kernels use the
	 * opposite sign; a positive reading while nothing is plugged in can only be such a kernel, so
	 * it is negated.
	 */
	public static BatteryInfo getBatteryInfo(Activity activity, int samples, boolean readRaw, boolean useSysfs)
	{
		if (activity == null)
			return null;
		// A null receiver returns the last sticky battery broadcast without registering anything,
		// so nothing has to be unregistered.
		Intent batt = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batt == null)
			return null;
		int status = batt.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		if (status < 0)
			return null;

		BatteryInfo info = new BatteryInfo();
		info.status = status;
		info.powerSource = batt.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		int level = batt.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batt.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Integer division scales to percent, e.g. level 45 of scale 50 gives "90 %"; a missing
		// level or scale leaves level empty.
		if (level >= 0 && scale > 0)
			info.level = (level * 100 / scale) + " %";

		BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
		// Each sample after the first sleeps 100 ms on the calling thread, so 5 samples block for
		// about 400 ms; only samples that gave a reading are averaged.
		if (samples < 1)
			samples = 1;
		// sum is a long, so adding many readings cannot overflow, and the average of ints fits
		// back into an int.
		long sum = 0;
		int count = 0;
		for (int i = 0; i < samples; i++) {
			if (i > 0)
				SystemClock.sleep(100);
			int v = readCurrent_uA(bm, useSysfs);
			if (v != Integer.MIN_VALUE) {
				sum += v;
				count++;
			}
		}
		if (count > 0) {
			int avg = (int) (sum / count);
			if (readRaw)
				info.chargeRate_uA_Raw = avg;
			int rate = avg;
			// Example: nothing plugged in (powerSource 0) and an average of 300000 µA become
			// -300000 and "-300.0" mA, while chargeRate_uA_Raw keeps 300000; while plugged in the
			// sign is kept.
			if (info.powerSource == 0 && rate > 0)
				rate = -rate;
			info.chargeRate_uA = rate;
			// Dividing µA by 1000 gives mA, and the English locale always writes a dot as decimal
			// mark.
			info.chargeRate_Str = String.format(Locale.ENGLISH, "%.1f", rate / 1000.0f);
		}
		return info;
	}

	//============================== operating system ===============================================

	/**
	 * The dessert name of an Android release, by its major number (and minor for 1.x to 4.x), e.g.
	 * "4.4.2" gives "KitKat" and "14" gives "Upside Down Cake". From 10 on these are the internal
	 * names. Returns "" for a release not in the list.
	 */
	public static String decodeAndroidRelease_New(String release)
	{
		if (release == null)
			return "";
		// Only the leading major and the optional minor number count, so "4.4.2" gives major 4,
		// minor 4, and "14" gives minor 0.
		Matcher m = Pattern.compile("^\\s*(\\d+)(?:\\.(\\d+))?").matcher(release);
		if (!m.find())
			return "";
		int major;
		int minor;
		try {
			major = Integer.parseInt(m.group(1));
			// A digit run too long for an int fails here and gives an empty name.
			minor = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
		} catch (NumberFormatException e) {
			return "";
		}
		switch (major) {
			case 1:
				if (minor == 5)
					return "Cupcake";
				if (minor == 6)
					return "Donut";
				return "";
			case 2:
				// Within 2.x, minor 0 and 1 are Eclair, 2 is Froyo and anything higher is
				// Gingerbread, e.g. "2.3.6".
				if (minor <= 1)
					return "Eclair";
				if (minor == 2)
					return "Froyo";
				return "Gingerbread";
			case 3:
				return "Honeycomb";
			case 4:
				// 4.0 is Ice Cream Sandwich, 4.1 to 4.3 are Jelly Bean and 4.4 up is KitKat.
				if (minor == 0)
					return "Ice Cream Sandwich";
				if (minor <= 3)
					return "Jelly Bean";
				return "KitKat";
			case 5:
				return "Lollipop";
			case 6:
				return "Marshmallow";
			case 7:
				return "Nougat";
			case 8:
				return "Oreo";
			case 9:
				return "Pie";
			case 10:
				return "Quince Tart";
			case 11:
				return "Red Velvet Cake";
			case 12:
				return "Snow Cone";
			case 13:
				return "Tiramisu";
			case 14:
				return "Upside Down Cake";
			case 15:
				return "Vanilla Ice Cream";
			case 16:
				return "Baklava";
			default:
				return "";
		}
	}

	/**
	 * Looks for the marks the SDK emulators (goldfish, ranchu), Genymotion (vbox86) and generic
	 * SDK builds leave in the build fields, and for the ro.kernel.qemu property.
	 */
	public static boolean isAndroidEmulator()
	{
		// Each build field is lowered once, with null read as empty, so the checks below need no
		// null tests.
		String fp = Build.FINGERPRINT != null ? Build.FINGERPRINT.toLowerCase(Locale.ENGLISH) : "";
		String model = Build.MODEL != null ? Build.MODEL.toLowerCase(Locale.ENGLISH) : "";
		String hw = Build.HARDWARE != null ? Build.HARDWARE.toLowerCase(Locale.ENGLISH) : "";
		String product = Build.PRODUCT != null ? Build.PRODUCT.toLowerCase(Locale.ENGLISH) : "";
		String brand = Build.BRAND != null ? Build.BRAND.toLowerCase(Locale.ENGLISH) : "";
		String device = Build.DEVICE != null ? Build.DEVICE.toLowerCase(Locale.ENGLISH) : "";

		// Any single mark is enough, and the property is read by reflection only when no build
		// field matched.
		if (fp.startsWith("generic") || fp.contains("emulator") || fp.contains("sdk_gphone") || fp.contains("vbox"))
			return true;
		if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for"))
			return true;
		if (hw.contains("goldfish") || hw.contains("ranchu") || hw.contains("vbox86"))
			return true;
		if (product.equals("sdk") || product.startsWith("sdk_") || product.contains("_sdk") || product.equals("google_sdk")
				|| product.contains("vbox86") || product.contains("emulator") || product.contains("simulator"))
			return true;
		// Brand and device must both start with generic; one alone is not taken as a mark.
		if (brand.startsWith("generic") && device.startsWith("generic"))
			return true;
		return "1".equals(getSystemProperty("ro.kernel.qemu"));
	}

	/**
	 * Looks for an su binary in the usual places, for a build signed with test keys, and for an
	 * installed root manager app.
	 */
	public static boolean checkRootedDevice(Context context)
	{
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys"))
			return true;
		String[] suPaths = {
				"/system/bin/su",
				"/system/xbin/su",
				"/sbin/su",
				"/system/sd/xbin/su",
				"/system/bin/failsafe/su",
				"/data/local/su",
				"/data/local/bin/su",
				"/data/local/xbin/su",
				"/su/bin/su",
				"/system/app/Superuser.apk"
		};
		// The paths are checked in order and the first that exists returns true.
		for (String p : suPaths) {
			if (new File(p).exists())
				return true;
		}
		// The package check needs a context; with null only the tags and the paths are checked.
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				String[] rootApps = {
						"com.topjohnwu.magisk",
						"eu.chainfire.supersu",
						"com.noshufou.android.su",
						"com.koushikdutta.superuser",
						"me.weishu.kernelsu"
				};
				for (String pkg : rootApps) {
					try {
						// getPackageInfo throws NameNotFoundException for a package that is not
						// installed, so reaching the return means it is installed.
						pm.getPackageInfo(pkg, 0);
						return true;
					} catch (PackageManager.NameNotFoundException e) {
						Log.v(TAG, "not installed: " + pkg);
					}
				}
			}
		}
		return false;
	}

	/** Undoes the octal escapes (\040 for a space) that /proc/mounts writes in paths. */
	private static String unescapeMountPath(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only a backslash followed by three octal digits is decoded: "/storage/My\040Card"
			// gives "/storage/My Card"; any other backslash is kept.
			if (c == '\\' && i + 3 < s.length() && s.substring(i + 1, i + 4).matches("[0-7]{3}")) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 4), 8));
				// Skips the three digits just decoded.
				i += 3;
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The mount points of removable cards in /proc/mounts: vfat, exFAT, sdcardfs or fuse mounts
	 * under /storage or /mnt. The emulated internal storage and the system's private views of the
	 * same volumes (/mnt/media_rw, /mnt/runtime, /mnt/user and the like) are left out. The list is
	 * empty when there is none or /proc/mounts cannot be read.
	 */
	public static ArrayList<String> getSDCardMountPoints()
	{
		ArrayList<String> res = new ArrayList<String>();
		String mounts = readFile("/proc/mounts");
		if (mounts == null)
			return res;
		String[] skip = {
				"/mnt/media_rw", "/mnt/runtime", "/mnt/user", "/mnt/pass_through", "/mnt/installer",
				"/mnt/androidwritable", "/mnt/secure", "/mnt/asec", "/mnt/obb", "/mnt/expand",
				"/mnt/vendor", "/mnt/product", "/storage/self"
		};
		for (String line : mounts.split("\n")) {
			// A /proc/mounts line holds device, mount point, type and options; lines with fewer
			// than three fields are skipped.
			String[] f = line.trim().split("\\s+");
			if (f.length < 3)
				continue;
			String mp = unescapeMountPath(f[1]);
			String type = f[2].toLowerCase(Locale.ENGLISH);
			// Only these file system types count, and the "fuse" prefix also takes its subtypes
			// such as fuseblk.
			if (!(type.equals("vfat") || type.equals("exfat") || type.equals("texfat")
					|| type.equals("sdcardfs") || type.startsWith("fuse")))
				continue;
			if (!(mp.startsWith("/storage/") || mp.startsWith("/mnt/")))
				continue;
			// Any path containing /emulated is the internal storage and is dropped.
			if (mp.contains("/emulated"))
				continue;
			boolean skipIt = false;
			for (String s : skip) {
				// A skip entry matches itself or a path below it, so "/mnt/media_rw/card" is
				// skipped but "/mnt/media_rwx" is not.
				if (mp.equals(s) || mp.startsWith(s + "/")) {
					skipIt = true;
					break;
				}
			}
			// A path already listed is not added twice, so repeated mount lines give one entry.
			if (!skipIt && !res.contains(mp))
				res.add(mp);
		}
		return res;
	}

	//============================== listings =======================================================

	/**
	 * The names in dir, sorted, one per line. With any keyword given, only the names that contain
	 * one of them (ignoring case) are listed; with all nine null or empty, every name is. Returns
	 * null when dir cannot be listed, "" when no name qualifies.
	 */
	public static String enumDirContent(String dir, String k1, String k2, String k3, String k4, String k5,
			String k6, String k7, String k8, String k9)
	{
		if (dir == null)
			return null;
		String[] names = new File(dir).list();
		if (names == null)
			return null;
		ArrayList<String> keys = new ArrayList<String>();
		// Null and empty keywords are dropped and the rest are upper-cased, as are the names
		// below, so "cpu" matches "CPUfreq".
		for (String k : new String[] { k1, k2, k3, k4, k5, k6, k7, k8, k9 }) {
			if (k != null && k.length() > 0)
				keys.add(k.toUpperCase(Locale.ENGLISH));
		}
		Arrays.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// take starts true only when no keyword is left, which lists every name.
			boolean take = keys.isEmpty();
			String upper = name.toUpperCase(Locale.ENGLISH);
			for (String k : keys) {
				if (upper.contains(k)) {
					take = true;
					break;
				}
			}
			if (take)
				sb.append(name).append('\n');
		}
		// Each listed name ends with a newline, so a non-empty result ends with one.
		return sb.toString();
	}

	/** The sub-folders of dir named prefix + number, sorted by that number. */
	private static File[] listNumbered(String dir, final String prefix)
	{
		File[] all = new File(dir).listFiles();
		if (all == null)
			return new File[0];
		ArrayList<File> res = new ArrayList<File>();
		for (File f : all) {
			// Pattern.quote makes the prefix literal and the digits are required, so "cpufreq" is
			// not taken with prefix "cpu".
			if (f.getName().matches(Pattern.quote(prefix) + "[0-9]+"))
				res.add(f);
		}
		File[] arr = res.toArray(new File[0]);
		// Sorting by the number puts cpu10 after cpu9, where name order would put it between cpu1
		// and cpu2.
		Arrays.sort(arr, new Comparator<File>() {
			@Override
			public int compare(File a, File b)
			{
				// The filter above kept only digit suffixes, so parseLong gets digits only.
				long na = Long.parseLong(a.getName().substring(prefix.length()));
				long nb = Long.parseLong(b.getName().substring(prefix.length()));
				return na < nb ? -1 : (na > nb ? 1 : 0);
			}
		});
		return arr;
	}

	/** The value of a small sysfs file on one line; null when unreadable or blank. */
	private static String readOneLine(String path)
	{
		String s = readTrimmed(path);
		// A value over several lines is joined with " | ", e.g. "a\n b" gives "a | b", so it fits
		// a "name: value" line.
		return s != null ? s.replaceAll("\\s*\\n\\s*", " | ") : null;
	}

	/**
	 * Every readable file directly in dir as "name: value" lines, sorted by name. uevent is left
	 * out, as it repeats what the folder shows.
	 */
	private static void appendFolderValues(StringBuilder sb, File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Sorted so the output order is the same on every call.
		Arrays.sort(files);
		for (File f : files) {
			// isFile is false for folders, so sub-folders are skipped; a write-only or unreadable
			// file reads as null and is skipped too.
			if (!f.isFile() || f.getName().equals("uevent"))
				continue;
			String v = readOneLine(f.getPath());
			if (v != null)
				sb.append(f.getName()).append(": ").append(v).append('\n');
		}
	}

	/**
	 * One line per thermal zone, "thermal_zoneN (type): temp", the temperature as the kernel gives
	 * it (usually millidegrees Celsius). Returns null when no zone could be read.
	 */
	public static String enumTZTemps_New()
	{
		StringBuilder sb = new StringBuilder();
		for (File tz : listNumbered("/sys/class/thermal", "thermal_zone")) {
			String type = readOneLine(tz.getPath() + "/type");
			String temp = readOneLine(tz.getPath() + "/temp");
			// A zone is listed when either file is readable, and a missing temperature shows as
			// "?".
			if (type == null && temp == null)
				continue;
			sb.append(tz.getName());
			if (type != null)
				sb.append(" (").append(type).append(")");
			sb.append(": ").append(temp != null ? temp : "?").append('\n');
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * One line per tempN_input of each hwmon device, "hwmonN (name) tempN_input [label]: value",
	 * the value as the kernel gives it (usually millidegrees Celsius). Older kernels keep the files
	 * in the device sub-folder, which is read as well. Returns null when nothing could be read.
	 */
	public static String enumHWMonTemps_New()
	{
		StringBuilder sb = new StringBuilder();
		for (File hw : listNumbered("/sys/class/hwmon", "hwmon")) {
			// Both the hwmon folder and its device sub-folder are searched, and the name comes
			// from whichever has it, the hwmon folder first.
			String[] dirs = { hw.getPath(), hw.getPath() + "/device" };
			String name = readOneLine(dirs[0] + "/name");
			if (name == null)
				name = readOneLine(dirs[1] + "/name");
			for (String d : dirs) {
				String[] files = new File(d).list();
				if (files == null)
					continue;
				Arrays.sort(files);
				for (String fn : files) {
					// Only temperature inputs are listed; the matching label, e.g. temp1_label for
					// temp1_input, is added in brackets when readable.
					if (!fn.matches("temp[0-9]+_input"))
						continue;
					String value = readOneLine(d + "/" + fn);
					if (value == null)
						continue;
					String label = readOneLine(d + "/" + fn.replace("_input", "_label"));
					sb.append(hw.getName());
					if (name != null)
						sb.append(" (").append(name).append(")");
					sb.append(' ').append(fn);
					if (label != null)
						sb.append(" [").append(label).append("]");
					sb.append(": ").append(value).append('\n');
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * For each cpuN/cpufreq folder, a "[cpuN]" header and its readable files as "name: value"
	 * lines, with a blank line after each core. Returns null when no folder could be read.
	 */
	public static String enumCPUFreqFolders_New()
	{
		StringBuilder sb = new StringBuilder();
		// listNumbered keeps only cpu plus digits, so cpufreq and cpuidle in the same folder are
		// not taken as cores.
		for (File cpu : listNumbered("/sys/devices/system/cpu", "cpu")) {
			StringBuilder part = new StringBuilder();
			appendFolderValues(part, new File(cpu, "cpufreq"));
			// A core whose cpufreq folder is missing or has no readable file gets no header.
			if (part.length() > 0)
				sb.append("[").append(cpu.getName()).append("]\n").append(part).append('\n');
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * For each folder of /sys/class/devfreq, a "[name]" header and its readable files as
	 * "name: value" lines, with a blank line after each. Returns null when nothing could be read.
	 */
	public static String enumDevFreqFolders_New()
	{
		File[] devs = new File("/sys/class/devfreq").listFiles();
		if (devs == null)
			return null;
		// Sorted by path so the devices come out in name order.
		Arrays.sort(devs);
		StringBuilder sb = new StringBuilder();
		for (File d : devs) {
			StringBuilder part = new StringBuilder();
			appendFolderValues(part, d);
			if (part.length() > 0)
				sb.append("[").append(d.getName()).append("]\n").append(part).append('\n');
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/** The distinct names of the methods cls declares, sorted, one per line; null for no class. */
	private static String listDeclaredMethodNames(Class<?> cls)
	{
		if (cls == null)
			return null;
		// A TreeSet both sorts the names and keeps overloaded methods to one entry.
		TreeSet<String> names = new TreeSet<String>();
		try {
			// getDeclaredMethods lists only the methods this class declares itself, not inherited
			// ones.
			for (Method m : cls.getDeclaredMethods())
				names.add(m.getName());
		} catch (SecurityException e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String n : names)
			sb.append(n).append('\n');
		return sb.toString();
	}

	private static String listDeclaredMethodNames(String className)
	{
		try {
			// Class.forName throws ClassNotFoundException when the class does not exist on this
			// device, which becomes null.
			return listDeclaredMethodNames(Class.forName(className));
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	/** The method names of the TelephonyManager class in use (a vendor may extend it). */
	public static String enumTelephonyManagerMethodNames_New(TelephonyManager tm)
	{
		if (tm == null)
			return null;
		// getClass gives the runtime class, which can be a subclass, and only its own methods are
		// listed.
		return listDeclaredMethodNames(tm.getClass());
	}

	/** The method names of the hidden android.net.EthernetManager; null when the class is absent. */
	public static String enumEthernetManagerMethodNames_New()
	{
		return listDeclaredMethodNames("android.net.EthernetManager");
	}

	/** The method names of android.net.ethernet.EthernetDevInfo; null when the class is absent. */
	public static String enumEthernetDevInfoMethodNames_New()
	{
		return listDeclaredMethodNames("android.net.ethernet.EthernetDevInfo");
	}
}
