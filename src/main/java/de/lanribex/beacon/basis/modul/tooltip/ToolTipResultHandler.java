package de.lanribex.beacon.basis.modul.tooltip;

import java.util.List;
import java.util.Vector;

/**
 * Hält die Tool Tips, die ToolTipFactory aus der Modulliste liest.
 */
public class ToolTipResultHandler {

    public static List<ToolTip> tList = new Vector<ToolTip>();
}
