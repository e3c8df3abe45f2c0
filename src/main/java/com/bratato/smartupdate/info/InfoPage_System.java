/*
 * Builds the System page as label/value rows, appended through the inherited addListItem with a
 * running row counter. populatePage reads device identity, memory, internal and external storage
 * and the system feature list from SysInfo, SysInfoSingleTon, Build, StatFs and the package
 * manager. It adds a row only when its value is non-empty and not the unknown marker. Rows carry
 * tags: serial numbers get IID_PRIVATE, available memory gets IID_AVAIL_MEM and features get
 * IID_DEV_FEAT. refreshPage finds the IID_AVAIL_MEM row, so it has something to update only after
 * populatePage has added it. reportPage repopulates before delegating to the base report.
 */
package com.bratato.smartupdate.info;

import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.bratato.smartupdate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfoPage_System extends InfoPage {
	/**
	 * Last StatFs built for the internal data directory and for an external directory; each is
	 * reset to null when its constructor rejects the path.
	 */
	StatFs statInt;
	StatFs statExt;
	/**
	 * Supplies string resources, the package manager and the app's external file directories.
	 */
	Activity activity;

	public InfoPage_System(ArrayList <ListItem>_MyItemList, Activity _activity)
	{
		super(_MyItemList);
		activity = _activity;
	}

	private String getAvailMemoryMB_Str()
	{
		// Reads the current figure on every call, which is what lets refreshPage detect a change.
		return HelperClass.formatMB(activity, SysInfo.getAvailMemoryMB(activity));
	}

	/**
	 * Whole gigabytes print without decimals, so 4096 gives "4 GB". Half gigabytes of at least 1
	 * GB print with one decimal, so 1536 gives "1.5 GB". Anything else goes through formatMB, so
	 * 768 gives "768 MB". A non-positive size returns an empty string.
	 */
	private String getInstalledRAM_GBStr(long totmemmb)
	{
		String installedGB = "";
		int mb = SysInfo.getInstalledRAM_MB(totmemmb);
		if (mb > 0)
		{
			if (mb%1024 == 0)
				installedGB = String.format("%d %s", mb / 1024, activity.getString(R.string.unit_gb));
			else
			if (mb >= 1024 && mb%512 == 0) {
				float fgb = mb / 1024.0f;
				installedGB = String.format("%.1f %s", fgb, activity.getString(R.string.unit_gb));
			}
			else
				installedGB = HelperClass.formatMB(activity, (long)mb);
		}
		return installedGB;
	}

	/**
	 * Codes 12 and 13 use fixed text rather than string resources. Any code outside 1..13 returns
	 * an empty string.
	 */
	private String getDeviceType_Str()
	{
		String deviceType_Str;

		switch (SysInfo.getDeviceType(activity)) {
			case 1:
				deviceType_Str = activity.getString(R.string.system_page_devtype_phone);
				break;
			case 2:
				deviceType_Str = activity.getString(R.string.system_page_devtype_phone_tablet);
				break;
			case 3:
				deviceType_Str = activity.getString(R.string.system_page_devtype_phablet);
				break;
			case 4:
				deviceType_Str = activity.getString(R.string.system_page_devtype_tablet);
				break;
			case 5:
				deviceType_Str = activity.getString(R.string.system_page_devtype_watch);
				break;
			case 6:
				deviceType_Str = activity.getString(R.string.system_page_devtype_square_watch);
				break;
			case 7:
				deviceType_Str = activity.getString(R.string.system_page_devtype_round_watch);
				break;
			case 8:
				deviceType_Str = activity.getString(R.string.system_page_devtype_tv);
				break;
			case 9:
				deviceType_Str = activity.getString(R.string.system_page_devtype_tv_box);
				break;
			case 10:
				deviceType_Str = activity.getString(R.string.system_page_devtype_tv_stick);
				break;
			case 11:
				deviceType_Str = activity.getString(R.string.system_page_devtype_camera);
				break;
			case 12:
				deviceType_Str = "SBC";
				break;
			case 13:
				deviceType_Str = "PC";
				break;
			default:
				deviceType_Str = "";
				break;
		}

		return deviceType_Str;
	}

	/**
	 * Only the row tagged IID_AVAIL_MEM, which populatePage adds for available memory, is re-read.
	 * Returns true only when its text actually changed.
	 */
	public boolean refreshPage()
	{
		Boolean listchanged = false;
		
		// Null when populatePage skipped or has not yet added the row, and then the method reports
		// no change.
		ListItem item = pFindItem(IID_AVAIL_MEM);
		if (item != null)
		{
			String newValue = getAvailMemoryMB_Str();
			// Compares formatted text, not numbers, so 20480 and 20481 MB both read "20.00" GB and
			// count as unchanged.
			if (!item.value.equals(newValue))
			{
				item.value = newValue;
				listchanged = true;
			}
		}

		return listchanged;
	}
	
	public void populatePage()
	{
		// row index passed to each added list item
		int row = 0;
		SysInfoSingleTon sysInfoST = SysInfoSingleTon.getInstance();

		// The model is cached in the singleton and fetched from SysInfo only while the cache is
		// empty; the field must be non-null, since length() is called on it directly.
		if (sysInfoST.DB_Device_Model.length() == 0)
			sysInfoST.DB_Device_Model = SysInfo.getDeviceModel();
		if (sysInfoST.DB_Device_Model.length() > 0)
		{
			addListItem(
					activity.getString(R.string.system_page_device_model),
					sysInfoST.DB_Device_Model, 0, row++);
		}
		String devCode = SysInfo.getDeviceCodename();
		if (devCode != null && devCode.length() > 0)
		{
			addListItem(
					activity.getString(R.string.system_page_device_codename),
					devCode, 0, row++);
		}
		String devType = getDeviceType_Str();
		if (devType != null && devType.length() > 0)
		{
			addListItem(
					activity.getString(R.string.system_page_device_type),
					devType, 0, row++);
		}
		// The manufacturer, hardware and serial rows are gated on the API level at which the
		// matching Build field appeared: DONUT, FROYO and GINGERBREAD.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.DONUT &&
				!SysInfo.build_Manufacturer().equals(SysInfo.build_Unknown())) {
			addListItem(
					activity.getString(R.string.system_page_manufacturer),
					SysInfo.build_Manufacturer(), 0, row++);
		}
		if (!android.os.Build.MODEL.equals(SysInfo.build_Unknown())) {
			addListItem(
					activity.getString(R.string.system_page_model),
					android.os.Build.MODEL, 0, row++);
		}
		if (!android.os.Build.BRAND.equals(SysInfo.build_Unknown()))
		{
			addListItem(
					activity.getString(R.string.system_page_brand),
					android.os.Build.BRAND, 0, row++);
		}
		if (!android.os.Build.BOARD.equals(SysInfo.build_Unknown()))
		{
			addListItem(
					activity.getString(R.string.system_page_board),
					android.os.Build.BOARD, 0, row++);
		}
		if (!android.os.Build.DEVICE.equals(SysInfo.build_Unknown()))
		{
			addListItem(
					activity.getString(R.string.system_page_device),
					android.os.Build.DEVICE, 0, row++);
		}
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO
				&& !SysInfo.build_Hardware().equals(SysInfo.build_Unknown()))
			addListItem(
					activity.getString(R.string.system_page_hardware),
					SysInfo.build_Hardware(), 0, row++);
		String platform = SysInfo.getBuildPropPlatform();
		if (platform != null && platform.length() > 0) {
			addListItem(
					activity.getString(R.string.system_page_platform),
					platform, 0, row++);
		}
		if (!android.os.Build.PRODUCT.equals(SysInfo.build_Unknown())) {
			addListItem(
					activity.getString(R.string.system_page_product),
					android.os.Build.PRODUCT, 0, row++);
		}
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD &&
				!android.os.Build.SERIAL.equals(SysInfo.build_Unknown())) {
			addListItem(
					activity.getString(R.string.system_page_serial),
					android.os.Build.SERIAL, IID_PRIVATE, row++);
		}
		// A second serial from the RIL gets the same label with a " (RIL)" suffix and is also
		// tagged IID_PRIVATE.
		String serial = SysInfo.getRILSerialNumber();
		if (serial != null && serial.length() > 0) {
			addListItem(
					activity.getString(R.string.system_page_serial) + " (RIL)",
					serial, IID_PRIVATE, row++);
		}
		long totMemMB = SysInfo.getTotalMemoryMB(activity);
		String instRamGB = getInstalledRAM_GBStr(totMemMB);
		if (instRamGB != null && instRamGB.length() > 0)
		{
			// The RAM type decoded from the singleton's DB_RAM_Type is appended only when
			// non-empty, so the row may read "4" GB followed by the type name.
			String ramType = SysInfo.decodeRAMType(sysInfoST.DB_RAM_Type);
			if (ramType != null && ramType.length() > 0)
				instRamGB += " " + ramType;
			addListItem(
					activity.getString(R.string.system_page_installed_ram),
					instRamGB, 0, row++);
		}
		if (totMemMB > 0)
			addListItem(
					activity.getString(R.string.system_page_total_mem),
					HelperClass.formatMB(activity, totMemMB), 0, row++);
		String availMem = getAvailMemoryMB_Str();
		if (availMem != null && availMem.length() > 0)
		{
			addListItem(
					activity.getString(R.string.system_page_avail_mem),
					availMem, IID_AVAIL_MEM, row++);
		}

		File dd = Environment.getDataDirectory();
		if (dd != null && dd.exists()) {
			String iDir = dd.getPath();
			if (iDir != null && iDir.length() > 0) {
				try {
					// StatFs throws IllegalArgumentException for a path it cannot stat; statInt
					// then stays null and the storage rows are skipped.
					statInt = new StatFs(iDir);
				} catch (IllegalArgumentException e) {
					statInt = null;
				}
				if (statInt != null) {
					long intTotal;
					long intFree;
					// From JELLY_BEAN_MR2 the byte getters are used, with NoSuchMethodError
					// falling back to block arithmetic. Both operands are widened to long before
					// multiplying, because 4096-byte blocks times 1000000 blocks is 4096000000,
					// past the int range.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						try {
							intTotal = statInt.getTotalBytes();
						} catch (NoSuchMethodError e) {
							intTotal = (long) statInt.getBlockSize() * (long) statInt.getBlockCount();
						}
						try {
							intFree = statInt.getAvailableBytes();
						} catch (NoSuchMethodError e) {
							intFree = (long) statInt.getBlockSize() * (long) statInt.getAvailableBlocks();
						}
					} else {
						intTotal = (long) statInt.getBlockSize() * (long) statInt.getBlockCount();
						intFree = (long) statInt.getBlockSize() * (long) statInt.getAvailableBlocks();
					}
					// Byte counts are divided by 1048576 before formatMB. The free-space row
					// appears only alongside a positive total.
					if (intTotal > 0) {
						addListItem(
								activity.getString(R.string.system_page_int_storage_total_space),
								HelperClass.formatMB(activity, intTotal / (1024 * 1024)), 0, row++);
						addListItem(
								activity.getString(R.string.system_page_int_storage_free_space),
								HelperClass.formatMB(activity, intFree / (1024 * 1024)), 0, row++);
					}
				}
			}
		}
		
		boolean extemu = false;
		// Emulated primary storage sits on internal storage, so its state row and path are
		// skipped. From KITKAT, entries after index 0 of getExternalFilesDirs are taken as the
		// secondary volumes, since index 0 is the primary one. Before KITKAT,
		// SysInfo.getSDCardMountPoints supplies the list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			extemu = Environment.isExternalStorageEmulated();
		ArrayList<String> eDirs = null;
		if (!extemu) {
			String state = Environment.getExternalStorageState();
			if (state != null && state.length() > 0) {
				addListItem(
						activity.getString(R.string.system_page_ext_storage_state),
						state, 0, row++);
			}
			File esd = Environment.getExternalStorageDirectory();
			if (esd != null && esd.exists()) {
				String eDir = esd.getPath();
				if (eDir != null && eDir.length() > 0) {
					if (eDirs == null)
						eDirs = new ArrayList<String>();
					eDirs.add(eDir);
				}
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File[] efd = activity.getExternalFilesDirs(null);
				if (efd != null && efd.length > 1) {
					for (int i = 1; i < efd.length; i++) {
						if (efd[i] != null && efd[i].exists()) {
							String eDir = efd[i].getPath();
							if (eDir != null && eDir.length() > 0) {
								if (eDirs == null)
									eDirs = new ArrayList<String>();
								eDirs.add(eDir);
							}
						}
					}
				}
			} else {
				eDirs = SysInfo.getSDCardMountPoints();
			}
		}
		if (eDirs != null && eDirs.size() > 0) {
			int i = 0;
			for (String eDir : eDirs) {
				// i counts every entry, including skipped ones, so the 1-based number in a label
				// matches the position in eDirs. Numbered labels are used only when there is more
				// than one directory, with i formatted into the label resource.
				++i;
				if (eDir != null && eDir.length() > 0) {
					try {
						statExt = new StatFs(eDir);
					} catch (IllegalArgumentException e) {
						statExt = null;
					}
					if (statExt != null) {
						long extTotal;
						long extFree;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							try {
								extTotal = statExt.getTotalBytes();
							} catch (NoSuchMethodError e) {
								extTotal = (long) statExt.getBlockSize() * (long)statExt.getBlockCount();
							}
							try {
								extFree = statExt.getAvailableBytes();
							} catch (NoSuchMethodError e) {
								extFree = (long) statExt.getBlockSize() * (long)statExt.getAvailableBlocks();
							}
						} else {
							extTotal = (long) statExt.getBlockSize() * (long)statExt.getBlockCount();
							extFree = (long) statExt.getBlockSize() * (long)statExt.getAvailableBlocks();
						}
						if (extTotal > 0) {
							String labelTotal;
							String labelFree;
							if (eDirs.size() > 1) {
								labelTotal = String.format(
										activity.getString(R.string.system_page_ext_storage_n_total_space), i);
								labelFree = String.format(
										activity.getString(R.string.system_page_ext_storage_n_free_space), i);
							} else {
								labelTotal = activity.getString(R.string.system_page_ext_storage_total_space);
								labelFree = activity.getString(R.string.system_page_ext_storage_free_space);
							}
							addListItem(
									labelTotal,
									HelperClass.formatMB(activity, extTotal / (1024 * 1024)), 0, row++);
							addListItem(
									labelFree,
									HelperClass.formatMB(activity, extFree / (1024 * 1024)), 0, row++);
						}
					}
				}
			}
		}

		PackageManager pkgmgr = activity.getPackageManager();
		if (pkgmgr != null) {
			FeatureInfo[] featList = pkgmgr.getSystemAvailableFeatures();
			if (featList != null && featList.length > 0) {
				List<String> devFeatList = new ArrayList<String>();
				for (FeatureInfo fInfo : featList) {
					if (fInfo != null && fInfo.name != null)
						devFeatList.add(fInfo.name);
				}
				if (devFeatList.size() > 0) {
					// Feature names are sorted and joined with newlines, and the trailing newline
					// is then cut off. A lone empty name leaves "\n", since a newline at index 0
					// is not trimmed.
					Collections.sort(devFeatList);
					String devfeat = "";
					for (String feat : devFeatList) {
						if (feat != null)
							devfeat += feat + "\n";
					}
					int idx = devfeat.lastIndexOf("\n");
					if (idx > 0)
						devfeat = devfeat.substring(0, idx);
					addListItem(
							activity.getString(R.string.system_page_device_features) + ":",
							devfeat, IID_DEV_FEAT, row++);
				}
			}
		}
	}

	@Override
	public String reportPage(boolean hidePrivate) {
		// Calls populatePage first, so the base report reads freshly gathered values.
		populatePage();
		return super.reportPage(hidePrivate);
	}
}
