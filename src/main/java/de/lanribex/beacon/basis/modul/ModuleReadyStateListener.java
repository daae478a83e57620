package de.lanribex.beacon.basis.modul;

/**
 * Wird informiert, wenn ein Modul bereit (oder nicht mehr bereit) ist.
 */
public interface ModuleReadyStateListener {

    void isReady(ModuleInterface module, boolean ready);
}
