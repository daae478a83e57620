package de.lanribex.beacon.basis.modul.termine;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.lanribex.beacon.basis.utils.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;

/**
 * Ein Termin aus dem Termine-Feed. Wird per Intent an die Detailansicht übergeben,
 * daher sind Bild und Adapter transient.
 */
public class Termin implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Name der lokalen Kopie des Feeds im internen Termine-Verzeichnis
     */
    static final String FEED_FILE = "termine_feed.json";

    /**
     * Präfix der Bilddateien der Termine im internen Termine-Verzeichnis
     */
    static final String IMAGE_PREFIX = "termin_";

    String id;
    String title;
    String teaser;
    String date;
    String datetime;
    String imageUrl;

    transient Bitmap image;
    transient TermineBaseAdapter adapter;

    public interface LoadImageCallback {
        void imageLoadingDone(boolean success);
    }

    public String getTitle() {
        return title;
    }

    public String getTeaser() {
        return teaser;
    }

    /**
     * @return Unix-Zeit in Sekunden als String
     */
    public String getDate() {
        return date;
    }

    /**
     * Name, unter dem ImageLoadTask das Bild ablegt (ohne "_" + datetime + ".jpg")
     */
    String getFileName() {
        return IMAGE_PREFIX + id;
    }

    /**
     * Name der Bilddatei im internen Termine-Verzeichnis
     */
    String getImageFileName() {
        return getFileName() + "_" + datetime + ".jpg";
    }

    /**
     * Lädt das Bild des Termins (aus dem Speicher oder per HTTP). Ist isHeader gesetzt,
     * wird das Bild zusätzlich in die Header-View gesetzt. Danach wird der Callback informiert.
     */
    public void loadImage(TermineBaseAdapter adapter, final SoftReference<ImageView> header, Helper h,
                          final boolean isHeader, final LoadImageCallback callback) {
        this.adapter = adapter;

        new ImageLoadTask(this, getFileName(), h, new LoadTaskCallback() {
            @Override
            public void loadTaskCompleted(boolean success) {
                if (success && isHeader && header != null && header.get() != null) {
                    header.get().setImageBitmap(image);
                }
                if (callback != null) {
                    callback.imageLoadingDone(success);
                }
            }
        }).execute(imageUrl);
    }

    /**
     * Liest den Feed: ein JSON-Array von Objekten mit id, title, teaser, date (Unix-Sekunden),
     * datetime (Stand des Termins, Teil des Bild-Dateinamens) und image (URL).
     *
     * @throws JSONException wenn der Feed kein gültiges JSON ist oder ein Pflichtfeld fehlt
     */
    static List<Termin> parseFeed(String feed) throws JSONException {
        List<Termin> termine = new Vector<Termin>();
        JSONArray arr = new JSONArray(feed);

        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Termin t = new Termin();
            t.id = o.getString("id");
            t.title = o.getString("title");
            t.teaser = o.optString("teaser", "");
            t.date = o.getString("date");
            t.datetime = o.optString("datetime", t.date);
            t.imageUrl = o.optString("image", "");
            termine.add(t);
        }

        return termine;
    }

    /**
     * @return die Namen der Bilddateien aller Termine
     */
    static List<String> imageList(List<Termin> termine) {
        List<String> list = new Vector<String>();
        for (Termin t : termine) {
            list.add(t.getImageFileName());
        }
        return list;
    }
}
