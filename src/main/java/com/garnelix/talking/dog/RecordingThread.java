/*
 * Runs a capture loop that reads 16-bit stereo PCM, keeps the stretch around a loud passage, and
 * hands that take to a Handler. run() loops until releaseRecorder sets finished, and it records
 * only while beginRecording has set active and recording. Each buffer gets a dB level: the second
 * buffer above 73 starts speech and sends message 2. A later quiet buffer arms a 650 ms timer
 * whose task ends the take. Message 1 then carries the bytes unless cancelRecording set kill. The
 * flags are written from the caller's thread, this thread, and the Timer's thread.
 */
package com.garnelix.talking.dog;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingThread extends Thread {

    /**
     * Public and static because PlaybackThread reads it to pick a playback rate; createRecorder
     * may overwrite it with a rate from its fallback list.
     */
    public static int sampleRate = 24050;
    public static final String tag = "b";
    private static final int[] sampleRates = new int[]{44100, 22050, 16000, 11025, 8000};
    /**
     * run() gives each take a fresh array, so a new take does not write into the array already
     * handed to the Handler.
     */
    private byte[] recorded = new byte[1000000];
    private AudioRecord recorder = null;
    private Handler handler;
    /**
     * Only releaseRecorder sets this, and it is what ends run().
     */
    private volatile boolean finished = false;
    /**
     * Set true only in the constructor, so only the first buffer after construction is dropped,
     * not the first buffer of each take.
     */
    private boolean skipFirst = true;
    private volatile boolean recording = false;
    private volatile boolean speech = false;
    private boolean talking = false;
    private volatile boolean active = false;
    private volatile boolean kill = false;
    private volatile boolean go = false;
    private int bufferSize;
    private Timer timer = new Timer();
    private byte[] buffer;
    /**
     * Holds a copy of the first loud buffer so the take can begin one buffer before speech is
     * confirmed.
     */
    private byte[] lastBuffer;
    /**
     * Both the write offset into recorded and the count of valid bytes in it.
     */
    private int lastRecLoc = 0;

    public RecordingThread(Handler handler) {
        recording = false;
        kill = false;
        skipFirst = true;
        recorder = createRecorder();
        if (bufferSize > 0)
            buffer = new byte[bufferSize];
        this.handler = handler;
    }

    /**
     * Sums squares of the little-endian 16-bit samples but divides by the byte count, so the
     * result is the sample RMS divided by sqrt(2); for example, samples 100 and -100 in 4 bytes
     * give sqrt(20000/4) ≈ 70.7.
     */
    private double calculateRMSLevel(byte[] audioData) {
        double amplitude = 0;
        for (int i = 0; i < audioData.length / 2; i++) {
            double y = combineBytes(audioData[i * 2], audioData[i * 2 + 1]);
            amplitude += y * y;
        }
        amplitude = amplitude / audioData.length;
        return Math.sqrt(amplitude);
    }

    /**
     * Computes 20·log10(level/ref) + offset, truncated toward zero. With run()'s ref of 0.00002
     * and offset of -80, a level of 70.7 gives about 130.97 - 80 = 50. A level of 0 gives negative
     * infinity, which the int cast turns into Integer.MIN_VALUE.
     */
    private int calculateDB(double level, double ref, int offset) {
        return (int) (20.0 * Math.log10(level / ref) + offset);
    }

    private short combineBytes(byte b1, byte b2) {
        // b1 is masked to 0–255 as the low byte, and b2 keeps its sign as the high byte, so bytes
        // 0x00 and 0xFF give -256.
        return (short) ((b1 & 0xff) | b2 << 8);
    }

    /**
     * Tries the current sampleRate with the DEFAULT source, then 44100 down to 8000 with the MIC
     * source. It returns the first recorder in STATE_INITIALIZED and releases each failed one, or
     * returns null if none works. bufferSize is left at the last minimum queried, and the
     * constructor uses it to size buffer.
     */
    public AudioRecord createRecorder() {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
            AudioRecord candidate = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (candidate.getState() == AudioRecord.STATE_INITIALIZED)
                return candidate;
            candidate.release();
        }
        for (int rate : sampleRates) {
            try {
                bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                    // Assigned before the recorder is tested, so it keeps the last rate tried even
                    // if that one fails.
                    sampleRate = rate;
                    AudioRecord candidate = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    if (candidate.getState() == AudioRecord.STATE_INITIALIZED)
                        return candidate;
                    candidate.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isSpeechDetected() {
        return speech;
    }

    /**
     * Starts a take with its state cleared, so nothing of a cancelled or full take carries over.
     */
    public void beginRecording() {
        kill = false;
        go = false;
        talking = false;
        active = true;
        recording = true;
    }

    /**
     * kill suppresses the result message that run() would otherwise send for this take.
     */
    public void cancelRecording() {
        kill = true;
        active = false;
        recording = false;
    }

    /**
     * Cancels any pending end-of-take timer, clears active and speech, and sets finished so run()
     * leaves its loop. It then stops and releases the recorder. Any exception, including one from
     * stop() that skips release, is only printed.
     */
    public void releaseRecorder() {
        try {
            if (timer != null)
                timer.cancel();
            active = false;
            speech = false;
            finished = true;
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // While not active this loop keeps cycling without recording; after a take it waits for
        // beginRecording to set active again.
        while (!finished) {
            if (active) {
                try {
                    recorded = new byte[1000000];
                    // Restarting at 0 makes size in message 1 count only this take's bytes.
                    lastRecLoc = 0;
                    if (recorder != null) {
                        recorder.startRecording();
                        // non-zero until the handler has been told that speech started
                        int pendingNotice = 1;
                        int bufferCount = 0;
                        while (recording) {
                            // Zeroing first means any bytes read() leaves unfilled are silence
                            // rather than the previous buffer's data.
                            Arrays.fill(buffer, (byte) 0);
                            recorder.read(buffer, 0, buffer.length);
                            if (skipFirst) {
                                skipFirst = false;
                                continue;
                            }
                            // The threshold of 73 in the checks below is compared against this
                            // truncated dB value.
                            int level = calculateDB(calculateRMSLevel(buffer), 0.00002, -80);
                            if (talking) {
                                // quiet again: keep recording for 650 ms, then end the take
                                if (level <= 73) {
                                    // With talking false, the next loud buffer goes through the
                                    // branch below; since bufferCount is already past 1, it
                                    // resumes speech at once and cancels this timer.
                                    talking = false;
                                    if (timer != null)
                                        timer.cancel();
                                    // Runs on the Timer's thread; clearing recording ends the read
                                    // loop after its current buffer, and clearing go stops
                                    // appending.
                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            go = false;
                                            recording = false;
                                            kill = false;
                                        }
                                    };
                                    timer = new Timer();
                                    timer.schedule(task, 650);
                                    // go stays true through the 650 ms so the quiet tail is still
                                    // recorded.
                                    go = true;
                                }
                            } else if (level > 73) {
                                // Counts loud buffers over the whole take without reset on quiet
                                // ones, so only the first loud buffer is held back and every later
                                // one starts or resumes speech.
                                bufferCount++;
                                // Cloned because buffer is reused and overwritten by the next
                                // read.
                                if (bufferCount == 1)
                                    lastBuffer = buffer.clone();
                                else {
                                    go = true;
                                    talking = true;
                                    speech = true;
                                    if (timer != null)
                                        timer.cancel();
                                    timer = new Timer();
                                    // Ensures message 2 is sent once per take even if speech stops
                                    // and resumes.
                                    if (pendingNotice != 0) {
                                        handler.sendEmptyMessage(2);
                                        pendingNotice = 0;
                                    }
                                }
                            }
                            if (go) {
                                // The held first loud buffer is copied in ahead of the current
                                // one, then dropped so it is copied only once.
                                if (lastBuffer != null) {
                                    for (int i = 0; i < lastBuffer.length; i++)
                                        recorded[i + lastRecLoc] = lastBuffer[i];
                                    lastRecLoc += lastBuffer.length;
                                    lastBuffer = null;
                                }
                                for (int i = 0; i < buffer.length; i++)
                                    recorded[i + lastRecLoc] = buffer[i];
                                lastRecLoc += buffer.length;
                                // Stops when another buffer would not fit; with a 4096-byte
                                // buffer, recording stops once lastRecLoc exceeds 995,904.
                                if (lastRecLoc + buffer.length > 1000000)
                                    recording = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Cancelling here keeps a pending task from clearing recording and ending the
                    // next take early.
                    if (timer != null)
                        timer.cancel();
                    speech = false;
                    // Message 1 carries the take as "array" plus its valid byte count as "size".
                    // It is skipped when cancelRecording set kill.
                    if (recorder != null && !kill) {
                        // Clearing active makes the outer loop idle until beginRecording; in the
                        // killed case cancelRecording has already cleared it.
                        active = false;
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        // The array is always 1,000,000 bytes long, so receivers must use size for
                        // the valid length.
                        bundle.putInt("size", lastRecLoc);
                        bundle.putByteArray("array", recorded);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
