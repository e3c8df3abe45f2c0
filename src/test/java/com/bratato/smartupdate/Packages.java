/*
 * Makes a package look installed on the test device: it builds a PackageInfo whose ApplicationInfo
 * carries the name, a fixed non-localized label and the given flags. It then registers this with
 * Robolectric's shadow package manager, so list screens and version checks find it.
 */
package com.bratato.smartupdate;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

/** Installs a labelled package on the test device; flags 0 makes a user app. */
final class Packages {
    static void install(String pkg, String label, String version, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = version;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }
}
