/*
 * Shows a dialog where the player types a name, can attach a picture, and posts the score to the
 * highscore URL. Picture results arrive in onActivityResult. A camera thumbnail is compressed to
 * JPEG bytes right away. A picker URI goes to BitmapLoadTask, which is given this fragment as its
 * listener, and onGalleryImageSelectedListener stores the bytes it reports. Submitting builds a
 * Highscore and runs HighscorePostAsync with those bytes. Its completion callback dismisses the
 * dialog and notifies the dismiss listener, and points survives re-creation through the
 * saved-state bundle.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.BitmapLoadTask;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.ByteArrayOutputStream;

public class HighScoreDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, OnAsyncHttpPostCompleted,
        OnGalleryImageSelectedListener {

    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IAMAGE_FROM_GALLERY = 2;
    /**
     * Request code for the ACTION_OPEN_DOCUMENT picker. It differs from
     * REQUEST_IAMAGE_FROM_GALLERY, so onActivityResult can tell the two pickers apart, and only
     * this branch takes a persistable URI permission.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 0;

    /**
     * Set only by the camera branch; the gallery path fills userImage alone.
     */
    private Bitmap userImageBitmap;
    /**
     * JPEG bytes from either source, sent with the post; null until a picture has been chosen.
     */
    private byte[] userImage;
    private ImageView ivUserPic;
    private EditText etUsername;
    /**
     * Score shown in the title and posted; restored in onCreateView after re-creation.
     */
    private int points;
    private ImageView ivExit;
    private TextView tvHighScore;
    private ImageView ivSumbitScore;
    private String filePath;
    private Uri curImageUri;
    /**
     * Records which source was opened last; it is set even when no camera app resolves the intent.
     */
    private int requestType;
    /**
     * Null after framework re-creation through the no-arg constructor;
     * onAsyncHttpPostTaskcompleted resolves it lazily in that case.
     */
    private OnDialogDismissListener dialogDismissListener;
    private Helper helper;

    /**
     * The listener and score live only in fields; of these, only points is written to the saved
     * state. A re-created dialog tells the screen in content_frame instead.
     */
    public static HighScoreDialogFragment newInstance(OnDialogDismissListener dialogDismissListener, int score) {
        return new HighScoreDialogFragment(dialogDismissListener, score);
    }

    /**
     * Used by the framework when it re-creates the dialog. It leaves the listener null and points
     * at 0 until onCreateView reads the saved state.
     */
    public HighScoreDialogFragment() {
    }

    public HighScoreDialogFragment(OnDialogDismissListener dialogDismissListener, int score) {
        // onCreate assigns helper again, so the instance fetched there replaces this one.
        this.helper = Helper.getInstance(getActivity());
        this.dialogDismissListener = dialogDismissListener;
        this.points = score;
    }

    /**
     * The camera is started only if some app resolves the capture intent; otherwise nothing opens
     * and the picture stays unchanged.
     */
    private void getCameraImageIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
        requestType = REQUEST_IMAGE_CAPTURE;
    }

    /**
     * Before KitKat, a chooser for ACTION_GET_CONTENT is limited to JPEG and returns under
     * REQUEST_IAMAGE_FROM_GALLERY. From KitKat on, ACTION_OPEN_DOCUMENT accepts any image type and
     * returns under GALLERY_KITKAT_INTENT_CALLED. requestType records the gallery in both cases.
     */
    private void getGalleryImageIntent() {
        Intent picIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            picIntent = new Intent();
            picIntent.setType("image/jpeg");
            picIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(picIntent, "Select an Image"), REQUEST_IAMAGE_FROM_GALLERY);

        } else {
            picIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            picIntent.addCategory(Intent.CATEGORY_OPENABLE);
            picIntent.setType("image/*");
            startActivityForResult(picIntent, GALLERY_KITKAT_INTENT_CALLED);

        }
        requestType = REQUEST_IAMAGE_FROM_GALLERY;
    }

    private void initUi(View view, int score) {
	tvHighScore = (TextView) view.findViewById(R.id.tv_highscore_dl_title);
	etUsername = (EditText) view.findViewById(R.id.et_highscore_dl_name);

	// The title resource is a format string that takes the score as text and is then parsed as
	// HTML, so markup in the resource renders; a score of 42 is substituted as "42".
	String scoreText = String.format(getString(R.string.tv_highscore_dl_title), String.valueOf(score));
	tvHighScore.setText(Html.fromHtml(scoreText));

	ivUserPic = (ImageView) view.findViewById(R.id.iv_highscore_dl_userpic);
	// Tapping the picture opens a small untitled chooser; each choice launches its intent and then
	// closes the chooser.
	ivUserPic.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dl_highscore_camera_or_gallery_layout);
		ImageView cameraChoice = (ImageView) dialog.findViewById(R.id.iv_dl_highscore_choice_camera);
		ImageView galleryChoice = (ImageView) dialog.findViewById(R.id.iv_dl_highscore_choice_gallery);

		cameraChoice.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {

			getCameraImageIntent();

			dialog.dismiss();
		    }
		});
		galleryChoice.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {

			getGalleryImageIntent();

			dialog.dismiss();

		    }
		});
		dialog.show();
	    }

	});

	ivExit = (ImageView) view.findViewById(R.id.iv_dl_highscore_exit);
	ivExit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Exit dismisses without posting, so onDialogDissmis is not called and the list behind is
		// not reloaded.
		HighScoreDialogFragment.this.getDialog().dismiss();

	    }
	});

	// The hint is cleared only when the field gains focus while already holding text; an empty
	// focused field keeps its hint.
	etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View focusedView, boolean hasFocus) {

		if (hasFocus && etUsername.getText().length() != 0) {
		    etUsername.setHint("");

		} else {
		    etUsername.setHint(R.string.et_highscore_dl_hint_name);

		}

	    }
	});

	ivSumbitScore = (ImageView) view.findViewById(R.id.iv_highscore_dl_share);
	ivSumbitScore.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// The name length is checked untrimmed, so a name made only of spaces is accepted.
		// userImage is null if no picture was chosen.
		if (etUsername.getText().length() != 0) {
		    share_highscore(userImageBitmap, curImageUri, filePath, requestType, userImage);

		} else {
		    helper.message(R.string.toast_highscore_username_invalid);
		}
	    }
	});
    }

    @SuppressLint("NewApi")
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	// The camera returns a thumbnail bitmap in the "data" extra. Compressing it to JPEG at quality
	// 100 gives the same byte form that the picker path produces for the post.
	if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

	    // get the result from Camera API and show it to ImageView
	    Bundle extras = data.getExtras();
	    userImageBitmap = (Bitmap) extras.get("data");
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    userImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

	    userImage = bos.toByteArray();

	    ivUserPic.setImageBitmap(userImageBitmap);
	}
	// pick image from gallery
	if (requestCode == REQUEST_IAMAGE_FROM_GALLERY && data != null) {

	    // The two picker branches check only that data is present, not resultCode.
	    Uri PicImageUri = data.getData();
	    // Loads the bitmap asynchronously into ivUserPic; the bytes come back later through
	    // onGalleryImageSelectedListener.
	    new BitmapLoadTask(ivUserPic, getActivity(), this).execute(PicImageUri);

	}
	// Pick from Gallery for Kitkat+
	else if (requestCode == GALLERY_KITKAT_INTENT_CALLED && data != null) {
	    Uri imageUri = data.getData();

	    // The URI is permanent, and will allow access to view data later
	    final int takeFlags = data.getFlags()
		    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    // The mask keeps only the read and write grant bits the result carried; for example, a
	    // read-only grant persists just FLAG_GRANT_READ_URI_PERMISSION.
	    getActivity().getContentResolver().takePersistableUriPermission(imageUri, takeFlags);

	    new BitmapLoadTask(ivUserPic, getActivity(), this).execute(imageUri);

	}
    }

    /**
     * Called when the post finishes. The dialog is dismissed first, and then the listener is told
     * so it can reload the scores.
     */
    @Override
    public final void onAsyncHttpPostTaskcompleted() {
	if (dialogDismissListener == null) {
	    // Re-created by the framework: the list screen in content_frame, which showed this dialog, is told.
	    dialogDismissListener = (OnDialogDismissListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
	getDialog().dismiss();
	dialogDismissListener.onDialogDissmis();

    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

	// Shows the index of the clicked button in a long toast; the German text means "Selected was:
	// ".
	Toast.makeText(getActivity(), "Ausgew\u00e4hlt wurde: " + which, Toast.LENGTH_LONG).show();

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Also for a dialog re-created by the framework through the no-arg constructor.
	helper = Helper.getInstance(getActivity());
	// Uses an untitled Holo light dialog. With cancelable off, back and outside taps do nothing,
	// so the dialog closes only through exit or a finished post.
	this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	setCancelable(false);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	    final Bundle savedInstanceState) {

	View view = inflater.inflate(R.layout.dl_highscore_dialog_layout, container, false);

	// After re-creation the saved value replaces the 0 left by the no-arg constructor.
	if (savedInstanceState != null) {
	    points = savedInstanceState.getInt("points");
	}

	initUi(view, points);

	return view;

    }

    /**
     * Stores only the bytes; userImageBitmap keeps its earlier value.
     */
    @Override
    public final void onGalleryImageSelectedListener(final byte[] galleryImage) {
	// get the byte array of the image (gallery)
	this.userImage = galleryImage;

    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
	super.onSaveInstanceState(outState);
	outState.putInt("points", points);

    }

    /**
     * Builds the record from the stored unique id, the typed name and the points as text, plus an
     * empty string and true. It then posts the record with the picture bytes to the url_highscore
     * resource.
     */
    private void share_highscore(Bitmap bitmap, Uri uri, String filePath, int requestType,
	    byte[] cameraprojectImageByte) {
	Highscore myHighscore = new Highscore(helper.getUniqueIdFromPrefs(), etUsername.getText().toString(),
		String.valueOf(points), "", true, getContext());

	HighscorePostAsync asynchTask = new HighscorePostAsync(myHighscore, getActivity(), this,
		cameraprojectImageByte);

	// Logs whatever execute returns; the outcome is reported separately through
	// onAsyncHttpPostTaskcompleted.
	Log.i("HighScoreDialogFragment", "Post Return Val: " + asynchTask.execute(getActivity()
		.getApplicationContext().getResources().getString(R.string.url_highscore)));

    }

}
