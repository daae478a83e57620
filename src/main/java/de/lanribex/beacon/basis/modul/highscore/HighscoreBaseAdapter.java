/*
 * Adapts a highscore list to ListView rows showing a 1-based rank, name, points, a rounded picture
 * and a medal background. The placeholder picture and the medal drawables are prepared once in the
 * constructor. getView reuses a recycled row's ViewHolder from its tag and rounds each entry's own
 * picture on every bind. Rank and medal depend only on position, so the list must arrive sorted
 * best-first.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.BitmapUtils;

import java.util.List;
import java.util.Vector;

public class HighscoreBaseAdapter extends BaseAdapter {
    private final Context ctxt;
    /**
     * Replaced in the constructor by the caller's list itself, so count and items always reflect
     * that list.
     */
    private List<Highscore> hList = new Vector<Highscore>();
    LayoutInflater mInflater;
    Bitmap userimage;
    Highscore uHighscore;
    ViewHolder holder;
    Drawable drawablePlace, drawableFirst, drawableSecond, drawableThird;

    class ViewHolder {
	TextView tvName, tvPunkte, tvRank;
	ImageView userImage, ivMedal;
    }

    public HighscoreBaseAdapter(Context context, List<Highscore> highscoreList) {

	this.hList = highscoreList;
	this.ctxt = context;
	this.mInflater = LayoutInflater.from(context);
	// User Placeholder Image
	userimage = BitmapFactory.decodeResource(context.getResources(), R.drawable.hs_user_placeholder_scaled);

	// Rounded once here, so every row without its own picture shares the same bitmap.
	userimage = BitmapUtils.createRounded(ctxt, userimage, Color.LTGRAY, userimage.getWidth(), Color.WHITE, 5, 0, 0);
	drawablePlace = context.getResources().getDrawable(R.drawable.shape_highscore_place);
	drawableFirst = context.getResources().getDrawable(R.drawable.shape_highscore_first_place);
	drawableSecond = context.getResources().getDrawable(R.drawable.shape_highscore_second_place);
	drawableThird = context.getResources().getDrawable(R.drawable.shape_highscore_third_place);

    }

    @Override
    public final int getCount() {
	return hList.size();
    }

    @Override
    public final Object getItem(final int pos) {
	return hList.get(pos);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
	View hsRow = convertView;
	// A fresh holder is only filled for a newly inflated row; reading the tag afterward makes
	// recycled rows use their own stored holder.
	holder = new ViewHolder();
	if (hsRow == null) {

	    hsRow = mInflater.inflate(R.layout.dl_highscore_list_row, parent, false);
	    holder.tvName = (TextView) hsRow.findViewById(R.id.tv_highscore_row_name);
	    holder.tvPunkte = (TextView) hsRow.findViewById(R.id.tv_highscore_row_punktestand);
	    holder.ivMedal = (ImageView) hsRow.findViewById(R.id.iv_highscore_medal);
	    holder.tvRank = (TextView) hsRow.findViewById(R.id.tv_dl_hs_row_rank);
	    holder.userImage = (ImageView) hsRow.findViewById(R.id.iv_highscore_row_userpic);

	    hsRow.setTag(holder);

	}
	holder = (ViewHolder) hsRow.getTag();

	// A null name still shows the rank prefix; position 0 gives "1. ".
	if (hList.get(position).getName() != null) {
	    holder.tvName.setText((position + 1) + ". " + hList.get(position).getName());
	} else {
	    holder.tvName.setText((position + 1) + ". ");
	}

	holder.tvPunkte.setText("Punkte: " + hList.get(position).getPoints());

	if (hList.get(position).getUserImage() != null) {

	    Bitmap img = hList.get(position).getUserImage();
	    // The rounding runs on every bind, including when a row scrolls back into view.
	    img = BitmapUtils.createRounded(ctxt, img, Color.WHITE, img.getWidth(), Color.WHITE, 5, 0, 0);
	    holder.userImage.setImageBitmap(img);
	} else {
	    holder.userImage.setImageBitmap(userimage);
	}
	// Positions 0 to 2 get the first, second and third medal, and all others the regular shape.
	// Every bind sets the background again, so a recycled medal row shown lower down loses its
	// medal.
	switch (position) {
	case 0:
	    holder.ivMedal.setBackground(drawableFirst);
	    break;
	case 1:
	    holder.ivMedal.setBackground(drawableSecond);
	    break;
	case 2:
	    holder.ivMedal.setBackground(drawableThird);
	    break;

	default:
	    // Regular drawable
	    holder.ivMedal.setBackgroundResource(R.drawable.shape_highscore_place);
	    holder.ivMedal.setVisibility(View.VISIBLE);
	    break;
	}

	holder.tvRank.setText((position + 1) + " ");

	// Alternates row shades with the same 0x66 alpha; position 0 (rank 1) gets the darker grey.
	if ((position % 2) == 0) {
	    hsRow.setBackgroundColor(Color.parseColor("#66888888"));
	} else {

	    hsRow.setBackgroundColor(Color.parseColor("#66BBBBBB"));
	}

	return hsRow;
    }

    @Override
    public final long getItemId(final int position) {
	// The id is the position, so it follows row order rather than the entry.
	return position;
    }

    @Override
    public final boolean hasStableIds() {
	return true;
    }

}
