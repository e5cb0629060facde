/*
 * Records audio from AudioTools.audioRecord into a temporary raw file until recording stops or the
 * thread is interrupted, then copies that data into outputFile behind a WAV header. The byte
 * count, recordedBytes, is kept in AudioTools and a time-position event goes out on each pass. The
 * temporary file is deleted once the copy ends.
 */
package app.audio;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavRecordingTask implements Runnable {
    public final int bufferSize;
    public final File outputFile;

    public WavRecordingTask(int buffersize, File outputFile) {
        bufferSize = buffersize;
        this.outputFile = outputFile;
    }

    @Override
    public void run() {

        // One buffer serves both for reading from the recorder and for copying the temporary file.
        byte[] audiodata = new byte[bufferSize];
        // The counter starts at zero, so it holds only this recording's bytes.
        AudioTools.recordedBytes = 0;
        try {
            String tempFile = AudioTools.getRecordFilePath();

            int readBytes = 0;
            FileOutputStream os = new FileOutputStream(tempFile);

            try {
                // The loop ends when AudioTools.isRecording is cleared or the thread is
                // interrupted.
                while (AudioTools.isRecording && !Thread.currentThread().isInterrupted()) {
                    readBytes = AudioTools.audioRecord.read(audiodata, 0, bufferSize);

                    // Only the bytes read are written and counted; error codes are negative.
                    if (readBytes > 0) {
                        os.write(audiodata, 0, readBytes);
                        AudioTools.recordedBytes += readBytes;
                    }

                    // The event goes out on every pass, even when nothing was read.
                    if (null != AudioTools.listeners)
                        AudioTools.notifyEvent(AudioEvent.AudioRecorder_getTimePosition);

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // Restore interrupt status.
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                }
            } finally {
                // Running in finally means the WAV file is still built when a write in the loop
                // throws; that exception then reaches the outer catch.
                os.close();

                // Copy the raw recording into the output file behind a WAV header.
                try {
                    FileInputStream fis = new FileInputStream(tempFile);
                    DataOutputStream dos = null;

                    try {
                        dos = new DataOutputStream(new FileOutputStream(outputFile));
                        long inFileLen = fis.getChannel().size();
                        // The file size becomes the data length given in the header; the cast to
                        // int keeps its low 32 bits.
                        int len = (int) inFileLen;

                        // The header is written before any sample, with the recording rate, the
                        // channel count and 16 bits per sample.
                        AudioTools.writeWavHeader(dos, 1, AudioTools.recordRate, AudioTools.recordChannels, 16, len);

                        // A failed write ends the copy; the catch below removes the partial file.
                        int count;
                        while ((count = fis.read(audiodata)) != -1) {
                            dos.write(audiodata, 0, count);
                        }
                    } finally {
                        fis.close();

                        if (dos != null)
                            AudioTools.closeStream(dos);
                        File tmp = new File(tempFile);
                        // The temporary file is deleted whether or not the copy succeeded.
                        tmp.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the copy fails, the output file is deleted so that no partial WAV is
                    // left.
                    outputFile.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
