package stubs.media;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Stand-in for the device's MediaPlayer under Robolectric: Robolectric's own shadow plays, pauses,
 * stops and completes, but only sources it was told about, so this gives each WAV source its real
 * duration first. Registered in src/test/resources/robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class WavMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        addMediaInfo(DataSource.toDataSource(path), info(WavData.read(path)));
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        addMediaInfo(DataSource.toDataSource(fd, offset, length), info(WavData.read(fd, offset, length)));
        super.setDataSource(fd, offset, length);
    }

    private static MediaInfo info(WavData wav) {
        return new MediaInfo((int) (wav.durationUs() / 1000), 0);
    }
}
