package de.lanribex.beacon.basis.utils;

/**
 * Answer of an AppDialogFragment: positive is true for OK; tag names the dialog.
 */
public interface AppDialogCallback {
    void dialogOk(boolean positive, String tag);
}
