package com.qiniu.qplayer.mediaEngine;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnImageCapturedListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.StatsLogger;
import com.pili.pldroid.player.common.Logger;
import com.pili.pldroid.player.common.Util;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MediaPlayer class can be used to control playback of audio/video files and streams.
 */
public class MediaPlayer {
    static {
        System.loadLibrary("QPlayer");
    }

    /**
     * Create a MediaPlayer with @AVOptions.
     *
     * @param avOptions Used to config the player.
     */
    public MediaPlayer(Context context, AVOptions avOptions) {
        // Read before init because the hardware flag goes to nativeInit. Only values 1 and 2
        // enable it.
        if (avOptions != null && avOptions.containsKey("mediacodec")) {
            int hardwareMediaCodec = avOptions.getInteger("mediacodec");
            if (hardwareMediaCodec == 2 || hardwareMediaCodec == 1) {
                hardwareDecode = true;
            }
            Logger.i("QPlayer", "setAVOptions Hardware Decode: " + hardwareDecode);
        }

        // background is passed as true, and postError's rebuild reuses it through initFlag.
        init(context, true);
        setOptions(avOptions);

        if (connectivityReceiver != null) {
            context.registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        taskQueue = new ArrayDeque<>();
    }

    /**
     * Release resources associated with the native player.
     */
    public void release() {
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
        } else {
            Logger.i("QPlayer", "release" + " + State: " + state);
            synchronized (this) {
                if (context != null && connectivityReceiver != null) {
                    context.unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                    context = null;
                }
                if (nativeUninit(nativePlayer) == 0) {
                    postInfo(this, 30009, 0);
                    state = PlayerState.DESTROYED;
                }
                if (mAudioOutput != null) {
                    mAudioOutput.stopTrack();
                    mAudioOutput = null;
                }
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Queued calls are discarded and the gate is reset, so nothing deferred runs after
                // release.
                taskQueue.clear();
                currentTask = null;
                taskRunning = false;
                if (preparedListener != null) {
                    preparedListener = null;
                }

                if (infoListener != null) {
                    infoListener = null;
                }

                if (completionListener != null) {
                    completionListener = null;
                }

                if (errorListener != null) {
                    errorListener = null;
                }

                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener = null;
                }

                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener = null;
                }

                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener = null;
                }

                if (videoFrameListener != null) {
                    videoFrameListener = null;
                }

                if (audioFrameListener != null) {
                    audioFrameListener = null;
                }

