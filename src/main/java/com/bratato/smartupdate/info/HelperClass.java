/*
 * Shared static helpers for the info pages, with no state between calls. It defines the page
 * indices 0 to 13 that getPageTitle maps to localized title resources. It builds web addresses
 * that are handed to SysInfo.openWebBrowser, and it formats megabyte or byte counts as localized
 * unit strings. It also turns booleans or small integer codes into localized labels such as
 * enabled or not supported.
 */
package com.bratato.smartupdate.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratato.smartupdate.R;

import java.util.Locale;

public class HelperClass {
	/**
	 * Page indices that getPageTitle switches on; NUM_PAGES is their count, and getPageTitle
	 * returns null for any position outside 0 to 13.
	 */
	public static final int PAGE_SYSTEM = 0;
	public static final int PAGE_CPU = 1;
	public static final int PAGE_DISPLAY = 2;
	public static final int PAGE_NETWORK = 3;
	public static final int PAGE_BATTERY = 4;
	public static final int PAGE_ANDROID = 5;
	public static final int PAGE_DEVICES = 6;
	public static final int PAGE_THERMAL = 7;
	public static final int PAGE_SENSORS = 8;
	public static final int PAGE_APPS = 9;
	public static final int PAGE_CODECS = 10;
	public static final int PAGE_DIRS = 11;
	public static final int PAGE_SYSFILES = 12;
	public static final int PAGE_ABOUT = 13;
	public static final int NUM_PAGES = 14;

	public static final int PERMISSION_REQUEST_CAMERA = 0;

	public static final String URL_PRODUCT_WEBSITE = "http://www.vendor.example";
	public static final String URL_TECHSUPPORT = "http://app-forums.vendor.example";

	public static void openWebPage_ProductWebSite(Context c) {
		String url = URL_PRODUCT_WEBSITE + "/goto/?p=mainpage";
		// The default locale's language is appended as the pl parameter only when it is non-empty,
		// so a French locale ends the address with "&pl=fr".
		Locale loc = Locale.getDefault();
		if (loc != null) {
			String lang = loc.getLanguage();
			if (lang != null && lang.length() > 0)
				url += "&pl=" + lang;
		}
		SysInfo.openWebBrowser(c, url);
	}

	public static void openWebPage_ProductTechSupport(Context c) {
		String url = URL_TECHSUPPORT;
		SysInfo.openWebBrowser(c, url);
	}

	public static String formatMB(Context context, Long mb) {
		String res;
		// From 10240 MB upward the value is shown in GB with two decimals, so 12288 gives "12.00"
		// plus the GB unit; below that it prints whole MB, so 8000 gives "8000" plus the MB unit.
		// The Long is unboxed here, so null throws, and String.format uses the default locale for
		// the decimal separator.
		if (mb >= 10 * 1024) {
			float fgb = mb / 1024.0f;
			res = String.format("%.2f %s", fgb, context.getString(R.string.unit_gb));
		} else
			res = String.format("%d %s", mb, context.getString(R.string.unit_mb));
		return res;
	}

	public static String longBytesToKBMBGB(Context context, Long bytes) {
		String res;
		// Picks the largest unit that divides the count exactly, so 3145728 gives "3" MB while
		// 3145729 stays in bytes; zero divides by everything and yields "0" GB.
		if (bytes%(1024*1024*1024)==0)
			res = String.format("%d %s", bytes/(1024*1024*1024), context.getString(R.string.unit_gb));
		else if (bytes%(1024*1024)==0)
			res = String.format("%d %s", bytes/(1024*1024), context.getString(R.string.unit_mb));
		else if (bytes%1024==0)
			res = String.format("%d %s", bytes/1024, context.getString(R.string.unit_kb));
		else
			res = String.format("%d %s", bytes, context.getString(R.string.unit_bytes));
		return res;
	}
	
	public static String enabledToStr(Context c, boolean ena) {
		if (ena)
			return c.getString(R.string.value_enabled);
		else
			return c.getString(R.string.value_disabled);
	}
	public static String supportedToStr(Context c, boolean sup) {
		if (sup)
			return c.getString(R.string.value_supported);
		else
			return c.getString(R.string.value_not_supported);
	}
	public static String presentToStr(Context c, boolean pres) {
		if (pres)
			return c.getString(R.string.value_present);
		else
			return c.getString(R.string.value_not_present);
	}
	public static String capSupportedToStr(Context c, int cap) {
		// Tri-state code: 2 means supported, 1 means not supported, and any other value, including
		// 0, falls through to unknown.
		if (cap == 2)
			return c.getString(R.string.value_supported);
		else if (cap == 1)
			return c.getString(R.string.value_not_supported);
		else
			return c.getString(R.string.value_unknown);
	}
	public static String yesToStr(Context c, boolean yes) {
		if (yes)
			return c.getString(R.string.value_yes);
		else
			return c.getString(R.string.value_no);
	}

	public static String getOwnProductVersion(Context c) {
		String res;
		// A fixed fallback stays in place when the context is null or the package manager throws
		// NameNotFoundException for this package.
		res = "9.1";
		if (c != null) {
			try {
				PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				res = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return res;
	}

	/**
	 * Needs a non-null context; an index outside the PAGE_ constants leaves res null.
	 */
	public static String getPageTitle(Context c, int position)
	{
		String res = null;

		switch (position) {
			case PAGE_ABOUT:
				res = c.getString(R.string.pagetitle_about);
				break;
			case PAGE_ANDROID:
				res = c.getString(R.string.pagetitle_android);
				break;
			case PAGE_APPS:
				res = c.getString(R.string.pagetitle_apps);
				break;
			case PAGE_BATTERY:
				res = c.getString(R.string.pagetitle_battery);
				break;
			case PAGE_CODECS:
				res = c.getString(R.string.pagetitle_codecs);
				break;
			case PAGE_CPU:
				res = c.getString(R.string.pagetitle_cpu);
				break;
			case PAGE_DEVICES:
				res = c.getString(R.string.pagetitle_devices);
				break;
			case PAGE_DIRS:
				res = c.getString(R.string.pagetitle_dirs);
				break;
			case PAGE_DISPLAY:
				res = c.getString(R.string.pagetitle_display);
				break;
			case PAGE_NETWORK:
				res = c.getString(R.string.pagetitle_network);
				break;
			case PAGE_SENSORS:
				res = c.getString(R.string.pagetitle_sensors);
				break;
			case PAGE_SYSFILES:
				res = c.getString(R.string.pagetitle_sysfiles);
				break;
			case PAGE_SYSTEM:
				res = c.getString(R.string.pagetitle_system);
				break;
			case PAGE_THERMAL:
				res = c.getString(R.string.pagetitle_thermal);
				break;
		}

		return res;
	}
}
