/*
 * Shows one resource set from the current configuration as a detail screen: text, images over a
 * blurred backdrop, an audio or video track, or an AR object. onCreateView reads the set's
 * resources into shared fields (hasAudio, hasVideo, isAR, imageResourceCount, currentTrackPath,
 * the ar* values), and the update*Visibility methods turn those fields into visible controls. The
 * main MediaPlayer plays the track and is rebuilt by prepareMediaPlayer and
 * onSurfaceTextureAvailable; audio focus callbacks pause, duck or release it. Once a video is
 * prepared, device tilt swaps between the portrait layout and a landscape fullscreen layout. AR
 * runs in a child ArFragment whose session setup picks image-trigger or plane mode, and the first
 * match or tap places the content.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Sceneform;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.utilities.Preconditions;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.BaseArFragment;
import com.google.ar.sceneform.ux.InstructionsController;
import com.google.ar.sceneform.ux.TransformableNode;
import com.google.ar.sceneform.ux.VideoNode;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.ArDetectionMode;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Acts as its own MediaPlayer prepared listener, as the MediaPlayerControl driven by
 * VideoControllerView, and as the TextureView surface listener. It also handles clicks for the
 * title, text, layout and surface views, and listens for session configuration and view creation
 * on the ArFragment it adds in showAR.
 */
