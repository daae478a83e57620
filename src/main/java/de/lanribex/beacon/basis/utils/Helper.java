/*
 * Process-wide helper, reached through getInstance, that bundles app utilities behind
 * HelperInterface: dialogs and toasts, decoding bitmaps from assets, files, bytes or an HTTP URL,
 * JPEG writes into app storage, path and directory handling, connectivity, Bluetooth and location
 * checks, and SharedPreferences flags plus a persistent random id. Most instance methods use the
 * stored context. That context is set only when the single instance is first created through
 * getInstance(Context). Methods that take a Context argument use that argument instead. Failures
 * mostly end in null, false or -1 rather than an exception. Several storage methods share the
 * private app directory named termine.
 */
package de.lanribex.beacon.basis.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import de.lanribex.beacon.basis.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Singleton Helper Class Helps with some standard functions
 */

public final class Helper implements HelperInterface
{
    public static final String TAG = Helper.class.getSimpleName();
    /**
     * Lazily created and never replaced; getInstance is not synchronized, so first creation should
     * happen on one thread.
     */
    private static Helper instance   = null;

    /**
     * Null when the instance was first created by the no-argument getInstance; every method that
     * reads it requires the Context overload to have run first.
     */
    private Context context;

    public static Helper getInstance()
    {
        if (instance == null)
            instance = new Helper();

        return instance;
    }

    /**
     * The context is used only if no instance exists yet; on later calls the argument is ignored
     * and the first context is kept.
     */
    public static Helper getInstance(Context context)
    {
        if (instance == null)
            instance = new Helper(context);

        return instance;
    }
    private Helper()
    {
    }

    private Helper(Context context)
    {
        this.context = context;
    }

    @Override
    public void alert(Context context, int title, int message)
    {
        this.alert(context, title, message, null);
    }

    @Override
    public void alert(Context context, int title, int message, DialogInterface.OnCancelListener onCancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // show() is called on the builder, so the dialog appears immediately. A null listener
        // means cancelling just dismisses it.
        builder.setMessage(message).setTitle(title).setCancelable(true).setOnCancelListener(onCancelListener).show();
    }

    @Override
    public void alertNoInternet(Context context)
    {
        this.alert(context, R.string.alert_no_internet_title, R.string.alert_no_internet_message);
    }

    @Override
    public String applyDefaultTextColorToHtml(String htmlText)
    {
        // Prepends a CSS rule giving every element the default text colour, e.g. the colour string
        // #000000 for black.
        return "<style type='text/css'>*{color:" + this.getDefaultTextColorHexString() + "}</style>" + htmlText;
    }

    @Override
    public DialogFragment buildAppInfoDialog(String title, String description)
    {
        return new AppDialogFragment(title, description);
    }

    @Override
    public DialogFragment buildAppInfoDialog(String title, String description, boolean dismissible, AppDialogCallback callback, String tag)
    {
        return new AppDialogFragment(title, description, dismissible, callback, tag);
    }

    @Override
    public byte[] compressBitmap(Bitmap bitmap, int quality)
    {
        byte[] compressedBitmap;

        try
        {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // JPEG drops transparency. Any failure, including a null bitmap, returns null instead
            // of throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, blob);
            compressedBitmap = blob.toByteArray();
        }
        catch (Exception e)
        {
            compressedBitmap = null;
        }

        return compressedBitmap;
    }

    @Override
    public String createDateFromString(String timestampInSeconds)
    {
        // The input is seconds since the epoch and Date expects milliseconds. Long.valueOf throws
        // NumberFormatException on null or non-numeric text, and the exception is not caught here.
        long timestampInMilliseconds = Long.valueOf(timestampInSeconds) * 1000L; // we need milliseconds!
        return DateFormat.format("dd-MM-yyyy", new Date(timestampInMilliseconds)).toString();
    }

    @Override
    public File createDirIfNotExists(String path)
    {
        // Returns the File when the path already exists, even if it is a plain file, or when
        // mkdirs succeeds. Returns null only when creation fails.
        File resultFile = new File(path);

        if (!resultFile.exists())
        {
            if (!resultFile.mkdirs())
            {
                resultFile = null;
            }
        }

        return resultFile;
    }

