/*
 * Supplies exhibit rows to a list view. Each entry of the title list holds a title and an optional
 * pair of two strings, which are passed to Helper.getBitmapFromInternal to load the thumbnail. The
 * row count comes from the title list, while getItem pairs the action id and resource config at
 * the same position. For getItem to work, those two lists must be index-aligned with the titles.
 * Inflated rows are reused through a ViewHolder stored as the view's tag.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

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

public class ExponatListAdapter extends BaseAdapter {
    /**
     * Per row: first is the title, second is the two arguments for getBitmapFromInternal, or null
     * for a row without an image.
     */
    private List<Pair<String, Pair<String,String>>> _titleImgPath;
    private List<String> _listPActionIds;
    private List<ResourceSetConfig> _listResCfgs;
    private LayoutInflater mInflater;
    private Helper helper;
    /**
     * Holds the views of the row bound most recently. It is reassigned on every getView call.
     */
    private ViewHolder holder;

    public ExponatListAdapter(Context context, List<Pair<String, Pair<String, String>>> titleImgPath, List<ResourceSetConfig> listResCfgs, List<String> listPActionIds, Helper helper) {
        _titleImgPath = titleImgPath;
        _listResCfgs = listResCfgs;
        _listPActionIds = listPActionIds;
        this.helper = helper;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _titleImgPath.size();
    }

    @Override
    public Pair<String, ResourceSetConfig> getItem(int position) { return new Pair<>(_listPActionIds.get(position), _listResCfgs.get(position)); }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so ids are 0 to getCount() minus 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_exponat_list_row, parent, false);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_ag_list_row_title);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_ag_list_row_thumb);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row with no image pair or no loadable image shows only its title.
        Bitmap img = null;
        if (_titleImgPath.get(position).second != null) {
            img = helper.getBitmapFromInternal(_titleImgPath.get(position).second.first, _titleImgPath.get(position).second.second);
        }
        // a recycled row must not keep the image of another exhibit
        holder.ivImage.setImageBitmap(img);

        // The title is set on both new and recycled rows.
        holder.tvTitle.setText(_titleImgPath.get(position).first);

        return convertView;
    }


    private class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
    }
}
