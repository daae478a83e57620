package de.lanribex.beacon.basis.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import de.lanribex.beacon.basis.modul.highscore.OnGalleryImageSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads a picked image off the UI thread. It hands the compressed JPEG bytes to the listener and a
 * rounded 150x150 thumbnail to the ImageView. The view is held weakly, so a destroyed view is
 * simply skipped.
 */
public class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private final Activity activity;
    private final OnGalleryImageSelectedListener selectedListener;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask makes the value visible on
     * the UI thread.
     */
    byte[] imageBytes;
    private Uri imageUri;

    String filePath = null;

    String[] queryColumns = {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DISPLAY_NAME};
    ProgressDialog dialog;

    public BitmapLoadTask(ImageView imageView, Activity act, OnGalleryImageSelectedListener selectedListener) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        activity = act;
        this.selectedListener = selectedListener;
    }

    /**
     * Specific parameters to calculate sampleSize options
     */
    protected final int calculateInSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: 4000x3000 with a request of 800x600 is not smaller. Width is greater, so
        // round(3000/600) gives 5. The shorter side picks the factor.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height <= reqHeight && width <= reqWidth) { //if the image is smaller than requested, use the original size (samplesize 1)
            return inSampleSize;
        } else {
            inSampleSize = (width > height) ? Math.round((float) height / (float) reqHeight) : Math.round((float) width / (float) reqWidth);
        }
        return inSampleSize;
    }

    /**
     * Main method; Loads Bitmap from content uri.
     * Stores the compressed image as byte array and returns a rounded thumbnail.
     */
    @Override
    protected final Bitmap doInBackground(Uri... params) {
        imageUri = params[0];
        Cursor imageCursor = null;
        Bitmap bm = null;
        try {
            //query image content uri and compute filepath (needed different techniques from kitkat on)
            imageCursor = activity.getApplicationContext().getContentResolver().query(imageUri, queryColumns, null, null, null);

            if (imageCursor.moveToFirst()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Index 1 is the DATA column. Reordering queryColumns changes which column is
                    // read here.
                    filePath = imageCursor.getString(imageCursor.getColumnIndex(queryColumns[1])); //on older devices first dataformat worked
                } else {
                    // From KitKat on, this value is not a path: the EXIF lookup and the bitmap
                    // read the uri itself.
                    filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                }

                int orientation = getExifOrientation(filePath);

                // Get the amount to rotate the thumbnail
                Matrix mat = getRotateMatrix(orientation);

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Applies only to the decodeFile branch. getBitmapFromUri decodes at full
                // resolution without these options.
                opt.inSampleSize = 3;   //sample down the thumbnail to speed up bitmap handling

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    bm = BitmapFactory.decodeFile(filePath, opt); //use filepath to create the bitmap; on older devices this is sampled down automatically
                } else {
                    bm = getBitmapFromUri(imageUri); //load bitmap from unsampled uri
                }

                bm = rotate(getExifOrientation(filePath), bm); //rotate the loaded bitmap according to the EXIF information

            }
        } catch (Exception e) {
            Log.e("BitmapLoadTask", "Error retrieving image");
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
        // no row or an image that does not decode: nothing to hand on
        if (bm == null) {
            return null;
        }
        //convert and save bitmap to byte array for further processing
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 40. These bytes go to the listener, and the thumbnail below is decoded from
        // them, so it carries the same compression.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        imageBytes = stream.toByteArray();

        //prepare thumbnail for cardview etc.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inMutable = true;
        Bitmap uimage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opt);
        // Scales and center-crops to a 150x150 square.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(uimage, 150, 150);
        return BitmapUtils.getRoundedCornerBitmap(thumb, Color.WHITE, thumb.getWidth(), 10, activity.getApplicationContext());

    }

    /**
     * Fallback method to get full resolution android version >= kitkat
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Returns null if opening or decoding fails, and the descriptor is closed on every
            // path.
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            Log.e("BitmapLoadTask", "Failed to load image.", e);
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("BitmapLoadTask", "Error closing ParcelFile Descriptor");
            }
        }
        return null;
    }

    /**
     * Extracts orientation from EXIF
     * @param file
     * @return orientation int
     */
    private int getExifOrientation(String file) {
        ExifInterface ei = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ei = new ExifInterface(file);
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
                    ei = new ExifInterface(in);
                }
            }
        } catch (IOException e) {
        }
        if (ei != null) {
            // -1 marks a missing tag. Any value other than 90, 180 or 270, flips included, is
            // reported as ORIENTATION_UNDEFINED.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return ExifInterface.ORIENTATION_ROTATE_90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return ExifInterface.ORIENTATION_ROTATE_180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return ExifInterface.ORIENTATION_ROTATE_270;
                    default:
                        return ExifInterface.ORIENTATION_UNDEFINED;
                }
            }
        }
        // Default case, image is not rotated
        return ExifInterface.ORIENTATION_UNDEFINED;
    }

    /**
     * Creates Matrix from orientation, to rotate the bitmap accordingly
     * @param orientation
     * @return matrix
     */
    private Matrix getRotateMatrix(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // -90 turns counterclockwise, which is the same as 270 clockwise.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // Flip X
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Flip Y
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                break;
        }
        return matrix;
    }

    /**
     * Asign Bitmap to passed imageview and call interface method with imagebytes
     */
    @Override
    protected final void onPostExecute(Bitmap bm) {
        if (imageViewReference != null && bm != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bm);
            }
        }
        // dialog is created in onPreExecute, so it exists here. The dialog is closed and the
        // listener called even when no thumbnail was produced.
        dialog.dismiss();
        selectedListener.onGalleryImageSelectedListener(imageBytes);
    }

    @Override
    protected final void onPreExecute() {
        dialog = Helper.getInstance().progress(activity);
        dialog.setTitle(null);
        dialog.show();
        super.onPreExecute();
    }

    public final Bitmap rotate(int orientation, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        // ORIENTATION_UNDEFINED is 0, so unrotated images skip the matrix. Any positive code goes
        // through getRotateMatrix.
        if (orientation > 0) {
            Matrix matrix = getRotateMatrix(orientation);
            Bitmap bmRotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

            // createBitmap may return the source itself. The old bitmap is recycled only when a
            // new one was made, never the one being returned.
            if (bm != bmRotated) {
                bm.recycle();
                bm = bmRotated;
            }
        }
        return bm;
    }
}