    @Override
    public File createDirIfNotExists(String path, String name)
    {
        // Trims the path and strips one trailing slash before joining. Example: path "/data/x/"
        // and name "img" become "/data/x/img".
        path = path.trim();

        if (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }

        return this.createDirIfNotExists(makePath(path, name));
    }

    @Override
    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    @Override
    public boolean fileExists(String filePath)
    {
        File file = new File(filePath);

        // True for files and directories alike.
        if (file.exists())
            return true;

        return false;
    }

    @Override
    public Bitmap getBitmapFromAsset(String filename)
    {
        // Reads from the APK assets through the stored context. decodeStream returns null for data
        // it cannot decode, and a missing asset is logged and also returns null.
        AssetManager assetManager = context.getAssets();

        InputStream istr    = null;
        Bitmap      bitmap  = null;

        try
        {
            istr = assetManager.open(filename);
            bitmap = BitmapFactory.decodeStream(istr);
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage());
        }

        // The stream is closed after decoding whether or not decoding succeeded.
        if (istr != null)
        {
            try
            {
                istr.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    public Bitmap getBitmapFromBytes(byte[] bitmapBytes)
    {
        Bitmap bitmap;

        try
        {
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        }
        catch (Exception e)
        {
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public Bitmap getBitmapFromInternal(String path, String filename)
    {
        FileInputStream fis = null;
        Bitmap bitmap = null;

        // A null path or filename skips all I/O and returns null.
        if (path != null && filename != null)
        {
            try
            {
                File f = new File(path, filename);
                fis = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(fis);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Downloads synchronously with OkHttp and decodes the body. Any failure ends in null: a
     * malformed URL, an I/O error, a non-2xx response, or an exception thrown for networking on
     * the main thread. Call it from a background thread.
     */
    @Override
    public Bitmap getBitmapFromURL(String src)
    {
        Bitmap        image       = null;
        InputStream   input;

        try
        {
            // Validates the URL before the request is made
            new URL(src);

            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

            Request request = new Request.Builder()
                    .url(src)
                    .build();

            // A new client is built on every call, so no connection pool is shared between
            // downloads.
            Call call = okHttpClient.build().newCall(request);

            Response response = call.execute();

            if (response.isSuccessful())
            {
                ResponseBody body = response.body();

                input = body.byteStream();
                image = BitmapFactory.decodeStream(input);
            }
            // Closing the response releases the connection after the body has been decoded.
            response.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            image = null;
        }

        return image;
    }

    /**
     * Returns a random version-4 UUID string of 36 characters.
     */
    private String _getUniqueId()
    {
        return UUID.randomUUID().toString().replace(":", "");
    }

    /**
     * Reads the stored id and, when it is missing or shorter than 2 characters, generates and
     * saves one. The same id is therefore returned on every later call.
     */
    @Override
    public String getUniqueIdFromPrefs()
    {
        SharedPreferences prefs = this.context.getSharedPreferences(this.context.getString(R.string.pref_beacon_app), Context.MODE_PRIVATE);

        Log.i(TAG, "Get Bluetooth Adress From Prefs");
        String uniqueId = prefs.getString(this.context.getString(R.string.pref_beacon_app_bluetooth_adress), "");

        if (uniqueId.length() < 2)
        {
            uniqueId = this.saveUniqueIdInPrefsIfNeeded();
        }

        return uniqueId;
    }

    @Override
    public String saveUniqueIdInPrefsIfNeeded()
    {
        SharedPreferences prefs = this.context.getSharedPreferences(this.context.getString(R.string.pref_beacon_app), Context.MODE_PRIVATE);
        String uniqueId = prefs.getString(this.context.getString(R.string.pref_beacon_app_bluetooth_adress), "");

        // The same length check as in getUniqueIdFromPrefs, so calling this directly never
        // overwrites an existing id.
        if (uniqueId.length() < 2)
        {
            uniqueId = this._getUniqueId();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(this.context.getString(R.string.pref_beacon_app_bluetooth_adress), uniqueId);
            // commit writes synchronously, so the id is on disk before it is returned.
            editor.commit();
        }

        return uniqueId;
    }

    /**
     * Reads a colour resource as a string and drops its first three characters. Example: a value
     * like #ff000000 becomes #000000 once "#ff" is removed. Any other string format is cut the
     * same way.
     */
    @Override
    public String getColorHexString(int resource)
    {
        String color = "#";

        color += context.getResources().getString(resource).substring(3);

        return color;
    }

    @Override
    public String getDefaultPathInternal()
    {
        // getDir creates the directory on first use, and the trailing slash lets callers append a
        // file name directly.
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("termine", Context.MODE_PRIVATE);

        return directory.getAbsolutePath() + "/";
    }

    @Override
    public String getDefaultTextColorHexString()
    {
        return this.getColorHexString(android.R.color.black);
    }

    /**
     * Recursively collects image file names under parentDir, matching .jpg, .png and .gif
     * case-sensitively. Only bare names are returned, so equal names in different subdirectories
     * appear twice. listFiles returns null for a non-directory or unreadable directory, and the
     * loop then throws.
     */
    @Override
    public List<String> getListFiles(File parentDir)
    {
        List<String> files = new Vector<String>();
        File[] fileArray = parentDir.listFiles();

        for (File file : fileArray)
        {
            if (file.isDirectory())
            {
                files.addAll(this.getListFiles(file));
            }
            else if (
                    file.getName().endsWith(".jpg") ||
                            file.getName().endsWith(".png") ||
                            file.getName().endsWith(".gif")
    )
            {
                files.add(file.getName());
            }
        }

        return files;
    }

    @Override
    public boolean hasInternetAccess()
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three conditions must hold. With no active network the first check short-circuits to
        // false.
        return (connManager.getActiveNetworkInfo() != null
                && connManager.getActiveNetworkInfo().isAvailable()
                && connManager.getActiveNetworkInfo().isConnected());
    }

    @Override
    public boolean isBluetoothEnabled()
    {
        // False when the device has no Bluetooth adapter or the adapter is switched off.
        boolean             isEnabled   = true;
        BluetoothAdapter    mBluetooth  = BluetoothAdapter.getDefaultAdapter();

        if (mBluetooth == null)
        {
            isEnabled = false;
        }
        else
        {
            if (!mBluetooth.isEnabled())
            {
                isEnabled = false;
            }
        }

        return isEnabled;
    }

    /**
     * Checks if location services are enabled
     * @return Returns a boolean, isEnabled
     */
    @Override
    public boolean isLocationEnabeld()
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;


        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.d("LocationInfo", getClass().toString() + " isLocationEnabled: gps_enabled: " + gps_enabled);
        } catch(NullPointerException ex) {
            Log.d("LocationInfo", getClass().toString() + " isLocationEnabled: Error: " + ex.getMessage());
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.d("LocationInfo", getClass().toString() + " isLocationEnabled: network_enabled: " + network_enabled);
        } catch(NullPointerException ex) {
            Log.d("LocationInfo", getClass().toString() + " isLocationEnabled: Error: " + ex.getMessage());
        }

        // Location counts as enabled if either the GPS or the network provider is on. A
        // NullPointerException from either check leaves that provider false.
        return gps_enabled || network_enabled;
    }

    @Override
    public boolean isEmailValid(String emailAddress)
    {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = emailAddress;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        return matcher.matches();
    }

    @Override
    public boolean isToolTipStarted(String key)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.pref_tooltip_started), Context.MODE_PRIVATE);
        // When the key is absent, the default comes from a string resource via Boolean.valueOf:
        // only "true", in any case, gives true, and anything else gives false.
        return prefs.getBoolean(
                key,
                Boolean.valueOf(this.context.getResources().getString(R.string.pref_toooltip_started_default_val))
        );
    }

    @Override
    public Bitmap loadFromFile(String filename)
    {
        Bitmap bitmap = null;

        try
        {
            File file = new File(filename);

            // A missing file, an undecodable file or any exception all return null.
            if (!file.exists())
            {
                bitmap = null;
            }
            else
            {
                bitmap = BitmapFactory.decodeFile(filename);
            }
        }
        catch (Exception e)
        {
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public String makePath(String path, String file)
    {
        path = path.trim();

        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        // Joins with exactly one slash. Example: " /sdcard/app/ " and "a.jpg" give
        // "/sdcard/app/a.jpg". Only one trailing slash is removed, and a leading slash on file is
        // kept.
        return String.format("%s/%s", path, file);
    }

    @Override
    public void message(int stringResource)
    {
        String text = context.getString(stringResource);
        this.message(text, Toast.LENGTH_LONG);
    }

    @Override
    public void message(int stringResource, int duration)
    {
        String text = context.getString(stringResource);
        this.message(text, duration);
    }

    @Override
    public void message(String text, int duration)
    {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to name + ".jpg" in the app files directory,
     * overwriting any existing file. Returns the File on success and null on any failure.
     */
    @Override
    public File persistImage(Bitmap bitmap, String name)
    {
        Context context = this.context;
        File filesDir = context.getFilesDir();
        File imageFile = new File(filesDir, name + ".jpg");

        OutputStream os;
        try
        {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
            return null;
        }

        return imageFile;
    }

    @Override
    public ProgressDialog progress(Context context)
    {
        return this.progress(context, R.string.progress_default_message);
    }

    /**
     * The dialog is shown at once and cannot be cancelled by the user, so the caller must dismiss
     * the returned dialog.
     */
    @Override
    public ProgressDialog progress(Context context, int strResource)
    {
        ProgressDialog loader = new ProgressDialog(context);

        loader.setCancelable(false);
        loader.setMessage(context.getString(strResource));
        loader.show();

        return loader;
    }

    /**
     * Writes into the termine directory as JPEG at quality 100 under filename exactly as given,
     * with no extension added. An existing file is deleted first. Returns the absolute file path,
     * or null on failure.
     */
    @Override
    public String saveImageToInternal(Bitmap bitmap, String filename)
    {
        ContextWrapper  cw  = new ContextWrapper(context);
        File            dir = cw.getDir("termine", Context.MODE_PRIVATE);
        File            new_f = new File(dir, filename);

        if (new_f.exists())
        {
            new_f.delete();
        }

        FileOutputStream out = null;

        try
        {
            out = new FileOutputStream(new_f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return new_f.getAbsolutePath();
    }

    /**
     * Returns the directory path rather than the file path, so callers must join filename
     * themselves. Errors are only printed, and the same directory path is returned even when
     * writing failed.
     */
    @Override
    public String saveToInternalSorage(Bitmap bitmapImage, String filename, Bitmap.CompressFormat compressFormat)
    {
        ContextWrapper  cw  = new ContextWrapper(context);
        File            directory = cw.getDir("termine", Context.MODE_PRIVATE);
        File            mypath = new File(directory, filename);

        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(compressFormat, 100, fos);
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return directory.getAbsolutePath();
    }

    @Override
    public boolean shouldReloadFile(File file)
    {
        // Every call returns false, whatever the file.
        return false;
    }

    /**
     * Scales so that neither side exceeds maxImageSize while keeping the aspect ratio. Because the
     * ratio is capped at 1, the bitmap is never enlarged. Example: 2000x1000 with max 500 gives
     * ratio 0.25 and 500x250. The original bitmap is not recycled.
     */
    @Override
    public Bitmap scaleDown(Bitmap bitmap, float maxImageSize, boolean doFilter)
    {
        float ratio = Math.min(1f, Math.min(
                maxImageSize / bitmap.getWidth(),
                maxImageSize / bitmap.getHeight()
        ));

        int width = Math.round(ratio * bitmap.getWidth());
        int height = Math.round(ratio * bitmap.getHeight());

        Log.i(TAG, "Old size: " + bitmap.getWidth() + " X " + bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, doFilter);
    }

    @Override
    public void setToolTipStarted(String key, boolean started)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.pref_tooltip_started), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored in the same preferences file that isToolTipStarted reads, and commit writes
        // synchronously.
        editor.putBoolean(key, started);
        editor.commit();
    }

    /**
     * Looks up a static int field by name on a class such as a generated R inner class, e.g. a
     * drawable name on R.drawable. The argument to getInt is ignored for static fields. Returns -1
     * when the field is missing or unreadable.
     */
    public static int getResId(String resName, Class<?> c)
    {
        try
        {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public static Object getBuildConfigValue(Context context, String fieldName) {
        try
        {
            // Loads the BuildConfig class named after the application's package and reads the
            // public static field fieldName. Any reflection failure prints a stack trace and
            // returns null.
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
