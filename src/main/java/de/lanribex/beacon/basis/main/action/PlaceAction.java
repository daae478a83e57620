package de.lanribex.beacon.basis.main.action;

import de.lanribex.beacon.basis.main.config.MessageConfig;

import java.util.List;
import java.util.Vector;

/**
 * Action that fires when a region is entered or left: a push notification and/or a popup with
 * the messages of the current language. hold is the time in seconds in which it does not fire
 * again.
 */
public class PlaceAction extends AbstractAction {

    private final int hold;
    private final int delay;
    private final boolean push;
    private final boolean popup;
    private final PlaceActionActivator activator;
    private final List<MessageConfig> messages = new Vector<MessageConfig>();

    public PlaceAction(int hold, int delay, boolean push, boolean popup, PlaceActionActivator activator,
                       List<Integer> regionIds, List<Integer> documentIds) {
        this.hold = hold;
        this.delay = delay;
        this.push = push;
        this.popup = popup;
        this.activator = activator;
        this.regionIDs = regionIds;
        this.documents = documentIds;
        setType();
    }

    @Override
    protected void setType() {
        this.type = ActionType.PLACE;
    }

    public void addMessages(List<MessageConfig> msgs) {
        if (msgs != null) {
            messages.addAll(msgs);
        }
    }

    public int getHold() {
        return hold;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isPush() {
        return push;
    }

    public PlaceActionActivator getActivator() {
        return activator;
    }

    /**
     * The message for the language, else the German one, else the first; null when there is none.
     */
    public MessageConfig getMessage(String lang) {
        MessageConfig fallback = null;
        for (MessageConfig m : messages) {
            if (m.getLang().equalsIgnoreCase(lang)) {
                return m;
            }
            if (fallback == null || m.getLang().equalsIgnoreCase("de")) {
                fallback = m;
            }
        }
        return fallback;
    }
}
