/*
 * Decodes the first audio track of a file into interleaved 16-bit samples, and encodes a range of
 * those frames back to AAC packed into an MP4 container built in memory. decode drives
 * MediaExtractor and a MediaCodec decoder in one loop that alternately feeds and drains, growing a
 * sample array as output arrives. It takes the rate and channel count from the decoder's output
 * format when that reports them. toM4a runs an encoder the same way over a duplicate of buffer,
 * collects each encoded frame and the codec config, and hands them to m4a, which lays out ftyp,
 * moov and mdat with Atom and the big-endian Bytes writer. The sampleRate and channels that decode
 * leaves are what toM4a uses for the encoder format, the timestamps and the header fields.
 */
package app.atom;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A file's audio decoded to 16-bit PCM: interleaved samples in buffer, endFrame frames of
 * channels samples each. A part of it can be written back as an AAC .m4a file.
 */
public class PcmData {
    /**
     * Wait for each dequeue call, 10 ms; a timed-out dequeue returns a negative index and the loop
     * just goes round again.
     */
    public static final long TIMEOUT_US = 10000;
    public static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    /** PCM frames in one AAC frame. */
    public static final int AAC_FRAME = 1024;
    /**
     * Ordered by the AAC sampling-frequency index, so a rate's position here is the 4-bit index
     * audioSpecificConfig writes, e.g. 44100 sits at 4.
     */
    public static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    /**
     * Interleaved, so frame f's samples start at f * channels; toM4a reads through a duplicate and
     * never moves this buffer's position.
     */
    public ShortBuffer buffer;
    public int sampleRate;
    public int channels;
    /**
     * Whole frames decoded: total samples divided by channels, rounded down.
     */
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
            // Only the first track whose MIME starts with audio/ is selected; any other tracks are
            // ignored.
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
            // Values from the container; they are replaced if the decoder's output format reports
            // its own.
            pcm.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            pcm.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // Starts with room for one second of audio; it grows below as needed.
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
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer flagged end of stream tells the decoder to flush.
                        int size = extractor.readSampleData(inputBuffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            // Moves on only after the current sample is queued with its
                            // presentation time.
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
                    // Narrows the buffer to the valid bytes info reports, since asShortBuffer
                    // covers only position to limit; native order matches how the decoder writes
                    // PCM.
                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);
                    ShortBuffer decoded = outputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                    int n = decoded.remaining();
                    // Grows to the larger of double the capacity or exactly enough, e.g. capacity
                    // 88200 with count 88000 and n 2048 becomes 176400.
                    if (count + n > samples.length) {
                        short[] bigger = new short[Math.max(samples.length * 2, count + n)];
                        System.arraycopy(samples, 0, bigger, 0, count);
                        samples = bigger;
                    }
                    decoded.get(samples, count, n);
                    count += n;
                    // Each output buffer must go back to the codec, or it runs out of buffers and
                    // stops producing output.
                    codec.releaseOutputBuffer(out, false);
                    // Only the end-of-stream flag on output ends the loop; input reaching its end
                    // alone does not, since the decoder may still hold frames.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // slice makes the first sample position 0 and the capacity exactly count, hiding the
            // array's unused tail.
            pcm.buffer = ShortBuffer.wrap(samples, 0, count).slice();
            pcm.endFrame = count / pcm.channels;
            return pcm;
        } finally {
            // Release runs on every exit, the missing-track exception included.
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Encodes frames startFrame to endFrame to AAC and returns them as the bytes of an .m4a file.
     */
    public byte[] toM4a(int startFrame, int endFrame) throws IOException {
        List<byte[]> frames = new ArrayList<>();
        byte[] config = null;
        MediaFormat format = MediaFormat.createAudioFormat(AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 64 kbit/s per channel, e.g. 128000 for stereo; m4a writes the same figure into esds.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
        MediaCodec codec = MediaCodec.createEncoderByType(AAC);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The duplicate has its own position and limit; limit is set first, so a range with
            // startFrame greater than endFrame, or past the buffer, throws
            // IllegalArgumentException.
            ShortBuffer pcm = buffer.duplicate();
            pcm.limit(endFrame * channels);
            pcm.position(startFrame * channels);
            long fedFrames = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(in);
                        inputBuffer.clear();
                        // Whole frames, never more than the codec's buffer holds.
                        int count = Math.min(pcm.remaining(), inputBuffer.remaining() / 2 / channels * channels);
                        // Presentation time from frames fed so far, e.g. 44100 frames at 44100 Hz
                        // give 1000000 µs.
                        long timeUs = fedFrames * 1000000L / sampleRate;
                        // An empty range gets here on the first buffer, so the encoder sees only
                        // end of stream and m4a receives no frames.
                        if (count == 0) {
                            codec.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            short[] chunk = new short[count];
                            pcm.get(chunk);
                            inputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer().put(chunk);
                            codec.queueInputBuffer(in, 0, count * 2, timeUs, 0);
                            // Counts frames, not samples; count is a whole number of frames
                            // because the range is.
                            fedFrames += count / channels;
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Some encoders report the AudioSpecificConfig as csd-0 in the output format,
                    // others as a codec-config buffer below.
                    ByteBuffer csd = codec.getOutputFormat().getByteBuffer("csd-0");
                    if (csd != null) {
                        config = new byte[csd.remaining()];
                        csd.get(config);
                    }
                } else if (out >= 0) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(out);
                    byte[] bytes = new byte[info.size];
                    outputBuffer.position(info.offset);
                    outputBuffer.get(bytes);
                    // A config buffer is not audio; it is kept only when the output format has not
                    // already supplied one.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (config == null) config = bytes;
                    } else if (info.size > 0) {
                        frames.add(bytes);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.release();
        }
        if (config == null) {
            // Built from rate and channels when the encoder supplied neither form of config.
            config = audioSpecificConfig(sampleRate, channels);
        }
        return m4a(frames, config, sampleRate, channels);
    }

    /** AAC-LC's AudioSpecificConfig, for an encoder that gives none. */
    public static byte[] audioSpecificConfig(int sampleRate, int channels) {
        // Linear search; index ends equal to AAC_RATES.length when the rate is not listed.
        int index = 0;
        while (index < AAC_RATES.length && AAC_RATES[index] != sampleRate) index++;
        if (index == AAC_RATES.length) {
            // An explicit 24-bit rate after the escape index 15.
            long bits = (2L << 35) | (15L << 31) | ((long) sampleRate << 7) | ((long) channels << 3);
            return new byte[]{(byte) (bits >> 32), (byte) (bits >> 24), (byte) (bits >> 16),
                    (byte) (bits >> 8), (byte) bits};
        }
        // Sixteen bits: type 2 in 5 bits, the 4-bit index, 4-bit channels, three zero bits; e.g.
        // 44100 Hz stereo gives (2<<11)|(4<<7)|(2<<3) = 0x1210, bytes 0x12 0x10.
        int bits = (2 << 11) | (index << 7) | (channels << 3);
        return new byte[]{(byte) (bits >> 8), (byte) bits};
    }

    /**
     * An .m4a file of one AAC track: ftyp, moov (mvhd and a trak whose sample tables list
     * every frame), and mdat with the frames in one chunk.
     */
    public static byte[] m4a(List<byte[]> frames, byte[] config, int sampleRate, int channels) throws IOException {
        // In ticks of a sampleRate timescale, each AAC frame being 1024 PCM frames: 100 frames
        // make 102400, about 2.32 s at 44100 Hz.
        int duration = frames.size() * AAC_FRAME;
        Atom ftyp = new Atom("ftyp");
        ftyp.setData(new Bytes().ascii("M4A ").int32(0).ascii("M4A ").ascii("mp42").ascii("isom").array());

        Atom mvhd = new Atom("mvhd", (byte) 0, 0);
        mvhd.setData(new Bytes().int32(0).int32(0).int32(sampleRate).int32(duration)
                .int32(0x00010000).int16(0x0100).zeros(10).matrix().zeros(24).int32(2).array());
        Atom tkhd = new Atom("tkhd", (byte) 0, 7);
        tkhd.setData(new Bytes().int32(0).int32(0).int32(1).int32(0).int32(duration).zeros(8)
                .int16(0).int16(0).int16(0x0100).int16(0).matrix().int32(0).int32(0).array());
        Atom mdhd = new Atom("mdhd", (byte) 0, 0);
        mdhd.setData(new Bytes().int32(0).int32(0).int32(sampleRate).int32(duration)
                .int16(0x55C4).int16(0).array());
        Atom hdlr = new Atom("hdlr", (byte) 0, 0);
        hdlr.setData(new Bytes().int32(0).ascii("soun").zeros(12).ascii("SoundHandler")
                .zeros(1).array());
        Atom smhd = new Atom("smhd", (byte) 0, 0);
        smhd.setData(new byte[4]);
        Atom url = new Atom("url ", (byte) 0, 1);
        Atom dref = new Atom("dref", (byte) 0, 0);
        dref.setData(new Bytes().int32(1).bytes(url.toBytes()).array());
        Atom dinf = new Atom("dinf");
        dinf.addChild(dref);

        Atom esds = new Atom("esds", (byte) 0, 0);
        Bytes decoderSpecific = new Bytes().int8(0x05).int8(config.length).bytes(config);
        // 13 counts the fixed fields before the nested descriptor: two single bytes, a three-byte
        // int8 and int16, and two int32s.
        Bytes decoderConfig = new Bytes().int8(0x04).int8(13 + decoderSpecific.size()).int8(0x40)
                .int8(0x15).int8(0).int16(0).int32(64000 * channels).int32(64000 * channels)
                .bytes(decoderSpecific.array());
        // The outer length is 3 bytes before the nested descriptor, its size, and the 3 trailing
        // bytes.
        esds.setData(new Bytes().int8(0x03).int8(3 + decoderConfig.size() + 3).int16(0).int8(0)
                .bytes(decoderConfig.array()).int8(0x06).int8(1).int8(0x02).array());
        Atom mp4a = new Atom("mp4a");
        mp4a.setData(new Bytes().zeros(6).int16(1).zeros(8).int16(channels).int16(16).int16(0)
                .int16(0).int32(sampleRate << 16).bytes(esds.toBytes()).array());
        Atom stsd = new Atom("stsd", (byte) 0, 0);
        stsd.setData(new Bytes().int32(1).bytes(mp4a.toBytes()).array());
        Atom stts = new Atom("stts", (byte) 0, 0);
        // One stts run: every frame lasts AAC_FRAME ticks.
        stts.setData(new Bytes().int32(1).int32(frames.size()).int32(AAC_FRAME).array());
        Atom stsc = new Atom("stsc", (byte) 0, 0);
        // One run saying chunk 1 holds every frame, using sample description 1.
        stsc.setData(new Bytes().int32(1).int32(1).int32(frames.size()).int32(1).array());
        Atom stsz = new Atom("stsz", (byte) 0, 0);
        // A fixed size of 0 means sizes vary, listed one per frame in the same order the frames go
        // into media.
        Bytes sizes = new Bytes().int32(0).int32(frames.size());
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            sizes.int32(frame.length);
            media.write(frame);
        }
        stsz.setData(sizes.array());
        Atom stco = new Atom("stco", (byte) 0, 0);
        // Placeholder so stco already has its final length when moov is measured.
        stco.setData(new Bytes().int32(1).int32(0).array());

        Atom stbl = new Atom("stbl");
        for (Atom a : new Atom[]{stsd, stts, stsc, stsz, stco}) stbl.addChild(a);
        Atom minf = new Atom("minf");
        for (Atom a : new Atom[]{smhd, dinf, stbl}) minf.addChild(a);
        Atom mdia = new Atom("mdia");
        for (Atom a : new Atom[]{mdhd, hdlr, minf}) mdia.addChild(a);
        Atom trak = new Atom("trak");
        trak.addChild(tkhd);
        trak.addChild(mdia);
        Atom moov = new Atom("moov");
        moov.addChild(mvhd);
        moov.addChild(trak);
        // The one chunk starts right after mdat's header; the offset's size does not change.
        stco.setData(new Bytes().int32(1).int32(ftyp.size + moov.size + 8).array());

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ftyp.toBytes());
        file.write(moov.toBytes());
        // mdat's 32-bit size counts its own 8 header bytes.
        file.write(new Bytes().int32(8 + media.size()).ascii("mdat").array());
        media.writeTo(file);
        return file.toByteArray();
    }

    /** Big-endian fields of a box's data. */
    public static class Bytes {
        public final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so int16 and int32 pass
         * shifted values and emit the most significant byte first.
         */
        public Bytes int8(int v) {
            out.write(v);
            return this;
        }

        public Bytes int16(int v) {
            return int8(v >> 8).int8(v);
        }

        public Bytes int32(int v) {
            return int16(v >> 16).int16(v);
        }

        public Bytes ascii(String text) {
            return bytes(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        }

        public Bytes zeros(int count) {
            return bytes(new byte[count]);
        }

        /** The unity matrix of mvhd and tkhd. */
        public Bytes matrix() {
            // 36 bytes: 1.0 in 16.16 fixed point on the first two diagonal entries and 1.0 in 2.30
            // for the last.
            return int32(0x00010000).zeros(12).int32(0x00010000).zeros(12).int32(0x40000000);
        }

        public Bytes bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        public int size() {
            return out.size();
        }

        public byte[] array() {
            return out.toByteArray();
        }
    }
}
