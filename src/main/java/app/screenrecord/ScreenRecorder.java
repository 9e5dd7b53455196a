/*
 * Records the screen to an MP4 file through a MediaProjection. The shared instance is configured
 * and given a projection and a callback; start then builds a MediaRecorder, attaches a virtual
 * display that mirrors onto the recorder's surface, and starts it. A main-looper Handler ticks
 * once per second while recording is true and reports elapsed milliseconds through onProgress.
 * stop is reached from the caller or from recorder errors and limits; it releases the recorder and
 * display, then reports success and asks the media scanner to index the file. setProjection must
 * be called before start, which otherwise does nothing.
 */
package app.screenrecord;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import app.config.AppConfig;
import util.FileUtils;
import util.PermissionUtils;

public class ScreenRecorder {
    /**
     * onError receives the thrown exception on failure and null after a successful stop;
     * onProgress receives elapsed milliseconds in steps of 1000.
     */
    public interface RecordCallback {
        void onError(Throwable e);

        void onProgress(long videoDuration);

        void onStart();
    }

    /**
     * Created lazily by getInstance; volatile so that other threads see a fully built object.
     */
    public static volatile ScreenRecorder instance;

    public RecordCallback callback;
    public String outputPath = "";
    public int videoWidth = 1080;
    public int videoHeight = 1920;
    /**
     * Default is 2097152 bits per second, which is 2 × 1024 × 1024.
     */
    public int bitRate = 2097152;
    /**
     * Set only after recorder.start succeeds and cleared first in stop; it gates both stop and the
     * tick loop.
     */
    public boolean recording = false;
    public MediaRecorder recorder;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public final int STATE_IDLE = 1;
    public final int STATE_RECORDING = 2;
    public String fileName = "";
    /**
     * Milliseconds; reset to 0 by MSG_START_TIMER and raised by 1000 on each tick.
     */
    public int elapsed = 0;
    /**
     * Used only in the file name, e.g. level 1 gives a name ending "_quality1.mp4".
     */
    public int qualityLevel = 1;
    /**
     * When true, prepareRecorder makes the width the larger side.
     */
    public boolean portrait;
    public Handler handler;
    public static final int MSG_START_TIMER = 1;
    public static final int MSG_TICK = 2;
    public static final int MSG_STOP = 3;

