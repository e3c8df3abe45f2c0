/*
 * Holds device facts gathered once for the whole app. The first getInstance call runs the
 * constructor, which sorts the CPU into ARM or x86 from the primary ABI or os.arch and then parses
 * /proc/cpuinfo into the CPU fields. Later calls return that same object. The other public fields
 * are plain slots that other code reads and writes directly.
 */
package com.bratato.smartupdate.info;

import java.util.Locale;

/**
 * One shared holder for device facts that are costly to look up or that are filled in once by the
 * pages. The CPU fields are read from /proc/cpuinfo when the instance is created. A CPU field
 * stays null when /proc/cpuinfo has no such line, and the OpenGL ES fields stay null until a
 * caller with a GL context fills them.
 */
public class SysInfoSingleTon {
	/**
	 * Created lazily by getInstance while holding the class lock.
	 */
	private static SysInfoSingleTon instance = null;

	/**
	 * The ARM-style identification lines of /proc/cpuinfo. Each field is null when its line is
	 * absent, and holds the text after the colon (possibly empty) when the line is present.
	 */
	public static class ARM_CPUInfo {
		/** The "Hardware" line. */
		public String hardware = null;
		/** The "Chip name" line, written by some vendors with other capitalisation. */
		public String chipName = null;
		/** The "MSM Hardware" line of some Qualcomm kernels. */
		public String msmHardware = null;
	}

	/** Device model name. Starts empty; the pages fill it once from SysInfo.getDeviceModel. */
	public String DB_Device_Model = "";
	/**
	 * RAM type code for SysInfo.decodeRAMType: 0 unknown, 1 LPDDR2, 2 LPDDR3, 3 LPDDR4, 4 LPDDR4X,
	 * 5 LPDDR5, 6 LPDDR5X. Starts at 0, since the platform has no public way to tell the type.
	 */
	public int DB_RAM_Type = 0;
	/** True when the primary ABI (or, failing that, os.arch) is an ARM one. */
	public boolean CPUInfo_isARM = false;
	/** True when the primary ABI (or, failing that, os.arch) is an x86 one. */
	public boolean CPUInfo_isX86 = false;
	/**
	 * Never null. Only parseCPUInfo fills its fields.
	 */
	public ARM_CPUInfo CPUInfo_ARM_CPUInfo = new ARM_CPUInfo();
	/** The first "model name" line of /proc/cpuinfo, as x86 kernels write it; null when absent. */
	public String CPUInfo_x86_ModelName = null;
	/** GL_VENDOR, GL_RENDERER and GL_VERSION; null until a caller with a GL context sets them. */
	public String OGLES_Vendor = null;
	public String OGLES_Renderer = null;
	public String OGLES_Version = null;

	private SysInfoSingleTon()
	{
		// The two steps are independent: the ARM and x86 flags come from the ABI, not from
		// /proc/cpuinfo.
		detectArchitecture();
		// A null result leaves every CPU field null.
		parseCPUInfo(SysInfo.readSystemFile_Str_New("/proc/cpuinfo"));
	}

	public static synchronized SysInfoSingleTon getInstance()
	{
		// Because getInstance is synchronized, two first callers cannot each build an instance and
		// read /proc/cpuinfo twice.
		if (instance == null)
			instance = new SysInfoSingleTon();
		return instance;
	}

	/**
	 * Takes the first ABI the device supports. When the build gives none, the JVM's os.arch is
	 * used instead.
	 */
	private void detectArchitecture()
	{
		String arch = SysInfo.getPrimaryABI();
		if (arch == null)
			arch = System.getProperty("os.arch");
		// With neither source available, both flags stay false.
		if (arch == null)
			return;
		// Locale.ENGLISH keeps the case folding independent of the default locale, such as Turkish
		// dotted and dotless i.
		arch = arch.toLowerCase(Locale.ENGLISH);
		// For example, "arm64-v8a" sets ARM, "x86_64" sets x86, and "mips" leaves both false.
		if (arch.startsWith("arm") || arch.startsWith("aarch64"))
			CPUInfo_isARM = true;
		else if (arch.startsWith("x86") || arch.equals("amd64") || arch.equals("i386")
				|| arch.equals("i686"))
			CPUInfo_isX86 = true;
	}

	/**
	 * Reads "key : value" lines. Only the first line of each key counts, since multi-core x86
	 * kernels repeat "model name" once per core.
	 */
	private void parseCPUInfo(String cpuInfo)
	{
		if (cpuInfo == null)
			return;
		String[] lines = cpuInfo.split("\n");
		for (String line : lines) {
			int idx = line.indexOf(':');
			// Skips lines with no colon, such as the blank lines between processor blocks, and
			// lines whose key would be empty.
			if (idx <= 0)
				continue;
			// Lower-casing lets "Chip Name" and "chip name" both match. For "model name\t: Foo",
			// the key becomes "model name" and the value "Foo".
			String key = line.substring(0, idx).trim().toLowerCase(Locale.ENGLISH);
			// trim also drops a trailing carriage return. The value may be empty.
			String value = line.substring(idx + 1).trim();
			if (key.equals("hardware")) {
				// Later duplicates are ignored, so the first occurrence wins.
				if (CPUInfo_ARM_CPUInfo.hardware == null)
					CPUInfo_ARM_CPUInfo.hardware = value;
			} else if (key.equals("chip name") || key.equals("chipname")) {
				if (CPUInfo_ARM_CPUInfo.chipName == null)
					CPUInfo_ARM_CPUInfo.chipName = value;
			} else if (key.equals("msm hardware") || key.equals("msmhardware")) {
				if (CPUInfo_ARM_CPUInfo.msmHardware == null)
					CPUInfo_ARM_CPUInfo.msmHardware = value;
			} else if (key.equals("model name")) {
				if (CPUInfo_x86_ModelName == null)
					CPUInfo_x86_ModelName = value;
			}
		}
	}
}
