/*
 * Supplies one grid cell for each ChallengeGroupItem, in list order. For each cell, getView asks
 * SharedPreferencesManager whether that item is completed. A completed item shows its answer
 * image, a solved marker and congratulation text. Any other item shows its question image and its
 * title. Images are read from the app's internal directory through Helper and rounded through
 * BitmapHelper; a failed load yields null and a failed rounding keeps the unrounded image.
 */
package de.lanribex.beacon.basis.modul.multichallenge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;

import java.util.List;

public class ChallengeGridViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChallengeGroupItem> challengeGroupItemList;
	/**
	 * Overwritten on every getView call, so it only carries the holder within one call and holds
	 * no state across cells.
	 */
	private ViewHolder holder;
	private Typeface font;

	public static final String TAG = "ChallengeGridViewAdapter";

	public ChallengeGridViewAdapter(Context context,
			List<ChallengeGroupItem> challengeGroupItemList) {
		this.challengeGroupItemList = challengeGroupItemList;
		this.context = context;

		// If the font asset cannot be loaded, titles use the system default typeface and
		// construction still succeeds.
		try {
			font = Typeface.createFromAsset(context.getAssets(),
					"Myriad-Condensed.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
	}

	@Override
	public final int getCount() {
		return challengeGroupItemList.size();
	}

	@Override
	public final Object getItem(int position) {
		return challengeGroupItemList.get(position);
	}

	/**
	 * Every position reports id 0, so item ids cannot tell cells apart; only the position
	 * identifies an item.
	 */
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the three child views of one inflated cell. It is stored as the view's tag, so
	 * recycled views skip the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView ivFounded;
		TextView tvChallengeTitle;
		ImageView imageView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ChallengeGroupItem challengeGroupItem = challengeGroupItemList
				.get(position);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This fresh holder is filled only when a new view is inflated; for a recycled view it is
		// replaced at once by the holder already stored as its tag.
		holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_multichallenge_gridview_item, parent,
					false);
			holder.ivFounded = (ImageView) convertView
					.findViewById(R.id.iv_punkte_grid_item_founded);
			holder.tvChallengeTitle = (TextView) convertView
					.findViewById(R.id.tv_punkte_grid_item);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_punkte_grid_item);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		holder.tvChallengeTitle.setTypeface(font);

		// Both the directory path and the preferences are fetched again for every cell, once for
		// the completion check and once for image loading.
		String path = PathHelper.getInternalDirectoryPath(context);
		SharedPreferencesManager pref = SharedPreferencesManager
				.getInstance(context);

		// Loesung gefunden
		if (pref.isChallengeCompletedIndex(
				challengeGroupItem.getChallengeGroupId(),
				challengeGroupItem.getId())) {
			// Solved cell: the description is the grid element label, a space, then position + 1,
			// so position 0 is announced as element 1.
			holder.imageView.setContentDescription(context
					.getString(R.string.tv_challenge_dl_grid_element) + " "
					+ (position + 1));
			holder.ivFounded.setVisibility(View.VISIBLE);
			holder.ivFounded.setContentDescription(context
					.getString(R.string.tv_challenge_dl_solved));
			holder.tvChallengeTitle.setText(context
					.getString(R.string.tv_challenge_founded_congrats));

			// Rounded Grid Bitmap
			Bitmap adjusted = createBitmap(path,
					challengeGroupItem.getAnswerImage(), context);
			// Uses fixed values for all cells: 100 corner radius, dark grey border of 5 and light
			// grey shadow of 5. A null from createBitmap is passed straight into roundBitmap.
			adjusted = BitmapHelper.roundBitmap(adjusted, context, 100,
					Color.DKGRAY, 5, Color.LTGRAY, 5);
			holder.imageView.setImageBitmap(adjusted);

		} else { // Noch nicht geloest
			// Unsolved cell: the not-solved text is appended right after the number with no
			// separator. The marker is set to INVISIBLE, so it still keeps its layout space.
			holder.imageView.setContentDescription(context
					.getString(R.string.tv_challenge_dl_grid_element) + " "
					+ (position + 1)
					+ context.getString(R.string.tv_challenge_dl_not_solved));
			holder.ivFounded.setVisibility(View.INVISIBLE);
			holder.tvChallengeTitle.setText(challengeGroupItemList
					.get(position).getTitle());

			// Rounded Grid Bitmap
			Bitmap adjusted = createBitmap(path,
					challengeGroupItem.getQuestionImage(), context);
			adjusted = BitmapHelper.roundBitmap(adjusted, context, 100,
					Color.DKGRAY, 5, Color.LTGRAY, 5);
			holder.imageView.setImageBitmap(adjusted);
		}

		return convertView;
	}

	/**
	 * Returns null when Helper throws while reading the image; the exception is only logged and
	 * the caller carries on with null.
	 */
	private Bitmap createBitmap(String path, String imageId, Context context) {
		Helper helper = Helper.getInstance(context);
		Bitmap bitmap = null;

		try {
			bitmap = helper.getBitmapFromInternal(path, imageId);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return bitmap;
	}

}
