package de.lanribex.beacon.basis.modul.video;

import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.utils.AppDialogCallback;
import de.lanribex.beacon.basis.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How to use:
 * In Activity:
 * 1. Implement AudioGuideUnlockManager.UnlockHelper
 * 2. Add to activity:
 *      ...
 *      private ActivityResultLauncher<ScanOptions> barcodeLauncher;
 *
 *      ...
 *      this.gu = new AudioGuideUnlockManager();
 *      gu.setPreferences(new AudioGuideUnlockPreferences(getApplicationContext()));
 *      gu.setUnlockHelper(this);
 *      gu.setBarcodeLauncher(barcodeLauncher);
 *      ...
 *      @Override
 *      public void guideUnlocked(AudioguideConfig c){
 *          ...
 *      }
 *
 *      @Override
 *      public FragmentActivity getActivity(){
 *          return this;
 *      }
 *
 *      @Override
 *      public FragmentManager getFragmentManager(){
 *          return this.getSupportFragmentManager();
 *      }
 */
class AudioGuideUnlockManager implements AppDialogCallback {
    /**
     * dialogOk reacts only to dialogs carrying this tag.
     */
    private static final String unlock_request_dialog_tag = "UNLOCK_DIALOG";
    private static final String TAG = "UnlockManager";

    private AudioGuideUnlockRepository repository;
    private UnlockHelper unlockHelper;
    private ActivityResultLauncher<ScanOptions> barcodeLauncher;
    private AudioguideConfig guideToUnlock;

    public AudioGuideUnlockManager() {}

    /**
     * Get the barcode result callback for ActivityResultLauncher in Activity onCreate(). Set the return for registerForActivityResult.
     * @return callback
     */
    public ActivityResultCallback<ScanIntentResult> getScanCallback() {
        // Null contents means the user cancelled the scan; only a toast is shown, and
        // guideToUnlock stays set.
        return result -> {
            if(result.getContents() == null) {
                Helper.getInstance().message(unlockHelper.getActivity().getString(R.string.guide_unlocker_scan_canceled_message), Toast.LENGTH_SHORT);
            } else {
                // handle QR-Code
                scanned(result.getContents());
            }
        };
    }

    /**
     * Set interface to get informed, if a guide was unlocked.
     * @param helper
     */
    public void setUnlockHelper(UnlockHelper helper) {
        this.unlockHelper = helper;
    }

    /**
     * Check, if a guide is locked or unlocked
     * @param guide
     * @return
     */
    boolean isUnlocked(AudioguideConfig guide) {
        // Until both the helper and the preferences are set, every guide counts as locked.
        if(!isInitialized()) {
            return false;
        }
        // An empty activation code means the guide needs no unlock.
        if(guide.getActivationCode().length() == 0) {
            return true;
        }
        return repository.hasUnlockForID(guide.getId());
    }

    /**
     * Try to unlock a locked guide. Open the confirm dialog, to start the scanning.
     * @param guide
     */
    public void tryUnlock(AudioguideConfig guide) {
        if(!isInitialized()) {
            return;
        }
        // Kept until the scan result arrives, because scanned() needs to know which guide is being
        // unlocked.
        guideToUnlock = guide;
        Helper.getInstance()
                .buildAppInfoDialog(unlockHelper.getActivity().getString(R.string.guide_unlocker_locked_dialog_title),
                        unlockHelper.getActivity().getString(R.string.guide_unlocker_locked_dialog_text),
                        true,
                        this,
                        unlock_request_dialog_tag)
                .show(unlockHelper.getFragmentManager(), "agu");
    }

    /**
     * Check that the minimal requirements are fulfilled.
     * @return
     */
    private boolean isInitialized() {
        if(unlockHelper == null || repository == null) {
            return false;
        }
        return true;
    }

    /**
     * The callback for the confirmDialog
     * @param ok true opens the scan dialog, false drops the guide to unlock.
     * @param tag
     */
    @Override
    public void dialogOk(boolean ok, String tag){
        // Other dialogs using this callback are ignored.
        if(tag.equalsIgnoreCase(unlock_request_dialog_tag)) {
            if(ok) {
                openUnlockDialog();
            } else {
                guideToUnlock = null;
            }
        }
    }

    public ScanContract getScanContract() {
        //see barcodeLauncher = registerForActivityResult()
        return new ScanContract();
    }

    /**
     * Open the scanBarcode dialog
     */
    private void openUnlockDialog() {
        // Without a pending guide there is nothing to check a scan against, so no scan is started.
        if(unlockHelper.getFragmentManager() == null || guideToUnlock == null) {
            return;
        }

        // Without a launcher nothing opens, and guideToUnlock stays pending.
        if(barcodeLauncher != null) {
            ScanOptions options = new ScanOptions();
            options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
            options.setPrompt(unlockHelper.getActivity().getString(R.string.guide_unlocker_scan_help));
            options.setBeepEnabled(false);
            options.setBarcodeImageEnabled(false);
            barcodeLauncher.launch(options);
        }
    }

    /**
     * scannerResult callback. Check the scanned QR-Code
     * @param scannerResult
     */
    private void scanned(String scannerResult) {
        boolean unlocked = false;
        if(guideToUnlock == null) {
            // if somehow there is no guide to unlock, ignore!!!
            return;
        }

        // Accepts either the raw code or a JSON object holding it under "guide". For example,
        // {"guide":"X"} is compared as "X". Text that is not JSON, or JSON without that key, is
        // compared as it is.
        String set = scannerResult;
        // check, if the result is a json string with guide inside
        try {
            JSONObject obj = new JSONObject(scannerResult);
            set = obj.getString("guide");
        } catch (JSONException e) {
            // do nothing on failure
        }
        // A guide with an empty code can never be unlocked by a scan.
        if(guideToUnlock.getActivationCode().length() > 0) {
            if(guideToUnlock.getActivationCode().equals(set)) {
                unlocked = true;
                // Persisted before the helper is told, so guideUnlocked sees isUnlocked return
                // true.
                scanUnlocked(guideToUnlock);
            }
        }
        if(unlocked) {
            Helper.getInstance().message(unlockHelper.getActivity().getString(R.string.guide_unlocker_unlocked_success_message), Toast.LENGTH_LONG);
            unlockHelper.guideUnlocked(guideToUnlock);
        } else {
            Helper.getInstance().message(unlockHelper.getActivity().getString(R.string.guide_unlocker_unlock_failed_message), Toast.LENGTH_LONG);
        }
        // Cleared on success and on failure, so every scan needs a new tryUnlock.
        guideToUnlock = null;
    }

    /**
     * Mark a guide as unlocked.
     * @param guide
     */
    private void scanUnlocked(AudioguideConfig guide) {
        repository.addUnlockedID(guide.getId());
    }

    /**
     * Set the launcher used to start the QR-Code scan
     * @param barcodeLauncher
     */
    public void setBarcodeLauncher(ActivityResultLauncher<ScanOptions> barcodeLauncher){
        this.barcodeLauncher=barcodeLauncher;

    }

    /**
     * Set the repository for reading the unlock-state
     * @param preferences
     */
    public void setPreferences(AudioGuideUnlockPreferences preferences) {
        // The repository reads the stored ids once, here. Calling this again reloads them from
        // preferences.
        this.repository = new AudioGuideUnlockRepository(preferences);
    }

    /**
     * Implemented by the host activity to supply its context and fragment manager and to receive
     * unlock results.
     */
    public interface UnlockHelper {
        void guideUnlocked(AudioguideConfig guide);
        FragmentActivity getActivity();
        FragmentManager getFragmentManager();
    }
}
