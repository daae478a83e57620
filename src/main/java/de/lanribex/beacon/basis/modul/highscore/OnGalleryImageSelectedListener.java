package de.lanribex.beacon.basis.modul.highscore;

/**
 * Receives the JPEG bytes of an image picked from the gallery.
 */
public interface OnGalleryImageSelectedListener {
    void onGalleryImageSelectedListener(byte[] galleryImage);
}
