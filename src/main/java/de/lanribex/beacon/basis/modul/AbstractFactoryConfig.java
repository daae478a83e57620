package de.lanribex.beacon.basis.modul;

import org.w3c.dom.Element;

/**
 * Basis aller Modul-Factories. Jede Factory hat zusätzlich ein statisches
 * register(BeaconCMSApp), das BeaconCMSApp per Reflection aufruft; hier darf es
 * deshalb keine öffentliche Instanzmethode "register" geben.
 */
public abstract class AbstractFactoryConfig {

    /**
     * Baut das Modul aus seinem &lt;module&gt;-Element.
     * @param element das Element aus der Modulliste
     * @param language aktuelle Sprache, z.B. "de"
     */
    public abstract AbstractModule build(Element element, String language);
}
