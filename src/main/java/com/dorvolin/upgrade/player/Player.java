/*
 * Plays a looping video from the app's assets on a SurfaceView and ties the MediaPlayer's life to
 * the surface. onCreate registers this object as the holder's callback. Each surfaceChanged
 * releases any old player, builds a new one on the holder, loads the asset named by file and
 * starts it. It then attaches the listeners given to setError and setCompletion and forwards to
 * the optional callback. surfaceDestroyed forwards first and then releases, while onResume and
 * onStop only start or stop a player that already exists.
 */
package com.dorvolin.upgrade.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvolin.upgrade.R;

@SuppressWarnings("ALL")
public class Player implements SurfaceHolder.Callback {
    /**
     * A path inside the assets folder. It is opened with AssetManager.openFd, which needs the
     * asset to be stored uncompressed.
     */
    public String file;
    /*Video*/
    private SurfaceHolder surfaceHolder;
    private MediaPlayer player;
    private Context context;
    private SurfaceHolder.Callback callback;
    private MediaPlayer.OnErrorListener error;
    private MediaPlayer.OnCompletionListener completion;

    public static Player of(String file) {
        return new Player(file);
    }

    public Player(String file) {
        this.file = file;
    }

    public void onCreate(Activity activity) {
        // The activity's layout must contain a SurfaceView with the id surface.
        onCreate((SurfaceView) activity.findViewById(R.id.surface));
    }

    public void onCreate(SurfaceView surface) {
        this.context = surface.getContext();
        this.surfaceHolder = surface.getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void onResume() {
        // Before the first surfaceChanged the player is null, so this call does nothing.
        if (player == null) return;
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public void onStop() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.stop();
        }
    }

    public void onDestroy() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                // Clearing the field makes later lifecycle calls see no player.
                player = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Releasing first means every format or size change restarts playback from the beginning
        // on a new player.
        onDestroy();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(surfaceHolder);
        player.setLooping(true);
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(this.file);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed right after setDataSource has taken the file region.
            afd.close();
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are read only here, so setting them later has no effect until the next
        // surfaceChanged.
        if (error != null)
            player.setOnErrorListener(error);
        if (completion != null)
            player.setOnCompletionListener(completion);
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
        // The callback runs before the player is released.
        onDestroy();
    }

    public void setError(MediaPlayer.OnErrorListener error) {
        this.error = error;
    }

    public void setCompletion(MediaPlayer.OnCompletionListener completion) {
        this.completion = completion;
    }

    public void setCallback(SurfaceHolder.Callback callback) {
        this.callback = callback;
    }
}
