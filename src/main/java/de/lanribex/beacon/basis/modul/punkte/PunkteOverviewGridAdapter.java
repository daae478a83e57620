/*
 * Fills a grid with one cell per challenge. Each cell shows the title, a numbered accessibility
 * label, a solved badge and an image loaded asynchronously from the assets. Cell views are reused
 * through convertView, so each call resets every view it touches. The challenge list is held by
 * reference, as the caller passed it.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.challenge.Challenge;

import java.util.List;

/**
 * Grid cell per challenge: a solved one shows its solution image and the solved badge, an open
 * one its teaser image.
 */
public class PunkteOverviewGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<Challenge> challenges;

	public PunkteOverviewGridAdapter(Context context, List<Challenge> challenges) {
		this.context = context;
		this.challenges = challenges;
	}

	@Override
	public int getCount() {
		return challenges.size();
	}

	@Override
	public Object getItem(int position) {
		return challenges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_multichallenge_gridview_item, parent, false);
		}
		ImageView ivFounded = (ImageView) convertView.findViewById(R.id.iv_punkte_grid_item_founded);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_punkte_grid_item);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_punkte_grid_item);

		Challenge challenge = challenges.get(position);
		tvTitle.setText(challenge.getTitle());
		// The label numbers cells from 1, so position 0 gives the element text followed by " 1".
		String element = context.getString(R.string.tv_challenge_dl_grid_element) + " " + (position + 1);
		// Cleared first so that a recycled cell does not show the previous challenge's picture
		// while the new one loads.
		imageView.setImageDrawable(null);
		if (challenge.isCompleted(context)) {
			ivFounded.setVisibility(View.VISIBLE);
			ivFounded.setContentDescription(context.getString(R.string.tv_challenge_dl_solved));
			imageView.setContentDescription(element);
			// Solved: the founded image at full scale and in colour.
			new BitmapLoadFromAssetsTask(imageView, context, 1f, false, false).execute(challenge.getImagePathFounded());
		} else {
			ivFounded.setVisibility(View.INVISIBLE);
			imageView.setContentDescription(element + context.getString(R.string.tv_challenge_dl_not_solved));
			// Open: the thumbnail at full scale; because grayscale is false, it is drawn in
			// colour.
			new BitmapLoadFromAssetsTask(imageView, context, 1f, false, true).execute(challenge.getImagePathThumb());
		}
		return convertView;
	}
}
