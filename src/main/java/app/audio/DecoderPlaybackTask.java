package app.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.weldalia.lse.AudioStretching;
import com.weldalia.lse.NoiseCancellation;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DecoderPlaybackTask implements Runnable {
    public final String sourcePath;
    public final Context appContext;
    public DecoderPlaybackTask(String path, Context context) {
        sourcePath = path;
        appContext = context;
    }

    @Override
    public void run() {
        AudioEvent event = AudioEvent.DecoderPlayNC_getTimePosition;

        // create a media extractor
        MediaExtractor mediaExtractor = new MediaExtractor();
        try{
            if (sourcePath.contains("/")) {
                mediaExtractor.setDataSource(sourcePath);
            } else {
                AssetFileDescriptor fd = appContext.getAssets().openFd(sourcePath);
                mediaExtractor.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
                fd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing can be decoded: the listeners hear at once that playback has finished.
            mediaExtractor.release();
            if (null != AudioTools.listeners) {
                AudioTools.notifyEvent(AudioEvent.DecoderPlayNC_isFinished);
            }
            return;
        }
        // read file info from track 0
        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
        Log.d("AudioTools", mediaFormat.toString());
        // Get the mime file type
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        try {
            // create a decoder
            MediaCodec codec = MediaCodec.createDecoderByType(mime);
            // configure the decoder
            codec.configure(mediaFormat, null, null, 0);
            // start decoder
            codec.start();
            // created buffers for decoder
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            // use media extractor to read the file 'read' data into the input buffers
            mediaExtractor.selectTrack(0);

            AudioTools.duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
            int stretchSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int stretchChannel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            Log.d("AudioTools", "=================decoderMpegWithNC, durationUs: " + AudioTools.duration + ", sampleRate: " + stretchSampleRate + ", channels: " + stretchChannel);

            //创建TS
            AudioStretching as = new AudioStretching(stretchSampleRate, stretchChannel, AudioTools.stretchFactor);
            Log.d("AudioTools", "TS input frame length: " + as.inputFrameLen);
            Log.d("AudioTools", "TS output frame length: " + as.outputFrameLen);
            //创建NC
            NoiseCancellation nc = new NoiseCancellation(stretchSampleRate, stretchChannel, (char) AudioTools.methodId, AudioTools.ncSdb, AudioTools.ncNoiseRate, AudioTools.ncMusicReduction);
            Log.d("AudioTools", "NC frame length: " + nc.initStatus);
            int stretchBufferSize = AudioTrack.getMinBufferSize(stretchSampleRate, stretchChannel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            AudioTools.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, stretchSampleRate, stretchChannel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, stretchBufferSize, AudioTrack.MODE_STREAM);

            AudioTools.audioTrack.play();

            // 通知被调用，传递播放状态
            AudioTools.lastPosition = (long) AudioTools.audioTrack.getPlaybackHeadPosition() * 1000 * 1000 / AudioTools.audioTrack.getSampleRate();
            Log.v("AudioTools", " audioTrack position, Us = " + AudioTools.lastPosition);
            if (null != AudioTools.listeners) {
                AudioTools.notifyEvent(event);
            }

            boolean sawInputEOS = false;
            boolean sawOutputEOS = false;
            while (!sawOutputEOS && !Thread.currentThread().isInterrupted()) {
                if (AudioTools.isPaused == false) {
                    if (!sawInputEOS) {
                        // get an available input buffer index
                        int inputIndex = codec.dequeueInputBuffer(1000);
                        // check that the index is valid
                        if (inputIndex >= 0) {
                            // create a byte buffer
                            ByteBuffer inputBuffer = inputBuffers[inputIndex];
                            Log.d("AudioTools", inputBuffer + ", " + inputIndex + ", " + inputBuffer.position());
                            // read data into the input buffers
                            int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                            long timeKey = 0;
                            if (sampleSize < 0) {
                                Log.d("AudioTools", "input EOS.");
                                sawInputEOS = true;
                                sampleSize = 0;
                            } else {
                                // determine the time
                                timeKey = mediaExtractor.getSampleTime();
                            }
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, timeKey, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            if (!sawInputEOS)
                                mediaExtractor.advance();
                        }
                    }
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);

                    switch (outputIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            Log.d("AudioTools", "output buffer changed.");
                            outputBuffers = codec.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            Log.d("AudioTools", "output format changed. " + codec.getOutputFormat());
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        default:
                            ByteBuffer outBuffer = outputBuffers[outputIndex];

                            byte[] pcmdata = new byte[bufferInfo.size];
                            byte[] ncdata = new byte[bufferInfo.size];
                            int outputPosition = outBuffer.position();
                            outBuffer.get(pcmdata, 0, pcmdata.length);
                            ((Buffer) outBuffer).position(outputPosition);

                            int in_len = pcmdata.length;

                            // NC for every frame
                            nc.SpectSubtractReset((char) AudioTools.methodId, AudioTools.ncSdb, AudioTools.ncNoiseRate, AudioTools.ncMusicReduction);
                            nc.SetGetBuffer('\u0001', in_len, pcmdata, ncdata);

                            // TS for every frame
                            as.AudioStretchReset(AudioTools.stretchFactor);
                            int output_len = as.SetBuffer(in_len, ncdata);
                            byte[] output_buffer = new byte[output_len];
                            as.GetBuffer(output_buffer);

                            AudioTools.audioTrack.write(output_buffer, 0, output_buffer.length);

                            codec.releaseOutputBuffer(outputIndex, false);
                            AudioTools.lastPosition = (long) AudioTools.audioTrack.getPlaybackHeadPosition() * 1000 * 1000 / AudioTools.audioTrack.getSampleRate();
                            Log.v("AudioTools", " audioTrack position, Us = " + AudioTools.lastPosition);
                            if (null != AudioTools.listeners) {
                                AudioTools.notifyEvent(event);
                            }

                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("AudioTools", "output eos.");
                                sawOutputEOS = true;
                            }
                            break;
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restore interrupt status.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            }

            Log.d("AudioTools", "=================decoderMpegWithNC: COMPLETED ! ================");
            codec.stop();
            codec.release();
            mediaExtractor.release();
            AudioTools.isPaused = false;
            if (null != AudioTools.audioTrack) {
                AudioTools.audioTrack.stop();
                AudioTools.audioTrack.release();
                AudioTools.audioTrack = null;
            }

            AudioTools.lastPosition = 0;
            Log.v("AudioTools", " audioTrack position = " + AudioTools.lastPosition);
            if (null != AudioTools.listeners) {
                AudioTools.notifyEvent(event);
            }

            if (null != AudioTools.listeners) {
                AudioTools.notifyEvent(AudioEvent.DecoderPlayNC_isFinished);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor.release();
        }

    }
}
