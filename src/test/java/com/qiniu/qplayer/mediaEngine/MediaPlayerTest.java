/*
 * Plays a generated WAV file through MediaPlayer and its native engine under Robolectric. The
 * player helper creates a player, records it for release after the test, and routes every listener
 * into a Rec. A Rec keeps listener calls as text and audio frames as numbers, and setting its hold
 * blocks the engine's thread inside the audio frame callback, so calls made meanwhile stay queued.
 * await idles the main looper until a condition holds or 5 s pass. The tests cover four areas: a
 * full play, pause, seek and completion cycle; calls queued while preparing; retries when a file
 * cannot be opened; and calls after release, along with volume and looping.
 */
package com.qiniu.qplayer.mediaEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PlayerState;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

// One class, default config: libQPlayer loads into one class loader only.
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    /**
     * Every player created here is listed, so releasePlayers can release any still alive after
     * each test, including a failing one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Listener calls as text; audio frames as {first sample, timestamp, rate, channels, bits}. */
    static class Rec {
        /**
         * Listener calls can arrive from the engine's thread while the test thread reads, so both
         * lists are synchronized.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final List<long[]> frames = Collections.synchronizedList(new ArrayList<>());
        /**
         * The test thread sets hold and the engine's thread reads it in the callback, so the field
         * is volatile.
         */
        volatile CountDownLatch hold;
    }

    /**
     * All callers pass null options except the retrying player.
     */
    private MediaPlayer player(AVOptions options, Rec r) {
        MediaPlayer mp = new MediaPlayer(RuntimeEnvironment.getApplication(), options);
        players.add(mp);
        mp.setOnPreparedListener(ms -> r.log.add("prepared"));
        mp.setOnInfoListener((what, extra) -> r.log.add("info " + what));
        mp.setOnErrorListener(code -> r.log.add("error " + code));
        mp.setOnSeekCompleteListener(() -> r.log.add("seek"));
        mp.setOnCompletionListener(() -> r.log.add("completion"));
        mp.setOnAudioFrameListener((data, size, rate, channels, bits, ts) -> {
            // The first sample is rebuilt from its two little-endian bytes, and the short cast
            // keeps its sign. For 1000 = 0x03E8: data[0] & 0xff is 232, data[1] << 8 is 768, and
            // 232 | 768 is 1000.
            r.frames.add(new long[] {(short) (data[0] & 0xff | data[1] << 8), ts, rate, channels, bits});
            try {
                // While hold is set, the callback blocks for up to 5 s, keeping the engine's
                // thread here until the test counts down.
                if (r.hold != null) r.hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return mp;
    }

    /** 300 ms of 8 kHz mono 16-bit PCM, every sample 1000. */
    private String wav() throws Exception {
        // Each call rewrites the same tone.wav in the cache dir.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        // The buffer is 44 header bytes plus 4800 data bytes: 8000 samples/s × 0.3 s × 2 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + 4800).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size 36 + 4800 counts everything after the first 8 bytes. The 16-byte fmt chunk
        // gives format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000 = 8000 × 2, block align 2 and
        // 16 bits, and the 4800-byte data chunk follows.
        b.put("RIFF".getBytes()).putInt(36 + 4800).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(4800);
        while (b.hasRemaining()) b.putShort((short) 1000);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f.getPath();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is polled every 5 ms, and the main looper is idled first in each round so
        // that work posted to the main thread runs before the check.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    @After
    public void releasePlayers() {
        for (MediaPlayer mp : players) {
            // Players already destroyed, as in the release test, are skipped.
            if (mp.getState2() != PlayerState.DESTROYED) mp.release();
        }
    }

    @Test
    public void playsWavFile() throws Exception {
        Rec r = new Rec();
        MediaPlayer mp = player(null, r);
        String path = wav();
        mp.setDataSource(path, null);
        mp.prepareAsync();
        await(() -> r.log.contains("prepared"));
        assertEquals(PlayerState.PREPARED, mp.getState2());
        Map<String, String> meta = mp.getMetadata();
        // Metadata comes back as strings. The 300 ms duration matches 4800 data bytes at 16000
        // bytes/s.
        assertEquals("8000", meta.get("sample_rate"));
        assertEquals("1", meta.get("channels"));
        assertEquals("300", meta.get("duration"));
        assertEquals(300, mp.getDuration());
        // The stats string includes the source path.
        assertTrue(mp.getStatsString().contains(path));

        // The wake lock is held while playing and is released by pause.
        mp.acquireWakeLock(RuntimeEnvironment.getApplication(), PowerManager.PARTIAL_WAKE_LOCK);
        mp.start();
        assertTrue(mp.isPlaying());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The wait is for the info code 10002 that follows start, plus at least one audio frame.
        await(() -> r.log.contains("info 10002") && !r.frames.isEmpty());
        long[] frame = r.frames.get(0);
        // Frame fields are read by index: 0 is the first sample, 2 the rate, 3 the channels and 4
        // the bits.
        assertEquals(1000, frame[0]);
        assertEquals(8000, frame[2]);
        assertEquals(1, frame[3]);
        assertEquals(16, frame[4]);

        mp.pause();
        assertEquals(PlayerState.PAUSED, mp.getState2());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After pause, the test waits for the info code 30008.
        await(() -> r.log.contains("info 30008"));
        long pausedAt = mp.getCurrentPosition();
        Thread.sleep(40);
        // While paused, the position does not move over 40 ms of real time.
        assertEquals(pausedAt, mp.getCurrentPosition());

        mp.seekTo(100);
        await(() -> r.log.contains("seek"));
        // After the seek completes, the position reads the target, 100 ms.
        assertEquals(100, mp.getCurrentPosition());

        mp.start();
        await(() -> r.log.contains("completion"));
        assertEquals(PlayerState.COMPLETED, mp.getState2());
        // At completion the position equals the 300 ms duration.
        assertEquals(300, mp.getCurrentPosition());
        // No error is reported at any point in the whole run.
        assertFalse(r.log.toString().contains("error"));
    }

    @Test
    public void callsMadeWhilePreparingRunAfterOnPreparedInOrder() throws Exception {
        Rec r = new Rec();
        MediaPlayer mp = player(null, r);
        mp.setDataSource(wav(), null);
        mp.prepareAsync();
        await(() -> r.log.contains("prepared"));
        // The engine's thread is held in the first audio frame, so the new prepare stays pending.
        r.hold = new CountDownLatch(1);
        // Starting playback leads to the first audio frame, which then blocks on hold.
        mp.start();
        await(() -> r.frames.size() == 1);
        // The log is cleared so that the order checks see only the calls made from here on.
        r.log.clear();
        mp.prepareAsync();
        mp.setVolume(0.5f);
        mp.seekTo(100);
        mp.start();
        // The prepare, volume, seek and start calls are queued while the engine is busy, and the
        // state reads PREPARING until the engine thread is released.
        assertEquals(PlayerState.PREPARING, mp.getState2());

        r.hold.countDown();
        await(() -> r.frames.size() > 1);
        await(() -> r.log.contains("info 10002"));
        List<String> log = r.log;
        // The queued calls take effect in order: prepared comes before seek, and seek before the
        // info code that follows start.
        assertTrue(log.toString(), log.indexOf("prepared") < log.indexOf("seek"));
        assertTrue(log.toString(), log.indexOf("seek") < log.indexOf("info 10002"));
        // The second frame carries the new volume, 500 = 1000 × 0.5, and the timestamp of the
        // seek, 100 ms.
        assertEquals(500, r.frames.get(1)[0]);
        assertEquals(100, r.frames.get(1)[1]);
        assertTrue(mp.isPlaying());
    }

    @Test
    public void sourceSetWhilePreparingIsPreparedInTurnAndItsFailureLeavesNothingWaiting() throws Exception {
        Rec r = new Rec();
        MediaPlayer mp = player(null, r);
        String path = wav();
        mp.setDataSource(path, null);
        mp.prepareAsync();
        await(() -> r.log.contains("prepared"));
        // Held in the first audio frame, the engine's thread keeps the new prepare pending.
        r.hold = new CountDownLatch(1);
        mp.start();
        await(() -> r.frames.size() == 1);
        // A prepare of the good file is left pending. The source is then replaced by a missing
        // file and prepared again before the engine thread is released.
        mp.prepareAsync();
        mp.setDataSource("/no/such.wav", null);
        mp.prepareAsync();
        r.hold.countDown();
        // The missing file is reported as error -2 and leaves the player in ERROR.
        await(() -> r.log.contains("error -2"));
        assertEquals(PlayerState.ERROR, mp.getState2());

        // Nothing is left waiting: the next source prepares at once.
        r.log.clear();
        mp.setDataSource(path, null);
        mp.prepareAsync();
        await(() -> r.log.contains("prepared"));
        mp.start();
        assertTrue(mp.isPlaying());
    }

    @Test
    public void missingFileFailsOpenAfterTheConfiguredRetries() throws Exception {
        Rec once = new Rec();
        MediaPlayer plain = player(null, once);
        plain.setDataSource("/no/such.wav", null);
        plain.prepareAsync();
        AVOptions options = new AVOptions();
        // One open retry means two attempts, and each reports error -2. The plain player reports
        // once.
        options.put("open-retry-times", 1);
        Rec twice = new Rec();
        MediaPlayer retrying = player(options, twice);
        retrying.setDataSource("/no/such.wav", null);
        retrying.prepareAsync();

        // The test waits on both logs because the two players fail independently.
        await(() -> twice.log.size() == 2 && once.log.size() == 1);
        assertEquals(List.of("error -2", "error -2"), twice.log);
        assertEquals(PlayerState.ERROR, retrying.getState2());
        assertEquals(List.of("error -2"), once.log);
        assertEquals(PlayerState.ERROR, plain.getState2());
    }

    @Test
    public void callsAfterReleaseReportError2008() throws Exception {
        MediaPlayer mp = player(null, new Rec());
        mp.setDataSource(wav(), null);
        // The engine's fatal event asks for a rebuild; a release before it runs leaves none.
        Method event = MediaPlayer.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        event.setAccessible(true);
        // The event is posted and the player released before the main looper runs it.
        event.invoke(null, new WeakReference<>(mp), 335544321, 0, 0, null);
        mp.release();
        // Idling now runs the posted event after the release.
        shadowOf(Looper.getMainLooper()).idle();
        mp.start();
        mp.seekTo(10);
        mp.release();
        assertEquals(PlayerState.DESTROYED, mp.getState2());
        assertFalse(mp.isPlaying());
        long reports = ShadowLog.getLogsForTag("QPlayer").stream()
                .filter(l -> l.msg.equals("onError: -2008")).count();
        // Three -2008 reports are expected, one each for start, seekTo and the second release; the
        // first release and the pending event add none.
        assertEquals(3, reports);
    }

    @Test
    public void volumeAndLoopingReachTheEngine() throws Exception {
        Rec r = new Rec();
        MediaPlayer mp = player(null, r);
        // Volume and looping are set before any data source, and both still take effect once
        // playback starts.
        mp.setVolume(0.5f);
        mp.setLooping(true);
        mp.setDataSource(wav(), null);
        mp.prepareAsync();
        await(() -> r.log.contains("prepared"));
        mp.start();
        // Playback starts over: a frame at 0 ms follows the file's last piece.
        await(() -> r.frames.size() > 1 && r.frames.get(r.frames.size() - 1)[1] == 0);
        // The first frame already has half volume: 500 from samples of 1000.
        assertEquals(500, r.frames.get(0)[0]);
        assertTrue(mp.isPlaying());
        // With looping on, completion is never reported even after the file's end is reached.
        assertFalse(r.log.contains("completion"));
    }
}
