/*
 * Shows an audio-guide page with a title, a background image and one button row per entry, and can
 * play one audio track. Each row opens a resource set through a click listener shared by the row
 * and its button. The constructor picks the page's image, text and audio items for the current
 * language. onCreateView builds the rows and loads the background, and only when that image loads
 * does it prepare a MediaPlayer and an audio-focus listener. onResume then starts the prepared
 * track and onPause stops and releases it, so the order onCreateView, onResume, onPause matters,
 * and the player, focus state and played flag are shared by these callbacks and the focus
 * listener.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class AudioGuideSwitchFragment extends Fragment implements MediaPlayer.OnPreparedListener{
    /**
     * Each pair is (index into resourceSets, button label). The index picks the set whose resource
     * types choose the row icon.
     */
    private List<Pair<Integer, String>> buttons = new Vector<Pair<Integer, String>>();
    private TextView tvTitle;
    private AudioGuideSwitchButtonCallback btnCallback;
    private BeaconConfig conf = null;

    private List<ResourceSetConfig> resourceSets;
    private ProximityAction action;
    private ResourceItem bgImage;
    private ResourceItem title;
    private ResourceItem audio;
    /**
     * When true, every volume is lowered: 0.4 instead of 1.0 at normal level, and 0.1 instead of
     * 0.3 while ducking.
     */
    private boolean capAudio;
    private String beaconIdent;

    private MediaPlayer mediaPlayer;
    private AudioManager am;
    private String currentTrackPath;
    /**
     * Set when playback starts or when the page pauses. After that playAudio does nothing, so the
     * track starts at most once per fragment instance.
     */
    private boolean audioPlayed = false;
    /**
     * Remembers whether a transient focus loss interrupted a playing track, so that focus gain
     * resumes only in that case.
     */
    private boolean pausedForFocus = false;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;


    /**
     * Null when the chosen resource set has no text item for the current language.
     */
    public ResourceItem getTitle() {

        return title;
    }

    /**
     * For every resource of rsc, the item for the current language code is taken, and resources
     * without such an item are skipped. The last IMAGE, TEXT and AUDIO item found wins. Nothing is
     * picked when dc or the app's current config is null.
     */
    public AudioGuideSwitchFragment(List<Pair<Integer, String>> buttons, DocumentConfig dc, ResourceSetConfig rsc, AudioGuideSwitchButtonCallback cb, List<ResourceSetConfig> resourceSets, ProximityAction action, String beaconIdent, boolean capAudio) {
        btnCallback = cb;
        this.resourceSets = resourceSets;
        this.action = action;
        this.capAudio = capAudio;

        this.beaconIdent=beaconIdent;


        conf = BeaconCMSApp.getInstance().getCurrentConfig();
        BeaconCMSApp.getInstance().getCurLangId();
        String langCode = BeaconCMSApp.getInstance().getCurLanguageCode();

        if(dc != null && conf != null) {
            for(Integer resourceId : rsc.getResources()) {
                ResourceConfig rc = conf.getResource(resourceId);
                ResourceItem ri = rc.getItemForLanguage(langCode);
                if(ri != null) {
                    if(rc.getResType() == RessourceType.IMAGE)
                        bgImage = ri;
                    if(rc.getResType() == RessourceType.TEXT)
                        title = ri;
                    if(rc.getResType() == RessourceType.AUDIO) {
                        audio = ri;
                    }
                }
            }
        }

        this.buttons = buttons;
    }

    /**
     * For the system, which recreates the fragment after a rotation or a restore: no rows, title,
     * image or audio.
     */
    public AudioGuideSwitchFragment() {
    }

    /**
     * Same as the full constructor with capAudio false, so the track plays at full volume.
     */
    public AudioGuideSwitchFragment(List<Pair<Integer, String>> buttons, DocumentConfig dc, ResourceSetConfig rsc, AudioGuideSwitchButtonCallback cb, List<ResourceSetConfig> resourceSets, ProximityAction action, String beaconIdent) {
        this(buttons, dc, rsc, cb, resourceSets, action, beaconIdent, false);
    }

    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Needs the tvTitle field to be assigned already, because the body writes to the field, not
     * the parameter. onCreateView assigns it inside the call's argument, before the body runs.
     */
    private void buildContent(LinearLayout l, TextView tvTitle) {
        boolean videoEx;
        boolean audioEx;
        boolean arEx;
        int imageQ;
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,50,0,0);
        params.gravity=Gravity.CENTER_VERTICAL;

        this.tvTitle.setText(title != null ? title.getTitle() : "");
        LayoutInflater inflater = LayoutInflater.from(this.getActivity().getApplicationContext());
        for(Pair<Integer, String> id : buttons) {

            // Inflated against a throwaway LinearLayout without attaching, so the row gets
            // LinearLayout layout params before it is added to l.
            View v = inflater.inflate(R.layout.fragment_ag_switch_row, new LinearLayout(this.getActivity().getApplicationContext()), false);
            FrameLayout fl = v.findViewById(R.id.fl_ag_switch_row);
            Button b = (Button)v.findViewById(R.id.btn_ag_switch_row);

            b.setText(id.second);

            // One listener serves both the frame and the button, so a tap anywhere on the row has
            // the same effect.
            AudioGuideSwitchButtonOnClickListener listener = new AudioGuideSwitchButtonOnClickListener(id.first, id.second, btnCallback, this, action, title != null ? title.getTitle() : "No Title",beaconIdent);



            fl.setOnClickListener(listener);
            b.setOnClickListener(listener);


            videoEx = false;
            audioEx = false;
            arEx = false;
            imageQ=0;
            ImageView iv_av =(ImageView) v.findViewById(R.id.iv_ag_switch_row_av);
            // Scans the target set. Each VIDEO, AUDIO or AR resource overwrites the icon, so the
            // last such resource decides it, while IMAGE resources are only counted.
            for(Integer resourceId:resourceSets.get(id.first).getResources()){
                ResourceConfig rc = conf.getResource(resourceId);
                if (rc.getResType() == RessourceType.VIDEO) {
                    iv_av.setContentDescription("Video");
                    setAudioVideoGraphic(iv_av, R.drawable.icon_video);
                    videoEx = true;
                } else if (rc.getResType() == RessourceType.AUDIO) {
                    iv_av.setContentDescription("Audio");
                    setAudioVideoGraphic(iv_av, R.drawable.icon_audio);
                    audioEx = true;
                } else if (rc.getResType() == RessourceType.AR) {
                    iv_av.setContentDescription("Augmented Reality");
                    setAudioVideoGraphic(iv_av, R.drawable.icon_ar);
                    arEx = true;
                } else if (rc.getResType() == RessourceType.IMAGE) {
                    imageQ=imageQ+1;

                }
            }
            // The image icon is used only when the set has no video, audio or AR and exactly two
            // images. For example, IMAGE, IMAGE gives the image icon, while one or three images
            // keep the layout's default.
            if(!audioEx && !videoEx && !arEx) {
                if(imageQ==2) {
                    iv_av.setContentDescription("Image");
                    setAudioVideoGraphic(iv_av, R.drawable.icon_image);
                }

            }


            l.addView(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audioguide_switch, container, false);

        buildContent((LinearLayout)v.findViewById(R.id.switchlayout), tvTitle = (TextView) v.findViewById(R.id.tv_ag_switch_title));

        Helper helper = Helper.getInstance(this.getActivity().getApplicationContext());
        // The background and the audio file are both read from the "current/" folder under the
        // helper's internal path.
        String path = helper.getDefaultPathInternal() + "current/";

        ImageView backgroundSwitch = (ImageView) v.findViewById(R.id.iv_challenge_dl);
        // The audio setup is nested in this block, so a page without a background item, or whose
        // image fails to load, plays no track.
        if(bgImage != null && path != null) {
            Bitmap backgroundImage = null;
            // An OutOfMemoryError while decoding is caught and treated like a missing bitmap.
            try {
                backgroundImage = helper.getBitmapFromInternal(path, bgImage.getTextOrFile());

            } catch(OutOfMemoryError e){
                Log.d("BackgroundSwitch",AudioGuideSwitchFragment.class.toString() +  " onCreateView(): backgroundSwitch: " + e.getMessage());
            }

            if(backgroundImage == null) {
                Log.d("BackgroundSwitch",AudioGuideSwitchFragment.class.toString() +  " onCreateView(): backgroundSwitch: backgroundSwitch == null");
                return v;
            }
            backgroundSwitch.setImageBitmap(backgroundImage);
            backgroundSwitch.setContentDescription(getString(R.string.cd_backgroundimage)+ ": " + getString(R.string.cd_ag_switch_page) + tvTitle.getText());
            Log.d("BackgroundSwitch",AudioGuideSwitchFragment.class.toString() +  " onCreateView(): backgroundSwitch: setImageBitmap");

            if (audio != null) {

                //get current path
                path = helper.getDefaultPathInternal() + "current/";
                currentTrackPath = path + audio.getTextOrFile();

                Log.i("AudioGuideSwitchFragment", currentTrackPath);

                // am and afChangeListener must exist before prepareMediaPlayer, which requests
                // focus through them.
                am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            // Pause playback while the focus is lost temporarily
                            if (mediaPlayer != null) {
                                pausedForFocus = mediaPlayer.isPlaying();
                                mediaPlayer.pause();
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            // Your app has been granted audio focus again
                            // Raise volume to normal, resume playback if the loss paused it

                            // A released player (after a pause or a permanent loss) or a finished
                            // track stays silent: the audio plays once.
                            if (mediaPlayer == null) {
                                return;
                            }

                            if (pausedForFocus) {
                                pausedForFocus = false;
                                mediaPlayer.start();
                            }


                            // Restores the level set in prepareMediaPlayer, undoing any earlier
                            // duck.
                            mediaPlayer.setVolume(capAudio ? 0.4f : 1.0f, capAudio ? 0.4f : 1.0f);

                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            // Focus lost permanently: give it up and release the player

                             am.abandonAudioFocus(afChangeListener);

                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }

                        }else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            // Lower the volume, keep playing
                            if (mediaPlayer != null) {
                                mediaPlayer.setVolume(capAudio ? 0.1f : 0.3f, capAudio ? 0.1f : 0.3f);
                            }

                        }
                    }
                };

                // Prepares synchronously here, so the player is ready when onResume calls
                // playAudio.
                prepareMediaPlayer();

            }
        }


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().getActionBar().show();



        // Starts the track prepared in onCreateView, which runs before onResume. Does nothing on
        // later resumes.
        playAudio();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops and releases the player whenever the page leaves the foreground.
        stopAudio();

    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tvTitle was assigned in onCreateView, which runs before this callback. The announcement
        // reads the new page title to accessibility users.
        tvTitle.requestFocus();
        tvTitle.announceForAccessibility(getString(R.string.cd_ag_display_new_area)+" "+tvTitle.getText());
    }

    /**
     * audioPlayed is set even if playback never started, so after any pause the track is never
     * played again; the audio focus is given up.
     */
    private void stopAudio() {
        if (audio == null) {
            return;
        }
        audioPlayed = true;
        if (am != null) {
            am.abandonAudioFocus(afChangeListener);
        }
        if (mediaPlayer != null) {
            // stop() can throw in player states where it is not allowed. The exception is
            // swallowed so that release() still runs and the field is cleared.
            try {
                mediaPlayer.stop();
            } catch(Exception e) {

            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private void playAudio() {
        if (audio == null || audioPlayed) {
            return;
        }
        // With no player, for example after a read failure or a permanent focus loss, audioPlayed
        // stays false.
        if (mediaPlayer != null) {
            audioPlayed = true;
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
    }


    /**
     * Replaces any existing player, then creates a new one. It prepares it from currentTrackPath
     * only after permanent audio focus on the music stream is granted.
     */
    private void prepareMediaPlayer() {

        // The old player is stopped and released first, so no earlier instance keeps playing.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            }catch(Exception e) {

            }
            mediaPlayer.release();
        }


        if (currentTrackPath == null) {
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);

        mediaPlayer.setVolume(capAudio ? 0.4f : 1.0f, capAudio ? 0.4f : 1.0f);

        //Request audio focus
        int result = am.requestAudioFocus(afChangeListener,

                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // If the fragment is detached, the new player is left unprepared.
        if (this.getActivity() == null) {
            return;
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Prepare playback.

            FileInputStream inputStream = null;

            try {

                if (currentTrackPath == null) {
                    return;

                }


                inputStream = new FileInputStream(new File(currentTrackPath));


                // The player reads through the stream's file descriptor. The stream is closed in
                // finally once preparing has finished or failed.
                mediaPlayer.setDataSource(inputStream.getFD());
                // prepare() blocks until the file is ready, so the player can be started right
                // after this method returns.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (IOException e) {


                Log.e("", "Could not open file for playback.", e);
                // the unprepared player is not kept, so nothing starts it
                mediaPlayer.release();
                mediaPlayer = null;

            } finally {

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // Ignore failure to close
                    }
                }


            }

        }

    }


    /**
     * Playback is started by playAudio from onResume, not here.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        return;
    }






    private void setAudioVideoGraphic(ImageView img,int resId){

        img.setImageResource(resId);


    }
}
