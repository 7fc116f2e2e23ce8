package app.atom;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A file's audio decoded to 16-bit PCM: interleaved samples in buffer, endFrame frames of
 * channels samples each.
 */
public class PcmData {
    public static final long TIMEOUT_US = 10000;

    public ShortBuffer buffer;
    public int sampleRate;
    public int channels;
    public int endFrame;

    /**
     * Decodes the first audio track of the file with MediaExtractor and MediaCodec.
     */
    public static PcmData decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("No audio track in " + path);
            }
            PcmData pcm = new PcmData();
            pcm.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            pcm.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            short[] samples = new short[pcm.sampleRate * pcm.channels];
            int count = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // Feeding and draining take turns, so neither side waits on the other for ever.
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(in);
                        inputBuffer.clear();
                        int size = extractor.readSampleData(inputBuffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        pcm.sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        pcm.channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } else if (out >= 0) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(out);
                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);
                    ShortBuffer decoded = outputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                    int n = decoded.remaining();
                    if (count + n > samples.length) {
                        short[] bigger = new short[Math.max(samples.length * 2, count + n)];
                        System.arraycopy(samples, 0, bigger, 0, count);
                        samples = bigger;
                    }
                    decoded.get(samples, count, n);
                    count += n;
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            pcm.buffer = ShortBuffer.wrap(samples, 0, count).slice();
            pcm.endFrame = count / pcm.channels;
            return pcm;
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }
}
