package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import app.atom.PcmData;

import java.nio.ShortBuffer;

/**
 * Streams 16-bit PCM frames from a shared ShortBuffer into a streaming AudioTrack on a background
 * thread. Positions are counted in frames; buffer offsets are in samples (frames times channels).
 */
public class PcmPlayer {

    public ShortBuffer 	buffer;
    public Thread 			playThread;
    public int 			sampleRate;
    public int 			channels;
    public int 			endFrame;
    public AudioTrack 		audioTrack;
    public int 			position;
    public boolean 		playing;
    public short[] 		pcmBuffer;
    public Listener		listener;

    public static interface Listener {


    }

    public PcmPlayer(PcmData pcmData) {

        ShortBuffer buffer = pcmData.buffer;

        // API 24 and 25 use the buffer as it is, all others a read-only view
        if (buffer != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)) {
            buffer = buffer.asReadOnlyBuffer();
        }

        int sampleRate = pcmData.sampleRate;
        int channels = pcmData.channels;
        int endFrame = pcmData.endFrame;

        this.buffer 	= buffer;
        this.sampleRate = sampleRate;
        this.channels 	= channels;
        this.endFrame 	= endFrame;

        this.position 	= 0;

        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

        // At least one second of 16-bit samples
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // For example, 44100 Hz stereo gives 44100 * 2 * 2 = 176400 bytes, so pcmBuffer holds
        // 88200 shorts.
        minSize = minSize < sampleRate * channels * 2 ? sampleRate * channels * 2 : minSize;
        this.pcmBuffer = new short[minSize/2];

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, pcmBuffer.length * 2, AudioTrack.MODE_STREAM);
        // The marker sits on the last frame, counted from a playback head that starts at zero.
        audioTrack.setNotificationMarkerPosition(endFrame - 1);
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {

            }});
        this.playThread = null;
        this.playing = true;
        this.listener = null;
    }


    public void seek(int millis) {
        boolean wasPlaying = isPlaying();
        pause();
        // Converts milliseconds to frames, clamped to endFrame. For example, 1500 ms at 44100 Hz
        // gives 66150.
        position = (int)((double)sampleRate / 1000.0 * (double)millis);
        if (position > endFrame) position = endFrame;
        // The playback head starts again at zero, so the marker is relative to the new position
        audioTrack.setNotificationMarkerPosition(endFrame - 1 - position);
        if (wasPlaying) play();
    }

    public boolean isPlaying() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void play() {
        // Returning here keeps a second writer thread from starting while one is already feeding
        // the track.
        if(isPlaying()) return;
        playing = true;
        // Drops any data left from before the last pause, so playback resumes exactly at position.
        audioTrack.flush();
        audioTrack.play();
        playThread = new Thread() {
            public void run() {
                // The frame position becomes a sample offset. For example, frame 66150 in stereo
                // is sample 132300.
                buffer.position(position * channels);
                int endSample = endFrame * channels;
                while (buffer.position() < endSample && playing) {
                    int readSamples = Math.min(endSample - buffer.position(), pcmBuffer.length);
                    // Pad the last chunk with silence
                    if (readSamples < pcmBuffer.length)
                        for (int i = readSamples; i < pcmBuffer.length; i++)
                            pcmBuffer[i] = 0;
                    buffer.get(pcmBuffer, 0, readSamples);
                    // Always writes a whole chunk, so the track sees the padded silence after
                    // endFrame.
                    audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
                }
            }
        };
        playThread.start();
    }

    public void pause() {
        if (isPlaying() || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            // playing is cleared first so the loop ends after its current write. The thread is
            // joined before the flush, so no chunk written later survives it.
            playing = false;
            audioTrack.pause();
            // The frames played since the last flush move the position on, so play resumes here.
            position = Math.min(position + audioTrack.getPlaybackHeadPosition(), endFrame);
            audioTrack.stop();
            if (playThread != null) {
                try {
                    playThread.join();
                } catch (InterruptedException e) {
                }
                playThread = null;
            }
            audioTrack.flush();
        }
    }

    public int getPosition() {
        // The playback head restarts at zero after each flush, so the position at the last seek or
        // pause is added. For example, at 44100 Hz, position 66150 plus head 22050 gives 2000 ms.
        return (int)(1000.0 / (double)sampleRate * (double)(audioTrack.getPlaybackHeadPosition() + this.position));
    }
}
