package de.lanribex.beacon.basis.main;

/**
 * Wird vor der eigenen Zurück-Behandlung der MainMenuFragmentActivity gefragt.
 */
public interface IBackPressedListener {

    /**
     * @return true, wenn das Zurück behandelt wurde
     */
    Boolean handleBackPressed();
}
