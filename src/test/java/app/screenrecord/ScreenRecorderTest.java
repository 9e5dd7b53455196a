/*
 * Drives the ScreenRecorder singleton under Robolectric with a proxy-backed projection. It checks
 * the callback sequence, the output file, the video size and the media-scan broadcast. Every
 * callback is logged as a string into events, so each test asserts the whole ordered sequence.
 * startRecording grants storage permission and then calls setCallback, setProjection, configure
 * and start in that order.
 */
package app.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
    private Application app;
    /**
     * Ordered log of callbacks shared by all tests. onError logs "error " plus the throwable, so a
     * null throwable shows as "error null".
     */
    private final List<String> events = new ArrayList<>();
    private final ScreenRecorder.RecordCallback callback = new ScreenRecorder.RecordCallback() {
        @Override
        public void onError(Throwable e) {
            events.add("error " + e);
        }

        @Override
        public void onProgress(long videoDuration) {
            events.add("progress " + videoDuration);
        }

        @Override
        public void onStart() {
            events.add("start");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Clears the singleton left by an earlier test so the next getInstance call does not hand
        // back that test's recorder.
        ScreenRecorder.instance = null;
    }

    private ScreenRecorder startRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        recorder.setCallback(callback);
        recorder.setProjection(Projections.create(app));
        // The 721x1281 size reaches MediaRecorder as 1280x720. The 3 appears as the _quality3 file
        // suffix, as the assertions below check.
        recorder.configure(true, 721, 1281, 3, 0);
        recorder.start();
        return recorder;
    }

    @Test
    public void recordsToMp4AndAnnouncesFile() {
        ScreenRecorder recorder = startRecording();
        recorder.start(); // while recording: no second onStart
        // Advancing the main looper by 2.1 s produces progress ticks at 1000 and 2000 ms. The 3000
        // ms tick is not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(List.of("start", "progress 1000", "progress 2000"), events);

        ShadowMediaRecorder shadow = shadowOf(recorder.recorder);
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.example.yxh27/video/";
        String path = shadow.getOutputPath();
        // The file name is an eight-digit and six-digit timestamp under the app's video folder on
        // external storage.
        assertTrue(path, path.matches(Pattern.quote(dir) + "\\d{8}-\\d{6}_quality3\\.mp4"));
        assertEquals(1280, shadow.getVideoWidth());
        assertEquals(720, shadow.getVideoHeight());

        recorder.stop();
        // A manual stop reports onError with a null throwable.
        assertEquals("error null", events.get(events.size() - 1));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + path, scan.getDataString());
    }

    @Test
    public void maxDurationInfoStopsRecording() {
        ScreenRecorder recorder = startRecording();
        // Simulates MediaRecorder reaching its maximum duration. The recorder must stop by itself
        // and report the same null onError as a manual stop. No progress appears because the
        // looper is never advanced.
        shadowOf(recorder.recorder).getInfoListener()
                .onInfo(recorder.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(List.of("start", "error null"), events);
    }

    @Test
    public void guardsDoNothing() {
        // Without permission, projection or configure, start and stop must fire no callbacks and
        // leave no output directory.
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        recorder.setCallback(callback);
        recorder.start();
        recorder.stop();
        assertEquals(List.of(), events);
        assertNull(recorder.getOutputDir());
    }
}