    public ScreenRecorder() {
        // Reports the elapsed recording time to the callback once per second
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Any message other than start or tick, including MSG_STOP, is ignored.
                if (msg.what != MSG_START_TIMER) {
                    if (msg.what != MSG_TICK) {
                        return;
                    }
                    // The loop ends by not rescheduling once recording is false or no callback is
                    // set, so a stop takes effect at the next tick.
                    if (ScreenRecorder.this.recording && ScreenRecorder.this.callback != null) {
                        ScreenRecorder.this.elapsed += 1000;
                        ScreenRecorder.this.callback.onProgress(ScreenRecorder.this.elapsed);
                        ScreenRecorder.this.handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                    }
                    return;
                }
                ScreenRecorder.this.elapsed = 0;
                ScreenRecorder.this.handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
            }
        };
    }

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the directory path ending in a slash, or null when write-storage permission is not
     * granted or the directory cannot be created.
     */
    public String getOutputDir() {
        if (PermissionUtils.isGranted(Utils.getApp(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            String str = FileUtils.getRootDir() + "/" + AppConfig.PACKAGE_NAME + "/video/";
            File file = new File(str);
            if (!file.exists() && !file.mkdirs()) {
                return null;
            }
            return str;
        }
        return null;
    }

    private void onRecorderError(MediaRecorder mediaRecorder, int what, int extra) {
        // Only unknown and server-died errors end the recording; other error codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN || what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            stop();
        }
    }

    private void onRecorderInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Reaching the duration or file-size limit set in prepareRecorder ends the recording
        // through stop.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stop();
        }
    }

    public void prepareRecorder() {
        int i = this.videoWidth;
        // Odd sides are rounded down to even, e.g. a width of 1081 becomes 1080.
        if (i % 2 == 1) {
            this.videoWidth = i - 1;
        }
        int i2 = this.videoHeight;
        if (i2 % 2 == 1) {
            this.videoHeight = i2 - 1;
        }
        // In portrait mode the sides are swapped so that width is the larger one, e.g. 1080×1920
        // becomes 1920×1080.
        if (this.portrait) {
            int i3 = this.videoWidth;
            int i4 = this.videoHeight;
            if (i3 < i4) {
                this.videoWidth = i4;
                this.videoHeight = i3;
            }
        }
        this.recorder = new MediaRecorder();
        this.recorder.setOnInfoListener((mediaRecorder, i5, i6) -> {
            onRecorderInfo(mediaRecorder, i5, i6);
        });
        this.recorder.setOnErrorListener((mediaRecorder, i7, i8) -> {
            onRecorderError(mediaRecorder, i7, i8);
        });
        // MediaRecorder needs this order: source, then output format, then file, size, encoder and
        // limits, then prepare.
        this.recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The name has the form yyyyMMdd-HHmmss_quality<level>.mp4, using the local time at
        // preparation.
        this.fileName = new SimpleDateFormat("yyyyMMdd-HHmmss").format(Long.valueOf(System.currentTimeMillis())) + "_quality" + this.qualityLevel + ".mp4";
        this.outputPath = getOutputDir() + this.fileName;
        this.recorder.setOutputFile(this.outputPath);
        this.recorder.setVideoSize(this.videoWidth, this.videoHeight);
        this.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        this.recorder.setVideoEncodingBitRate(this.bitRate);
        // Fixed at 18 frames per second, a 60000 ms maximum duration and a maximum size of
        // 104857600 bytes (100 × 1024 × 1024).
        this.recorder.setVideoFrameRate(18);
        this.recorder.setMaxDuration(60000);
        this.recorder.setMaxFileSize(104857600L);
        try {
            this.recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            RecordCallback recordCallback = this.callback;
            if (recordCallback != null) {
                recordCallback.onError(e);
            }
        }
    }

    public void prepareVirtualDisplay() {
        try {
            // Mirrors the screen at the recorder's width and height, at density 1, onto the
            // recorder's input surface, so prepareRecorder must run first.
            this.virtualDisplay = this.projection.createVirtualDisplay("VirtualScreen", this.videoWidth, this.videoHeight, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.recorder.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            RecordCallback recordCallback = this.callback;
            if (recordCallback != null) {
                recordCallback.onError(e);
            }
        }
    }

    public int getQualityLevel() {
        return this.qualityLevel;
    }

    public void setCallback(RecordCallback recordCallback) {
        this.callback = recordCallback;
    }

    public void setProjection(MediaProjection mediaProjection) {
        this.projection = mediaProjection;
    }

    /**
     * A zero numeric argument keeps the current value; portrait is always replaced.
     */
    public void configure(boolean portrait, int width, int height, int qualityLevel, int bitRate) {
        this.portrait = portrait;
        if (qualityLevel != 0) {
            this.qualityLevel = qualityLevel;
        }
        if (width != 0) {
            this.videoWidth = width;
        }
        if (height != 0) {
            this.videoHeight = height;
        }
        if (bitRate != 0) {
            this.bitRate = bitRate;
        }
    }

    public void start() {
        // Does nothing without a projection or while already recording, so repeated calls never
        // build a second recorder.
        if (this.projection == null || this.recording) {
            return;
        }
        prepareRecorder();
        prepareVirtualDisplay();
        try {
            this.recorder.start();
            // Set only after recorder.start returns, so a failed start leaves stop as a no-op.
            this.recording = true;
            if (this.callback != null) {
                this.callback.onStart();
            }
            if (this.handler != null) {
                // Starts the tick loop: elapsed resets to 0 and the first onProgress arrives one
                // second later.
                this.handler.sendEmptyMessage(MSG_START_TIMER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.recording = false;
            RecordCallback recordCallback = this.callback;
            if (recordCallback != null) {
                recordCallback.onError(e);
            }
        }
    }

    public void stop() {
        if (!this.recording) {
            return;
        }
        // Cleared before stopping so that a nested stop from the listeners, and the pending tick,
        // both see the recording as over.
        this.recording = false;
        try {
            // If stop or reset throws, the error is reported and the method returns without the
            // success callback, but finally still releases the recorder and display.
            this.recorder.stop();
            this.recorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            RecordCallback recordCallback = this.callback;
            if (recordCallback != null) {
                recordCallback.onError(e);
                return;
            }
            return;
        } finally {
            this.recorder.release();
            if (this.virtualDisplay != null) {
                this.virtualDisplay.release();
            }
        }
        // The success signal and the media-scan broadcast are sent only when a callback is set.
        RecordCallback recordCallback2 = this.callback;
        if (recordCallback2 != null) {
            // A null error signals a successful finish
            recordCallback2.onError(null);
            // Rebuilds the file path from getOutputDir and fileName to ask the media scanner to
            // index the finished video.
            Utils.getApp().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + getOutputDir() + this.fileName)));
        }
    }
}
