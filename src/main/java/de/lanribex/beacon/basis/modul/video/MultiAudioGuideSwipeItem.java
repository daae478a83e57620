/*
 * Immutable holder for one swipe item's display data: a picture with a blurred copy, a headline, a
 * subheadline and a description. It also carries a numeric id and an unlocked flag, which is the
 * only field that can change after construction.
 */
package de.lanribex.beacon.basis.modul.video;

import android.graphics.drawable.BitmapDrawable;

public class MultiAudioGuideSwipeItem {

	private final BitmapDrawable bitmapDrawable;
	private final BitmapDrawable blurredDrawable;
	private final String headline;
    private final String subheadline;
	private final String description;
	/**
	 * This is a boxed Boolean, so it stays null if the constructor is given null. setUnlocked
	 * always stores a non-null value.
	 */
	private Boolean unlocked;
    public final int id;
	
	MultiAudioGuideSwipeItem(BitmapDrawable bitmapDrawable, BitmapDrawable blurredDrawable, String headline, String subheadline, String description, Boolean unlocked, int id) {
		this.bitmapDrawable = bitmapDrawable;
		this.blurredDrawable = blurredDrawable;
		this.headline = headline;
        this.subheadline=subheadline;
		this.description = description;
		this.unlocked = unlocked;
		this.id = id;
	}
	
	public BitmapDrawable getBitmapDrawable() {return bitmapDrawable; }
	public BitmapDrawable getBlurredDrawable() {return blurredDrawable; }
	public Boolean getUnlocked() {return unlocked; }
	public void setUnlocked(boolean newValue) {unlocked = newValue; }
	public String getHeadline() { return headline; }
    public String getSubheadline() { return subheadline;}
	public String getDescription() { return description; }
}
