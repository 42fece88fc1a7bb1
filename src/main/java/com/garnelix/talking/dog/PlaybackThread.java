/*
 * Plays one buffer of 16-bit stereo PCM through a streaming AudioTrack and reports the end to a
 * Handler. The constructor builds the track, and setAudioData must be called before start() so
 * run() has the bytes and the count to write. run() plays, writes the given length, stops and
 * releases the track, then sends message 0. Because the track is released at the end of run(), an
 * instance plays only once.
 */
package com.garnelix.talking.dog;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

public class PlaybackThread extends Thread {

    public static final String tag = "a";
    /**
     * Static and shared by all instances; createTrack overwrites it with the rate it last tried,
     * so later instances start from that rate.
     */
    private static int sampleRate = 40000;
    private static final int[] sampleRates = new int[]{44100, 22050, 16000, 11025, 8000};
    private byte[] audioData;
    private AudioTrack track;
    private Handler handler;
    private boolean playing;
    private int bufferSize;
    private int length;

    public PlaybackThread(Handler handler) {
        // createTrack recomputes bufferSize straight away, so this value is replaced before it is
        // used.
        this.bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        this.playing = false;
        this.handler = handler;
        this.track = createTrack();
    }

    /**
     * Tries rates in order: the current sampleRate, then twice RecordingThread.sampleRate, then
     * 44100 down to 8000, keeping the first track that reports STATE_INITIALIZED and releasing
     * each one that does not; returns null if no rate works.
     */
    public AudioTrack createTrack() {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize != AudioTrack.ERROR_BAD_VALUE) {
            AudioTrack candidate = new AudioTrack(AudioManager.STREAM_SYSTEM, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            if (candidate.getState() == AudioTrack.STATE_INITIALIZED)
                return candidate;
            candidate.release();
        }
        // Example: with RecordingThread.sampleRate at 24050 this tries 48100, and the static field
        // keeps 48100 even if that attempt fails.
        sampleRate = RecordingThread.sampleRate * 2;
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize != AudioTrack.ERROR_BAD_VALUE) {
            AudioTrack candidate = new AudioTrack(AudioManager.STREAM_SYSTEM, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            if (candidate.getState() == AudioTrack.STATE_INITIALIZED)
                return candidate;
            candidate.release();
        }
        for (int rate : sampleRates) {
            try {
                bufferSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                if (bufferSize != AudioTrack.ERROR_BAD_VALUE) {
                    // Assigned before the track is tested, so a failing rate remains the static
                    // value until a later attempt replaces it.
                    sampleRate = rate;
                    AudioTrack candidate = new AudioTrack(AudioManager.STREAM_SYSTEM, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                    if (candidate.getState() == AudioTrack.STATE_INITIALIZED)
                        return candidate;
                    candidate.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setAudioData(int length, byte[] audioData) {
        this.length = length;
        this.audioData = audioData;
    }

    public void run() {
        try {
            playing = true;
            track.play();
            track.write(audioData, 0, length);
            track.stop();
            track.release();
            // Message 0 reports that playback finished; an exception anywhere above skips it and
            // only resets playing.
            if (playing)
                handler.sendEmptyMessage(0);
            playing = false;
        } catch (Exception e) {
            playing = false; e.printStackTrace();
        }
    }

}