public class AudioGuideDisplayFragment extends Fragment implements MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControl, TextureView
        .SurfaceTextureListener, View.OnClickListener
        , BaseArFragment.OnSessionConfigurationListener, ArFragment.OnViewCreatedListener {
    protected static final String TAG = "AudioGuideDisplayFragment";

    /**
     * Static, so a value written by one instance is seen by every instance; onCreateView sets it
     * to the file name of the last VIDEO resource it reads.
     */
    private static String FILE_NAME;
    private RelativeLayout rlDisplayTitle;
    private RelativeLayout rlAudiogouideBg;
    private RelativeLayout rlDisplayTitle_fullscreen;
    private View scrollView1;
    private Helper h;
    private TextView tvAgDisplayTitle;
    private RelativeLayout rlControlPanel;
    private RelativeLayout rlArControlPanel;
    private RelativeLayout rlTitleBar;
    private RelativeLayout rlTitleBarMenu;
    private ImageView ivAudioOrVideo;
    private ImageView ivAudioOrVideo_fullscreen;
    private Button ivPlayButtonOverlay;
    private Button btnArStart;
    private Button btnArStop;
    private ImageView ivVideoAudioImage;
    private TextView tvTitleText;
    private TextView tvTitleText_fullscreen;
    private TextView tvTextContent;
    private String currentTrackPath;
    private ImageView ivPLayButton;
    protected AudioManager am;
    protected AudioManager.OnAudioFocusChangeListener afChangeListener;
    private boolean hasAudio;
    private boolean hasVideo;
    private boolean isAR;
    /**
     * Number of IMAGE resources that have an item in the current language; image mode (hasImage
     * and the caret in updateResourceViewVisibility) needs exactly 2.
     */
    private int imageResourceCount;
    private ImageView closeBtn;
    private ImageView newContentCloseBtn;
    private LinearLayout lnAG;
    private TextureView mPreview;
    private String fileName;
    private boolean isDownloaded;
    private VideoModule module;
    private MediaPlayer mediaPlayer;
    private Surface mediaPlayerSurface;
    private ImageView ivFavoriteIcon;
    private MediaPlayer arMediaPlayer;
    private VideoControllerView mediaController;
    /**
     * Records whether the controller was last shown or hidden. Each hide or show call in this
     * class updates it, so the toggles in onClick, hideOrShow and ivControlMedia flip in the right
     * direction.
     */
    private boolean showMediaControler = true;
    private ImageView ivControlMedia;
    private FrameLayout flSurfaceMediaPlayer;
    private String filePath;
    private Bitmap background;
    private BitmapDrawable bmpDrawable;
    private RelativeLayout fullscreen_ar_container;
    private ConstraintLayout fullscreen_ar_prepare_container;
    private ArFragment fullscreen_ar_content;
    /**
     * Set once AR content is placed. onTapPlane and onAugmentedImageTrackingUpdate return early
     * while it is true, so only one object goes into each ArFragment; showAR clears it whenever it
     * creates a new ArFragment.
     */
    private boolean arDetected;
    /**
     * When true, onCreateView tells the module at once that a document is showing, and start and
     * pause leave that flag alone; onStop still clears it.
     */
    private boolean blockOnDisplay;
    private View fullscreen_image_container;
    private ImageView fullscreenImage;
    private View default_view_container;
    private boolean _fromDoc;
    private ResourceSetConfig rsconf;
    private String _pActionId;
    /**
     * Playback position in milliseconds that prepareMediaPlayer and switchTrackTo seek to after
     * preparing. onDestroy stores it only while playing; switchTrackTo, and a lasting focus loss
     * with no player, reset it to 0.
     */
    private int lastKnownPos;
    private boolean announce;
    private String currentArObjectPath;
    private String arAnchorImagePath;
    /**
     * Overwritten by the AR resource in onCreateView; onSessionConfiguration uses it to choose
     * between plane and image detection.
     */
    private ArDetectionMode arDetectionMode = ArDetectionMode.IMAGE_TRIGGER;
    private boolean arIsGLB, arIsVideo, arIsImage;
    private Bitmap plainImageTexture;
    private AugmentedImageDatabase database;
    /**
     * Transform for placed AR content: a scale below 0.0001 counts as 1, positions go into
     * setLocalPosition, and rotations are degree angles passed to correctedEulerAngles.
     */
    private float arScale = 0, arTransX = 0, arTransY = 0, arTransZ = 0, arRotX = 0, arRotY = 0, arRotZ = 0;
    /**
     * Physical size of the trigger image, read from the AR_TRIGGER item; onSessionConfiguration
     * passes arPhysWidth / 100 as the width in meters.
     */
    private float arPhysWidth = 0, arPhysHeight = 0;
    private boolean arUseChromaKey = false;
    /**
     * Chroma key components, already scaled from the item's 0..255 values to 0..1: for example,
     * 255 becomes 1.0 and 128 becomes about 0.502.
     */
    private float arChromaRed = 0, arChromaGreen = 0, arChromaBlue = 0;
    /**
     * Video frame size set by calculateVideoSize, or 400 high by 300 wide when the metadata is
     * missing; both stay 0 until calculateVideoSize runs for a downloaded video.
     */
    private float mVideoHeight, mVideoWidth;
    private int displayWidth, displayHeight;
    /**
     * Layout state read by the orientation listener: true while the portrait layout is in place,
     * so the portrait layout is restored only on the step back from landscape.
     */
    private boolean isPortrait = true;
    private ImageView caretView;
    /**
     * Degrees on either side of upright that count as portrait: isPortrait accepts 314..360 and
     * 0..46.
     */
    private final static int THRESHOLD = 46;
    private View newContentView;
    /**
     * First item of the last TEXT resource in the set, found in the constructor; null when there
     * is no configuration or no TEXT resource.
     */
    private ResourceItem title;

    /**
     * Used when the framework recreates the fragment. In that case module and the flags stay
     * unset, and rsconf comes only from a saved state in onCreate.
     */
    public AudioGuideDisplayFragment() {
    }

    /**
     * Keeps the display options and scans the set's resources for TEXT entries, taking item 0 of
     * each; the last TEXT entry wins and becomes title. get(0) throws if a TEXT resource has an
     * empty item list.
     */
    public AudioGuideDisplayFragment(ResourceSetConfig resConf, VideoModule module, boolean blockOnDisplay, boolean announce, boolean fromDoc, String actionId) {
        this();
        _fromDoc = fromDoc;
        this.announce = announce;
        _pActionId = actionId;
        this.module = module;
        this.blockOnDisplay = blockOnDisplay;

        rsconf = resConf;

        BeaconConfig beaconConfig = BeaconCMSApp.getInstance().getCurrentConfig();
        if (beaconConfig != null) {
            for (Integer id : rsconf.getResources()) {
                ResourceConfig config = beaconConfig.getResource(id);

                if (config.getResType() == RessourceType.TEXT) {
                    title = config.getItems().get(0);
                }
            }
        }
    }

    /**
     * Scales by densityDpi / 160, so at 480 dpi 10 dp become 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 30 px become 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public View getNewContentView() {
        return newContentView;
    }

    /**
     * Fills mVideoWidth and mVideoHeight for currentTrackPath from the file's metadata. The
     * existence check only logs and never stops the read. A RuntimeException or IOException from
     * the retriever, or a missing width or height key, falls back to 400 by 300. Parsing sets the
     * height first, so a NumberFormatException stops the update at the first value that fails. A
     * null path leaves both fields unchanged.
     */
    private void calculateVideoSize() {
        try {
            if (currentTrackPath != null) {
                File f = new File(currentTrackPath);
                if (!f.exists() && !f.canRead()) {
                    Log.e("ERROR!", "Datei existiert nicht!");
                } else {
                    Log.e("ERROR!", "Datei existiert!" + f.getTotalSpace());
                }

                String videoHeight = null;
                String videoWidth = null;
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(currentTrackPath);
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    mmr.release();
                } catch (RuntimeException | IOException e) {
                    videoHeight = null;
                    videoWidth = null;
                }

                if (videoHeight == null || videoWidth == null) {
                    mVideoHeight = 400;
                    mVideoWidth = 300;
                } else {
                    mVideoHeight = Float.parseFloat(videoHeight);
                    mVideoWidth = Float.parseFloat(videoWidth);
                }
            }
        } catch (NumberFormatException ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * True when the angle lies within THRESHOLD degrees of upright: for example, 30 and 340
     * qualify but 90 does not.
     */
    public boolean canDismiss(int orientationDegree) {
        return isPortrait(orientationDegree);
    }

    /**
     * Part of the controller interface; reports 0 while no player exists, for example after a
     * lasting focus loss has released it.
     */
    @Override
    public final int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Stores the full display size in pixels. It needs an attached activity, which is why
     * onCreateView calls it.
     */
    public void getDisplayMetrics() {
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        displayHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;
    }

    /**
     * Duration in milliseconds, or 0 when there is no player.
     */
    @Override
    public final int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public ResourceItem getTitle() {
        return title;
    }

    /**
     * Flips the media controller together with its state flag; it needs the controller created in
     * prepareMediaPlayer.
     */
    public void hideOrShow(View v) {
        if (showMediaControler) {
            showMediaControler = false;
            mediaController.hide();
        } else {
            showMediaControler = true;
            mediaController.show();
        }
    }

    /**
     * Binds the views of fragment_audioguide_display to fields and sets the two title-row touch
     * listeners. It must run before any update*Visibility or onViewCreated code touches those
     * fields.
     */
    private void initUI(View v) {
        ivPLayButton = (ImageView) v.findViewById(R.id.iv_ag_play_media);
        ivPlayButtonOverlay = (Button) v.findViewById(R.id.iv_ag_play_media_overlay);
        rlAudiogouideBg = (RelativeLayout) v.findViewById(R.id.rl_pagerframe);
        rlDisplayTitle = (RelativeLayout) v.findViewById(R.id.rl_ag_display_title);
        // In image mode, a touch on the title row swaps the default layout for the fullscreen
        // image. The listener returns true, so it consumes every touch on that row whether or not
        // it acts.
        rlDisplayTitle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hasImage()) {
                    showFullscreen();
                }
                return true;
            }

            private void showFullscreen() {
                default_view_container.setVisibility(View.GONE);
                fullscreen_image_container.setVisibility(View.VISIBLE);
            }
        });
        rlDisplayTitle_fullscreen = (RelativeLayout) v.findViewById(R.id.rl_ag_display_title_fullscreen);
        // Swaps back from the fullscreen image to the default layout, again consuming every touch.
        rlDisplayTitle_fullscreen.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hasImage()) {
                    hideFullscreen();
                }

                return true;
            }

            private void hideFullscreen() {
                fullscreen_image_container.setVisibility(View.GONE);
                default_view_container.setVisibility(View.VISIBLE);
            }
        });
        tvAgDisplayTitle = (TextView) v.findViewById(R.id.tv_ag_display_title_head);
        ivVideoAudioImage = (ImageView) v.findViewById(R.id.iv_ag_video_audio_image);
        scrollView1 = v.findViewById(R.id.scrollView1);
        fullscreen_image_container = v.findViewById(R.id.fullscreen_image_container);
        fullscreenImage = (ImageView) v.findViewById(R.id.fullscreen_image);
        default_view_container = v.findViewById(R.id.default_view_container);
        ivFavoriteIcon = (ImageView) v.findViewById(R.id.iv_ag_va_fav);
        mPreview = (TextureView) v.findViewById(R.id.surfaceView_audioguide);
        ivControlMedia = (ImageView) v.findViewById(R.id.iv_ag_controlpanel);
        rlControlPanel = (RelativeLayout) v.findViewById(R.id.rl_ag_controlpanel);
        rlArControlPanel = (RelativeLayout) v.findViewById(R.id.rl_ag_ar_controlpanel);
        btnArStop = (Button) v.findViewById(R.id.btn_ag_ar_controlpanel);
        btnArStart = (Button) v.findViewById(R.id.iv_ag_play_ar_overlay);
        flSurfaceMediaPlayer = (FrameLayout) v.findViewById(R.id.fl_audioguide_surface_mediaplayer);
        lnAG = (LinearLayout) v.findViewById(R.id.ln_ag);
        closeBtn = (ImageView) v.findViewById(R.id.iv_ag_va_close);
        newContentCloseBtn = (ImageView) v.findViewById(R.id.new_content);
        newContentView = v.findViewById(R.id.new_content_container);
        caretView = (ImageView) v.findViewById(R.id.caret_view);
        tvTitleText = (TextView) v.findViewById(R.id.tv_ag_display_title);
        tvTitleText_fullscreen = (TextView) v.findViewById(R.id.tv_ag_display_title_fullscreen);
        ivAudioOrVideo = (ImageView) v.findViewById(R.id.iv_ag_display_video_or_audio);
        ivAudioOrVideo_fullscreen = (ImageView) v.findViewById(R.id.iv_ag_display_video_or_audio_fullscreen);
        tvTextContent = (TextView) v.findViewById(R.id.tv_vf_einfo_content_text);
        rlTitleBar = (RelativeLayout) v.findViewById(R.id.ln_ag_display_titlebar);
        rlTitleBarMenu = (RelativeLayout) v.findViewById(R.id.ln_ag_display_titlebar_menu);
        fullscreen_ar_prepare_container = (ConstraintLayout) v.findViewById(R.id.fullscreen_ar_prepare_container);
        fullscreen_ar_container = (RelativeLayout) v.findViewById(R.id.fullscreen_ar_container);
        tvTextContent.setMovementMethod(new ScrollingMovementMethod());
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        // The TextureView reports its surface only after layout, so by the time
        // onSurfaceTextureAvailable runs, onCreateView has already set currentTrackPath.
        mPreview.setSurfaceTextureListener(this);
    }

    /**
     * Applies the landscape fullscreen layout for a sensor angle: 44..136 locks reverse landscape
     * and 224..300 locks landscape. Each range hides the titles and close button, blackens the
     * backgrounds, hides the content views and the action bar, and sizes the preview. Other
     * angles, such as 200 or 310, change nothing here.
     */
    private void isLandscape(int degreeOrientation) {
        if ((degreeOrientation >= 44 && degreeOrientation <= 136)) {
            Log.i("VideoFullscreen", "Landscape 1");
            closeBtn.setVisibility(View.INVISIBLE);
            tvAgDisplayTitle.setVisibility(View.INVISIBLE);
            tvTitleText_fullscreen.setVisibility(View.INVISIBLE);
            rlAudiogouideBg.setBackgroundColor(android.graphics.Color.BLACK);
            lnAG.setBackgroundColor(android.graphics.Color.BLACK);
            setViewState(View.GONE);
            getActivity().getActionBar().hide();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            setFullscreenSize();
        } else if ((degreeOrientation >= 224 && degreeOrientation <= 300)) {
            Log.i("VideoFullscreen", "Landscape 2");
            closeBtn.setVisibility(View.INVISIBLE);
            tvAgDisplayTitle.setVisibility(View.INVISIBLE);
            tvTitleText_fullscreen.setVisibility(View.INVISIBLE);
            rlAudiogouideBg.setBackgroundColor(android.graphics.Color.BLACK);
            lnAG.setBackgroundColor(android.graphics.Color.BLACK);
            setViewState(View.GONE);
            getActivity().getActionBar().hide();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setFullscreenSize();
        }
    }

    /**
     * Always reports fullscreen to the controller.
     */
    @Override
    public final boolean isFullScreen() {
        return true;
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The title row, text and layout only hide a visible controller, while the surface frame
     * toggles it; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_ag_display_title || id == R.id.tv_vf_einfo_content_text || id == R.id.ln_ag) {
            if (mediaController != null) {
                if (showMediaControler) {
                    showMediaControler = false;
                    mediaController.hide();
                }
            }
        } else if (id == R.id.fl_audioguide_surface_mediaplayer) {
            if (showMediaControler) {
                showMediaControler = false;
                mediaController.hide();
            } else {
                showMediaControler = true;
                mediaController.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("Orientation", "onConfigurationChanged: " + newConfig.orientation);

    }

    /**
     * The fragment is retained across activity recreation, so fields such as the player outlive a
     * rotation. onCreate restores the set, track path and position from a saved state when one
     * exists, then builds the audio-focus listener and prepares a first player. On a first
     * creation currentTrackPath is still null, so that call only requests focus and builds the
     * controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        Log.i(TAG, "onCreate Called");
        if (savedInstanceState != null) {
            this.rsconf = (ResourceSetConfig) savedInstanceState.getSerializable("resConf");
            this.currentTrackPath = savedInstanceState.getString("filePath");
            this.lastKnownPos = savedInstanceState.getInt("lastKnowPos");
        }
        h = Helper.getInstance(getActivity().getApplicationContext());
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                /*
                The AUDIOFOCUS_LOSS_TRANSIENT case means that we've lost audio focus for a
                short amount of time. The AUDIOFOCUS_GAIN case means we have regained focus
                and can resume playback.
                 */
                // Der AUDIOFOCUS_LOSS_TRANSIENT Fall bedeutet, dass ein Fokusverlust für eine kurze
                // Zeit auftritt. Der AUDIOFOCUS_GAIN Fall bedeutet dass wir den Fokus wiedererlangt
                // haben.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // A transient loss only pauses, so the current position is kept.
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // prepareMediaPlayer assigns a new player before any early return, so
                    // mediaPlayer is not null after this call.
                    if (mediaPlayer == null) {
                        prepareMediaPlayer();
                    }
                    mediaPlayer.start();
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // A lasting loss gives up focus and frees the player and its surface; start or
                    // onStart builds a new player later.
                    am.abandonAudioFocus(afChangeListener);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        if (mediaPlayerSurface != null) {
                            mediaPlayerSurface.release();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } else {
                        // without a player the position is thrown away
                        lastKnownPos = 0;
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    if (mediaPlayer != null) {
                        // Ducking lowers both channels to 30 percent; a later AUDIOFOCUS_GAIN sets
                        // them back to 1.0.
                        mediaPlayer.setVolume(0.3f, 0.3f);
                    }
                }
                // Runs after every focus change so the landscape controller matches the new
                // playing state.
                setMediaControllerLandscapeVisibility();
            }
        };
        prepareMediaPlayer();
    }

    /**
     * Inflates and binds the layout, then reads every resource of the set in the current language
     * and fills the views and flags. Resource order matters because later entries overwrite
     * earlier ones. After the loop, the three visibility updates run and the player is prepared
     * again, now that currentTrackPath is known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audioguide_display, container, false);
        initUI(rootView);
        BeaconCMSApp.getInstance().getCurLangId();
        String langCode = BeaconCMSApp.getInstance().getCurLanguageCode();
        getDisplayMetrics();
        // With blockOnDisplay set, the module is told at once that a document is showing; this
        // needs the module passed to the full constructor.
        if (blockOnDisplay) {
            module.showingDocument(true);
        }

        hasAudio = false;
        hasVideo = false;
        isAR = false;
        // Reset so that a recreated view of the retained fragment counts resources from scratch.
        imageResourceCount = 0;

        // wir gehen den Ressources-Typen nach, um zu schauen welche Inhalte angezeigt werden sollen
        BeaconConfig configuration = BeaconCMSApp.getInstance().getCurrentConfig();
        if (configuration != null) {

            for (Integer id : this.rsconf.getResources()) {

                ResourceConfig config = configuration.getResource(id);
                // A resource with no item for langCode is skipped entirely.
                ResourceItem item = config.getItemForLanguage(langCode);

                if (item != null) {
                    // Each IMAGE entry overwrites fileName and filePath, so the last one fills
                    // both image views and provides the blurred backdrop. Loading or blur errors,
                    // including OutOfMemoryError, are swallowed and leave the views unchanged, but
                    // the image still counts toward imageResourceCount.
                    if (config.getResType() == RessourceType.IMAGE) {
                        imageResourceCount++;
                        this.fileName = item.getTextOrFile();
                        this.filePath = h.getDefaultPathInternal() + "current/";

                        try {
                            background = h.getBitmapFromInternal(filePath, fileName);
                            Bitmap bmp = h.getBitmapFromInternal(filePath, fileName);
                            ivVideoAudioImage.setImageBitmap(bmp);
                            fullscreenImage.setImageBitmap(bmp);
                            Bitmap bitmap = BitmapUtils.blurBitmap(background, getActivity()
                                    .getApplicationContext());
                            if (bitmap != null) {
                                bmpDrawable = BitmapUtils.createBitmapDrawable(getResources(), bitmap);
                                rlAudiogouideBg.setBackground(bmpDrawable);
                            }

                        } catch (OutOfMemoryError | Exception e) {
                            // image loading errors are ignored
                        }
                    }
                    // A later TEXT entry overwrites the title and content of an earlier one.
                    if (config.getResType() == RessourceType.TEXT) {

                        String title = item.getTitle();
                        this.tvTitleText.setText(title);
                        this.tvTitleText_fullscreen.setText(title);
                        this.tvTextContent.setText(item.getTextOrFile());
                    }
                    // Clearing hasVideo makes order matter. VIDEO then AUDIO ends in audio mode
                    // with the audio path. AUDIO then a downloaded VIDEO leaves both hasAudio and
                    // hasVideo true, with the video path.
                    if (config.getResType() == RessourceType.AUDIO) {
                        hasAudio = true;
                        setAudioOrVideoGraphic(ivAudioOrVideo, R.drawable.icon_audio);
                        setAudioOrVideoGraphic(ivAudioOrVideo_fullscreen, R.drawable.icon_audio);
                        hasVideo = false;
                        String filePath_Audio = h.getDefaultPathInternal() + "current/";
                        currentTrackPath = filePath_Audio + item.getTextOrFile();
                        Log.i(TAG, this.currentTrackPath);
                    }
                    if (config.getResType() == RessourceType.AR) {
                        String filePath = h.getDefaultPathInternal() + "current/";
                        String arFile = filePath + item.getTextOrFile();

                        // Only .glb, .mp4, .avi, .png and .jpg files that pass checkFileExists
                        // switch to AR; any other AR entry leaves the flags untouched. The
                        // extension also decides which of arIsGLB, arIsVideo and arIsImage is set.
                        if (arFile.endsWith(".glb") || arFile.endsWith(".mp4") || arFile.endsWith(".avi")
                                || arFile.endsWith
                                (".png") || arFile.endsWith(".jpg")) {
                            if (checkFileExists(arFile)) {
                                // Clears audio and video so that no player controls show; a later
                                // AUDIO or VIDEO entry sets its flag again while isAR stays true.
                                hasAudio = false;
                                hasVideo = false;
                                isAR = true;
                                arScale = item.getArScale();
                                arDetectionMode = item.getArDetectionMode();
                                arTransX = item.getArPosX();
                                arTransY = item.getArPosY();
                                arTransZ = item.getArPosZ();
                                arRotX = item.getArRotX();
                                arRotY = item.getArRotY();
                                arRotZ = item.getArRotZ();
                                arUseChromaKey = item.isArUseChromaKey();
                                arChromaRed = ((float) item.getArChromaRed()) / 255;
                                arChromaGreen = ((float) item.getArChromaGreen()) / 255;
                                arChromaBlue = ((float) item.getArChromaBlue()) / 255;
                                arIsGLB = arFile.endsWith(".glb");
                                arIsVideo = arFile.endsWith(".mp4") || arFile.endsWith(".avi");
                                arIsImage = arFile.endsWith(".png") || arFile.endsWith(".jpg");
                                setAudioOrVideoGraphic(ivAudioOrVideo, R.drawable.icon_ar);
                                setAudioOrVideoGraphic(ivAudioOrVideo_fullscreen, R.drawable.icon_ar);
                                this.currentArObjectPath = arFile;
                                Log.i(TAG, arFile);
                            }
                        }
                    }
                    if (config.getResType() == RessourceType.AR_TRIGGER) {
                        String filePath = h.getDefaultPathInternal() + "current/";
                        String triggerFile = filePath + item.getTextOrFile();
                        // The physical size is taken even when the trigger file fails
                        // checkFileExists, in which case arAnchorImagePath is not set.
                        arPhysWidth = item.getArPhysWidth();
                        arPhysHeight = item.getArPhysHeight();

                        if (checkFileExists(triggerFile)) {
                            this.arAnchorImagePath = triggerFile;
                        }

                    }
                    // hasVideo is set even for a file that is not internal; in that case
                    // currentTrackPath keeps its earlier value and only a toast appears.
                    // isDownloaded also decides whether onStart rebuilds a released player.
                    if (config.getResType() == RessourceType.VIDEO) {
                        hasVideo = true;
                        String filePath_Video = h.getDefaultPathInternal() + "current/";
                        String videoFile = filePath_Video + item.getTextOrFile();
                        FILE_NAME = item.getTextOrFile();
                        isDownloaded = item.isInternalFile();
                        Log.i(TAG, videoFile);
                        if (isDownloaded) {
                            setAudioOrVideoGraphic(ivAudioOrVideo, R.drawable.icon_video);
                            setAudioOrVideoGraphic(ivAudioOrVideo_fullscreen, R.drawable.icon_video);
                            currentTrackPath = videoFile;
                            // The size is read now so that setPortraitSize and the landscape
                            // layout have the video's aspect ratio.
                            calculateVideoSize();
                        } else {
                            Toast.makeText(getActivity(), "Ressource nicht vorhanden!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

        // AR visibility runs last so its play-button and caret settings override those of the
        // first two updates.
        updateMediaPlayViewsVisibility();
        updateResourceViewVisibility();
        updateARViewVisibility();

        // Prepares again, releasing the player made in onCreate, now that currentTrackPath is
        // known; a video gets yet another player once its surface appears.
        prepareMediaPlayer();

        return rootView;
    }

    /**
     * Returns false for a null path, for a file that neither exists nor is readable, when
     * getTotalSpace reports 10 or less, or when any check throws; otherwise returns true.
     */
    private boolean checkFileExists(String filePath) {
        if (filePath != null) {
            try {
                File f = new File(filePath);
                if (!f.exists() && !f.canRead()) {
                    return false;
                } else if (f.getTotalSpace() > 10) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean showMediaControlPanel() {
        return hasAudio || hasVideo;
    }

    /**
     * Image mode needs no audio, no video and exactly two images, so one or three images give
     * false; isAR is not part of this test.
     */
    private boolean hasImage() {
        return !hasVideo && !hasAudio && imageResourceCount == 2;
    }

    /**
     * For AR, the main play button stays visible and the AR start button appears, while the video
     * overlay and the image caret are hidden.
     */
    private void updateARViewVisibility() {
        if (isAR) {
            ivAudioOrVideo.setImageResource(R.drawable.icon_ar);
            ivAudioOrVideo_fullscreen.setImageResource(R.drawable.icon_ar);
            ivPLayButton.setVisibility(View.VISIBLE);
            ivPlayButtonOverlay.setVisibility(View.GONE);
            btnArStart.setVisibility(View.VISIBLE);
            caretView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when nothing is playable: two images show the image icon and a down caret, and any
     * other count shows the generic media icon with no caret.
     */
    private void updateResourceViewVisibility() {
        if (!hasVideo && !hasAudio && !isAR) {
            if (imageResourceCount == 2) {
                ivAudioOrVideo.setImageResource(R.drawable.icon_image);
                ivAudioOrVideo_fullscreen.setImageResource(R.drawable.icon_image);
                caretView.setVisibility(View.VISIBLE);
                caretView.setImageResource(R.drawable.icon_caret_down);
            } else {
                ivAudioOrVideo.setImageResource(R.drawable.icon_media);
                ivAudioOrVideo_fullscreen.setImageResource(R.drawable.icon_media);
                caretView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The control panel shows for audio or video, but the two play buttons show only for video.
     */
    private void updateMediaPlayViewsVisibility() {
        if (showMediaControlPanel()) {
            rlControlPanel.setVisibility(View.VISIBLE);
            if (hasVideo) {
                ivPLayButton.setVisibility(View.VISIBLE);
                ivPlayButtonOverlay.setVisibility(View.VISIBLE);
            } else {
                ivPLayButton.setVisibility(View.GONE);
                ivPlayButtonOverlay.setVisibility(View.GONE);
            }
        } else {
            rlControlPanel.setVisibility(View.GONE);
            ivPLayButton.setVisibility(View.GONE);
            ivPlayButtonOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Stops and frees the player, then the orientation listener, the audio focus and the preview
     * texture. The first block saves the position only while playing and then nulls the player.
     * The second block therefore frees a paused or unprepared player, and is skipped when the
     * first block has already run.
     */
    @Override
    public final void onDestroy() {
        Log.i("ss", "destroy");

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            lastKnownPos = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            if (mediaPlayerSurface != null) {
                mediaPlayerSurface.release();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (mediaPlayer != null) {
            if (mediaPlayerSurface != null) {
                mediaPlayerSurface.release();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
        }
        // Abandoning focus removes afChangeListener, so later focus changes no longer reach the
        // freed player.
        am.abandonAudioFocus(afChangeListener);

        background = null;
        if (mPreview != null) {
            mPreview.setSurfaceTextureListener(null);
            SurfaceTexture texture = mPreview.getSurfaceTexture();
            if(texture != null) {
                texture.release();
            }
        }
        mPreview = null;

        super.onDestroy();
    }

    /**
     * Created anew on each asynchronous prepare in onSurfaceTextureAvailable; it is disabled there
     * before being replaced, and in onDestroy.
     */
    OrientationEventListener myOrientationEventListener;

    @Override
    public void onPause() {
        super.onPause();

        FragmentActivity fa = getActivity();
        if (fa != null) {
            // Returns to portrait on pause, undoing any landscape lock set by isLandscape.
            fa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        Boolean isScreenOn = pm.isInteractive();

        if (!isScreenOn) {
            this.isPlaying();
        }
    }

    /**
     * Runs for players built by prepareMediaPlayer: it attaches the controller to this fragment as
     * its control, anchors it in rl_pagerframe and shows it. Any exception is swallowed, for
     * example a null getView before the view exists, and the controller then stays unattached.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        try {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView((ViewGroup) getView().findViewById(R.id.rl_pagerframe));

            mediaController.show();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
    }

    /**
     * Rebuilds a player released by focus loss or onDestroy, but only for a downloaded video;
     * audio waits for start, which rebuilds on demand.
     */
    @Override
    public final void onStart() {
        if (mediaPlayer == null && isDownloaded) {
            prepareMediaPlayer();
        }

        super.onStart();

    }

    /**
     * Clears the showing flag on every stop, including when blockOnDisplay set it.
     */
    @Override
    public void onStop() {
        super.onStop();

        module.showingDocument(false);
    }

    /**
     * Returning true lets the TextureView release its SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each time the TextureView's surface becomes available, a fresh player bound to that
        // surface replaces the earlier player and surface, which are released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mediaPlayerSurface != null) {
            mediaPlayerSurface.release();
        }
        mediaPlayerSurface = new Surface(surface);
        mediaPlayer = new MediaPlayer();
        FileInputStream fis;
        // A null or unreadable path makes the FileInputStream constructor throw (a null path gives
        // a NullPointerException). The new player and surface are then freed and mediaPlayer is
        // left null, so start or the focus listener rebuilds one later.
        try {
            fis = new FileInputStream(new File(currentTrackPath));
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayerSurface.release();
            mediaPlayer = null;
            return;
        }
        try {
            // The platform allows the descriptor to be closed once setDataSource returns; any
            // failure is only logged, and preparation still follows.
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setSurface(mediaPlayerSurface);
        // Looping is off, so playback stops at the end of the track.
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The orientation listener is created only after asynchronous preparation
                // succeeds, and a new one replaces (and disables) the earlier one on each preparation.
                if (myOrientationEventListener != null) {
                    myOrientationEventListener.disable();
                }
                myOrientationEventListener = new OrientationEventListener(
                        getActivity().getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {

                    @Override
                    public void onOrientationChanged(int orientation) {
                        Log.i(TAG, orientation + "");
                        // determine our orientation based on sensor response
                        if (orientation < 0) {
                            // A negative angle (ORIENTATION_UNKNOWN) is reported while the device
                            // lies flat; such readings leave the layout as it is.
                            return;
                        }


                        // Returning to upright restores the portrait layout only once. For
                        // example, 10 degrees after landscape resets the sizes, backgrounds, views
                        // and orientation lock, while 10 degrees in portrait does nothing.
                        if (isPortrait(orientation)) {


                            if (!isPortrait) {
                                isPortrait = true;
                                closeBtn.setVisibility(View.VISIBLE);
                                tvAgDisplayTitle.setVisibility(View.VISIBLE);
                                tvTitleText_fullscreen.setVisibility(View.VISIBLE);
                                float height = mVideoHeight;
                                float widht = mVideoWidth;
                                setPortraitSize();
                                rlAudiogouideBg.setBackground(bmpDrawable);
                                lnAG.setBackgroundColor(getResources().getColor(R.color
                                        .background_light2_alpha));
                                setViewState(View.VISIBLE);
                                getActivity().setRequestedOrientation(ActivityInfo
                                        .SCREEN_ORIENTATION_PORTRAIT);
                            }

                            Log.e(TAG, "Portrait!!!");
                        } else {
                            // Runs on every non-portrait reading. updateTextureViewSize first sets
                            // centered layout params at the video's size, then isLandscape fits
                            // them to the screen when the angle falls in a landscape range.
                            updateTextureViewSize((int) mVideoWidth, (int) mVideoHeight);
                            isLandscape(orientation);
                            // Set even for angles outside both landscape ranges, such as 310, so
                            // the next upright reading restores the portrait layout.
                            isPortrait = false;
                            Log.e(TAG, "Landscape!!! orientation: " + orientation);
                        }

                        // Keeps the landscape controller in step with the playing state on each
                        // reading.
                        setMediaControllerLandscapeVisibility();
                    }

                };

                myOrientationEventListener.enable();
            }
        });


        try {
            // Preparation finishes asynchronously, and only then does the orientation listener
            // start.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        // Sizes the preview for the portrait layout while preparation runs.
        setPortraitSize();
    }

    /**
     * Acts in landscape only: a playing video hides the controller and a paused one shows it.
     * Nothing happens in portrait or when there is no player.
     */
    private void setMediaControllerLandscapeVisibility() {
        if (mediaPlayer != null && !isPortrait) {
            if (mediaPlayer.isPlaying()) {
                showMediaControler = false;
                mediaController.hide();
            } else {
                showMediaControler = true;
                mediaController.show();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Starts playback and shows the controller, the same steps as a tap on the main play button.
     */
    private void updateVideoPlayMode() {
        start();

        if (mediaController != null) {
            mediaController.show();
            showMediaControler = true;
        }
    }

    /**
     * Tells the controller that pausing and seeking in both directions are allowed at any time.
     */
    @Override
    public final boolean canPause() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    /**
     * Tracks are read from local files through descriptors, so no buffering progress is reported.
     */
    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    @Override
    public void toggleFullScreen() {
    }

    /**
     * Removes the share and reset entries from the options menu and adds no items of its own.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // remove share item
        try {
            menu.removeItem(R.id.menu_item_share);
        } catch (Exception e) {
        }

        // remove reset option
        try {
            menu.removeItem(R.id.menu_item_aglist_reset);
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the title bar and all button handlers once the view exists. With _fromDoc, the
     * in-layout title bar replaces the action bar; otherwise the action bar is shown again after
     * the hide at the top, and the menu bar is used.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().getActionBar().hide();

        if (_fromDoc) {
            getActivity().getActionBar().hide();
            rlTitleBar.setVisibility(View.VISIBLE);
            rlTitleBarMenu.setVisibility(View.GONE);
        } else {
            getActivity().getActionBar().show();
            rlTitleBar.setVisibility(View.GONE);
            rlTitleBarMenu.setVisibility(View.VISIBLE);
        }

        ivPLayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                start();
                if (mediaController != null) {
                    mediaController.show();
                    showMediaControler = true;
                }
            }
        });
        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_play_video));
        ivPlayButtonOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only videos react. Once start has made the main play button invisible, the
                // overlay toggles pause and resume; before that, it performs the first start. For
                // example, the first tap starts, the second pauses and the third resumes. Each
                // time, the controller button and the spoken description follow the new state.
                if (hasVideo) {
                    if (ivPLayButton.getVisibility() == View.INVISIBLE) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }
                    } else {
                        start();
                        if (mediaController != null) {
                            mediaController.show();
                            showMediaControler = true;
                        }
                    }
                    mediaController.updatePausePlay();
                    if (mediaPlayer.isPlaying()) {
                        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_pause_video));
                    } else {
                        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_play_video));
                    }
                    setMediaControllerLandscapeVisibility();
                }
            }
        });

        btnArStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showAR();
            }
        });

        btnArStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideAR();
            }
        });

        ivControlMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (showMediaControler) {
                    showMediaControler = false;
                    mediaController.hide();
                } else {
                    showMediaControler = true;
                    mediaController.show();
                }

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        newContentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // updateFavoriteState returns the new state, and the star icon and the toast follow it.
        ivFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFavorite = module.updateFavoriteState(rsconf.getId(), _pActionId);
                String toastText = "";

                if (isFavorite) {
                    // add to favorites
                    ivFavoriteIcon.setImageResource(R.drawable.ic_fav_true); // updates star-icon in the filled state
                    toastText += "Add ProxAction to Favorites";
                } else {
                    // remove from favorites
                    ivFavoriteIcon.setImageResource(R.drawable.ic_fav_false); // updates star-icon in the empty state
                    toastText += "Remove ProxAction from Favorites";
                }

                if (!toastText.isEmpty()) {
                    Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets the initial star from the stored state; this needs rsconf and module from the full
        // constructor.
        module.updateFavoriteStateFirst(rsconf.getId(), _pActionId, ivFavoriteIcon);

        // These views route clicks to onClick, which hides or toggles the controller.
        flSurfaceMediaPlayer.setOnClickListener(this);
        rlDisplayTitle.setOnClickListener(this);
        tvTextContent.setOnClickListener(this);
        lnAG.setOnClickListener(this);

        // Focus plus an announcement give screen readers the title at once, prefixed with the
        // new-area text when announce is set.
        tvTitleText.requestFocus();
        if (announce) {
            tvTitleText.announceForAccessibility(getString(R.string.cd_ag_display_new_area) + ": " + tvTitleText.getText());
        } else {
            tvTitleText.announceForAccessibility(tvTitleText.getText());
        }
    }

    /**
     * Pauses without freeing the player, so start resumes from the same point. Unless
     * blockOnDisplay is set, the module is told the document no longer shows, and the play buttons
     * get the play description back.
     */
    @Override
    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        if (!blockOnDisplay) {
            module.showingDocument(false);
        }

        ivPLayButton.setContentDescription(getString(R.string.cd_ag_display_play_video));
        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_play_video));
        Log.d("Accessibility", "Video pause");
    }

    /**
     * Builds a new player (releasing the earlier one) and controller on every call. Audio focus is
     * requested before the activity check. The file is opened only when focus is granted at once;
     * otherwise the new player has no data source.
     */
    private void prepareMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setVolume(1.0f, 1.0f);
        // Focus is requested on every rebuild, and the same afChangeListener receives later
        // changes.
        int result = am.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        final FragmentActivity activity = getActivity();
        // With no activity, the method returns with a fresh but empty player and keeps the earlier
        // controller, if any.
        if (activity == null) return;

        mediaController = new VideoControllerView(activity.getApplicationContext());
        mediaController.setAudioCapped(module.shouldAudioBeCapped());

        if (result == AudioManager.AUDIOFOCUS_GAIN) {

            FileInputStream fis = null;

            try {
                if (currentTrackPath == null) {
                    return;
                }

                fis = new FileInputStream(new File(currentTrackPath));

                mediaPlayer.setDataSource(fis.getFD());
                // prepare blocks the calling thread until the file is ready, then the player seeks
                // to lastKnownPos; for example, 42000 resumes at 0:42.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(lastKnownPos);

            } catch (IOException e) {
                // An unreadable file is only logged; the player stays unprepared, and the
                // descriptor is still closed in the finally block.
                Log.e("", "Could not open file for playback.", e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public final void seekTo(int pos) {
        // Like the getters, this does nothing without a player.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * Sets the background rather than the image, so an icon set later through setImageResource in
     * the update*Visibility methods draws over it. A null view is ignored.
     */
    public void setAudioOrVideoGraphic(ImageView imgView, int res) {
        if (imgView == null) {
            return;
        }

        imgView.setBackgroundResource(res);
    }

    /**
     * Fits the video's aspect ratio into 90 percent of the display by editing the preview's layout
     * params. The width is the limit when the video is wider than the box, otherwise the height
     * is. For example, on a 1920 by 1080 display the box is 1728 by 972, and the 300 by 400
     * fallback (ratio 0.75) gives 729 by 972.
     */
    private void setFullscreenSize() {
        float videoProportion = mVideoWidth / mVideoHeight;

        float screenWidth = 0;
        float screenHeight = 0;
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = (float) (size.x * 0.9);
        screenHeight = (float) (size.y * 0.9);

        float screenProportion = screenWidth / screenHeight;

        android.view.ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = (int) (screenWidth);
            lp.height = (int) ((screenWidth) / videoProportion);
            Log.i("VideoFullscreen", " use width - width: " + lp.width + " height: " + lp.height);
        } else {
            lp.width = (int) (videoProportion * (screenHeight));
            lp.height = (int) screenHeight;
            Log.i("VideoFullscreen", " use height - width: " + lp.width + " height: " + lp.height);
        }
    }

    /**
     * The same fit as setFullscreenSize, but against a 1024 by 600 box (ratio about 1.707). For
     * example, a 1920 by 1080 video (ratio 1.778) is wider, giving 1024 by 576, while a 720 by
     * 1280 video (ratio 0.5625) gives 337 by 600.
     */
    private void setPortraitSize() {

        float videoProportion = mVideoWidth / mVideoHeight;

        float screenWidth = 0;
        float screenHeight = 0;
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // a fixed reference size is used instead of the display size
        screenWidth = 1024;
        screenHeight = 600;

        float screenProportion = screenWidth / screenHeight;

        android.view.ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = (int) (screenWidth);
            lp.height = (int) ((screenWidth) / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (screenHeight));
            lp.height = (int) screenHeight;
        }
    }

    /**
     * Shows or hides the content views together. The title bar that matches _fromDoc follows, and
     * the fullscreen title and control panel follow only when audio or video exist. isLandscape
     * passes GONE and the portrait restore passes VISIBLE.
     */
    public void setViewState(int viewEnum) {
        rlDisplayTitle.setVisibility(viewEnum);
        tvTextContent.setVisibility(viewEnum);
        tvTitleText.setVisibility(viewEnum);
        ivAudioOrVideo.setVisibility(viewEnum);
        ivAudioOrVideo_fullscreen.setVisibility(viewEnum);

        if (_fromDoc) {
            rlTitleBar.setVisibility(viewEnum);
        } else {
            rlTitleBarMenu.setVisibility(viewEnum);
        }

        if (showMediaControlPanel()) {
            tvTitleText_fullscreen.setVisibility(viewEnum);
            rlControlPanel.setVisibility(viewEnum);
        }
    }

    /**
     * Applies the volume requested by the controller; does nothing when there is no player.
     */
    @Override
    public void setVolumeTo(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Starts or resumes playback, building a player first when none exists. Hiding the main play
     * button marks playback as begun for the overlay handler, and for video the still image is
     * hidden so the surface shows. Unless blockOnDisplay is set, the module is told a document is
     * showing.
     */
    @Override
    public final void start() {
        Log.d("Accessibility", "Video start");
        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_pause_video));
        if (mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            prepareMediaPlayer();
            mediaPlayer.start();
        }
        ivPLayButton.setVisibility(View.INVISIBLE);
        if (hasVideo) {
            ivVideoAudioImage.setVisibility(View.GONE);
        }

        if (!blockOnDisplay) {
            module.showingDocument(true);
        }

        setMediaControllerLandscapeVisibility();
    }

    /**
     * Switches only while visible and not playing. The new track, the file at trackPath, starts at
     * position 0. A player released by a lasting focus loss is built anew first.
     */
    public final void switchTrackTo(String trackPath) {
        if (!isVisible()) {
            return;
        }

        if (mediaPlayer == null) {
            prepareMediaPlayer();
        }
        if (mediaPlayer.isPlaying()) {
            return;
        }

        // stop then reset returns the player to its idle state so a new data source can be set,
        // and the position restarts at 0.
        mediaPlayer.stop();
        lastKnownPos = 0;
        mediaPlayer.reset();

        FileInputStream fis = null;

        try {
            // The path is set before the file is opened, so after a failed open it still names the
            // new track.
            currentTrackPath = trackPath;

            fis = new FileInputStream(new File(currentTrackPath));

            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            mediaPlayer.seekTo(lastKnownPos);

        } catch (IOException e) {
            Log.e("", "Could not open file for playback.", e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sets a scale matrix on the preview from the video size versus the given view size, then
     * replaces the layout params with centered FrameLayout params of that size. The only caller
     * passes the video's own size, for example 1280 by 720, so no branch applies, the matrix is
     * the identity and only the new params take effect.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        float scaleX = 1f;
        float scaleY = 1f;

        if (mVideoWidth > viewWidth && mVideoHeight > viewHeight) {
            scaleX = mVideoWidth / viewWidth;
            scaleY = mVideoHeight / viewHeight;
        } else if (mVideoWidth < viewWidth && mVideoHeight < viewHeight) {
            scaleY = viewWidth / mVideoWidth;
            scaleX = viewHeight / mVideoHeight;
        } else if (viewWidth > mVideoWidth) {
            scaleY = (viewWidth / mVideoWidth) / (viewHeight / mVideoHeight);
        } else if (viewHeight > mVideoHeight) {
            scaleX = (viewHeight / mVideoHeight) / (viewWidth / mVideoWidth);
        }

        // Calculate pivot points, in our case crop from center
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        mPreview.setTransform(matrix);

        FrameLayout.LayoutParams reLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        reLayoutParams.gravity = Gravity.CENTER;
        mPreview.setLayoutParams(reLayoutParams);
    }

    /**
     * Shows the preparation overlay, then after 50 ms loads the image texture if needed, adds a
     * new ArFragment to fullscreen_ar_container when none exists, and shows the AR stop controls.
     * The fragment reports back through onArUnavailable, onSessionConfiguration and onViewCreated.
     * Devices without Sceneform support get the not-available dialog instead.
     */
    public void showAR() {
        if (!Sceneform.isSupported(this.getContext())) {
            showArNotPossible();
            return;
        }

        fullscreen_ar_prepare_container.setVisibility(View.VISIBLE);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fullscreen_ar_prepare_container.setVisibility(View.VISIBLE);

                // The texture is loaded once and reused by later AR sessions.
                if (plainImageTexture == null && arIsImage) {
                    loadTexture();
                }

                if (fullscreen_ar_content == null) {
                    // A new fragment means a new scene, so placement is allowed again.
                    arDetected = false;
                    fullscreen_ar_content = ArFragment.newInstance(false);
                    fullscreen_ar_content.setOnArUnavailableListener(e -> onArUnavailable(e));
                    fullscreen_ar_content.setOnSessionConfigurationListener(AudioGuideDisplayFragment.this);
                    fullscreen_ar_content.setOnViewCreatedListener(AudioGuideDisplayFragment.this);

                    int width = RelativeLayout.LayoutParams.FILL_PARENT;
                    int height = RelativeLayout.LayoutParams.FILL_PARENT;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(fullscreen_ar_container.getId(), fullscreen_ar_content, "ArFragment");
                    // Added to the child back stack under the tag ArFragment, which hideAR uses to
                    // find and remove it.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                rlArControlPanel.setVisibility(View.VISIBLE);
                btnArStop.setVisibility(View.VISIBLE);
                fullscreen_ar_container.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    /**
     * Shows the not-available dialog through the child fragment manager after 10 ms.
     */
    private void showArNotPossible() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Helper.getInstance().buildAppInfoDialog(getString(R.string.ar_not_available_title), getString
                        (R.string.ar_not_available_text), false, null, "ar_not_available_tag")
                        .show(
                                getChildFragmentManager(), "ar_not_available_tag");
            }
        }, 10);
    }

    /**
     * Tears down the AR views and fragment before showing the dialog.
     */
    private void onArUnavailable(UnavailableException e) {
        hideAR();
        showArNotPossible();
    }

    /**
     * Hides the preparation overlay at once, then after 10 ms hides the AR controls and container,
     * stops and frees the AR video player, drops the image listener and removes the ArFragment
     * found by its tag. Clearing fullscreen_ar_content makes the next showAR build a new fragment
     * and reset arDetected.
     */
    public void hideAR() {
        fullscreen_ar_prepare_container.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fullscreen_ar_prepare_container.setVisibility(View.GONE);
                rlArControlPanel.setVisibility(View.GONE);
                btnArStop.setVisibility(View.GONE);
                if (arMediaPlayer != null) {
                    arMediaPlayer.stop();
                    arMediaPlayer.reset();
                    arMediaPlayer.release();
                    arMediaPlayer = null;
                }
                fullscreen_ar_container.setVisibility(View.GONE);
                fullscreen_ar_content.setOnAugmentedImageUpdateListener(null);

                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment arFragment = fragmentManager.findFragmentByTag("ArFragment");
                if (arFragment != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(arFragment);
                    fragmentTransaction.commit();
                    fullscreen_ar_content = null;
                }
            }
        }, 10);
    }

    /**
     * Called by the ArFragment when its session is configured; the detection mode sets plane
     * finding, and focus is set to auto. Image-trigger mode builds a one-image database named
     * arAnchor from arAnchorImagePath, keeps planes off and listens for image updates, while the
     * plane modes listen for taps instead. The preparation overlay is hidden after 50 ms.
     */
    @Override
    public void onSessionConfiguration(Session session, Config config) {
        switch (arDetectionMode) {
            case IMAGE_TRIGGER: {
                config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);
                break;
            }

            case PLANE_HORIZONTAL: {
                config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);
                break;
            }

            case PLANE_VERTICAL: {
                config.setPlaneFindingMode(Config.PlaneFindingMode.VERTICAL);
                break;
            }

            case PLANE_BOTH: {
                config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL);
                break;
            }
        }

        config.setFocusMode(Config.FocusMode.AUTO);

        if (arDetectionMode == ArDetectionMode.IMAGE_TRIGGER) {
            this.database = new AugmentedImageDatabase(session);
            Bitmap augmentedImageBitmap_customSize = h.getBitmapFromInternal(arAnchorImagePath, "");
            // A width above 0.1 is divided by 100 and passed as the image's physical width in
            // meters, so 25 becomes 0.25 m; for smaller values ARCore estimates the size itself.
            if (arPhysWidth > 0.1) {
                this.database.addImage("arAnchor", augmentedImageBitmap_customSize, (arPhysWidth / 100));
            } else {
                this.database.addImage("arAnchor", augmentedImageBitmap_customSize);
            }
            config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);
            config.setAugmentedImageDatabase(database);

            fullscreen_ar_content.setOnAugmentedImageUpdateListener(this::onAugmentedImageTrackingUpdate);
        } else {
            switch (arDetectionMode) {
                case PLANE_HORIZONTAL: {
                    config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);
                    break;
                }

                case PLANE_VERTICAL: {
                    config.setPlaneFindingMode(Config.PlaneFindingMode.VERTICAL);
                    break;
                }

                case PLANE_BOTH: {
                    config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL);
                    break;
                }
            }

            fullscreen_ar_content.setOnTapArPlaneListener(this::onTapPlane);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fullscreen_ar_prepare_container.setVisibility(View.GONE);

            }
        }, 50);
    }

    @Override
    public void onViewCreated(ArSceneView arSceneView) {

    }

    /**
     * Places content in plane mode: the first tap anchors it at the hit point, and later taps are
     * ignored. A GLB model loads asynchronously, and a video plays looped with an optional chroma
     * key. An image is added twice, the second copy turned 180 degrees about Y so it shows from
     * behind too. Plane discovery hints are then switched off.
     */
    public void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent) {
        if (arDetected) {
            return;
        }

        AnchorNode anchorNode = new AnchorNode(hitResult.createAnchor());
        // For example, an arScale of 0 gives 1.0, and an arScale of 0.5 gives 0.5.
        float objScaleFactor = arScale >= 0.0001 ? arScale : 1.0f;

        fullscreen_ar_content.getArSceneView().getScene().addChild(anchorNode);
        if (arIsGLB) {
            // The model node is attached only when loading completes; a failure shows a toast and
            // leaves the anchor empty. arDetected is set right away, so a second tap cannot start
            // another load.
            ModelRenderable.builder().setSource(this.getContext(), Uri.parse(currentArObjectPath)).setIsFilamentGltf
                    (true).build().thenAccept(renderable -> {
                TransformableNode transformableNode = new TransformableNode(fullscreen_ar_content
                        .getTransformationSystem());
                Node objNode = new Node();
                objNode.setParent(transformableNode);
                objNode.setRenderable(renderable).animate(true).start();
                objNode.setLocalScale(new Vector3(objScaleFactor, objScaleFactor, objScaleFactor));
                objNode.setLocalPosition(new Vector3(arTransX, arTransY, arTransZ));
                objNode.setLocalRotation(correctedEulerAngles(new Vector3(arRotX, arRotY, arRotZ)));
                anchorNode.addChild(transformableNode);
            }).exceptionally(throwable -> {
                Toast.makeText(getContext(), "Unable to load AR model", Toast.LENGTH_LONG).show();
                return null;
            });
        }

        if (arIsVideo) {
            // create returns an already prepared player, so start can follow as soon as the node
            // exists; hideAR frees it.
            arMediaPlayer = MediaPlayer.create(getContext(), Uri.parse(currentArObjectPath));
            arMediaPlayer.setLooping(true);

            Color chromaKeyColor = null;

            if (arUseChromaKey) {
                chromaKeyColor = new Color(arChromaRed, arChromaGreen, arChromaBlue);
            }

            VideoNode videoNode = new VideoNode(this.getContext(), arMediaPlayer, chromaKeyColor, null);
            videoNode.setLocalScale(new com.google.ar.sceneform.math.Vector3(objScaleFactor, objScaleFactor, objScaleFactor));
            videoNode.setLocalPosition(new Vector3(arTransX, arTransY, arTransZ));
            videoNode.setLocalRotation(correctedEulerAngles(new Vector3(arRotX, arRotY, arRotZ)));
            anchorNode.addChild(videoNode);
            arMediaPlayer.start();
        }

        if (arIsImage) {
            ImageNode imgNode = new ImageNode(this.getContext(), plainImageTexture, null);
            imgNode.setLocalScale(new Vector3(objScaleFactor, objScaleFactor, objScaleFactor));
            imgNode.setLocalPosition(new Vector3(arTransX, arTransY, arTransZ));
            imgNode.setLocalRotation(correctedEulerAngles(new Vector3(arRotX, arRotY, arRotZ)));
            anchorNode.addChild(imgNode);

            ImageNode imgNodeMirrored = new ImageNode(this.getContext(), plainImageTexture, null);
            imgNodeMirrored.setLocalScale(new Vector3(objScaleFactor, objScaleFactor, objScaleFactor));
            imgNodeMirrored.setLocalPosition(new Vector3(arTransX, arTransY, arTransZ));
            imgNodeMirrored.setLocalRotation(Quaternion.multiply(correctedEulerAngles(new Vector3(arRotX, arRotY, arRotZ)),
                    Quaternion.axisAngle(new Vector3(0f, 1f, 0f), 180f)));
            anchorNode.addChild(imgNodeMirrored);
        }

        arDetected = true;

        fullscreen_ar_content.getInstructionsController().setEnabled(InstructionsController.TYPE_PLANE_DISCOVERY, false);
    }

    /**
     * Builds a rotation from degree angles about the right, up and back axes. The product Z·Y·X
     * rotates about X first, then Y, then Z; for example, (90, 0, 0) is a pure 90 degree turn
     * about the right axis.
     */
    private Quaternion correctedEulerAngles(Vector3 eulerAngles) {
        Preconditions.checkNotNull(eulerAngles, "Parameter \"eulerAngles\" was null.");
        Quaternion rotationX = new Quaternion(Vector3.right(), eulerAngles.x);
        Quaternion rotationY = new Quaternion(Vector3.up(), eulerAngles.y);
        Quaternion rotationZ = new Quaternion(Vector3.back(), eulerAngles.z);
        return Quaternion.multiply(Quaternion.multiply(rotationZ, rotationY), rotationX);
    }

    /**
     * Places content in image mode and runs for each tracking update until the first match. Only a
     * fully tracked image named arAnchor counts, and the content is anchored at its center. Video
     * and image content gets a flat horizontal node scaled to the image extents by
     * optimizedScaleForMediaInImage, unless arScale overrides it; a GLB model uses arScale or 1.
     * Once content is placed, the scan hint is disabled.
     */
    public void onAugmentedImageTrackingUpdate(AugmentedImage augmentedImage) {
        if (arDetected) {
            return;
        }

        if (augmentedImage.getTrackingState() == TrackingState.TRACKING && augmentedImage
                .getTrackingMethod() == AugmentedImage.TrackingMethod.FULL_TRACKING) {
            AnchorNode anchorNode = new AnchorNode(augmentedImage.createAnchor(augmentedImage.getCenterPose()));

            // Check camera image matches our reference image
            if (!arDetected) {
                if (augmentedImage.getName().equals("arAnchor")) {
                    arDetected = true;

                    if (arIsGLB) {
                        float objScaleFactor = arScale >= 0.0001 ? arScale : 1.0f;
                        fullscreen_ar_content.getArSceneView().getScene().addChild(anchorNode);
                        ModelRenderable.builder().setSource(this.getContext(), Uri.parse(currentArObjectPath))
                                .setIsFilamentGltf(true).build().thenAccept(renderable -> {
                            TransformableNode transformableNode = new TransformableNode
                                    (fullscreen_ar_content.getTransformationSystem());
                            Node objNode = new Node();
                            objNode.setParent(transformableNode);
                            objNode.setRenderable(renderable).animate(true).start();
                            objNode.setLocalScale(new Vector3(objScaleFactor, objScaleFactor, objScaleFactor));
                            objNode.setLocalPosition(new Vector3(arTransX, arTransY, arTransZ));
                            objNode.setLocalRotation(correctedEulerAngles(new Vector3(arRotX, arRotY, arRotZ)));
                            anchorNode.addChild(transformableNode);
                        }).exceptionally(throwable -> {
                            Toast.makeText(getContext(), "Unable to load AR model", Toast.LENGTH_LONG).show();
                            return null;
                        });
                    } else {
                        fullscreen_ar_content.getArSceneView().getScene().addChild(anchorNode);

                        if (arIsVideo) {
                            arMediaPlayer = MediaPlayer.create(getContext(), Uri.parse(currentArObjectPath));
                            // The video size is already known here because create has prepared the
                            // player.
                            float objScaleFactor = optimizedScaleForMediaInImage(arMediaPlayer.getVideoWidth(),
                                    arMediaPlayer.getVideoHeight(), augmentedImage.getExtentX(), augmentedImage
                                            .getExtentZ());

                            if (arScale >= 0.0001) {
                                objScaleFactor = arScale;
                            }

                            arMediaPlayer.setLooping(true);

                            Color chromaKeyColor = null;

                            if (arUseChromaKey) {
                                chromaKeyColor = new Color(arChromaRed, arChromaGreen, arChromaBlue);
                            }

                            VideoNode videoNode = new VideoNode.Horizontal(this.getContext(), arMediaPlayer,
                                    chromaKeyColor, null); // augmented image only horizontal
                            videoNode.setLocalScale(new com.google.ar.sceneform.math.Vector3(objScaleFactor,
                                    objScaleFactor, objScaleFactor));
                            videoNode.setLocalPosition(new Vector3(arTransX, arTransY, arTransZ));
                            videoNode.setLocalRotation(correctedEulerAngles(new Vector3(arRotX, arRotY, arRotZ)));
                            com.google.ar.sceneform.rendering.Renderable r = videoNode.getRenderable();

                            if (r != null) {
                                // Flat media lying on the image receives no shadows.
                                r.setShadowReceiver(false);
                            }

                            anchorNode.addChild(videoNode);
                            arMediaPlayer.start();
                        }

                        if (arIsImage) {
                            float objScaleFactor = optimizedScaleForMediaInImage(plainImageTexture.getWidth(),
                                    plainImageTexture.getHeight(), augmentedImage.getExtentX(), augmentedImage
                                            .getExtentZ());

                            if (arScale >= 0.0001) {
                                objScaleFactor = arScale;
                            }

                            ImageNode imgNode = new ImageNode.Horizontal(this.getContext(), plainImageTexture, null);
                            imgNode.setLocalScale(new Vector3(objScaleFactor, objScaleFactor, objScaleFactor));
                            imgNode.setLocalPosition(new Vector3(arTransX, arTransY, arTransZ));
                            imgNode.setLocalRotation(correctedEulerAngles(new Vector3(arRotX, arRotY, arRotZ)));
                            com.google.ar.sceneform.rendering.Renderable r = imgNode.getRenderable();

                            if (r != null) {
                                r.setShadowReceiver(false);
                            }

                            anchorNode.addChild(imgNode);
                        }
                    }
                }
            }
        }

        if (arDetected) {
            fullscreen_ar_content.getInstructionsController().setEnabled(InstructionsController.TYPE_AUGMENTED_IMAGE_SCAN, false);
        }
    }

    /**
     * Loads the AR image file as the bitmap used by ImageNode; showAR calls it only while no
     * texture is loaded.
     */
    private void loadTexture() {
        plainImageTexture = Helper.getInstance(this.getContext()).getBitmapFromInternal(this.currentArObjectPath, "");
    }

    /**
     * Upright within THRESHOLD degrees either way, meaning 314..360 or 0..46; for example, 47 and
     * 313 do not count as portrait.
     */
    private boolean isPortrait(int orientation) {
        return ((orientation >= (360 - THRESHOLD) && orientation <= 360) || (orientation >= 0 && orientation <= THRESHOLD));
    }

    /**
     * Returns the width for media of width by height pixels laid on an image of extentX by
     * extentZ; any zero input gives 1.0. The branches below pick extentX, extentZ or a widened
     * value, depending on how the media's short-to-long ratio compares with that of the image.
     */
    private float optimizedScaleForMediaInImage(int width, int height, float extentX, float extentZ) {
        if (width == 0f || height == 0f || extentX == 0f || extentZ == 0f) {
            return 1.0f;
        }

        // media is at least as wide as high
        boolean reversed = false;
        // augmented image is at least as wide as deep
        boolean objReversed = true;

        // keyImageRation or keyImageReversedRation holds the media's short side over its long
        // side, with the other left at 1; objRatio and objReversedRatio do the same for the image
        // extents.
        float keyImageRation = 1.0f;
        float keyImageReversedRation = 1.0f;

        // For example, 1920 by 1080 media gives keyImageRation 0.5625 and sets reversed to true.
        if (width >= height) {
            keyImageRation = ((float) height) / ((float) width);
            reversed = true;
        } else {
            keyImageReversedRation = ((float) width) / ((float) height);
        }

        float objRatio = 1.0f;
        float objReversedRatio = 1.0f;

        if (extentX >= extentZ) {
            objReversedRatio = extentZ / extentX;
        } else {
            objRatio = extentX / extentZ;
            objReversed = false;
        }

        float finalWidth = extentX;

        // For example, 1920 by 1080 media on extents 0.3 by 0.2: objReversedRatio 0.667 exceeds
        // 0.5625, so finalWidth = 0.3 × 0.667 / 0.5625 ≈ 0.356. On extents 0.2 by 0.3, objReversed
        // is false and finalWidth stays 0.2.
        if (reversed) {
            if (objReversed && keyImageRation < objReversedRatio) {
                finalWidth = (extentX * objReversedRatio) / keyImageRation;
            }
        } else if (objReversed || !(keyImageReversedRation < objRatio)) {
            // For example, 1080 by 1920 media on extents 0.3 by 0.2 takes extentZ, which is 0.2.
            // On extents 0.2 by 0.3, objRatio 0.667 exceeds 0.5625, giving 0.3 × 0.667 / 0.5625 ≈
            // 0.356.
            finalWidth = extentZ;
        } else {
            finalWidth = (extentZ * objRatio) / keyImageReversedRation;
        }

        return finalWidth;
    }
}
