/*
 * Declares the contract for a shared helper object: time, Bluetooth, location and internet checks,
 * progress and alert dialogs, short messages, bitmap loading, scaling, compression and storage,
 * directory and file queries, tool-tip flags, a unique ID kept in preferences, colour-to-HTML
 * helpers and date text conversion. Only signatures are given, so each method's behaviour,
 * threading and null handling rest with the implementing class.
 */
package de.lanribex.beacon.basis.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.List;

public interface HelperInterface {

    public long currentTimeMillis();

    public boolean isBluetoothEnabled();

    public ProgressDialog progress(Context ctx);

    public ProgressDialog progress(Context ctx, int resource);

    void message(int value);

    void message(String messageText, int duration);

    void message(int messageText, int duration);

    Bitmap getBitmapFromInternal(String basePath, String imgName);

    byte[] compressBitmap(Bitmap image, int quality);

    public String makePath(String mainDir, String subDir);

    public File createDirIfNotExists(String rootDir, String newSubDir);

    /**
     * Single-argument form of the two-argument createDirIfNotExists; both return a File.
     */
    public File createDirIfNotExists(String dir);

    public Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                            boolean filter);

    public Bitmap loadFromFile(String fileName);

    public void alert(Context context, int titleId, int messageId);

    /**
     * Differs from the three-argument alert only by the cancel listener, which lets the caller
     * react when the dialog is cancelled.
     */
    public void alert(Context context, int titleId, int messageId, DialogInterface.OnCancelListener listener);

    public void alertNoInternet(Context context);

    public Bitmap getBitmapFromURL(String src);

    public boolean fileExists(String file);

    public boolean shouldReloadFile(File file);

    public boolean isToolTipStarted(String toolTipName);

    /**
     * Write side of isToolTipStarted; both are keyed by the same tool-tip name string.
     */
    public void setToolTipStarted(String toolTipName, boolean toolTipStarted);

    public String getDefaultTextColorHexString();

    public String applyDefaultTextColorToHtml(String htmlText);

    public boolean isEmailValid(String email);

    public boolean isLocationEnabeld();

    public boolean hasInternetAccess();


    public String getColorHexString(int color);

    public File persistImage(Bitmap bitmap, String name);

    public Bitmap getBitmapFromAsset(String strName);

    public List<String> getListFiles(File dir);

    public Bitmap getBitmapFromBytes(byte[] decodedString);

    public String saveImageToInternal(Bitmap imgBitmap, String imgName);

    public String getUniqueIdFromPrefs();

    public String saveUniqueIdInPrefsIfNeeded();


    public String getDefaultPathInternal();

    /**
     * Takes the compress format explicitly, whereas saveImageToInternal takes only a bitmap and a
     * name.
     */
    String saveToInternalSorage(Bitmap bitmapImage, String imageFileName, Bitmap.CompressFormat format);

    DialogFragment buildAppInfoDialog(String title, String text);

    /**
     * The longer overload adds a dismissible flag, a callback and a tag; the two-argument form
     * takes none of these.
     */
    DialogFragment buildAppInfoDialog(String title, String text, boolean dismissible, AppDialogCallback callback, String tag);

    String createDateFromString(String dateString);

}
