/*
 * Shows one event passed as the serialized extra "termin": its title in the window and in the
 * layout, the formatted date, the teaser and the image. Because the bitmap field is transient, the
 * image does not travel with the extra. It is read again from the internal directory under the
 * name getImageFileName builds.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

/**
 * Detailansicht eines Termins. Erwartet den Termin im Extra "termin".
 */
public class TermineDetailActivity extends Activity {

    public static final String TAG = "TermineDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termin_detail);

        Termin termin = (Termin) getIntent().getSerializableExtra("termin");
        // Without the extra there is nothing to show, so the activity closes at once.
        if (termin == null) {
            finish();
            return;
        }

        Helper h = Helper.getInstance(this);
        setTitle(termin.getTitle());
        ((TextView) findViewById(R.id.tv_termin_detail_title)).setText(termin.getTitle());
        ((TextView) findViewById(R.id.tv_termin_detail_date)).setText(h.createDateFromString(termin.getDate()));
        ((TextView) findViewById(R.id.tv_termin_detail_teaser)).setText(termin.getTeaser());

        // das Bild wurde von ImageLoadTask im internen Speicher abgelegt
        Bitmap image = h.loadFromFile(h.getDefaultPathInternal() + termin.getImageFileName());
        // If no image file can be read, the image view keeps its layout default.
        if (image != null) {
            ((ImageView) findViewById(R.id.iv_termin_detail_image)).setImageBitmap(image);
        }
    }
}
