/*
 * Called on the UI thread after Highscore.loadImage has stored a downloaded image.
 */
package de.lanribex.beacon.basis.modul.highscore;

public interface OnUserImageDownloadCompleted {
    void userImageDonwloadComplteted();
}
