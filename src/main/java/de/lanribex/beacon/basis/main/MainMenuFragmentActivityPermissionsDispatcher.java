/*
 * Routes three actions of MainMenuFragmentActivity through Android runtime permission checks using
 * the PermissionsDispatcher library: beacon scanning with location and legacy Bluetooth
 * permissions, beacon scanning with the Android 12 Bluetooth scan and connect permissions, and a
 * download that needs notification permission. Each WithPermissionCheck method runs the action at
 * once if every permission is held. If the system advises a rationale, it hands the activity's
 * rationale handler a PermissionRequest. Otherwise it asks the system directly. The activity must
 * forward its onRequestPermissionsResult here, where the request code selects the action to run on
 * grant or the never-ask or denied handler.
 */
package de.lanribex.beacon.basis.main;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainMenuFragmentActivityPermissionsDispatcher {
	/**
	 * Distinct request codes are what tie a system result back to its action in
	 * onRequestPermissionsResult; two equal codes would run the wrong action.
	 */
	private static final int REQUEST_STARTBEACONSCAN = 1;
	private static final int REQUEST_STARTBEACONSCAN12 = 2;
	private static final int REQUEST_STARTDOWNLOAD = 3;

	/**
	 * All three must be granted: hasSelfPermissions checks every entry, so holding only coarse
	 * location still leads to a request.
	 */
	private static final String[] PERMISSION_STARTBEACONSCAN = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH"};
	/**
	 * Set used on Android 12 and later, where Bluetooth scanning has its own runtime permissions.
	 */
	private static final String[] PERMISSION_STARTBEACONSCAN12 = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT
	};
	private static final String[] PERMISSION_STARTDOWNLOAD = new String[]{"android.permission.POST_NOTIFICATIONS"};

	private MainMenuFragmentActivityPermissionsDispatcher() {
	}

	static void startBeaconScanWithPermissionCheck(MainMenuFragmentActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBEACONSCAN)) {
			target.startBeaconScan();
		} else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBEACONSCAN)) {
			target.showRationaleForBeacons(new MainMenuFragmentActivityPermissionsDispatcher.MainMenuFragmentActivityStartBeaconScanPermissionRequest(target));
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_STARTBEACONSCAN, REQUEST_STARTBEACONSCAN);
		}
	}

	static void startBeaconScan12WithPermissionCheck(MainMenuFragmentActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBEACONSCAN12)) {
			target.startBeaconScan12();
		} else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBEACONSCAN12)) {
			target.showRationaleForBeacons12(new MainMenuFragmentActivityStartBeaconScan12PermissionRequest(target));
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_STARTBEACONSCAN12, REQUEST_STARTBEACONSCAN12);
		}
	}

	static void startDownloadWithPermissionCheck(MainMenuFragmentActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTDOWNLOAD)) {
			target.startDownload();
		} else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTDOWNLOAD)) {
			target.showRationaleForNotifications(new MainMenuFragmentActivityPermissionsDispatcher.MainMenuFragmentActivityStartDownloadPermissionRequest(target));
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_STARTDOWNLOAD, REQUEST_STARTDOWNLOAD);
		}
	}

	/**
	 * Called with the activity's results. A grant runs the action; a denial is split by whether a
	 * rationale is still advised.
	 */
	static void onRequestPermissionsResult(MainMenuFragmentActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_STARTBEACONSCAN:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.startBeaconScan();
				} else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBEACONSCAN)) {
					target.showNeverAskForBeacons();
				} else {
					target.showDeniedForBeacons();
				}
				break;
			case REQUEST_STARTBEACONSCAN12:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.startBeaconScan12();
				} else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBEACONSCAN12)) {
					target.showNeverAskForBeacons12();
				} else {
					target.showDeniedForBeacons12();
				}
				break;
			case REQUEST_STARTDOWNLOAD:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.startDownload();
				} else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTDOWNLOAD)) {
					target.showNeverAskForNotifications();
				} else {
					target.showDeniedForNotifications();
				}
				break;
			// Codes from other requests are ignored, so the activity can pass every result through
			// here.
			default:
				break;
		}
	}

	/**
	 * Given to the rationale UI: proceed repeats the system request with the same code, and cancel
	 * reports a denial. The activity is held weakly, so a pending rationale does not keep a
	 * destroyed activity alive; once it is collected, both calls do nothing.
	 */
	private static final class MainMenuFragmentActivityStartBeaconScanPermissionRequest implements PermissionRequest {
		private final WeakReference<MainMenuFragmentActivity> weakTarget;

		private MainMenuFragmentActivityStartBeaconScanPermissionRequest(MainMenuFragmentActivity target) {
			this.weakTarget = new WeakReference(target);
		}

		public void proceed() {
			MainMenuFragmentActivity target = this.weakTarget.get();
			if (target != null) {
				ActivityCompat.requestPermissions(target, MainMenuFragmentActivityPermissionsDispatcher.PERMISSION_STARTBEACONSCAN, REQUEST_STARTBEACONSCAN);
			}
		}

		public void cancel() {
			MainMenuFragmentActivity target = this.weakTarget.get();
			if (target != null) {
				target.showDeniedForBeacons();
			}
		}
	}

	/**
	 * Same as the request above, but for the Android 12 Bluetooth set and its denied handler.
	 */
	private static final class MainMenuFragmentActivityStartBeaconScan12PermissionRequest implements PermissionRequest {
		private final WeakReference<MainMenuFragmentActivity> weakTarget;

		private MainMenuFragmentActivityStartBeaconScan12PermissionRequest(MainMenuFragmentActivity target) {
			this.weakTarget = new WeakReference(target);
		}

		public void proceed() {
			MainMenuFragmentActivity target = this.weakTarget.get();
			if (target != null) {
				ActivityCompat.requestPermissions(target, MainMenuFragmentActivityPermissionsDispatcher.PERMISSION_STARTBEACONSCAN12, REQUEST_STARTBEACONSCAN12);
			}
		}

		public void cancel() {
			MainMenuFragmentActivity target = this.weakTarget.get();
			if (target != null) {
				target.showDeniedForBeacons12();
			}
		}
	}

	/**
	 * Same pattern for the notification permission; cancel reports the notification denial.
	 */
	private static final class MainMenuFragmentActivityStartDownloadPermissionRequest implements PermissionRequest {
		private final WeakReference<MainMenuFragmentActivity> weakTarget;

		private MainMenuFragmentActivityStartDownloadPermissionRequest(MainMenuFragmentActivity target) {
			this.weakTarget = new WeakReference(target);
		}

		public void proceed() {
			MainMenuFragmentActivity target = this.weakTarget.get();
			if (target != null) {
				ActivityCompat.requestPermissions(target, MainMenuFragmentActivityPermissionsDispatcher.PERMISSION_STARTDOWNLOAD, REQUEST_STARTDOWNLOAD);
			}
		}

		public void cancel() {
			MainMenuFragmentActivity target = this.weakTarget.get();
			if (target != null) {
				target.showDeniedForNotifications();
			}
		}
	}
}
