package stubs.media;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in part (not app code): reads a RIFF/WAVE PCM file for the media stand-ins of this folder,
 * which play the device's media framework under Robolectric.
 */
public class WavData {

    public int sampleRate;
    public int channelCount;
    public byte[] pcm;

    public static WavData read(String path) throws IOException {
        return parse(ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))));
    }

    /** Reads length bytes at offset of the descriptor, such as an asset stored in the app's APK. */
    public static WavData read(FileDescriptor fd, long offset, long length) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate((int) length);
        // The stream is not closed: that would close the caller's descriptor.
        FileInputStream in = new FileInputStream(fd);
        while (bytes.hasRemaining() && in.getChannel().read(bytes, offset + bytes.position()) > 0) {
        }
        bytes.flip();
        return parse(bytes);
    }

    static WavData parse(ByteBuffer bytes) throws IOException {
        bytes.order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.remaining() < 12 || bytes.getInt(0) != 0x46464952 || bytes.getInt(8) != 0x45564157) {
            throw new IOException("not a RIFF/WAVE file");
        }
        WavData wav = new WavData();
        int position = 12;
        int bits = 0;
        while (position + 8 <= bytes.limit()) {
            int id = bytes.getInt(position);
            int size = bytes.getInt(position + 4);
            int body = position + 8;
            if (id == 0x20746d66) { // "fmt "
                if (bytes.getShort(body) != 1) {
                    throw new IOException("not PCM");
                }
                wav.channelCount = bytes.getShort(body + 2);
                wav.sampleRate = bytes.getInt(body + 4);
                bits = bytes.getShort(body + 14);
            } else if (id == 0x61746164) { // "data"
                if (wav.sampleRate == 0 || bits != 16) {
                    throw new IOException("no 16-bit PCM format before the data");
                }
                int length = Math.max(0, Math.min(size, bytes.limit() - body));
                wav.pcm = new byte[length];
                bytes.position(body);
                bytes.get(wav.pcm);
                return wav;
            }
            position = body + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }

    public long durationUs() {
        return timeUs(pcm.length);
    }

    /** The play time of the first bytes of the PCM, in microseconds. */
    public long timeUs(long bytes) {
        return bytes * 1000000L / (2L * channelCount * sampleRate);
    }
}
