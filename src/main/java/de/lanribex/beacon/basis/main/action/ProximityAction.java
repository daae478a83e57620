package de.lanribex.beacon.basis.main.action;

import android.content.Context;

import de.lanribex.beacon.basis.modul.video.FavoriteAGPreferencesManager;

import java.util.List;

/**
 * Action that fires when a beacon of its regions is close enough (activator). It may point at a
 * map marker (-1 = none).
 */
public class ProximityAction extends AbstractAction {

    private final ProximityActionActivator activator;
    private final int margin;
    private final int markerId;

    public ProximityAction(ProximityActionActivator activator, int margin, List<Integer> regionIds,
                           List<Integer> documentIds, int mapMarkerId) {
        this.activator = activator;
        this.margin = margin;
        this.regionIDs = regionIds;
        this.documents = documentIds;
        this.markerId = mapMarkerId;
        setType();
    }

    @Override
    protected void setType() {
        this.type = ActionType.PROXIMITY;
    }

    public ProximityActionActivator getActivator() {
        return activator;
    }

    public int getMarkerId() {
        return markerId;
    }

    /**
     * True when this action has a marker and it is not the given one.
     */
    public boolean hasDifferentMarkerId(int current) {
        return markerId != -1 && markerId != current;
    }

    /**
     * Reads the favourite flag under the key "actionId:resourceSetId", the key the audio guide
     * stores (VideoModule.updateFavoriteState).
     */
    public boolean isFavorite(Context ctx, Integer resourceSetId) {
        return FavoriteAGPreferencesManager.getInstance(ctx).isProxAFavoriteIndex(getId() + ":" + resourceSetId);
    }
}
