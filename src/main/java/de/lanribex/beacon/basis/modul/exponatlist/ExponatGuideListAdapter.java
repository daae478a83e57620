/*
 * List adapter for the guide chooser. Each item pairs a title with an optional pair of directory
 * and file name. Each row shows the title and, when that pair is present, the bitmap Helper loads
 * from internal storage. Rows are reused through a ViewHolder stored as the view's tag.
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
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

/**
 * One row per guide of the guide chooser: title and image (directory, file) of the guide's resource set.
 */
public class ExponatGuideListAdapter extends BaseAdapter {
    private List<Pair<String, Pair<String,String>>> _titleImgPath;
    private LayoutInflater mInflater;
    private Helper helper;
    /**
     * Refers to the holder of the row handled last; getView reassigns it on every call, so it
     * carries nothing from one row to the next.
     */
    private ViewHolder holder;

    public ExponatGuideListAdapter(Context context, List<Pair<String, Pair<String, String>>> titleImgPath, Helper helper) {
        _titleImgPath = titleImgPath;
        this.helper = helper;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _titleImgPath.size();
    }

    @Override
    public Pair<String, Pair<String, String>> getItem(int position) { return _titleImgPath.get(position); }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, because rows have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_exponat_list_row, parent, false);
            // The tag is set before the holder's views are assigned. This works because the same
            // holder object is stored and then filled in place.
            convertView.setTag(holder);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_ag_list_row_title);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_ag_list_row_thumb);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bitmap img = null;
        // When the image pair is null, loading is skipped and img stays null.
        if (_titleImgPath.get(position).second != null) {
            img = helper.getBitmapFromInternal(_titleImgPath.get(position).second.first, _titleImgPath.get(position).second.second);
        }
        // a recycled row must not keep the image of another guide
        holder.ivImage.setImageBitmap(img);

        holder.tvTitle.setText(_titleImgPath.get(position).first);

        return convertView;
    }


    private class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
    }
}
