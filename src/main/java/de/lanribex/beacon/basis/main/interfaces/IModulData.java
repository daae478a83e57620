package de.lanribex.beacon.basis.main.interfaces;

import de.lanribex.beacon.basis.modul.ModuleInterface;

/**
 * Fragmente, die ihr Modul beim Öffnen übergeben bekommen.
 */
public interface IModulData {

    void addModuleInterface(ModuleInterface moduleInterface);
}
