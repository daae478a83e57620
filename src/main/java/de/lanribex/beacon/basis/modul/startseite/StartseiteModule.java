/*
 * Start-page module that also owns the list of selectable languages. getCurLanguage resolves the
 * active language from the id the app holds. setCurLangeIv shows that language's flag and name on
 * an ImageView, and the language-switch listener cycles through the same list. The remaining
 * overrides give the factory type name, a placeholder layout and fragment, and no map-marker role.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

/**
 * Startseite: Buttons der Module und die Sprachwahl.
 */
public class StartseiteModule extends AbstractModule {

    /**
     * Held by reference as given. If the list is empty, no language is current and the flag is not
     * touched.
     */
    private final List<LanguageW> languages;

    public StartseiteModule(String icon, String title, int showInMenu, int showInStartPage,
                            List<LanguageW> languages) {
        super(icon, title, showInMenu, showInStartPage);
        this.languages = languages;
    }

    public List<LanguageW> getLanguages() {
        return languages;
    }

    /**
     * Die aktuell gewählte Sprache (lId aus den Preferences), sonst die erste der Liste.
     */
    public LanguageW getCurLanguage() {
        int curId = BeaconCMSApp.getInstance().getCurLangId();
        for (LanguageW l : languages) {
            if (l.getId() == curId) {
                return l;
            }
        }
        // If no entry matches the stored id, the first one is used. For example, ids [0, 1] with a
        // stored id of 5 give the entry with id 0. An empty list gives null.
        return languages.isEmpty() ? null : languages.get(0);
    }

    /**
     * Zeigt die Flagge der aktuellen Sprache.
     */
    public void setCurLangeIv(ImageView iv, Context ctx) {
        LanguageW l = getCurLanguage();
        if (l == null) {
            return;
        }
        // Only a positive resource id is applied. Otherwise the previous image stays, while the
        // content description is still set to the language's title.
        int resId = Helper.getResId(l.getImagePath(), R.drawable.class);
        if (resId > 0) {
            iv.setImageResource(resId);
        }
        iv.setContentDescription(l.getTitle());
    }

    @Override
    protected String getFactoryClassName() {
        return StartseiteFactory.getModuleType();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_startseite_dummy;
    }

    @Override
    public Class<? extends Fragment> getFragment() {
        return StartseiteFragmentDummy.class;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }
}
