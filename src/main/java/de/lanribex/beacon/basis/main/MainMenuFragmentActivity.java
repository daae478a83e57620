/*
 * Hosts the app's main screen: a slide-out ResideMenu lists the configured modules, and choosing
 * one swaps that module's fragment into the content frame, opens a separate activity for modules
 * with submodules, or first shows a one-time tooltip dialog. Config loading and update prompts run
 * as a loop of callbacks: BeaconCMSApp reports results through configLoaded and
 * updatedConfigAvailableForDownload, the user answers in dialogs, and dialogOk sends the answer
 * back to BeaconCMSApp. Beacon scanning through BMWrapper follows the lifecycle: it starts after
 * permission checks in onResumeFragments and again in onRestart, and it stops in onPause or onStop
 * unless this activity's hash code is found in the app's activity hash list. Back presses pass
 * through registered listeners, the menu, the current module and the start module before a double
 * press closes the app. Intents that carry place-action extras are tracked and shown as a popup.
 */
package de.lanribex.beacon.basis.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.special.residemenu.ResideMenu;
import com.special.residemenu.ResideMenuItem;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.ConfigStateCallback;
import de.lanribex.beacon.basis.LocaleHelper;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.BeaconPermissionManager;
import de.lanribex.beacon.basis.main.interfaces.IModulData;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.app.AppFactory;
import de.lanribex.beacon.basis.modul.challenge.ChallengeFragmentActivity;
import de.lanribex.beacon.basis.modul.startseite.SharedPreferencesManagerLanguage;
import de.lanribex.beacon.basis.modul.tooltip.ToolTipDialogFragment;
import de.lanribex.beacon.basis.modul.tooltip.ToolTipResultHandler;
import de.lanribex.beacon.basis.utils.AppDialogCallback;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import permissions.dispatcher.PermissionRequest;

/**
 * Hauptklasse für die AppLayout.
 */

