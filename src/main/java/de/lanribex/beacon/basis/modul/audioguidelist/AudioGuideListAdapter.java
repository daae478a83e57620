/*
 * Binds favorite audio guide rows to a list view. The adapter holds four lists that are read by
 * the same position index: title plus thumbnail location, resource set, action id, and a video
 * flag. getView fills a recycled or new row from those lists. getItem hands the action id and
 * resource set to the click handler that opens the chosen entry.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;
import java.util.Vector;

public class AudioGuideListAdapter extends BaseAdapter {
	/**
	 * Per row, first is the title and second is the thumbnail location as (directory, file name).
	 * second may be null, in which case no image is loaded.
	 */
	private List<Pair<String, Pair<String, String>>> _titleImgPath = new Vector<Pair<String, Pair<String, String>>>();
	private List<ResourceSetConfig> _listResCfgs = new Vector<ResourceSetConfig>();
	/**
	 * Action ids, resource sets and video flags run in parallel with _titleImgPath, index for
	 * index.
	 */
	private List<String> _listPActionIds;
    private List<Boolean> _listIsVideo;
	/**
	 * Holds the holder of the row bound last. It is reassigned on every getView call, so it is
	 * only meaningful inside that call.
	 */
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private Helper h;

    public AudioGuideListAdapter(Context context,
            List<Pair<String, Pair<String, String>>> titleImgPath,
            List<ResourceSetConfig> resSetCfgs, 
            List<String> listPActionIds, List<Boolean> listIsVideo, Helper h) {
        // The lists are kept by reference, not copied, so whoever owns them must not change them
        // while this adapter is shown.
        this._titleImgPath = titleImgPath;
        this._listResCfgs = resSetCfgs;
        _listPActionIds = listPActionIds;
        this._listIsVideo = listIsVideo;
        this.h = h;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count follows the title list alone, so the other three lists need at least as many
		// entries, or getItem and getView go out of range.
		return _titleImgPath.size();
	}

	@Override
    public Pair<String, ResourceSetConfig> getItem(int position) {
        // Returns the action id and resource set for the row, not the title that is displayed.
        return new Pair<String, ResourceSetConfig>(_listPActionIds.get(position), _listResCfgs.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout once and stores its views in a holder on the tag. A
		// recycled row gets its holder back from the tag and skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fragment_ag_list_exponate_row, parent, false);
			convertView.setTag(holder);

			// dataholder initialisieren
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_ag_list_row_title);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_ag_list_row_thumb);
			holder.ivIsVideo = (ImageView) convertView
					.findViewById(R.id.iv_ag_list_display_video_or_audio);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// setzen der beiden views (title und image (audio oder video))
		Bitmap bitmap = null;
		if (_titleImgPath.get(position).second != null) {
			// The bitmap is read from internal storage on every bind, on the calling thread.
			// Example: second = ("<internal>/current/", "a.png") loads a.png from that directory.
			bitmap = h.getBitmapFromInternal(
					_titleImgPath.get(position).second.first, _titleImgPath.get(position).second.second);
		}
		// a recycled row must not keep the image of another row
		holder.ivImage.setImageBitmap(bitmap);
		holder.tvTitle.setText(_titleImgPath.get(position).first);
		// The flag is unboxed, so a null entry would throw. true shows the video icon and false
		// shows the audio icon.
		if (_listIsVideo.get(position)) {
			holder.ivIsVideo.setImageResource(R.drawable.icon_video_black);
		} else {
			holder.ivIsVideo.setImageResource(R.drawable.icon_audio_black);
		}
		
		return convertView;
	}

	/**
	 * imageView fuer das bild und Textview fuer den Titel
	 */
	private class ViewHolder {
		TextView tvTitle;
		ImageView ivImage;
		ImageView ivIsVideo;
	}
}
