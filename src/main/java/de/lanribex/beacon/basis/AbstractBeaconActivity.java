package de.lanribex.beacon.basis;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Basis der Activities der App. Sie meldet sich als aktuelle Activity bei der App an und nutzt
 * die ActionBar der Plattform (getActionBar()).
 */
public abstract class AbstractBeaconActivity extends FragmentActivity {

    protected BeaconCMSApp mMyApp;

    /**
     * Öffnet das Modul mit der gegebenen Id (Klassenname der Factory).
     */
    public abstract void changeFragmentTo(String moduleId);

    public abstract boolean isModuleActive(String moduleId);

    protected abstract void initClickListener();

    protected abstract void initUI();

    protected abstract void switchIsMenuSwipeEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMyApp = (BeaconCMSApp) getApplication();
        mMyApp.setCurrentActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // das Layout steht jetzt
        initUI();
        initClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMyApp.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMyApp.getCurrentActivity() == this) {
            mMyApp.setCurrentActivity(null);
        }
    }
}
