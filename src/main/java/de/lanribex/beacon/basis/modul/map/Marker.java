package de.lanribex.beacon.basis.modul.map;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qozix.tileview.TileView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

/**
 * A marker view on the map at its map coordinates, with the title, text and image of its callout.
 */
public class Marker
{
	/** The one callout shown on the map; showing another one closes it */
	private static View shownCallout;

	private static TileView shownCalloutTile;

	private final ImageView view;
	private final int x, y;
	private final float anchorX, anchorY;
	private final int id;
	private final String title;
	private final String text;
	private final String imagePath;
	private final String imageFile;

	public Marker(final ImageView view, final int x, final int y, final float anchorX, final float anchorY, final int id,
			final String title, final String text, final String imagePath, final String imageFile)
	{
		this.view = view;
		this.x = x;
		this.y = y;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.id = id;
		this.title = title;
		this.text = text;
		this.imagePath = imagePath;
		this.imageFile = imageFile;
		view.setContentDescription(title);
	}

	public void addMarkerToView(final TileView tile) {
		if(tile != null)
			tile.addMarker(view, x, y, anchorX, anchorY);
	}

	public void removeMarkerFromView(final TileView tile) {
		if(tile == null)
			return;
		tile.removeMarker(view);
		if(shownCallout != null && shownCallout.getTag() == this)
			closeCallout();
	}

	public boolean canFocusMarker(final int markerId) {
		return id == markerId;
	}

	public boolean isThisMarker(final View v) {
		return v == view;
	}

	/**
	 * Shows title, text and image of this marker above (or near the map's top, below) it, inside the map, and moves the map to it.
	 */
	public void showCallout(final TileView tile, final Helper h) {
		if(tile == null)
			return;
		closeCallout();
		final View callout = LayoutInflater.from(tile.getContext()).inflate(R.layout.map_marker_callout, null);
		((TextView) callout.findViewById(R.id.tv_map_callout_title)).setText(title);
		final TextView tvText = (TextView) callout.findViewById(R.id.tv_map_callout_text);
		tvText.setText(text);
		tvText.setVisibility(text == null || text.length() < 1 ? View.GONE : View.VISIBLE);
		final ImageView ivImage = (ImageView) callout.findViewById(R.id.iv_map_callout_image);
		final Bitmap image = h == null ? null : h.getBitmapFromInternal(imagePath, imageFile);
		ivImage.setImageBitmap(image);
		ivImage.setVisibility(image == null ? View.GONE : View.VISIBLE);
		callout.setTag(this);
		// a marker in the map's upper half-screen cannot be centred: its card hangs below it;
		// near the map's left or right edge the card moves aside to stay on the map
		callout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		final double px = x * tile.getScale(), width = callout.getMeasuredWidth();
		final double anchorX = Math.max(-px / width, Math.min(-0.5, (tile.getScaledWidth() - px) / width - 1));
		tile.addCallout(callout, x, y, (float) anchorX, y * tile.getScale() < tile.getHeight() / 2d ? 0f : -1f);
		shownCallout = callout;
		shownCalloutTile = tile;
		tile.slideToAndCenter(x, y);
	}

	private static void closeCallout() {
		if(shownCallout != null && shownCalloutTile != null)
			shownCalloutTile.removeCallout(shownCallout);
		shownCallout = null;
		shownCalloutTile = null;
	}
}
