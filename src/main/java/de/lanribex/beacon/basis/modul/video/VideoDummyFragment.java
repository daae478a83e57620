/*
 * Plays one local media file at a time onto a SurfaceView through a single MediaPlayer, and
 * exposes that player to a VideoControllerView through the MediaPlayerControl methods.
 * prepareMediaPlayer builds each new player: it requests music-stream audio focus, creates the
 * controller, and opens currentTrackPath only when focus is granted. The focus listener, the
 * lifecycle callbacks and switchTrackTo share mediaPlayer, which is set to null whenever it is
 * released, and lastKnownPos, from which a newly built player resumes.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.ResourceItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoDummyFragment extends Fragment implements MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl,SurfaceHolder.Callback
{
	
	
	private static final String TAG="VideoDummyFragment";
	
	/**
	 * Set by getInstance, onCreate and onCreateView, and cleared in onDestroy, so getInstance
	 * after a destroy creates a fresh fragment.
	 */
	private static VideoDummyFragment instance=null;
	private SurfaceHolder holder;
	/**
	 * Position in milliseconds that prepareMediaPlayer seeks to. It is saved on a permanent focus
	 * loss or on destroy while playing, and reset to 0 on a track switch.
	 */
	private int lastKnownPos;
	private String currentTrackPath;
	private ResourceItem currentTrack=null;
	private MediaPlayer mediaPlayer;
	private VideoControllerView mediaController;
	
	private SurfaceView mPreview;
    private TextView tv;
    
    @Override
	public final int getCurrentPosition()
	{
		return (mediaPlayer!=null ? mediaPlayer.getCurrentPosition() : 0);
	}
	
	public static VideoDummyFragment getInstance()
	{
		if (instance==null)
		{
			instance=new VideoDummyFragment();
		}
		return instance;
	}
	
	@Override
	public final int getDuration()
	{
		return (mediaPlayer!=null ? mediaPlayer.getDuration() : 0);
	}
	
	@Override
	public final boolean isPlaying()
	{
		return (mediaPlayer!=null ? mediaPlayer.isPlaying() : false);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance=this;
		
		am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		
		// A transient loss pauses playback and a duckable loss lowers the volume to 0.3. A regain
		// builds a player if needed and restarts it at full volume, which undoes any ducking. A
		// permanent loss gives up focus, then saves the position and releases the player.
		afChangeListener = new AudioManager.OnAudioFocusChangeListener()
		{
			
			@Override
			public void onAudioFocusChange(int focusChange)
			{
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				{
					if (mediaPlayer != null)
					{
						mediaPlayer.pause();
					}
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
				{
					if (mediaPlayer == null)
					{
						prepareMediaPlayer();
					}
					mediaPlayer.start();
					mediaPlayer.setVolume(1.0f, 1.0f);
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
				{
					am.abandonAudioFocus(afChangeListener);
					// Stop playback
					if (mediaPlayer != null)
					{
						lastKnownPos = mediaPlayer.getCurrentPosition();
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					else
					{
						lastKnownPos = 0;
					}
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
				{
					if (mediaPlayer != null)
					{
						mediaPlayer.setVolume(0.3f, 0.3f);
					}
				}
			}
		};
		
		// Runs last because it requests focus through am and afChangeListener. With no track
		// chosen yet, it only creates an idle player and the controller.
		prepareMediaPlayer();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_video_new, container, false);
		
		instance=this;
		super.getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

	      
	    mPreview = (SurfaceView) v.findViewById(R.id.surfaceView);
		
	      holder = mPreview.getHolder();
	      // Fixes the surface buffer at 800 by 480 pixels, regardless of the view's measured size.
	      holder.setFixedSize(800, 480);
	      holder.addCallback(this);
	      tv=(TextView)v.findViewById(R.id.tv_vf_einfo_nr);
	      
	      // Shows the current track's string form between asterisks; switchTrackTo later replaces
	      // this text.
	      tv.setText("*"+currentTrack+"*");
	      
	    return v;
	}
	
	
	@Override
	public final void onDestroy()
	{
		Log.i("ss","destroy");
		
		// The player is released whatever its state, and the audio focus given up.
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				lastKnownPos = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		am.abandonAudioFocus(afChangeListener);
		instance=null;
		super.onDestroy();
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp)
	{
		mediaController.setMediaPlayer(this);
        // Hands this fragment to the controller as its player and anchors the controller in the
        // pagerframe view, so getView() must be non-null at this point.
        mediaController.setAnchorView((ViewGroup) getView().findViewById(R.id.pagerframe));
        mediaController.show();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
	}
	
	@Override
	public final void onStart()
	{
		// On each start an existing player resumes; otherwise a new one is built, which loads and
		// starts the track if focus is granted.
		if (mediaPlayer != null)
		{
			mediaPlayer.start();
		}
		else
		{
			prepareMediaPlayer();
		}
		super.onStart();
	}
	
	@Override
	public final void pause()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.pause();
		}
	}
	
	private void prepareMediaPlayer()
	{
		// The player is created before the activity check, so mediaPlayer is non-null even when
		// the method returns early.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setVolume(1.0f, 1.0f);
		
		int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		FragmentActivity act = getActivity();
		if (act == null) { return ;}
        mediaController = new VideoControllerView(act.getApplicationContext());

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			// A track is opened only when one is selected and its path is longer than 10
			// characters; otherwise the player stays idle.
			if (currentTrack != null&& currentTrackPath!=null&&currentTrackPath.length()>10)
			{
				FileInputStream fh = null;
				try
				{
					fh = new FileInputStream(new File(currentTrackPath));
					// The player keeps its own reference to the descriptor, so the stream can be
					// closed in finally once setDataSource and prepare have returned.
					mediaPlayer.setDataSource(fh.getFD());
					mediaPlayer.prepare();
					// Resumes from lastKnownPos, which is 0 for a fresh track or the position
					// saved on a permanent focus loss.
					mediaPlayer.seekTo(lastKnownPos);
					mediaPlayer.start();
				}
				catch (IOException e)
				{
					Log.e("", "Could not open file for playback.", e);
				}
				finally
				{
					if (fh != null)
					{
						try
						{
							fh.close();
						}
						catch (IOException ex)
						{
						}
					}
				}
			}
		}
	}
	
	@Override
	public final void seekTo(int i)
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.seekTo(i);
		}
		
	}
	
	@Override
	public final void start()
	{
		if (mediaPlayer==null)
			prepareMediaPlayer();
		
		mediaPlayer.start();
		
	}
	
	public final void switchTrackTo(ResourceItem track,String basewp)
	{
		// The request is ignored for the same track, while the fragment is hidden, or while a
		// track is still playing. A switch therefore only takes effect when playback is paused,
		// stopped or finished.
		if (currentTrack!=null&&currentTrack.equals(track))
			return;
		
		if (!isVisible())
			return;
				
		// do not interrupt a track that is still playing
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			return;
		}
		
		
		currentTrack=track;
		tv.setText(""+currentTrack);
		
		// A lasting focus loss released the player: a new one plays the new track from 0.
		if (mediaPlayer == null)
		{
			lastKnownPos=0;
			currentTrackPath=basewp+File.separator+currentTrack.buildLocalFileName();
			prepareMediaPlayer();
			return;
		}
		
		mediaPlayer.stop();
		lastKnownPos=0;
		// reset returns the stopped player to its idle state, which setDataSource requires before
		// a new file is loaded.
		mediaPlayer.reset();
		FileInputStream fh = null;
		try
		{
			currentTrackPath=basewp+File.separator+currentTrack.buildLocalFileName();
			fh = new FileInputStream(new File(currentTrackPath));
			mediaPlayer.setDataSource(fh.getFD());
			mediaPlayer.prepare();
			mediaPlayer.seekTo(lastKnownPos);
			mediaPlayer.start();
		}
		catch (IOException e)
		{
			Log.e("", "Could not open file for playback.", e);
		}
		finally
		{
			if (fh != null)
			{
				try
				{
					fh.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}

	protected AudioManager.OnAudioFocusChangeListener afChangeListener;

	protected AudioManager am;

	
	
	
	@Override
	public final boolean canPause()
	{
		return true;

	}
	
	@Override
	public final boolean canSeekBackward()
	{
		return true;

	}
	
	@Override
	public final boolean canSeekForward()
	{
		return true;

	}
	
	@Override
	public final int getBufferPercentage()
	{
		return 0;

	}
	
	@Override
	public final boolean isFullScreen()
	{
		return false;
	}
	
	@Override
	public void setVolumeTo(float left, float right)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		// Attaches the player's video output to the new surface, then starts playback through
		// start().
		mediaPlayer.setDisplay(holder);
		this.start();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public void toggleFullScreen()
	{
	}
	

}
