package com.talvovik.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Hides or shows the launcher icon (stealth mode). The icon is the activity-alias of pin declared
 * in the manifest, so pin itself stays startable from the dialer (CaptureCall).
 */
public class DialToEnter {

	private static final String LAUNCHER = "com.talvovik.home.pinLauncher";

	public static void hideIcon(Activity activity) {
		setLauncher(activity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	public static void showIcon(Activity activity) {
		setLauncher(activity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	private static void setLauncher(Activity activity, int stato) {
		activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, LAUNCHER), stato, PackageManager.DONT_KILL_APP);
	}

}