                if (mOnImageCapturedListener != null) {
                    mOnImageCapturedListener = null;
                }
            }
            Logger.i("QPlayer", "release" + " -");
        }
    }

    /**
     * Sets the data source (URI) to use.
     *
     * @param path The URI of the data source.
     * @param headers The headers passed along with the request, may be null.
     */
    public void setDataSource(final String path, final Map<String, String> headers) {
        synchronized (taskQueue) {
            // Cleared first, even when destroyed, so calls queued for the previous source are
            // discarded. A deferred setDataSource is then the only task in the queue; its re-run
            // from the queue keeps the calls queued after it.
            if (currentTask == null || currentTask.done || !currentTask.taskName.equals("setDataSource")) {
                taskQueue.clear();
            }
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("setDataSource")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setDataSource(path, headers);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "setDataSource"));
                Logger.i("QPlayer", "setDataSource" + " *");
            } else {
                // Headers are joined as "Key: Value\r\n" lines, e.g. {"Referer": "x"} gives
                // "Referer: x\r\n". An empty map sends "", and null headers send nothing.
                if (headers != null) {
                    StringBuilder headerStrBuilder = new StringBuilder();
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        headerStrBuilder.append(entry.getKey())
                                .append(": ")
                                .append(entry.getValue())
                                .append("\r\n");
                    }
                    setParamString(285213189, headerStrBuilder.toString());
                }

                // A new source drops any pending live resume left by an earlier pause.
                pendingResume = false;
                dataSource = path;
                Logger.i("QPlayer", "setDataSource" + ": "
                        + dataSource + " State: " + state);
            }
        }
    }

    /**
     * Sets the {@link Surface} to be used as the sink for the video portion of
     * the media.
     *
     * @param surface The Surface object to be used as the sink for the video portion of
     * the media.
     */
    public void setSurface(final Surface surface) {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("setSurface")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setSurface(surface);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "setSurface"));
                Logger.i("QPlayer", "setSurface" + " *");
            } else {
                Logger.i("QPlayer", "setSurface" + " + State: " + state);
                this.surface = surface;
                nativeSetView(nativePlayer, surface);
                Logger.i("QPlayer", "setSurface" + " -");
            }
        }
    }

    /**
     * Sets the {@link SurfaceHolder} to use for displaying the video portion of
     * the media.
     *
     * @param surfaceHolder The SurfaceHolder object to be used for displaying the video portion of
     * the media.
     *
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            // A null holder clears the surface on the native side too.
            setSurface(null);
            surface = null;
        } else {
            surface = surfaceHolder.getSurface();
            setSurface(surfaceHolder.getSurface());
        }
    }

    /**
     * Replaces any existing wake lock, and the new one is acquired only if the old one was held.
     * It is not reference counted, so one release frees it. start() acquires it; pause, stop,
     * completion and release free it.
     */
    public void acquireWakeLock(Context c, int flags) {
        boolean isWakeLocked = false;

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                isWakeLocked = true;
                wakeLock.release();
            }

            wakeLock = null;
        }

        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | flags,
                PLMediaPlayer.class.getName());
        wakeLock.setReferenceCounted(false);

        if (isWakeLocked) {
            wakeLock.acquire();
        }
    }

    /**
     * Enables or disables looping playback.
     *
     * @param looping {@code true} to enable looping playback, {@code false} to disable looping
     * playback.
     */
    public void setLooping(boolean looping) {
        // Applied at once in any state, with no DESTROYED check and no queueing.
        Logger.i("QPlayer", "setLooping" + " " + looping);
        this.looping = looping;
        setParam(285213504, looping ? 1 : 0);
    }

    /**
     * Asynchronously prepares the player for playback.
     * Call this after setting the data source and (optionally) the display.
     */
    public void prepareAsync() {
        synchronized (taskQueue) {
            // dataSource is checked before the DESTROYED state, so a player with no source throws
            // even after release.
            if (dataSource == null) {
                throw new IllegalStateException("must call setDataSource first !");
            }
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("prepareAsync")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        prepareAsync();
                    }
                };
                taskQueue.add(new PendingTask(runnable, "prepareAsync"));
                Logger.i("QPlayer", "prepareAsync" + " *");
            } else {
                Logger.i("QPlayer", "prepareAsync" + " State: " + state);
                // Each prepare reports its own first frames. prepareTime is the zero point for
                // those reports and for the onPrepared elapsed time.
                firstFrameReported = false;
                firstAudioFrameReported = false;
                prepareTime = System.currentTimeMillis();
                state = PlayerState.PREPARING;
                setSurface(surface);
                int error = nativeOpen(nativePlayer, dataSource, fastOpen ? 0x02000000 : 0);

                statsLogger = new StatsLogger();
                statsLogger.setSource(dataSource);
                // Only the text after the last '?' is passed on; a source without '?' skips this.
                if (dataSource.lastIndexOf('?') != -1) {
                    String query = dataSource.substring(dataSource.lastIndexOf('?') + 1);
                    statsLogger.setQuery(query);
                }

                if (error != 0) {
                    Logger.e("QPlayer", "Invalid surfaceHolder");
                    postError(-1);
                } else {
                    Logger.i("QPlayer", "nativeOpen: " + error);
                    // Sent only after a successful open, and only when a data callback or external
                    // render was requested.
                    if (videoDataCallback || videoRenderExternal) {
                        setParam(285213488, videoRenderExternal ? 1 : 0);
                    }
                    if (audioDataCallback || audioRenderExternal) {
                        setParam(285213489, audioRenderExternal ? 1 : 0);
                    }
                }
            }
        }
    }

    /**
     * Starts or resumes playback. If playback had previously been paused, playback will continue
     * from where it was paused. If playback had been stopped, or never started before, playback
     * will start at the beginning.
     */
    public void start() {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("start")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                };
                taskQueue.add(new PendingTask(runnable, "start"));
                Logger.i("QPlayer", "start" + " *");
            } else {
                Logger.i("QPlayer", "start" + " + State: " + state);
                // Set before nativePlay, whatever nativePlay returns.
                state = PlayerState.PLAYING;
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
                // For a live stream resumed after a pause, the extra param goes out before playing.
                // The flag is then cleared, so the param is sent once per pause.
                if (liveStreaming && pendingResume) {
                    setParam(285212709, 0);
                    pendingResume = false;
                }
                nativePlay(nativePlayer);
                Logger.i("QPlayer", "start" + " -");
            }
        }
    }

    /**
     * Pauses playback. Call start() to resume.
     */
    public void pause() {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("pause")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        pause();
                    }
                };
                taskQueue.add(new PendingTask(runnable, "pause"));
                Logger.i("QPlayer", "pause" + " *");
            } else {
                Logger.i("QPlayer", "pause" + " + State: " + state);
                // State and info change only when the native pause succeeds, but a live stream is
                // marked for resume either way.
                if (nativePause(nativePlayer) == 0) {
                    state = PlayerState.PAUSED;
                    postInfo(this, 30008, 0);
                }
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                if (liveStreaming) {
                    pendingResume = true;
                }
                Logger.i("QPlayer", "pause" + " -");
            }
        }
    }

    /**
     * Stops playback.
     */
    public void stop() {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("stop")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                };
                taskQueue.add(new PendingTask(runnable, "stop"));
                Logger.i("QPlayer", "stop" + " *");
            } else {
                Logger.i("QPlayer", "stop" + " + State: " + state);
                state = PlayerState.COMPLETED;
                // Clears any outstanding seek, so a later seekTo is accepted.
                seekReady = true;
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                nativeStop(nativePlayer);
                Logger.i("QPlayer", "stop" + " -");
            }
        }
    }

    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return True if currently playing, false otherwise.
     */
    public boolean isPlaying() {
        return (state == PlayerState.PLAYING || state == PlayerState.PLAYING_CACHE);
    }

    /**
     * Returns the current state of the player.
     *
     * @return The current state.
     */
    public PlayerState getState2() {
        return state;
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to.
     */
    public void seekTo(final int msec) {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (!seekReady) {
                postInfo(this, 565, 0);
            } else if (state == PlayerState.PREPARING) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        seekTo(msec);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "seekTo"));
                Logger.i("QPlayer", "seekTo" + " *");
            } else {
                Logger.i("QPlayer", "seekTo" + " " + msec);
                // prepareTime restarts here, but the first-frame flags are not reset, so those
                // infos are not sent again.
                prepareTime = System.currentTimeMillis();
                seekReady = false;
                nativeSetPos(nativePlayer, msec);
                Logger.i("QPlayer", "seekTo" + " -");
            }
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public long getCurrentPosition() {
        return nativeGetPos(nativePlayer);
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds.
     */
    public long getDuration() {
        return nativeGetDuration(nativePlayer);
    }

    /**
     * Gets the video width.
     *
     * @return the width of the video.
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Gets the video height.
     *
     * @return the height of the video.
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Gets the audio sample rate.
     *
     * @return the sample rate of the audio.
     */
    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    /**
     * Gets the audio channel count.
     *
     * @return the number of audio channels.
     */
    public int getAudioChannels() {
        return audioChannels;
    }

    /**
     * Gets the video SAR numerator.
     *
     * @return the numerator of the video's sample aspect ratio.
     */
    public int getVideoSarNumerator() {
        return videoSarNumerator;
    }

    /**
     * Gets the video SAR denominator.
     *
     * @return the denominator of the video's sample aspect ratio.
     */
    public int getVideoSarDenominator() {
        return videoSarDenominator;
    }

    /**
     * Gets the video rotation degrees.
     *
     * @return the video rotation degrees.
     */
    public int getVideoRotation() {
        return videoRotation;
    }

    /**
     * Gets the video format.
     *
     * @return the video format.
     */
    public int getVideoFormat() {
        return videoFormat;
    }

    /**
     * Gets the data source.
     *
     * @return the data source set currently.
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Checks whether the MediaPlayer is looping.
     *
     * @return True if looping is enabled , false otherwise.
     */
    public boolean isLooping() {
        return looping;
    }

    /**
     * Gets the audio timestamp of current playing data.
     * This API is valid only in RTMP protocol.
     *
     * @return the audio timestamp of current playing data.
     */
    public long getAudioTimestamp() {
        synchronized (taskQueue) {
            // Returns -1 when destroyed or deferred. A deferred call still runs later, but its
            // value is discarded.
            long timestamp = -1;
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("getRtmpAudioTimestamp")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        getAudioTimestamp();
                    }
                };
                taskQueue.add(new PendingTask(runnable, "getRtmpAudioTimestamp"));
                Logger.i("QPlayer", "getRtmpAudioTimestamp" + " *");
            } else {
                timestamp = getParam(285212787, 0);
            }
            return timestamp;
        }
    }

    /**
     * Gets the video timestamp of current playing data.
     * This API is valid only in RTMP protocol.
     *
     * @return the video timestamp of current playing data.
     */
    public long getVideoTimestamp() {
        synchronized (taskQueue) {
            // Same -1 and deferral rules as getAudioTimestamp.
            long timestamp = -1;
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("getRtmpVideoTimestamp")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        getVideoTimestamp();
                    }
                };
                taskQueue.add(new PendingTask(runnable, "getRtmpVideoTimestamp"));
                Logger.i("QPlayer", "getRtmpVideoTimestamp" + " *");
            } else {
                timestamp = getParam(285212788, 0);
            }
            return timestamp;
        }
    }

    /**
     * Sets playback speed when playing a VoD stream. This API is unavailable for live streaming.
     *
     * @param playSpeed a constant defining the playback speed.
     * @return true if successful, otherwise false is returned.
     */
    public boolean setPlaySpeed(final int playSpeed) {
        synchronized (taskQueue) {
            boolean ret = false;
            // Returns false for live streams, before init, or when deferred, though a deferred call
            // still applies the speed later. The guard is nativePlayer != 0, not the DESTROYED
            // state.
            if (nativePlayer != 0 && !liveStreaming) {
                if (enqueueIfBusy("setPlaySpeed")) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            setPlaySpeed(playSpeed);
                        }
                    };
                    taskQueue.add(new PendingTask(runnable, "setPlaySpeed"));
                    Logger.i("QPlayer", "setPlaySpeed" + " *");
                } else {
                    setParam(285212674, playSpeed);
                    Logger.i("QPlayer", "setPlaySpeed" + ": " + Integer.toHexString(playSpeed));
                    ret = true;
                }
            }
            return ret;
        }
    }

    /**
     * Sets the volume of this player. Negative values are rejected.
     *
     * @param volume The volume to set.
     */
    public void setVolume(final float volume) {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("setVolume")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setVolume(volume);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "setVolume"));
                Logger.i("QPlayer", "setVolume" + " *");
            } else {
                if (volume >= 0) {
                    // Stored as a truncated percent: 0.5 gives 50, 1.0 gives 100, 0.255 gives 25.
                    // postPrepared sends the stored value again.
                    this.volume = (int)(volume * 100);
                    setParam(257, this.volume);
                } else {
                    Logger.e("QPlayer", "Invalid volume value");
                }
            }
        }
    }

    /**
     * Adds the cached URL.
     *
     * @param path URL which the data source is cached.
     */
    public void addCache(final String path) {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("addCache")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        addCache(path);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "addCache"));
                Logger.i("QPlayer", "addCache" + " *");
            } else {
                setParamString(285213264, path);
                Logger.i("QPlayer", "add Cache: " + path);
            }
        }
    }

    /**
     * Deletes the cached URL.
     *
     * @param path URL which the data source is deleted.
     */
    public void deleteCache(final String path) {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("delCache")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        deleteCache(path);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "delCache"));
                Logger.i("QPlayer", "delCache" + " *");
            } else {
                setParamString(285213265, path);
                Logger.i("QPlayer", "del Cache: " + path);
            }
        }
    }

    /**
     * Adds the IO cached URL.
     *
     * @param path URL which the data source is cached.
     */
    public void addIOCache(final String path) {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("addIOCache")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        addIOCache(path);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "addIOCache"));
                Logger.i("QPlayer", "addIOCache" + " *");
            } else {
                setParamString(285213269, path);
                Logger.i("QPlayer", "add IOCache: " + path);
            }
        }
    }

    /**
     * Sets the Buffer maxSize of IO cache.
     *
     * @param size The max size of IO cache.
     */
    public void setIOCacheSize(final Long size) {
        synchronized (taskQueue) {
            if (state == PlayerState.DESTROYED) {
                postError(-2008);
            } else if (enqueueIfBusy("setIOCacheSize")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setIOCacheSize(size);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "setIOCacheSize"));
                Logger.i("QPlayer", "setIOCacheSize" + " *");
            } else if (size >= 0) {
                setParamLong(285213271, size);
                Logger.i("QPlayer", "set IOCache size: " + size);
            } else {
                Logger.e("QPlayer", "Invalid size value");
            }
        }
    }

    /**
     * Enable or disable video decoding.
     *
     * @param videoEnable true means enable video decoding, false means disable video decoding.
     */
    public void setVideoEnabled(final boolean videoEnable) {
        synchronized (taskQueue) {
            // No DESTROYED check here.
            if (enqueueIfBusy("setVideoEnabled")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setVideoEnabled(videoEnable);
                    }
                };
                taskQueue.add(new PendingTask(runnable, "setVideoEnabled"));
                Logger.i("QPlayer", "setVideoEnabled" + " *");
            } else {
                // Inverted on the way out: true sends 0, false sends 1.
                setParam(285212675, videoEnable ? 0 : 1);
            }
        }
    }

    /**
     * Gets the metadata information of the current url.
     *
     * @return The metadata of the url corresponding to the current playback.
     */
    public HashMap<String, String> getMetadata() {
        // Null until the native metadata event arrives. Otherwise a new map is built on each call.
        if (metadata == null) {
            Logger.e("QPlayer", "Null metadata");
            return null;
        }
        HashMap<String, String> returnData = new HashMap<String, String>();
        for (Iterator<String> itr = metadata.keys(); itr.hasNext(); ) {
            // The try is per key, so a value that cannot be read as a string is skipped and the
            // rest are still copied.
            try {
                final String k = itr.next();
                returnData.put(k, metadata.getString(k));
            } catch (JSONException e) {
                Logger.e("QPlayer", "Error when parsing metadata");
            }
        }
        return returnData;
    }

    public void captureImage(long timestamp) {
        Logger.i("QPlayer", "captureImage +");
        // The captured image comes back through videoDataFromNative with format 16.
        setParamLong(285213456, timestamp);
    }

    public void setVideoArea(int x, int y, int w, int h) {
        Logger.i("QPlayer", "setVideoArea +");
        // The native side receives the rectangle as {x, y, w, h} in that order.
        int[] video = new int[4];
        video[0] = x;
        video[1] = y;
        video[2] = w;
        video[3] = h;
        nativeSetParam(nativePlayer, 285212689, 0, video);
        Logger.i("QPlayer", "setVideoArea -");
    }

    /**
     * Enable or disable playback buffering at startup and reconnection after a break.
     *
     * @param enabled true to buffer data at startup and reconnection after a break,
     *                false to disable that buffering.
     */
    public void setBufferingEnabled(boolean enabled) {
        Logger.i("QPlayer", "setBufferingEnabled +");
        // Inverted like setVideoEnabled: enabled sends 0.
        setParam(285212721, enabled ? 0 : 1);
        Logger.i("QPlayer", "setBufferingEnabled -");
    }

    /**
     * Gets the playing stream key.
     *
     * @return the internal playing stream key.
     */
    public BigInteger getStreamKey() {
        return streamKey;
    }

    /**
     * Sets AVOptions.
     */
    public void setOptions(AVOptions options) {
        // Each option is applied only when its key is present, apart from the four callback flags
        // at the end. A null options object returns before them and changes nothing else. The
        // options are kept for the native player's rebuild in postError.
        avOptions = options;
        if (options == null) {
            Logger.i("QPlayer", "Null AVOptions param");
            return;
        }

        if (options.containsKey("log-level")) {
            int level = options.getInteger("log-level", 2);
            Logger.setLevel(level);
            Logger.i("QPlayer", "log level: " + level);

            // -1 maps to a fixed native value of 5; other levels are sent as Logger.maxLevel minus
            // the level.
            if (level == -1) {
                setParam(285213472, 5);
            } else {
                setParam(285213472, Logger.maxLevel - level);
            }
        }

        if (options.containsKey("dns-server")) {
            setParamString(285213192, options.getString("dns-server"));
            Logger.i("QPlayer", "setAVOptions dns server: " + options.getString("dns-server"));
        }

        if (options.containsKey("domain-list")) {
            String[] list = options.getStringArray("domain-list");
            if (list != null && list.length > 0) {
                // Each domain is sent in its own call; a null or empty array sends nothing.
                for (String domain : list) {
                    setParamString(285213193, domain);
                }
            }
        }

        if (options.containsKey("open-retry-times")) {
            // Sets both the configured and the remaining count; postPrepared refills the remaining
            // count after each successful prepare.
            openRetryTimes = options.getInteger("open-retry-times");
            openRetriesLeft = options.getInteger("open-retry-times");
            Logger.i("QPlayer", "setAVOptions open retry times: " + openRetriesLeft);
        }

        if (options.containsKey("accurate-seek")) {
            seekMode = options.getInteger("accurate-seek");
            Logger.i("QPlayer", "setAVOptions seek mode " + seekMode);
        }

        if (options.containsKey("live-streaming")) {
            // Only 1 enables live mode; any other value present turns it off.
            liveStreaming = options.getInteger("live-streaming", 0) == 1;
        }

        if (options.containsKey("timeout")) {
            int timeout = options.getInteger("timeout");
            setParam(285213184, timeout);
            Logger.i("QPlayer", "setAVOptions KEY_PREPARE_TIMEOUT: " + timeout);
        }

        if (options.containsKey("cache-buffer-duration")) {
            int duration = options.getInteger("cache-buffer-duration", 500);
            setParam(285213202, duration);
            Logger.i("QPlayer", "setAVOptions KEY_CACHE_BUFFER_DURATION: " + duration);
        }

        if (options.containsKey("max-cache-buffer-duration")) {
            int duration = options.getInteger("max-cache-buffer-duration", 2000);
            setParam(285213201, duration);
            Logger.i("QPlayer", "setAVOptions KEY_MAX_CACHE_BUFFER_DURATION: " + duration);
        }


        if (options.containsKey("drm-key")) {
            byte[] key = options.getByteArray("drm-key");
            nativeSetParam(nativePlayer, 285213441, 0, key);
            Logger.i("QPlayer", "setAVOptions KEY_DRM_KEY");
        }

        if (options.containsKey("comp-key")) {
            setParamString(285213443, options.getString("comp-key"));
            Logger.i("QPlayer", "setAVOptions COMP_DRM_KEY");
        }

        if (options.containsKey("cache-dir")) {
            String path = options.getString("cache-dir");
            // cache-ext is used only together with cache-dir and is sent before the directory.
            if (options.containsKey("cache-ext")) {
                String ext = options.getString("cache-ext");
                setParamString(285212770, ext);
                Logger.i("QPlayer", "setAVOptions cache ext: " + ext);
            }

            setParam(285212768, 6);
            setParamString(285212769, path);
            Logger.i("QPlayer", "setAVOptions cache dir: " + path);
        }

        if (options.containsKey("prefer-format")) {
            int format = options.getInteger("prefer-format");
            setParam(285212752, format);
            Logger.i("QPlayer", "setAVOptions prefer format: " + format);
        }

        if (options.containsKey("fast-open")) {
            // The key alone enables fast open; its value is not read, and nothing here turns it
            // off again.
            fastOpen = true;
        }

        if (options.containsKey("start-position")) {
            int startPos = options.getInteger("start-position");
            setParam(285212706, startPos);
            Logger.i("QPlayer", "setAVOptions start pos: " + startPos);
        }

        if (options.containsKey("mp4-preload")) {
            int preload = options.getInteger("mp4-preload");
            setParam(833, preload);
            Logger.i("QPlayer", "setAVOptions mp4 preload: " + preload);
        }

        if (options.containsKey("sdk-id")) {
            String sdkId = options.getString("sdk-id");
            SharedPreferences sp = context.getSharedPreferences("qos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("deviceId", sdkId);
            // commit() writes synchronously and blocks until the preferences are stored.
            editor.commit();
            Logger.i("QPlayer", "setAVOptions sdk id: " + sdkId);
        }

        // Read on every call with a default of false, so a later setOptions without these keys
        // turns them off.
        videoDataCallback = options.getInteger("video-data-callback", 0) == 1;
        audioDataCallback = options.getInteger("audio-data-callback", 0) == 1;
        videoRenderExternal = options.getInteger("video-render-external", 0) == 1;
        audioRenderExternal = options.getInteger("audio-render-external", 0) == 1;
        Logger.i("QPlayer", "setAVOptions [v_callback, a_callback, v_render, a_render]: "
            + videoDataCallback + ", " + audioDataCallback + ", " + videoRenderExternal + ", " + audioRenderExternal);
    }

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run.
     */
    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Register a callback to be invoked when an informational message is available.
     *
     * @param listener the callback that will be run.
     */
    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Register a callback to be invoked when playback of a media source has completed.
     *
     * @param listener the callback that will be run.
     */
    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Register a callback to be invoked when an error condition occurs.
     *
     * @param listener the callback that will be run.
     */
    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Register a callback to be invoked when the buffering progress changes.
     *
     * @param listener the callback that will be run.
     */
    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    /**
     * Register a callback to be invoked to communicate some video size info.
     *
     * @param listener the callback that will be run.
     */
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    /**
     * Register a callback to be invoked when a seek operation has been completed.
     *
     * @param listener the callback that will be run.
     */
    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * The onVideoFrameAvailable callback will be called when each frame of
     * video is available.
     *
     * @param listener the callback that will be run.
     */
    public void setOnVideoFrameListener(PLOnVideoFrameListener listener) {
        videoFrameListener = listener;
    }

    /**
     * The onAudioFrameAvailable callback will be called when each frame (PCM) of
     * audio is available.
     *
     * @param listener the callback that will be run.
     */
    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
        audioFrameListener = listener;
    }

    /**
     * Register a callback to be invoked when the image is captured.
     *
     * @param listener the callback that will be run.
     */
    public void setOnImageCapturedListener(PLOnImageCapturedListener listener) {
        mOnImageCapturedListener = listener;
    }

    /**
     * Creates the native player. It must run before setOptions, since every setParam goes through
     * nativePlayer.
     */
    private void init(Context ctx, boolean background) {
        // init QPlayer
        Logger.i("QPlayer", "init: 2.2.1, QPlayer-v1.1.0.81, 16842833");

        initFlag = background;
        context = ctx.getApplicationContext();
        libraryPath = ctx.getFilesDir().getAbsolutePath();
        // Strips the last path segment and appends "/lib/", e.g. "/data/user/0/app/files" becomes
        // "/data/user/0/app/lib/".
        libraryPath = libraryPath.substring(0, libraryPath.lastIndexOf('/'));
        libraryPath = libraryPath + "/lib/";
        // The native side gets a WeakReference, so its callbacks do not keep this player
        // reachable; each static callback checks get() for null. Hardware decoding is fixed here,
        // and later options cannot change it.
        nativePlayer = nativeInit(new WeakReference<MediaPlayer>(this), libraryPath,
            hardwareDecode ? 0x01000000 : 0, initFlag);

        mAudioOutput = new AudioOutput(context, this);
        networkInfo = getNetworkName();

        // bring device info to native layer
        reportDeviceInfo();

        // The state leaves its DESTROYED default only here. It is set before the check, so a
        // mismatch still leaves the player IDLE with the error posted.
        state = PlayerState.IDLE;
        // the native core must report the version this wrapper was built against
        if (16842833 != getParam(272, 0)) {
            postError(-9527);
        } else {
            Logger.i("QPlayer", "init done" + ": " + nativePlayer);
        }
    }

    /**
     * Gets the parameter corresponding to the given key.
     *
     * @param key The key for the the parameter to get.
     * @param extraParam the extra param of the key.
     * @return the value respond to the key.
     */
    private int getParam(int key, int extraParam) {
        return nativeGetParam(nativePlayer, key, extraParam, null);
    }

    /**
     * Sets the parameter corresponding to the given key.
     *
     * @param key The key for setting parameter.
     * @param intParam The value respond to the valid key.
     */
    private void setParam(int key, int intParam) {
        nativeSetParam(nativePlayer, key, intParam, null);
    }

    /**
     * Sets the parameter corresponding to the given key.
     *
     * @param key The key for setting parameter.
     * @param longParam The value respond to the valid key.
     */
    private void setParamLong(int key, long longParam) {
        nativeSetParam(nativePlayer, key, 0, longParam);
    }

    /**
     * Sets the parameter corresponding to the given key.
     *
     * @param key The key for setting parameter.
     * @param strParam The String value respond to the valid key.
     */
    private void setParamString(int key, String strParam) {
        nativeSetParam(nativePlayer, key, 0, strParam);
    }

    // called from native code
    private static void videoDataFromNative(Object obj,
                                            byte[] data, int size, long timestamp, int format) {
        MediaPlayer mp = (MediaPlayer) ((WeakReference) obj).get();
        if (null != mp) {
            // 16 marks a captured image; any other format is a video frame sized by the last
            // positive size event.
            if (format == 16) {
                mp.dispatchImage(data);
                Logger.i("QPlayer", "captureImage -");
            } else {
                mp.dispatchVideoFrame(data, size,
                    mp.getVideoWidth(), mp.getVideoHeight(), format, timestamp);
            }
        }
    }

    // called from native code
    private static void audioDataFromNative(Object obj,
                                            byte[] data, int size, long timestamp) {
        MediaPlayer mp = (MediaPlayer) ((WeakReference) obj).get();
        if (null != mp) {
            // Written to the local track only once one has been started. The frame listener gets
            // the data either way, with dataWidth fixed at 16.
            if (mp.mAudioOutput.getAudioTrack() != null) {
                mp.mAudioOutput.writeAudio(data, size);
            }
            mp.dispatchAudioFrame(data, size, mp.getAudioSampleRate(), mp.getAudioChannels(),
                16, timestamp);
        }
    }

    // called from native code; event codes are defined by the native core
    private static void postEventFromNative(Object armWeakThiz, int what,
                                            int arg1, int arg2, Object obj) {
        MediaPlayer mp = (MediaPlayer) ((WeakReference) armWeakThiz).get();
        Logger.i("QPlayer", "postEventFromNative: " + Integer.toHexString(what) + ", " + arg1 + ", " + arg2);

        // statsLogger is static, so it is created here if an event arrives before any
        // prepareAsync, even when the player has been collected. Every prepareAsync on any
        // instance replaces it.
        if (statsLogger == null) {
            statsLogger = new StatsLogger();
        }

        // The native side holds only a WeakReference, so events for a collected player are dropped
        // after logging.
        if (null != mp) {
            switch (what) {
                case 285212673:
                    statsLogger.g(arg1);
                    break;
                case 285212674:
                case 285212752:
                case 285212753:
                case 285278210:
                case 285278215:
                case 285278216:
                    // During preparation these errors keep PREPARING, so queued calls stay
                    // deferred. Otherwise the player is marked RECONNECTING until the next event
                    // that posts 10004 or 10005.
                    if (mp.state != PlayerState.PREPARING) {
                        mp.state = PlayerState.RECONNECTING;
                    }
                    mp.postError(-3);
                    break;
                case 285212675:
                    statsLogger.k(arg1);
                    statsLogger.c(statsLogger.f() - statsLogger.b());
                    mp.postInfo(mp, 200, arg1);
                    break;
                case 285212676:
                    statsLogger.i(arg1);
                    break;
                case 285212677:
                    statsLogger.j(arg1);
                    if (obj != null) {
                        statsLogger.c(obj.toString());
                    }
                    statsLogger.b(statsLogger.e() - statsLogger.d());
                    break;
                case 285212678:
                    statsLogger.j(arg1);
                    if (obj != null) {
                        statsLogger.c(obj.toString());
                    }
                    statsLogger.b(statsLogger.e() - statsLogger.d());
                    break;
                case 285212688:
                    statsLogger.h(arg1);
                    statsLogger.a(statsLogger.c() - statsLogger.b());
                    break;
                case 285212707:
                    statsLogger.f(arg1);
                    break;
                case 285212754:
                case 285278211:
                case 285278217:
                    mp.postInfo(mp, 200, arg1);
                    break;
                case 285212768:
                    if (mp.state != PlayerState.DESTROYED) {
                        mp.postBufferingUpdate(100);
                    }
                    break;
                case 285212769:
                    // Scales statsLogger.a() by arg1 percent, e.g. 2000 with arg1 = 25 gives 500.
                    statsLogger.c(statsLogger.a() * arg1 / 100L);
                    if (mp.state != PlayerState.DESTROYED) {
                        mp.postBufferingUpdate(arg1);
                    }
                    break;
                case 285212770:
                    statsLogger.a(arg1);
                    break;
                case 285212771:
                    // Forms the key from the binary digits of arg2 followed by those of arg1, with
                    // no padding between them. For example, arg2 = 1 and arg1 = 5 give "1" + "101"
                    // = 0b1101 = 13. A negative int contributes all 32 bits.
                    mp.streamKey = new BigInteger(Integer.toBinaryString(arg2) + Integer.toBinaryString(arg1), 2);
                    break;
                case 285212772:
                    if (obj != null) {
                        statsLogger.d(obj.toString());
                    }
                    break;
                case 285212773:
                    statsLogger.b(arg1);
                    break;
                case 285278214:
                    try {
                        mp.metadata = new JSONObject((String) obj);
                        Logger.i("QPlayer", "length = " + mp.metadata.length());
                        mp.postInfo(mp, 340, 0);
                    } catch (JSONException e) {
                        Logger.e("QPlayer", "JsonException when parsing metadata");
                    }
                    break;
                case 285343745:
                    statsLogger.l(arg1);
                    statsLogger.d(statsLogger.g() - statsLogger.f());
                    break;
                case 285343746:
                    if (arg1 == 2) {
                        mp.postInfo(mp, 701, 0);
                    }
                    break;
                case 285343747:
                    statsLogger.m(arg1);
                    break;
                case 285343749:
                    statsLogger.n(arg1);
                    statsLogger.e(statsLogger.i() - statsLogger.h());
                    break;
                case 335544321:
                    // Posts -2003, which postError turns into a rebuild of the native player plus
                    // a fresh prepareAsync instead of an error callback.
                    mp.state = PlayerState.ERROR;
                    mp.postError(-2003);
                    break;
                case 353370113:
                    // Reported once per prepareAsync, which resets the flag. The extra is ms since
                    // prepareTime, e.g. a mark at 1000 and this event at 1450 give 450.
                    if (!mp.firstAudioFrameReported) {
                        mp.firstAudioFrameReported = true;
                        mp.postInfo(mp, 10002,
                            (int)(System.currentTimeMillis() - mp.prepareTime));
                    }
                    mp.postInfo(mp, 702, 0);
                    break;
                case 353370115:
                    // Only positive values are taken. A zero or negative rate or channel count
                    // leaves the previous values and track untouched.
                    if (arg1 > 0 && arg2 > 0) {
                        mp.audioSampleRate = arg1;
                        mp.audioChannels = arg2;
                        // startTrack returns 0 even when the AudioTrack fails to initialize, so
                        // the state is checked here as well. The || skips getState() whenever ret
                        // is not 0.
                        int ret = mp.mAudioOutput.startTrack(arg1, arg2);
                        if (ret != 0 || mp.mAudioOutput.getAudioTrack().getState()
                                == AudioTrack.STATE_UNINITIALIZED) {
                            mp.postError(-4410);
                        }
                    }
                    break;
                case 353370116:
                    mp.postInfo(mp, 10005, arg1);
                    // Coming out of RECONNECTING the state becomes PLAYING_CACHE instead of
                    // PLAYING; isPlaying treats both as playing.
                    if (mp.state == PlayerState.RECONNECTING) {
                        mp.state = PlayerState.PLAYING_CACHE;
                    } else {
                        mp.state = PlayerState.PLAYING;
                    }
                    break;
                case 354418689:
                    // Same once-per-prepare rule as the audio flag above, posting info 3.
                    if (!mp.firstFrameReported) {
                        mp.firstFrameReported = true;
                        mp.postInfo(mp, 3,
                            (int)(System.currentTimeMillis() - mp.prepareTime));
                    }
                    mp.postInfo(mp, 702, 0);
                    break;
                case 354418691:
                    if (arg1 > 0 && arg2 > 0) {
                        mp.videoWidth = arg1;
                        mp.videoHeight = arg2;
                        mp.postVideoSizeChanged(arg1, arg2);
                    }
                    break;
                case 354418692:
                    mp.postInfo(mp, 10004, arg1);
                    // Same RECONNECTING to PLAYING_CACHE rule as the event that posts 10005.
                    if (mp.state == PlayerState.RECONNECTING) {
                        mp.state = PlayerState.PLAYING_CACHE;
                    } else {
                        mp.state = PlayerState.PLAYING;
                    }
                    break;
                case 354418693:
                    mp.postInfo(mp, 10001, arg1);
                    break;
                case 369098753:
                    mp.postPrepared();
                    break;
                case 369098754:
                    // Any failure code other than -2147483632, or a failure with no retries left,
                    // moves the player to ERROR. retryOnOpenFailure ends true whenever arg1 is
                    // that code, even with no retries left; runNextTask(true) still checks
                    // openRetriesLeft before retrying.
                    if (mp.openRetriesLeft <= 0 || arg1 != -2147483632) {
                        mp.retryOnOpenFailure = false;
                        mp.state = PlayerState.ERROR;
                    }
                    if (arg1 == -2147483632) {
                        mp.retryOnOpenFailure = true;
                    }
                    mp.postError(-2);
                    mp.runNextTask(true);
                    break;
                case 369098757:
                    mp.postSeekComplete();
                    break;
                case 369098758:
                    mp.state = PlayerState.ERROR;
                    mp.postError(-4);
                    break;
                case 369098759:
                    // arg1 0 completes playback, 1 only posts info 1345, and other values are
                    // ignored.
                    switch (arg1) {
                        case 0:
                            mp.state = PlayerState.COMPLETED;
                            if (mp.wakeLock != null && mp.wakeLock.isHeld()) {
                                mp.wakeLock.release();
                            }
                            mp.postCompletion(mp);
                            break;
                        case 1:
                            mp.postInfo(mp, 1345, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 369098769:
                    mp.postInfo(mp, 8088, arg1);
                    break;
                case 369098785:
                    mp.postInfo(mp, 901, 0);
                    break;
                case 369098786:
                    if (mp.state != PlayerState.DESTROYED) {
                        mp.postError(-5);
                    }
                    break;
                case 402653187:
                    mp.postInfo(mp, 10003, arg1);
                    break;
                case 402653188:
                    mp.videoRotation = arg1;
                    mp.postInfo(mp, 20002, arg1);
                    break;
                case 402653189:
                    mp.videoFormat = arg1;
                    mp.postInfo(mp, 20004, arg1);
                    break;
                case 402653190:
                    mp.videoSarNumerator = arg1;
                    mp.postInfo(mp, 20001, arg1);
                    break;
                case 402653191:
                    mp.videoSarDenominator = arg1;
                    mp.postInfo(mp, 20003, arg1);
                    break;
                case 402653206:
                    mp.state = PlayerState.BUFFERING;
                    // bufferingTime is the start mark for the paired event, which reports the
                    // elapsed ms; marks at 5000 and 5350 give 350.
                    mp.bufferingTime = System.currentTimeMillis();
                    mp.postInfo(mp, 701, arg1);
                    break;
                case 402653207:
                    mp.state = PlayerState.PLAYING;
                    mp.postInfo(mp, 702,
                        (int)(System.currentTimeMillis() - mp.bufferingTime));
                    break;
                default:
                    break;
            }
        }
    }

    public String getStatsString() {
        // statsLogger is static, so this reflects the latest prepareAsync or event of any
        // instance; before either, it is created empty here, as postEventFromNative does.
        if (statsLogger == null) {
            statsLogger = new StatsLogger();
        }
        return statsLogger.toString();
    }

    private String getNetworkName() {
        String networkInfo = null;
        String type = Util.netType(context);
        // Returns null for Unknown, None or empty types; otherwise it returns the first entry of
        // the Wi-Fi or phone info.
        if (type.equals("Unknown") || type.equals("None") || type.isEmpty()) {
            return networkInfo;
        }

        if (Util.netType(context).equals("WIFI")) {
            networkInfo = Util.getWifiInfo(context)[0];
        } else {
            networkInfo = Util.getPhoneInfo(context)[0];
        }

        return networkInfo;
    }

    private void reportDeviceInfo() {
        String deviceId = Util.getDeviceId(context);
        deviceId = Util.replaceNull(deviceId);
        String appName = Util.appName(context);
        appName = Util.replaceNull(appName);
        String appVersion = Util.appVersion(context);
        appVersion = Util.replaceNull(appVersion);

        setParamString(553648131, deviceId);
        setParamString(553648132, "2.2.1");
        setParamString(553648130, appName);
        setParamString(553648129, appVersion);
    }

    private void reportNetworkInfo() {
        String networkType = Util.netType(context);
        String mobileName = null;
        String wifiSSID = null;
        int wifiRssi = 0;
        int mobileRssi = 0;
        boolean isWifiNetwork = networkType.equals("WIFI");
        boolean isNoneNetwork = networkType.equals("None");

        if (isWifiNetwork) {
            String[] info = Util.getWifiInfo(context);
            // Signal values are parsed only when the info has at least two entries and the second
            // is numeric; otherwise they stay 0.
            if (null != info && info.length >= 2) {
                wifiSSID = info[0];
                if (Util.isNumber(info[1])) {
                    wifiRssi = Integer.parseInt(info[1]);
                }
            }
        } else if (!isNoneNetwork) {
            String[] info = Util.getPhoneInfo(context);
            if (null != info && info.length >= 2) {
                mobileName = info[0];
                if (Util.isNumber(info[1])) {
                    mobileRssi = Integer.parseInt(info[1]);
                }
            }
        }

        setParamString(536870913, Util.replaceNull(networkType));
        setParamString(536870914, Util.replaceNull(mobileName));
        setParamString(536870915, Util.replaceNull(wifiSSID));
        setParam(536870916, wifiRssi);
        setParam(536870917, mobileRssi);
        Logger.i("QPlayer", "network info: " + networkType + ", "
            + mobileName + ", " + wifiSSID + ", " + wifiRssi + ", " + mobileRssi);
    }

    private native int nativeSetView(long nativePlayer, Object surface);
    private native long nativeInit(Object weakThiz, String libPath,
                                   int contextFlags, boolean isHevcSupported);
    private native int nativeUninit(long nativePlayer);
    private native int nativeOpen(long nativePlayer, String path, int flags);
    private native int nativePlay(long nativePlayer);
    private native int nativePause(long nativePlayer);
    private native int nativeStop(long nativePlayer);
    private native int nativeSetParam(long nativePlayer, int key, int intParam, Object objParam);
    private native int nativeGetParam(long nativePlayer, int key, int extraParam, Object objParam);

    private native int nativeSetPos(long nativePlayer, long seekPos);
    private native long nativeGetPos(long nativePlayer);
    private native long nativeGetDuration(long nativePlayer);

    /**
     * A deferred call; done marks that its re-entry has already passed the gate once.
     */
    private class PendingTask {
        private boolean done;
        private Runnable task;
        private String taskName;

        PendingTask(Runnable task, String taskName) {
            this.done = false;
            this.task = task;
            this.taskName = taskName;
        }
    }

    /**
     * Some common codes posting information to user level.
     */
    private void postInfo(final MediaPlayer mp, final int what, final int extra) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (infoListener != null && state != PlayerState.DESTROYED) {
                        Logger.i("QPlayer", "onInfo: " + what + ", " + extra);
                        infoListener.onInfo(what, extra);
                    }
                }
            }
        });
    }

    /**
     * Some common codes posting completion to user level.
     */
    private void postCompletion(final MediaPlayer mp) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (completionListener != null && state != PlayerState.DESTROYED) {
                    completionListener.onCompletion();
                }
            }
        });
    }

    /**
     * Some common codes posting error to user level.
     */
    private void postError(final int what) {
        Logger.e("QPlayer", "onError: " + what);
        switch(what) {
            case -4:
                seekReady = true;
                break;
            default:
                break;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // -2003 never reaches the error listener; the same instance re-prepares its
                // current dataSource on the main thread, unless it was released meanwhile.
                if (what == -2003) {
                    // recreate the native player with the same decoding and options, and prepare
                    // again
                    if (state != PlayerState.DESTROYED) {
                        nativeUninit(nativePlayer);
                        nativePlayer = nativeInit(new WeakReference<MediaPlayer>(MediaPlayer.this),
                            libraryPath, hardwareDecode ? 0x01000000 : 0, initFlag);
                        setOptions(avOptions);
                        prepareAsync();
                    }
                } else if (errorListener != null && state != PlayerState.DESTROYED) {
                    errorListener.onError(what);
                }
            }
        });
    }

    private void postBufferingUpdate(final int percent) {
        Logger.i("QPlayer", "onBufferingUpdate: " + percent);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bufferingUpdateListener != null && state != PlayerState.DESTROYED) {
                    bufferingUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    /**
     * Runs in the thread that delivered the event. It restores the retry count and reapplies
     * volume and seek mode when set (-1 means unset). It then posts onPrepared and drains queued
     * calls in this same thread.
     */
    private void postPrepared() {
        state = PlayerState.PREPARED;
        retryOnOpenFailure = false;
        openRetriesLeft = openRetryTimes;
        reportNetworkInfo();
        final int elapsedTime = (int)(System.currentTimeMillis() - prepareTime);
        Logger.i("QPlayer", "onPrepared: " + elapsedTime + " ms");
        if (volume >= 0) {
            setParam(257, volume);
        }
        if (seekMode != -1) {
            setParam(285212705, seekMode);
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(elapsedTime);
                }
            }
        });
        // Queued calls run after onPrepared is posted, but they may execute before the listener is
        // delivered on the main thread.
        runNextTask(false);
    }

    private void postVideoSizeChanged(final int width, final int height) {
        Logger.i("QPlayer", "onVideoSizeChanged");
        setParam(256, 0);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
    }

    private void postSeekComplete() {
        Logger.i("QPlayer", "onSeekComplete");
        // Cleared before the post, so a seekTo made inside the listener is accepted.
        seekReady = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    private void dispatchVideoFrame(
            byte[] data, int rgbaOrSize, int width, int height, int format, long timestamp) {
        int frameFormat;
        // 0 stays 0, 32 becomes 2, and anything else is passed on as -1.
        switch(format) {
            case 0:
                frameFormat = 0;
                break;
            case 32:
                frameFormat = 2;
                break;
            default:
                frameFormat = -1;
                break;
        }
        if (videoFrameListener != null) {
            videoFrameListener.onVideoFrameAvailable(data, rgbaOrSize, width, height, frameFormat,
                timestamp);
        }
    }

    private void dispatchAudioFrame(byte[] data, int size, int sampleRate, int channels,
                                    int dataWidth, long timestamp) {
        if (audioFrameListener != null) {
            audioFrameListener.onAudioFrameAvailable(data, size, sampleRate, channels, dataWidth,
                timestamp);
        }
    }

    private void dispatchImage(byte[] image) {
        if (mOnImageCapturedListener != null) {
            mOnImageCapturedListener.onImageCaptured(image);
        }
    }

    private class AudioOutput {
        AudioOutput(Context context, MediaPlayer player) {
            this.player = player;
            mAudioTrack = null;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null && am.isBluetoothA2dpOn()) {
                latencyMs = 250;
            }
        }

        /**
         * Opens a streaming 16-bit PCM track on STREAM_MUSIC. Any channel count other than 1 opens
         * a stereo track.
         */
        int startTrack(int sampleRate, int channels) {
            // Reopening for a new format releases the previous track first.
            if (mAudioTrack != null) {
                stopTrack();
            }
            int channelConfig = channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
                    : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize reports unsupported rate/channel combinations as error codes; those
            // return -1 before any track is created.
            if (minBufferSize != AudioTrack.ERROR_BAD_VALUE &&
                    minBufferSize != AudioTrack.ERROR) {
                // Twice the platform minimum, with a floor of 8192 bytes.
                int bufferSize = minBufferSize * 2;
                if (bufferSize < 8192) {
                    bufferSize = 8192;
                }
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                // Buffer length in ms is bytes over (rate * channels * 2 bytes per sample),
                // floored. For 44100 Hz stereo, a minimum of 3528 gives 7056, which is raised to
                // 8192; 8192000 / 176400 = 46 ms.
                int latencyTime = bufferSize * 1000 / (sampleRate * channels * 2);
                // The top bit is set on the value passed to the native side. The low bits still
                // carry the ms, so it arrives as a negative int.
                latencyTime |= 0x80000000;
                player.setParam(285212704, latencyTime);
                // play() runs only on an initialized track. The return is still 0, so the caller
                // checks the state itself.
                if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mAudioTrack.play();
                }
            } else {
                return -1; // error happens
            }
            return 0; // success
        }

        /**
         * A missing track or a size of zero or less is ignored; the long size is narrowed to int.
         */
        void writeAudio(byte[] audioData, long size) {
            if (mAudioTrack != null && size > 0) {
                mAudioTrack.write(audioData, 0, (int)size);
            }
        }

        /**
         * Only an initialized track is stopped and released; otherwise the reference is left as it
         * is.
         */
        void stopTrack() {
            if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }

        AudioTrack getAudioTrack() {
            return mAudioTrack;
        }

        private int latencyMs = 0;
        private MediaPlayer player;
        private AudioTrack mAudioTrack;
    }

    /**
     * Drains queued calls in FIFO order once preparation finishes. If errCallback is true, a retry
     * is allowed and openRetriesLeft is positive, it re-prepares instead and decrements the count.
     * For example, 3 configured retries give at most 3 extra prepareAsync calls before postPrepared
     * refills the count. It runs on the engine's thread, so it holds taskQueue's lock, as every
     * gated call does on the app's thread.
     */
    private void runNextTask(boolean errCallback) {
        synchronized (taskQueue) {
            if (errCallback && retryOnOpenFailure && openRetriesLeft > 0) {
                openRetriesLeft--;
                Logger.i("QPlayer", "reconnect on open failed, " + openRetriesLeft + " times left");
                // Still PREPARING: the retry passes the gate once, as a queued prepareAsync would.
                currentTask = new PendingTask(null, "prepareAsync");
                prepareAsync();
            } else {
                while (true) {
                    if (taskQueue.isEmpty()) {
                        // taskRunning must drop to false here, or every later gated call would keep
                        // being queued with nothing left to drain it.
                        taskRunning = false;
                        break;
                    } else {
                        taskRunning = true;
                        currentTask = taskQueue.poll();
                        currentTask.task.run();

                        // Checked after run(), so the prepareAsync task has already set PREPARING
                        // again; the remaining tasks wait for the next postPrepared.
                        if (currentTask.taskName.equals("prepareAsync")) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gate shared by the public calls. It returns true when the call must be deferred, which is
     * while the state is PREPARING or queued tasks are being drained. A deferred call re-enters
     * its own method from the queue. That re-entry matches currentTask by name while done is still
     * false, so it is let through once and done is set; a second call under the same name cannot
     * slip past.
     */
    private boolean enqueueIfBusy(String taskName) {
        boolean blocked;
        if (currentTask != null && currentTask.taskName.equals(taskName) && !currentTask.done) {
            currentTask.done = true;
            blocked = false;
        } else {
            // While preparing or draining, every gated call is deferred. This includes calls made
            // from inside a running task under a different name.
            blocked = state == PlayerState.PREPARING || taskRunning;
        }
        return blocked;
    }

    private int videoWidth = 0;
    private int videoHeight = 0;
    private int audioSampleRate;
    private int audioChannels;
    private int videoSarNumerator = 0;
    private int videoSarDenominator = 0;
    private int videoRotation = 0;
    private int videoFormat = 0;
    private boolean hardwareDecode = false;
    private boolean fastOpen = false;
    private boolean looping = false;
    private boolean pendingResume = false;
    /**
     * -1 means never set; postPrepared skips it.
     */
    private int volume = -1;
    private boolean liveStreaming = false;
    private boolean initFlag = true;
    /**
     * -1 means the accurate-seek option was not given; postPrepared skips it.
     */
    private int seekMode = -1;
    private long nativePlayer = 0;
    private JSONObject metadata;
    private AVOptions avOptions;
    private String dataSource;
    private PlayerState state = PlayerState.DESTROYED;
    private Context context;
    private Surface surface;
    private BigInteger streamKey = new BigInteger("0");
    private boolean videoDataCallback = false;
    private boolean audioDataCallback = false;
    private boolean videoRenderExternal = false;
    private boolean audioRenderExternal = false;
    private boolean firstFrameReported = false;
    private boolean firstAudioFrameReported = false;
    private long prepareTime = -1;
    private long bufferingTime = -1;
    private AudioOutput mAudioOutput;
    private String libraryPath;
    /**
     * False while a seek is outstanding; see seekTo.
     */
    private boolean seekReady = true;
    private int openRetryTimes = 0;
    private int openRetriesLeft = 0;
    private boolean retryOnOpenFailure = false;
    /**
     * Also the lock of the gated calls and of runNextTask. It is not the player's own, which
     * release() holds while the native side joins the engine's thread.
     */
    private Queue<PendingTask> taskQueue;
    private PendingTask currentTask;
    private boolean taskRunning = false;

    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private PLOnBufferingUpdateListener bufferingUpdateListener;
    private PLOnVideoSizeChangedListener videoSizeChangedListener;
    private PLOnSeekCompleteListener mOnSeekCompleteListener;
    private PLOnVideoFrameListener videoFrameListener;
    private PLOnAudioFrameListener audioFrameListener;
    private PLOnImageCapturedListener mOnImageCapturedListener;

    /**
     * One instance shared by all players in the process.
     */
    private static StatsLogger statsLogger;
    private String networkInfo = null;
    private PowerManager.WakeLock wakeLock = null;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                String newNetworkInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
                // Reports only when the extra info is non-null and differs from the last value
                // seen. The stored value updates even to null, so a drop-out followed by the same
                // network reports again.
                if (null != newNetworkInfo && !newNetworkInfo.equals(networkInfo)) {
                    Logger.i("QPlayer", "onNetworkChanged !");
                    reportNetworkInfo();
                    setParam(536870912, 0);
                }
                networkInfo = newNetworkInfo;
            }
        }
    };
}
