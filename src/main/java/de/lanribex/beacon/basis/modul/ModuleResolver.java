package de.lanribex.beacon.basis.modul;

/**
 * Findet ein Modul über seine Id (Klassenname der Factory).
 */
public interface ModuleResolver {

    ModuleInterface getModule(String name);
}