public class MainMenuFragmentActivity extends AbstractBeaconActivity implements ModuleReadyStateListener,
        AppDialogCallback, ConfigStateCallback {

    /**
     * Window in milliseconds for the double back press that closes the app. For example, a first
     * press at t=10000 stores 10000; a second press at t=11500 exits because 10000+2000 > 11500,
     * while one at t=12500 only shows the toast again.
     */
    private static final int WAIT_TIME = 2000;
    /**
     * Request code for ChallengeFragmentActivity; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int RESULT_CODE_STARTPAGE = 5;

    /**
     * Asked in insertion order before any default back handling. The list is created only at the
     * end of onCreate.
     */
    private List<IBackPressedListener> backPressedListener;

    /**
     * zuletzt gedrückte aktive nach hinten Taste
     **/
    private static long backPressed;

    /**
     * aktuell aktive Modul
     */
    private String currentModul;

    /**
     * Menü für die Modul
     */
    private ResideMenu resideMenu;
    // ActionBar
    private ActionBar abMain;
    /**
     * Preferences file named by R.string.pref_beacon_app; updateFirstStartPref writes the
     * "firstrun" flag here.
     */
    private SharedPreferences prefs = null;

    /**
     * Set while the matching dialog is on screen, so repeated callbacks cannot stack a second
     * copy; dialogOk clears each flag when its dialog is answered.
     */
    private boolean showingLoadDialog = false;
    private boolean showingUpdateDialog = false;

    /**
     * Dialog tags passed to buildAppInfoDialog together with this callback, so dialogOk can tell
     * which dialog answered.
     */
    private static final String DIALOG_LOAD_CONFIG = "DOWNLOAD_FIRST_CONFIG";
    private static final String DIALOG_UPDATE_CONFIG = "UPDATED_CONFIG_AVAILABLE";

    /**
     * Share intent built in onCreate and handed to the provider once the options menu is inflated.
     */
    private ShareActionProvider mShareActionProvider;
    private Intent mShareIntent;
    private String share_url = "";

    /**
     * Derived in onCreate from the length of share_url and read by onCreateOptionsMenu to hide or
     * wire the share item.
     */
    private boolean sharingEnabled = true;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so resources resolve with the locale that LocaleHelper supplies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * changeFragment
     * ändert die Fragmentansicht
     *
     * @param moduleId (String) ist die module-ID
     */
    @Override
    public final void changeFragmentTo(String moduleId) {

        // Deactivates the old module only when a different id is chosen, compared without regard
        // to case; choosing the current module again keeps it active. A null, empty or
        // one-character current id is skipped.
        if (
                (currentModul != null) && (currentModul.length() > 1) &&
                        (!currentModul.equalsIgnoreCase(moduleId))
        ) {
            BeaconCMSApp.getInstance().getModule(currentModul).activated(false);
        }

        // Stored before the module is built, so isModuleActive, onBackPressed and
        // switchIsMenuSwipeEnabled already see the new id even if instantiation fails below.
        currentModul = moduleId;

        int id_content_frame = R.id.content_frame;

        Fragment fragment;
        try {
            // The module is flagged active before any tooltip, activity or fragment is chosen.
            final ModuleInterface mi = BeaconCMSApp.getInstance().getModule(moduleId);
            mi.activated(true);

            final Helper h = Helper.getInstance(this);

            // Tooltip Dialog Handling:
            boolean willShowToolTip = false;
            // Declared outside the loop so that, after the break, it still indexes the matching
            // tooltip entry used to build the dialog.
            int index_Tool = 0;
            for (index_Tool = 0; index_Tool < ToolTipResultHandler.tList.size(); index_Tool++) {
                if (mi.getId().equalsIgnoreCase
                        (ToolTipResultHandler.tList.get(index_Tool).getModulRef())) {
                    willShowToolTip = true;
                    break;
                }
            }

            // A matching tooltip is shown only the first time for each module, because Helper
            // keeps a started flag per module id. In that case no fragment is swapped and the
            // title is not changed.
            if (willShowToolTip
                    && !h.isToolTipStarted(moduleId)) {
                h.setToolTipStarted(moduleId, true);
                final ToolTipDialogFragment dialog =
                        new ToolTipDialogFragment(ToolTipResultHandler.tList.get(index_Tool), mi);
                dialog.show(getSupportFragmentManager(), "t_dialog");
                h.message("Dialog für: " + moduleId + " erstes mal angezeigt", Toast.LENGTH_SHORT);
            } else { // ansonsten normal wie immer

                // Modules with submodules open ChallengeFragmentActivity instead of a fragment;
                // its result comes back in onActivityResult under RESULT_CODE_STARTPAGE.
                if (mi.hasSubmodule()) {
                    Log.i("MainMenuFragmentActivity", mi.getId()
                            + "Submodule vorhanden");

                    Intent intent = new Intent(this, ChallengeFragmentActivity.class);
                    startActivityForResult(intent, RESULT_CODE_STARTPAGE);
                } else {
                    // The module supplies a fragment class that is instantiated by reflection,
                    // which is why InstantiationException and IllegalAccessException are caught
                    // below.
                    fragment = (Fragment) BeaconCMSApp.getInstance()
                            .getModule(mi.getId()).getFragment().newInstance();
                    // Fragments that accept module data get the module interface before the
                    // transaction attaches them.
                    if (fragment instanceof IModulData) {
                        ((IModulData) fragment).addModuleInterface(mi);
                    }

                    // replace the current fragment, animated
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.anim_left_to_right, R.animator.anim_right_to_left)
                            .replace(id_content_frame, fragment, mi.getId())
                            .commit();

                    // The action bar shows the module title and is made visible again, since
                    // overlay mode is requested in onCreate.
                    abMain.setTitle(mi.getTitle());
                    getActionBar().show();
                }

                // Both non-tooltip paths move focus to the menu and announce the opened module for
                // accessibility services.
                resideMenu.requestFocus();
                resideMenu.announceForAccessibility("Öffne " + mi.getTitle());
            }

        } catch (InstantiationException e) {
            // On a reflection failure only the stack trace is printed; the content frame keeps its
            // old fragment while currentModul already names the new module.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Runs on every path, including after a caught exception, so menu swiping follows whatever
        // module is now current.
        switchIsMenuSwipeEnabled();
    }

    @Override
    public void configLoaded(boolean success) {
        // On success, BeaconCMSApp checks for a newer config and answers through
        // updatedConfigAvailableForDownload. On failure, the user is asked to load one, and the
        // answer arrives in dialogOk under DIALOG_LOAD_CONFIG.
        if (success) {
            // hier muss man erstmal prüfen, ob eine neue config verfügbar ist und den nutzer
            // darüber informieren
            BeaconCMSApp.getInstance().checkForConfigUpdate(this);
        } else {
            // falls nicht
            if (!showingLoadDialog) {
                // fordere nutzer auf, dies zu tun
                showingLoadDialog = true;

                // Passing this activity and a tag makes the dialog report its answer to dialogOk.
                Helper.getInstance().buildAppInfoDialog(
                        getString(R.string.main_dialog_config_missing_title),
                        getString(R.string.main_dialog_config_missing_text), true, this,
                        DIALOG_LOAD_CONFIG)
                        .show(getSupportFragmentManager(), "bl");
            }
        }
    }

    /**
     * Tags are matched without regard to case, and any other tag is ignored. A positive answer
     * starts updateConfig or loadConfig, which later reports back through this activity's config
     * callbacks. Declining the first load shows an info dialog built without a callback, so no
     * further prompt follows from it.
     */
    @Override
    public void dialogOk(boolean positive, String tag) {
        // hier wird der callback von dialogen gemanaged und der nutzer in einem zuge gleich
        // informiert
        if (tag.equalsIgnoreCase(DIALOG_UPDATE_CONFIG)) {
            showingUpdateDialog = false;
            if (true == positive) {
                BeaconCMSApp.getInstance().updateConfig(this);
            }
        } else if (tag.equalsIgnoreCase(DIALOG_LOAD_CONFIG)) {
            showingLoadDialog = false;
            if (true == positive) {
                BeaconCMSApp.getInstance().loadConfig(this);
            } else {
                // ohne config keine app, ergo dialog mit hinweis
                Helper.getInstance().buildAppInfoDialog(
                        getString(R.string.main_dialog_config_declined_title),
                        getString(R.string.main_dialog_config_declined_text))
                        .show(getSupportFragmentManager(), "bl");
            }
        }
    }

    /**
     * Adding drawer_layout as an ignored view stops ResideMenu from reacting to swipes over it;
     * removing it turns swiping back on. A menu that is still null is skipped.
     */
    public void disableResideMenu(boolean disable) {
        if (resideMenu != null) {
            if (disable)
                resideMenu.addIgnoredView(findViewById(R.id.drawer_layout));
            else
                resideMenu.removeIgnoredView(findViewById(R.id.drawer_layout));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to ResideMenu first, and its return value becomes the activity's
        // answer.
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Acts only when this activity is the task root. The work is posted to the content frame so
     * that it runs from the view's message queue after the current step, when the view can anchor
     * a popup.
     */
    private void handlePlaceActionIntent(final int placeActionID, final String deviceID,
                                         final String regionId,
                                         final String titleNotification) {

        final View v = findViewById(R.id.content_frame);

        if (isTaskRoot()) {
            v.post(new Runnable() {
                public void run() {
                    // Builds the place id from the action number, e.g. 42 gives "place-42".
                    String pID = "place-" + placeActionID;

                    // Array mit Parametern für das Tracking
                    Vector<String> path = new Vector<String>(Arrays.asList("de", "app", titleNotification));
                    mMyApp.getTrackingManager()
                            .trackNotificationEvent(deviceID, regionId, pID, path);

                    // Paar Popup Elemente
                    initPop(pID);

                    // initPop has just replaced popupMessage, so this shows the popup for this
                    // place action, centred over the content frame.
                    popupMessage.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    /**
     * Holds the most recently built popup; initPop overwrites it each time.
     */
    PopupWindow popupMessage;

    /**
     * InitPop
     * erstellt Popup Box mit Information für den User
     *
     * @param pID (String) enthält die Parameter-ID
     **/
    public void initPop(String pID) {
        // Builds a vertical layout with the id text above an OK button and wraps it in a
        // full-width popup whose height fits the content.
        TextView messageT = new TextView(this);
        Button cancelButton = new Button(this);
        LinearLayout popupLayout = new LinearLayout(this);
        // Default Background Color
        popupLayout.setBackgroundColor(getResources().getColor(R.color.light_bg));

        cancelButton.setText("OK");

        messageT.setText("Popup. ID=" + pID);
        messageT.setPadding(0, 0, 0, 20);

        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.addView(messageT);
        popupLayout.addView(cancelButton);
        // The local final reference lets the click listener dismiss this exact popup even after
        // popupMessage names a newer one.
        final PopupWindow popup = new PopupWindow(popupLayout, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupMessage = popup;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
                // Each OK closes its own popup; the reference is cleared only if it still names
                // that popup, as initPop builds a fresh popup for each place action.
                if (popupMessage == popup) popupMessage = null;
            }
        });
        // Sets the same layout that the constructor already received.
        popupMessage.setContentView(popupLayout);
    }

    @Override
    public boolean isModuleActive(String modulID) {
        // Case-insensitive match against the current module id; a null currentModul gives false.
        return modulID.equalsIgnoreCase(currentModul);
    }

    @Override
    public void isReady(ModuleInterface modul, boolean newState) {
        // Looks the item up in menu list 0 by module id. Modules that were never added to the menu
        // have no item and are left alone.
        ResideMenuItem menuItem = resideMenu.getMenuItemByMId(0, modul.getId());
        if (menuItem == null) {
            return;
        }

        // The item's look and clickability follow modul.isReady(): ready items get white text and
        // a click listener, and others are greyed, shadowed red and made unclickable.
        if (modul.isReady()) {
            menuItem.setTitleTextColor(Color.WHITE);
            menuItem.setShadowLayer(3.0f, 2, 2, Color.BLACK);
            menuItem.setOnClickListener(new ResideMenuOnClickListener(
                    modul, resideMenu, modul.getId(), this));
        } else {
            menuItem.setOnClickListener(null);
            menuItem.setTitleTextColor(Color.rgb(182, 182, 182));
            menuItem.setShadowLayer(3.0f, 2, 2, Color.RED);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int rC, Intent data) {
        // The superclass receives only results that carry data.
        if (data != null)
            super.onActivityResult(requestCode, rC, data);
        // A successful result from the challenge activity with a true "startPage" extra switches
        // back to the StartseiteFactory module.
        if (data != null && rC == Activity.RESULT_OK && requestCode == RESULT_CODE_STARTPAGE) {
            if (data.hasExtra("startPage") && data.getExtras().getBoolean("startPage")) {
                changeFragmentTo("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");
            }
        }
    }

    /**
     * Back handling in order: registered listeners, then closing an open menu, then the current
     * module's own handler, then a return to the StartseiteFactory module, and only on that module
     * a double press to exit.
     */
    @Override
    public final void onBackPressed() {

        // first handle listeners
        if (handleBackPressedWithListener()) {
            return;
        }

        // wenn Menü geöffnet ist, soll's geschlossen werden
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();

            // wenn das Modul was mit onBackPressed tut, reagiert nichts mehr
            // und es macht ihm nicht irgendwie nen strich durch die rechnung
        } else if ((BeaconCMSApp.getInstance().getModule(currentModul) != null &&
                BeaconCMSApp.getInstance().getModule(currentModul).handleOnBackPressed(this))
                ) {

            // wenn nicht und ein nur ein up geht, versucht er zu dem zurück
        } else if (!"de.lanribex.beacon.basis.modul.startseite.StartseiteFactory".equals(currentModul)) {

            changeFragmentTo("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");

            // ansonten klopft er nochmal um zu fragen, ob du wirklich die app beenden willst.
        } else {
            // A second press within WAIT_TIME of the last one stops beacon scanning before the
            // superclass finishes the back action.
            if (backPressed + WAIT_TIME > System.currentTimeMillis()) {
                BMWrapper bm = BMWrapper.instance();
                bm.stopScanning();

                super.onBackPressed();
            } else {
                Helper.getInstance().message(R.string.toast_double_back_pressed, Toast.LENGTH_SHORT);
            }
            // Stamped on every back press that reaches the start module, so the next press is
            // measured against this one.
            backPressed = System.currentTimeMillis();

        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops at the first listener that returns true. With no listeners the result stays false.
     */
    private Boolean handleBackPressedWithListener() {
        Boolean result = false;
        for (IBackPressedListener listener : backPressedListener) {
            result = listener.handleBackPressed();
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Duplicates are ignored according to the list's contains check, so a listener is asked at
     * most once per press.
     */
    public void addBackPressListener(IBackPressedListener listener) {

        if (!backPressedListener.contains(listener)) {
            backPressedListener.add(listener);
        }
    }

    public void removeBackPressedListener(IBackPressedListener listener) {
        backPressedListener.remove(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // When sharing is off, the share item is hidden; otherwise its ShareActionProvider gets
        // the intent built by prepareShareIntent.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);

        if (!sharingEnabled) {
            shareItem.setVisible(false);

        } else {
            mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            mShareActionProvider.setShareIntent(mShareIntent);
        }

        return true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences(getString(R.string.pref_beacon_app), MODE_PRIVATE);

        // The app-level AppFactory is optional; AppCenter is started only when the factory exists.
        AppFactory af = ((BeaconCMSApp)getApplication()).getFactory(AppFactory.class);
        if (af != null)
            af.startAppCenter(getApplication());

        share_url = getString(R.string.facebook_share_url);

        // Sharing is on only for a share URL longer than five characters; an empty string turns it
        // off.
        sharingEnabled = !(share_url == null || share_url.length() <= 5);

        if (sharingEnabled) {
            prepareShareIntent(share_url);
        }

        abMain = getActionBar();
        abMain.setDisplayHomeAsUpEnabled(true);
        // A null background leaves the overlaid action bar without a drawable background.
        abMain.setBackgroundDrawable(null);

        // Icon einlesen; Fehler werden ignoriert
        try {
            // The menu icon is drawn rounded with fixed colours; any exception leaves the default
            // icon in place.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_menu);
            BitmapDrawable icon = new BitmapDrawable(getResources(),
                    BitmapUtils.createRounded(this,
                            bitmap, Color.DKGRAY, 50, 0, 0, Color.LTGRAY, 2));
            abMain.setIcon(icon);
        } catch (Exception e) {
        }

        // die Menüeinträge aufbauen
        setUpMenu();
        // Only on first creation is the start module shown. currentModul is set to the same id
        // first, so changeFragmentTo does not deactivate anything. setUpMenu must already have
        // run, because changeFragmentTo uses resideMenu and abMain.
        if (savedInstanceState == null) {
            currentModul = "de.lanribex.beacon.basis.modul.startseite.StartseiteFactory";
            // on first time display view for first nav item
            changeFragmentTo("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");
        }

        // prüfen ob intent place ID, DeviceID und Regionen id enthält
        final Intent intent = getIntent();
        // All four extras must be present before a place action is considered.
        if (intent != null && intent.hasExtra("PlaceActionID")
                && intent.hasExtra("DeviceID") && intent.hasExtra("RegionID")
                && intent.hasExtra("TitleNotification")) {
            // eindeutigen PA Identifier ermitteln
            final int paIdent = intent.getIntExtra("PlaceActionID", 0);
            final String deviceID = intent.getStringExtra("DeviceID");
            final String regionID = intent.getStringExtra("RegionID");
            final String titleNotification = intent.getStringExtra("TitleNotification");

            // defaults werden nicht akzeptiert
            if (paIdent != 0 && deviceID != null && regionID != null) {
                // handle Place Action
                handlePlaceActionIntent(paIdent, deviceID, regionID, titleNotification);
            }
        }

        // Created after the first changeFragmentTo call; back handling reads this list.
        backPressedListener = new ArrayList<>();

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        Log.d("ENBeacon", "MainMenuFragmentActivity onDestroy: activity hashCode: " + this.hashCode());

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("PlaceActionID")
                && intent.hasExtra("DeviceID") && intent.hasExtra("RegionID")
                && intent.hasExtra("TitleNotification")) {
            // eindeutigen PA Identifier ermitteln
            final int paIdent = intent.getIntExtra("PlaceActionID", 0);
            final String deviceID = intent.getStringExtra("DeviceID");
            final String regionID = intent.getStringExtra("RegionID");
            final String titleNotification = intent.getStringExtra("TitleNotification");

            // defaults werden nicht akzeptiert
            if (paIdent != 0 && deviceID != null && regionID != null) {
                // handle Place Action
                handlePlaceActionIntent(paIdent, deviceID, regionID, titleNotification);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the menu; the item is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            if (resideMenu.isOpened()) {
                resideMenu.closeMenu();
            } else {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flag comes from a string resource; Boolean.parseBoolean yields true only for "true"
        // in any case, so any other text leaves scanning running.
        String stopBackground = getString(R.string.beacon_stop_backgroundscanning);
        boolean stopBackgroundBool = false;
        try
        {
            stopBackgroundBool = Boolean.parseBoolean(stopBackground);

        }
        catch (Exception ex)
        {

        }

        Log.d("ENBeacon", "MainMenuFragmentActivity onPause: activity hashCode: " + this.hashCode());
        // A hash code found in the app's list is treated as a restart, so scanning continues;
        // otherwise the scanner is stopped and disconnected, but only when the resource flag asks
        // for it.
        if(!IsActivityHashCodeEqual())
        {
            if(stopBackgroundBool)
            {
                BMWrapper bm = BMWrapper.instance();

                Log.d("ENBeacon", "MainMenuFragmentActivity onPause: stopScanning ");
                bm.stopScanning();
                bm.disconnect();
            }
        }
        else
        {
            Log.d("ENBeacon", "MainMenuFragmentActivity onPause: activity restart");
        }

    }

    /**
     * Es wird überprüft, ob der hashCode dieser Activity in der Liste der
     * Activity-HashCodes der App enthalten ist.
     *
     * @return true => hashCode ist in der Liste enthalten, sonst false
     */
    private Boolean IsActivityHashCodeEqual() {
        // Walks the app's list of activity hash codes; each Integer is unboxed for the comparison,
        // so values are compared rather than objects.
        Boolean isInList = false;
        final List<Integer> activityHashList = BeaconCMSApp.getInstance().getActivityHashList();

        for (final Integer activityHashCode : activityHashList) {
            if (activityHashCode == (hashCode())) {
                isInList = true;
                break;
            }
        }
        return isInList;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unlike onPause, this stops and disconnects the scanner without reading the resource
        // flag.
        if(!IsActivityHashCodeEqual())
        {
            BMWrapper bm = BMWrapper.instance();
            bm.stopScanning();
            bm.disconnect();
            Log.d("ENBeacon", "MainMenuFragmentActivity diconnected --------------------------------------------------");
        }
        else
        {
            Log.d("ENBeacon", "MainMenuFragmentActivity onStop: activity restart");
        }
        // The list is cleared after the check, whichever branch ran.
        BeaconCMSApp.getInstance().clearActivityHashList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from stopped, the scanner reconnects and starts scanning without the
        // connected and scanning checks used in _doStartBeaconScan.
        BMWrapper bm = BMWrapper.instance();

        Log.d("ENBeacon", "MainMenuFragmentActivity onRestart: startScanning ");
        bm.connect();
        bm.startScanning();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records this activity's hash code with the app; onPause and onStop look it up through
        // getActivityHashList.
        BeaconCMSApp.getInstance().setCurrentActivityHashCode(hashCode());
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected final void onResume() {

        super.onResume();
        // The stored language code is applied on every resume, so a language change made elsewhere
        // takes effect when the user returns.
        SharedPreferencesManagerLanguage spm = SharedPreferencesManagerLanguage.getInstance(this);
        BeaconCMSApp.getInstance().setLocale(spm.getCurLanguageCode());
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // On Android 13 and later, the config download goes through a permission check whose
        // granted and denied callbacks all start the download; older versions start it directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MainMenuFragmentActivityPermissionsDispatcher.startDownloadWithPermissionCheck(this);
        }
        else
        {
            _doStartDownload();
        }

        // Android 12 and later use the startBeaconScan12 variant; both variants end in
        // _doStartBeaconScan.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MainMenuFragmentActivityPermissionsDispatcher.startBeaconScan12WithPermissionCheck(this);
        }
        else
        {
            MainMenuFragmentActivityPermissionsDispatcher.startBeaconScanWithPermissionCheck(this);
        }
        // Reads, through Helper, the unique id kept in preferences.
        Helper.getInstance(this).getUniqueIdFromPrefs();
    }

    // share methods
    private void prepareShareIntent(String url) {
        // A plain-text ACTION_SEND intent carrying the share URL.
        mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, url);
    }

    /**
     * setUpMenu
     * Das Menü mit allen Menüpunkten wird hier hinzugefügt.
     */
    private void setUpMenu() {
        // The menu attaches to this activity, allows only left swipes and scales the content to
        // 0.6 while open.
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.app_background);
        resideMenu.attachToActivity(this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setScaleValue(0.6f);

        // Every module is registered for ready-state callbacks, including those not shown in the
        // menu; isReady returns early for those because no menu item exists.
        for (ModuleInterface mi : BeaconCMSApp.getInstance().getModules().values()) {

            // 1 = Eintrag im linken Menü
            if (mi.showInMenu() == 1) {

                ResideMenuItem item = new ResideMenuItem(
                        getApplicationContext(),
                        0,
                        mi.getTitle(), mi.getId());

                // A module that is not ready gets a red title and no click listener until isReady
                // reports a change.
                if (mi.isReady() != true) {
                    item.setTitleTextColor(Color.RED);
                } else {
                    ResideMenuOnClickListener l = new ResideMenuOnClickListener(
                            mi, resideMenu,
                            mi.getId(),
                            this);
                    item.setOnClickListener(l);
                }
                item.setBackgroundColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setAlpha(0.7f);
                resideMenu.addMenuItem(item, 0);
            }

            // nachher zumindest registrieren, damit wir informiert werden wenn das Modul dann doch bereit
            // ist!
            mi.register(this);
        }
    }

    @Override
    protected void initClickListener() {
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void switchIsMenuSwipeEnabled() {
        // Swiping is allowed or blocked over drawer_layout according to the current module's
        // setting.
        if (mMyApp.getModule(currentModul).isMenuSwipeAllowed()) {
            resideMenu.removeIgnoredView(findViewById(R.id.drawer_layout));
        } else {
            resideMenu.addIgnoredView(findViewById(R.id.drawer_layout));
        }
    }

    private void switchLanguage() {
        // Sets the process default locale to "DE" and pushes it into the resources configuration.
        Locale locale_new = new Locale("DE");
        Locale.setDefault(locale_new);

        Configuration config = new Configuration();
        config.locale = locale_new;

        getResources().updateConfiguration(config, null);
    }

    @Override
    public void updatedConfigAvailableForDownload(final boolean newConfigAvailable) {
        // nutzer informieren, wenn eine neue config vorliegt
        if (newConfigAvailable) {

            // Asks only while no update dialog is open; the answer returns to dialogOk under
            // DIALOG_UPDATE_CONFIG.
            if (!showingUpdateDialog) {
                showingUpdateDialog = true;
                Helper.getInstance().buildAppInfoDialog(
                        getString(R.string.main_dialog_update_available_title),
                        getString(R.string.main_dialog_update_available_load_question),
                        true, this, DIALOG_UPDATE_CONFIG)
                        .show(getSupportFragmentManager(), "bl");
            }
        }
    }

    public final void updateFirstStartPref() {
        // commit writes synchronously, so the flag is stored before the call returns.
        prefs.edit().putBoolean("firstrun", false).commit();
    }

    @Override
    public void updatingConfigFailed() {
        // An info dialog without a callback, so no follow-up action is tied to it.
        Helper.getInstance().buildAppInfoDialog(
                getString(R.string.main_dialog_update_failed_title),
                getString(R.string.main_dialog_update_failed_text))
                .show(getSupportFragmentManager(), "bl");
    }

    /**
     * Called by the permission dispatcher once permission is granted; it does the same work as
     * startBeaconScan12.
     */
    public void startBeaconScan() {
        _doStartBeaconScan();
    }

    public void startBeaconScan12() {
        _doStartBeaconScan();
    }

    public void startDownload()
    {
        // Called by the permission dispatcher when notification permission is granted.
        Log.d("MainMenuFragmentActivity", "got permission, start download");

        _doStartDownload();
    }

    /**
     * Starts the initial config load; its result comes back through configLoaded.
     */
    private void _doStartDownload()
    {
        // initial config download herstellen
        BeaconCMSApp.getInstance().loadCurrentConfig(this);
    }

    private void _doStartBeaconScan()
    {
        // Records that beacon permission exists, then connects and starts scanning only when
        // needed, so repeated calls from onResumeFragments do not restart a running scan.
        BMWrapper bm = BMWrapper.instance();

        BeaconPermissionManager.getInstance().setHasBeaconPermission(true);

        if(!bm.isConnected())
            bm.connect();
        if(! bm.isScanning())
            bm.startScanning();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The generated dispatcher matches the request code and calls the granted, denied or
        // never-ask callbacks below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated methods
        MainMenuFragmentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // callbacks für das permission manager
    void showRationaleForBeacons(final PermissionRequest request) {
        // The dialog cannot be dismissed, so the user must choose: proceed continues the
        // permission request, and cancel ends it, which leads to the denied callback.
        new AlertDialog.Builder(this)
                .setMessage(R.string.beacon_permission_reason)
                .setPositiveButton(R.string.beacon_permission_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.beacon_permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * On denial, only a toast is shown; scanning does not start.
     */
    void showDeniedForBeacons() {
        Toast.makeText(this, R.string.beacon_permission_deactivate,  Toast.LENGTH_SHORT).show();
    }

    void showNeverAskForBeacons() {
        Toast.makeText(this, R.string.beacon_permission_deactivate,  Toast.LENGTH_SHORT).show();
    }

    /**
     * Same rationale dialog as above, for the Android 12 beacon permission request.
     */
    void showRationaleForBeacons12(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.beacon_permission_reason)
                .setPositiveButton(R.string.beacon_permission_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.beacon_permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    void showDeniedForBeacons12() {
        Toast.makeText(this, R.string.beacon_permission_deactivate,  Toast.LENGTH_SHORT).show();
    }

    void showNeverAskForBeacons12() {
        Toast.makeText(this, R.string.beacon_permission_deactivate,  Toast.LENGTH_SHORT).show();
    }
    //notification
    void showRationaleForNotifications(final PermissionRequest request) {
        // Rationale for the notification permission; either answer continues to a callback that
        // starts the download.
        new AlertDialog.Builder(this)
                .setMessage(R.string.notifications_permission_reason)
                .setPositiveButton(R.string.notifications_permission_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.notifications_permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The config download starts even without notification permission, so a denial never blocks
     * loading the config.
     */
    void showDeniedForNotifications() {
        Toast.makeText(this, R.string.notifications_permission_deactivate,  Toast.LENGTH_SHORT).show();
        Log.d("MainMenuFragmentActivity", "showDeniedForNotifications: starting download anyway");
        _doStartDownload();
    }

    void showNeverAskForNotifications() {
        // A permanent denial is handled like a single one: a toast, then the download.
        Toast.makeText(this, R.string.notifications_permission_deactivate,  Toast.LENGTH_SHORT).show();
        Log.d("MainMenuFragmentActivity", "showNeverAskForNotifications: starting download anyway");
        _doStartDownload();
    }
}
