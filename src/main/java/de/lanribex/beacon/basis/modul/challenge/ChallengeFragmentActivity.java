/*
 * Shows the challenge module's submodules as action bar tabs and swaps each one's fragment into
 * content_frame. onCreate refills the shared challenge list and then adds one tab per submodule.
 * Selecting a tab appends "Factory" to the submodule name and passes the result to
 * changeFragmentTo, which deactivates the previous module, activates the new one and replaces the
 * fragment. Back and Up both end the activity with a result flag.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.LocaleHelper;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.interfaces.IModulData;
import de.lanribex.beacon.basis.modul.ModuleInterface;

import java.util.List;

/**
 * Zeigt die Untermodule des Challenge-Moduls als Tabs (Titel aus "title", Modul aus "ref" der
 * submodule-Eintraege) im content_frame. Zurueck beendet die Activity mit "startPage" = true,
 * die Hauptactivity wechselt dann zur Startseite.
 */
public class ChallengeFragmentActivity extends AbstractBeaconActivity implements ActionBar.TabListener {

    private static final String TAG = "ChallengeFragmentActivity";

    /**
     * Submodule names, indexed like the tabs, so tab position i maps to subModules.get(i).
     */
    private List<String> subModules;
    /**
     * Id of the module shown last. It is null until the first tab is selected and is used to
     * deactivate that module on the next switch.
     */
    private String currentModul;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        // Requires that the module registered under the challenge factory type is a
        // ChallengeModule.
        ChallengeModule challengeModule = (ChallengeModule) BeaconCMSApp.getInstance()
                .getModule(ChallengeFactory.getModuleType());
        // A Rallye group's play view refills the shared list: the Challenge shows its own challenges again.
        ChallengeResultHandler.cList.clear();
        ChallengeResultHandler.cList.addAll(challengeModule.getAllChallenges());
        subModules = challengeModule.getSubModules();
        // titles is read with the same index as subModules, so it needs at least as many entries.
        List<String> titles = challengeModule.getSubTitles();

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(challengeModule.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Der erste Tab wird beim Hinzufuegen ausgewaehlt und oeffnet sein Modul.
        for (int i = 0; i < subModules.size(); i++) {
            actionBar.addTab(actionBar.newTab().setText(titles.get(i)).setTabListener(this));
        }
    }

    /**
     * Ersetzt content_frame durch das Fragment des Moduls (Id = Klassenname der Factory).
     */
    @Override
    public void changeFragmentTo(String moduleId) {
        ModuleInterface mi = BeaconCMSApp.getInstance().getModule(moduleId);
        if (mi == null) {
            Log.w(TAG, "Modul nicht gefunden: " + moduleId);
            return;
        }
        // The old module is turned off only when the new id differs, ignoring case. For the same
        // id, activated(true) is simply called again.
        if (currentModul != null && !currentModul.equalsIgnoreCase(moduleId)) {
            ModuleInterface last = BeaconCMSApp.getInstance().getModule(currentModul);
            if (last != null) {
                last.activated(false);
            }
        }
        currentModul = moduleId;
        mi.activated(true);
        try {
            // If creating the fragment fails, the exception is printed and content_frame keeps its
            // previous fragment.
            Fragment fragment = mi.getFragment().newInstance();
            // Fragments that implement IModulData receive their module before the transaction adds
            // them.
            if (fragment instanceof IModulData) {
                ((IModulData) fragment).addModuleInterface(mi);
            }
            // The module id doubles as the fragment tag, so the fragment can be found again by
            // mi.getId().
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, mi.getId())
                    .commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isModuleActive(String moduleId) {
        // The comparison ignores case. It returns false while no module has been shown, because
        // currentModul is still null.
        return moduleId.equalsIgnoreCase(currentModul);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A submodule entry Foo becomes the id FooFactory, so each entry must be a factory class
        // name without the Factory suffix.
        changeFragmentTo(subModules.get(tab.getPosition()) + "Factory");
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onBackPressed() {
        backToStartPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToStartPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller reads the boolean extra startPage from this result.
     */
    private void backToStartPage() {
        Intent data = new Intent();
        data.putExtra("startPage", true);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void initClickListener() {
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void switchIsMenuSwipeEnabled() {
    }
}
