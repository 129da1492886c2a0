/*
 * Embeds play/pause and stop buttons with a seek bar for one audio URL. constructAudioView
 * inflates the layout and wires the controls. playAudio then pauses, resumes an existing player,
 * or builds a new MediaPlayer that requests the URL with a token header and prepares
 * asynchronously. onPrepared attaches a MediaController and calls startPlayer, which starts
 * playback and a runnable that moves the seek bar once per second. The MediaPlayerControl methods
 * forward to that same player, and AudioPlayerListener hears about loading start, errors and
 * completion.
 */
package com.fendenex.ungallery.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.fendenex.ungallery.MyApplication;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.MyUser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayerView extends LinearLayout implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl,MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener {

    String audioPath;
    private MediaPlayer mediaPlayer;
    private Button btnPlay;
    private MediaController mediaController;
    Context mContext;
    private Handler mHandler = new Handler();
    MyUser myUser;
    private SeekBar mSeekBar;
    /**
     * Created anew in each startPlayer call and used only to repost runnable; it stays null until
     * playback first starts.
     */
    private Handler handler;
    private Runnable runnable;
    AudioPlayerListener listener;

    public AudioPlayerView(final Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AudioPlayerView(final Context context, AttributeSet attr, int arg2) {
        super(context, attr, arg2);
    }

    /**
     * Only this constructor builds the content; the two XML constructors leave the view empty
     * until constructAudioView is called on it.
     */
    public AudioPlayerView(Context context, String audioPath,AudioPlayerListener listener) {
        super(context);
        constructAudioView(context,audioPath,listener);
    }

    /**
     * Must run before any button is tapped, since btnPlay, mSeekBar and runnable are assigned only
     * here.
     */
    public void constructAudioView (Context context, String audioPath,AudioPlayerListener listener) {
        this.listener = listener;
        this.mContext = context;
        myUser = MyUser.getInstance();
        this.audioPath = audioPath;
        inflate(mContext, R.layout.view_audio_player, this);
        btnPlay = findViewById(R.id.btn_audio_play);
        final Button btnStop = findViewById(R.id.btn_audio_stop);

        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();

            }
        });

        btnStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paused player (prepared, so its play button is enabled) is rewound too, so
                // the next play starts from the beginning.
                if (mediaPlayer != null && !mediaPlayer.isPlaying() && btnPlay.isEnabled()) {
                    mediaPlayer.seekTo(0);
                    mSeekBar.setProgress(0);
                }
                stopMediaPlayer();
            }
        });
        mSeekBar = findViewById(R.id.audioview_audio_seekbar);
        // Temporary range; once playback runs, runnable replaces it with the duration in
        // milliseconds, so progress values are positions in milliseconds.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar sb, int i, boolean fromUser) {

                // Only user drags seek; the runnable's own setProgress calls arrive with fromUser
                // false. For example, dragging to 60000 seeks one minute into the audio.
                if (fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(sb.getProgress());
                    }
                }
            }
        });
        runnable = new Runnable() {
            @Override
            public void run() {
                // Stops the polling chain once the player reference is gone, for example after
                // onError clears it.
                if (mediaPlayer == null) {
                    if (handler != null)
                        handler.removeCallbacks(this);
                    return;
                }

                Log.i("mediaPlayer","Media player progress: " + mediaPlayer.getCurrentPosition() + "/" + mediaPlayer.getDuration());
                // Max and progress are both in milliseconds, so position 45000 of duration 180000
                // puts the thumb a quarter of the way along.
                mSeekBar.setMax(mediaPlayer.getDuration());
                mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                // Reposts itself every second until some path calls removeCallbacks with runnable.
                handler.postDelayed(this, 1000);
            }
        };
    }

    /**
     * Stops a playing player, and releases the player whether it plays or is paused. The progress
     * polling is stopped in both cases.
     */
    public void clearData() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null)
            handler.removeCallbacks(runnable);
    }


    
    private void playAudio(){
        // A second tap during playback acts as pause and keeps the player for a later resume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            btnPlay.setBackgroundResource(R.drawable.play_button);
            return;
        }
        if (listener != null) listener.onStartLoadingAudio();
        // The player is not playing at this point, so this only resets the button icon and cancels
        // pending polls.
        stopMediaPlayer();
        try {
            // A paused player resumes from its current position instead of being loaded again.
            if (mediaPlayer != null) {
                startPlayer();
                return;
            }
            startLoadingAnimation();
                Uri uri = Uri.parse(audioPath);
                Map<String, String> customHeaders = new HashMap<String, String>();
                // Sends the user's token as a request header along with the audio fetch.
                customHeaders.put("token", myUser.getsToken());
                mediaPlayer = new MediaPlayer();
                // The setDataSource overload that takes a header map is looked up by reflection; a
                // missing method or a failed invoke lands in the catch below.
                Method setDataSourceMethod = MediaPlayer.class.getMethod("setDataSource",new Class[] { Context.class, Uri.class, Map.class });
                setDataSourceMethod.invoke(mediaPlayer, new Object[] { mContext, uri, customHeaders});
                mediaPlayer.setWakeMode(MyApplication.getAppContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                // Returns at once; playback begins later in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer arg0, int percent) {

                    }
                });
        }
        catch (Exception e) {
            // On any failure, the half-built player is released, the play icon is restored,
            // polling is cancelled and the listener is told.
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stopLoadingAnimation();
            stopMediaPlayer();
            if (listener != null) listener.onLoadingError();
        }
    }

    /**
     * Pauses and rewinds to 0 rather than stopping, so the same prepared player can be restarted
     * later by startPlayer.
     */
    private void stopMediaPlayer(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mSeekBar.setProgress(0);
        }
        btnPlay.setBackgroundResource(R.drawable.play_button);
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // setup controller that will be used to adjust the positioning of the fast forward, rewind, play pause etc
        mediaController = new MediaController(mContext);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.audio_player_view));

        // handle the playback on the main/UI thread
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mediaController.setEnabled(true);
            }
        });
        stopLoadingAnimation();
        // The loading animation is cleared first, because startLoadingAnimation disabled the
        // button.
        startPlayer();
    }

    /**
     * Clears any pending poll first so only one runnable chain runs. The new Handler binds to the
     * calling thread, and runnable.run() updates the bar at once and then reposts itself.
     */
    public void startPlayer(){
        if (handler != null)
            handler.removeCallbacks(runnable);

        if (mediaPlayer != null) {
            mediaPlayer.start();
            btnPlay.setBackgroundResource(R.drawable.pause_button);
            handler = new Handler();
            runnable.run();
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        btnPlay.setBackgroundResource(R.drawable.play_button);
        if (handler != null)
            handler.removeCallbacks(runnable);

        if (listener != null)
            listener.onFinishPlaying();

    }

    /**
     * Drops the player reference, so the polling runnable ends at its next tick, gives the button
     * back its play state, then notifies the listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mediaPlayer = null;
        stopLoadingAnimation();
        if (listener != null)
            listener.onLoadingError();
        return false;
    }

    /**
     * The controller is told that pause and seeking in both directions are always available; the
     * methods below forward to the current player.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering figure is tracked, so the controller always sees 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }
    
    /**
     * Disables the button while preparing so that taps are ignored during loading; onPrepared
     * re-enables it through stopLoadingAnimation.
     */
    private void startLoadingAnimation() {

        if (btnPlay != null) {
            btnPlay.setEnabled(false);
            btnPlay.setBackgroundResource(R.drawable.audio_loading);
            Animation aniRotate = AnimationUtils.loadAnimation(mContext, R.anim.clock_anim);
            btnPlay.startAnimation(aniRotate);
        }
    }
    private void stopLoadingAnimation() {
        if (btnPlay != null) {
            btnPlay.clearAnimation();
            // Shows the play icon only briefly, because startPlayer switches it to pause right
            // after.
            btnPlay.setBackgroundResource(R.drawable.play_button);
            btnPlay.setEnabled(true);
        }
    }
    /**
     * onStartLoadingAudio fires on every tap that is not a pause, resumes included; onLoadingError
     * comes from onError and onFinishPlaying from onCompletion.
     */
    public interface AudioPlayerListener {
        public void onFinishPlaying();
        public void onLoadingError();
        public void onStartLoadingAudio();
    }
}
