/*
 * List adapter that draws each event as a row with its title, teaser, formatted date and
 * thumbnail. It only reads what the Termin objects already hold. The thumbnail is whatever bitmap
 * has been put into the event's image field, with a placeholder shown until one is there. Rows are
 * reused through convertView.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.content.Context;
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
 * Adapter der Terminliste: Titel, Teaser, Datum und Bild je Termin
 */
public class TermineBaseAdapter extends BaseAdapter {

    private final Context context;
    private final List<Termin> items;

    public TermineBaseAdapter(Context context, List<Termin> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_termin_overview_row_new, parent, false);
        }

        Termin termin = items.get(position);

        ((TextView) convertView.findViewById(R.id.tv_termin_row_title)).setText(termin.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_termin_row_desc)).setText(termin.getTeaser());
        ((TextView) convertView.findViewById(R.id.tv_termin_row_date)).setText(Helper.getInstance().createDateFromString(termin.getDate()));

        ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_termin_row_thumb);
        // Both branches set an image, so a recycled row never keeps a previous event's picture.
        if (termin.image != null) {
            thumb.setImageBitmap(termin.image);
        } else {
            thumb.setImageResource(R.drawable.termin_placeholder);
        }

        return convertView;
    }
}
