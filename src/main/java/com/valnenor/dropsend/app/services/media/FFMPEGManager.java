/*
 * Runs a bundled ffmpeg binary as a child process to re-encode videos to MP4 and to grab single
 * frames. The constructor resolves the app data directory and, if the binary is not already there,
 * copies it from assets through AssetService; later calls use that path. Each command drains the
 * process output on background threads, waits for exit, and turns a nonzero exit code, an I/O
 * error or an interruption into VideoConversionException.
 */
package com.valnenor.dropsend.app.services.media;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.api.model.terms.media.VideoQuality;
import com.valnenor.dropsend.app.services.assets.AssetService;
import com.valnenor.dropsend.app.utils.StreamGobbler;

import java.io.File;
import java.io.IOException;

/**
 * This is a manager to work with video conversion into mp4.
 */
public class FFMPEGManager {
    //consts
    private static final String FFMPEG_NAME = "ffmpeg";

    //multimedia
    private static final String LOW_VIDEO_RESOLUTION = "scale=240:ih*240/iw";
    /**
     * The filter fixes the width and scales the height by the same ratio, so a 1920x1080 source
     * becomes 640x360 at Medium and 240x135 at Low.
     */
    private static final String MEDIUM_VIDEO_RESOLUTION = "scale=640:ih*640/iw";
    private static final String HIGH_VIDEO_RESOLUTION = "scale=1024:ih*1024/iw";

    private static final String LOW_VIDEO_V_BIT_RATE = "100k";
    private static final String MEDIUM_VIDEO_V_BIT_RATE = "200k";
    private static final String HIGH_VIDEO_V_BIT_RATE = "400k";

    private static final String LOW_VIDEO_A_BIT_RATE = "64k";
    private static final String MEDIUM_VIDEO_A_BIT_RATE = "128k";
    private static final String HIGH_VIDEO_A_BIT_RATE = "256k";

    /**
     * Absolute path of the binary inside the app data directory, set once in the constructor.
     */
    private String utilPath;
    private String packageDir;

    private DropsendApplication app;


    public FFMPEGManager(DropsendApplication application) {
        app = application;

        PackageManager m = application.getPackageManager();
        String s = application.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            this.packageDir = p.applicationInfo.dataDir;
            utilPath = new File(this.packageDir, FFMPEG_NAME).getAbsolutePath();
            // The copy runs only when the file is missing, so an existing binary is reused as is.
            if (!new File(utilPath).exists()) {
                AssetService service = app.getAssetService();
                service.copyExecutableAsset(FFMPEG_NAME, utilPath);
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /*
        This method converts video into mp4. It returns new video into *outFile* and the file is compressed to resolution to be seen on android device
     */
    public void convertVideoIntoMP4(File inFile, File outFile, VideoQuality quality) throws VideoConversionException {
        // Any quality other than Low or Medium, including null, selects the High settings; the
        // same chain picks all three values.
        String aBitRate = quality == VideoQuality.Low?
                LOW_VIDEO_A_BIT_RATE : quality == VideoQuality.Medium?
                MEDIUM_VIDEO_A_BIT_RATE : HIGH_VIDEO_A_BIT_RATE;

        String vBitRate = quality == VideoQuality.Low?
                LOW_VIDEO_V_BIT_RATE : quality == VideoQuality.Medium?
                MEDIUM_VIDEO_V_BIT_RATE : HIGH_VIDEO_V_BIT_RATE;

        String resolution = quality == VideoQuality.Low?
                LOW_VIDEO_RESOLUTION : quality == VideoQuality.Medium?
                MEDIUM_VIDEO_RESOLUTION : HIGH_VIDEO_RESOLUTION;



        try {
            // Audio is resampled to 22050 Hz stereo, output is capped at the first ten minutes by
            // -t 00:10:00, and -y lets ffmpeg overwrite outFile without prompting.
            String[] complexCommand = {utilPath, "-i", inFile.getAbsolutePath(), "-ar", String.valueOf(22050), "-ac", String.valueOf(2), "-f", "mp4", "-b:v", vBitRate, "-b:a", aBitRate, "-t", "00:"+"10:00", "-vf", resolution, "-y", outFile.getAbsolutePath()};
            ProcessBuilder processBuilder = new ProcessBuilder(complexCommand);
            Process process = processBuilder.start();
            // Output is drained while the process runs; a child whose pipes are never read can
            // block once their buffers fill, and waitFor would then not return.
            printStreams(process);
            int result = process.waitFor();

            if (result != 0){
                throw new VideoConversionException();
            }
        } catch (IOException e) {
            // A partial output is removed before the failure is reported.
            if (outFile != null && outFile.exists()) {
                outFile.delete();
            }
            throw new VideoConversionException(e);
        } catch (InterruptedException e) {
            if (outFile != null && outFile.exists()) {
                outFile.delete();
            }
            throw new VideoConversionException(e);
        }
    }

    /*
        This method get the frame from video, which is located on *position*.It returns file with frame saved.
     */
    public File getFrame(File inFile, Integer position) throws VideoConversionException {

        File output = null;
        try {
            // The frame goes to a new temp file in the platform's default temp directory, which
            // the caller owns afterwards.
            output = File.createTempFile("temp", ".png");


            // With -ss after the input, ffmpeg seeks in the decoded stream, position being read as
            // seconds, and -vframes 1 writes a single image.
            String[] complexCommand = {utilPath, "-i", inFile.getAbsolutePath(), "-vframes", "1", "-ss", position.toString(), output.getAbsolutePath()};

            ProcessBuilder processBuilder = new ProcessBuilder(complexCommand);
            Process process = processBuilder.start();
            printStreams(process);
            int result = process.waitFor();

            if (result != 0){
                throw new VideoConversionException();
            }
        } catch (IOException e) {
            // The null check matters because createTempFile itself may have thrown.
            if (output != null && output.exists()) {
                output.delete();
            }
            throw new VideoConversionException(e);
        } catch (InterruptedException e) {
            if (output != null && output.exists()) {
                output.delete();
            }
            throw new VideoConversionException(e);
        }
        return output;
    }

    private void printStreams(Process process) {
        StreamGobbler stdoutStream = new StreamGobbler(FFMPEG_NAME, process.getInputStream());
        StreamGobbler stderrStream = new StreamGobbler(FFMPEG_NAME, process.getErrorStream());
        stdoutStream.start();
        stderrStream.start();
    }

    /**
     * An inner class with private constructors, so only FFMPEGManager can create it; the
     * no-argument form reports a nonzero exit code.
     */
    public class VideoConversionException extends Exception {
        private VideoConversionException() {}
        private VideoConversionException(Throwable cause) {
            super(cause);
        }
    }
}
