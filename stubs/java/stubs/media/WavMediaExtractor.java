package stubs.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the device's MediaExtractor under Robolectric (whose own shadow knows no files):
 * it reads WAV files for real, from a path or from a file descriptor and offset (an asset), and
 * gives one track, audio/raw with the file's rate, channels and duration, then its PCM. Registered
 * in src/test/resources/robolectric.properties.
 */
@Implements(MediaExtractor.class)
public class WavMediaExtractor {

    private WavData wav;
    /** Bytes of PCM already read and advanced over, and those read since the last advance. */
    private int position;
    private int pending;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        wav = WavData.read(path);
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        wav = WavData.read(fd, offset, length);
    }

    @Implementation
    protected int getTrackCount() {
        return wav == null ? 0 : 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        if (wav == null || index != 0) {
            throw new IllegalArgumentException("no track " + index);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", wav.sampleRate, wav.channelCount);
        format.setLong(MediaFormat.KEY_DURATION, wav.durationUs());
        return format;
    }

    @Implementation
    protected void selectTrack(int index) {
    }

    /** Fills the buffer from offset with the next PCM bytes; -1 at the end. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int size = Math.min(buffer.capacity() - offset, wav.pcm.length - position);
        if (size <= 0) {
            return -1;
        }
        ByteBuffer target = buffer.duplicate();
        target.clear();
        target.position(offset);
        target.put(wav.pcm, position, size);
        buffer.position(offset);
        buffer.limit(offset + size);
        pending = size;
        return size;
    }

    @Implementation
    protected boolean advance() {
        position += pending;
        pending = 0;
        return position < wav.pcm.length;
    }

    @Implementation
    protected long getSampleTime() {
        return wav.timeUs(position);
    }

    @Implementation
    protected void release() {
    }
}
