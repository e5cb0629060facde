/*
 * Holds process-wide audio state in static fields that the fragments and worker threads share: the
 * loaded file's format, the recording rate and byte count, the active recorder, the decode and
 * record threads, and the noise-cancellation settings. Listeners in the shared list receive
 * AudioEvent values through notifyEvent, which calls them on the sender's thread. loadAudioFile
 * fills the format fields from a file path or an app asset, and getRecordPosition turns the
 * recorded byte count into microseconds. writeWavHeader builds a PCM WAV header from the
 * little-endian byte writers at the end of the class.
 */
package app.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.widget.Toast;

import com.weldalia.lse.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioTools {

    /**
     * Starts as raw audio. loadAudioFile replaces it with the MIME type of the last track it
     * reads, and RecordFragment copies it into the recording's format info.
     */
    public static String mimeType = "audio/raw";
    /**
     * The first three fields describe the last loaded file, recordRate and recordChannels describe
     * the recording, and methodId is the processing method stored by setNcParams. Each
     * writeWavHeader call overwrites bytesPerSample.
     */
    public static int sampleRate = 8000,
                      channelCount = 1,
                      bytesPerSample = 2,
                      stretchFactor = 100,
                      recordRate = 8000,
                      recordChannels = 1,
                      methodId = 0;
    public static AudioTrack audioTrack;
    /**
     * RecordFragment sets this true only after the recorder has started, and clears it before it
     * joins recordThread.
     */
    public static boolean isRecording = false;
    /**
     * duration is in MediaFormat.KEY_DURATION units (microseconds), or 0 after an unsupported
     * type. recordedBytes is the count that getRecordPosition converts to time.
     */
    public static long duration,
                              recordedBytes = 0;
    public static Thread   decodeThread,
                             recordThread;
    public static AudioRecord audioRecord;
    public static boolean isPaused;

    /**
     * These defaults equal the preference defaults NcParamsFragment uses (-20 dB, 0.95, 0.98).
     * setNcParams overwrites all three together with methodId.
     */
    public static float ncSdb = -20.f,    // Ограничение подавления, дБ
                        ncNoiseRate = 95.f / 100.f,   // Фактор адаптации к шуму
                        ncMusicReduction = 98.f / 100.f;   // Фактор подавления музыкального шума

    /**
     * Listeners are called in the order they were added. RecordFragment adds its listener in
     * onActivityCreated and removes it in onDetach.
     */
    public static List<AudioEventListener> listeners = new ArrayList<AudioEventListener>();
    public static long lastPosition = 0;




    /**
     * Calls the listeners synchronously on the calling thread. A listener that throws stops
     * delivery to the ones after it. Listeners that touch views must switch to the UI thread
     * themselves, as RecordFragment's listener does.
     */
    public static void notifyEvent(AudioEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            AudioEventListener listener = listeners.get(i);
            listener.onAudioEvent(event);
        }
    }





    /**
     * Makes sure an AudioRecorder folder exists under external storage and deletes any leftover
     * record_temp.raw. It returns that file's absolute path, so the caller starts from an empty
     * slot rather than from old data.
     */
    public static String getRecordFilePath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        //Создаем рабочий каталог
        File _dir = new File(rootPath, "AudioRecorder");
        if (!_dir.exists() && !_dir.isDirectory()) {
            _dir.mkdirs();
        }

        //Создаем рабочий файл
        File _rec = new File(_dir, "record_temp.raw");
        if(_rec.exists())
            _rec.delete();

        return _dir.getAbsolutePath() + "/record_temp.raw";
    }

    /**
     * Writes the 44-byte RIFF/WAVE header in little-endian order. sampleBits 16 gives 2 bytes per
     * sample. With 48000 Hz mono that means byteRate 96000 and align 2. audioFormat 1 is PCM. This
     * also overwrites the static bytesPerSample.
     */
    public static void writeWavHeader(DataOutputStream out, int audioFormat, int rate, int numChannels, int sampleBits, int totalAudioLen) {

        // Uses integer division, so 16 bits gives 2 bytes, 8 bits gives 1, and a bit depth not
        // divisible by 8 is truncated.
        int sampleBytes = sampleBits / 8;
        bytesPerSample = sampleBytes;
        // The RIFF size counts everything after its own 8-byte header. That is 4 bytes for WAVE,
        // 24 for the fmt chunk and 8 for the data chunk header, so 36 plus the data length.
        int totalDataLen = totalAudioLen + 36;
        short format = (short) audioFormat;
        short channels = (short) numChannels;
        int byteRate = sampleBytes * rate * numChannels;
        short align = (short) (sampleBytes * numChannels);
        short bitsPerSample = (short) sampleBits;

        try {
            //ChunkID, “RIFF” , распознают как «RIFF»
            writeAscii(out,"RIFF");
            //ChunkSize, 36 + SubChunk2Size
            writeInt32LE(out,totalDataLen);
            //Format, «WAVE»
            writeAscii(out,"WAVE");
            //Subchunk1ID, «fmt»
            writeAscii(out,"fmt ");
            //Subchunk1Size, 16 for PCM
            writeInt32LE(out,0x10);
            //AudioFormat, 1 for PCM
            out.write(format >> 0);
            // write keeps only the low 8 bits. Writing the value and then the value shifted by 8
            // therefore emits a 16-bit field low byte first.
            out.write(format >> 8);
            //Channels, Mon = 1, Sterio = 2
            out.write(channels >> 0);
            out.write(channels >> 8);
            //SampleRate, 8000, 44100 и т д
            writeInt32LE(out,rate);
            //ByteRate == SampleRate * NumChannels * BitsPerSample/8
            writeInt32LE(out,byteRate);
            //BlockAlign == NumChannels * BitsPerSample/8
            out.write(align >> 0);
            out.write(align >> 8);
            //BitsPerSample
            out.write(bitsPerSample >> 0);
            out.write(bitsPerSample >> 8);
            //Subchunk2ID, «data»
            writeAscii(out,"data");
            //Subchunk2Size, data = NumSamples * NumChannels * BitsPerSample / 8
            writeInt32LE(out,totalAudioLen);

        } catch (IOException e) {
            // The error is logged and not rethrown. The caller gets no sign of it, and the stream
            // may hold only part of the header.
            e.printStackTrace();
        }
    }

    /**
     * Returns microseconds. recordedBytes counts bytes of 16-bit samples. At 48000 Hz
     * mono, 96000 bytes gives 1000000 µs. The long literal keeps the multiplication from
     * overflowing int.
     */
    public static long getRecordPosition() {
        return recordedBytes * 1000000L / (recordRate * 2 * recordChannels);
    }

    /**
     * A thread that was never created, was not started yet, or has already ended counts as not
     * running.
     */
    public static Boolean isDecodeRunning() {
        if (decodeThread != null && decodeThread.isAlive()) {
            return true;
        }
        else
            return false;
    }

    /**
     * Only requests interruption and does not wait. The decode thread ends only once it notices
     * its interrupt status.
     */
    public static void stopDecode() {
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
        }
    }

    /**
     * A name containing a slash is opened as a file path, and any other name as an app asset.
     * Duration, sample rate and channel count are then copied from track 0 into the static fields.
     * If the open fails, a toast is shown and the previous values stay.
     */
    public static void loadAudioFile(Context context, String name) {
        int trackCount;
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (name.contains("/"))
                extractor.setDataSource(name);
            else {
                AssetFileDescriptor afd = context.getAssets().openFd(name);
                extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
        } catch (IOException e) {
            Toast.makeText(context, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            // Nothing was opened, so there is no track to read: the previous values stay.
            extractor.release();
            return;
        }
        // Track 0 supplies the format values, while the MIME check below looks at whichever track
        // the loop read last.
        MediaFormat inForm = extractor.getTrackFormat(0);

        trackCount = extractor.getTrackCount();

        // After the loop, mimeType holds the last track's MIME type. For a single-track file that
        // is track 0's type.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat mf = extractor.getTrackFormat(i);
            mimeType = mf.getString(MediaFormat.KEY_MIME);
        }
        // Only raw PCM and MPEG audio count as loadable. Any other type sets duration, rate and
        // channel count to 0.
        if(mimeType.startsWith("audio/raw") || mimeType.startsWith("audio/mpeg")) {
            duration = inForm.getLong(MediaFormat.KEY_DURATION);
            sampleRate = inForm.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = inForm.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        else {
            duration = 0;
            sampleRate = 0;
            channelCount = 0;
        }
        extractor.release();
    }

    /**
     * Stores all four processing settings in one call. NcParamsFragment calls this from every
     * slider change with its current fields, so methodId becomes whatever kindMode the fragment
     * holds at that moment.
     */
    public static void setNcParams(int method, float sdb, float nn, float mn) {
        methodId = method;
        ncSdb = sdb;
        ncNoiseRate = nn;   // Фактор адаптации к шуму
        ncMusicReduction = mn;   // Фактор подавления музыкального шума
    }

    /**
     * A failed close is only logged, so callers can use this in cleanup without handling
     * IOException.
     */
    public static void closeStream(DataOutputStream _out) {
        try {
            _out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four bytes of _value lowest first. For example, 16 (0x10) becomes the bytes 10 00
     * 00 00.
     */
    public static void writeInt32LE(DataOutputStream _out, int _value) throws IOException {
        _out.write(_value >> 0);
        _out.write(_value >> 8);
        _out.write(_value >> 16);
        _out.write(_value >> 24);
    }

    /**
     * Writes one byte per char and keeps only the low 8 bits. Only ASCII text, such as the
     * four-letter chunk IDs, comes out unchanged.
     */
    public static void writeAscii(DataOutputStream _out, String _s) throws IOException {
        for (int i = 0; i < _s.length(); i++) {
            _out.write(_s.charAt(i));
        }
    }

}
