/*
 * Hides pages one full width or more from the centre, and fades and shrinks nearer pages according
 * to their distance.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades and shrinks the pages beside the current one.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    public CustomPageTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            // The scale never drops below 0.85. For example, position 0.1 gives scale 0.9 and
            // alpha 0.9, and position 0.5 gives scale 0.85 and alpha 0.5.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
