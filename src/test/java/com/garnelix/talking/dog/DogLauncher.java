/*
 * Runs the talking-dog activity under Robolectric with a fake microphone fed from a WAV file and a
 * listener that captures everything written to AudioTrack. start installs Mic and Speaker before
 * building the activity. It then runs the main looper until the dog has spoken, the file is used
 * up and the audio thread has ended, or a deadline passes. Last it saves a screenshot and the
 * captured sound as a WAV file.
 */
package com.garnelix.talking.dog;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Starts the talking dog in Robolectric, its host here: mvn -B test -Dtest=DogLauncher -Dmic=FILE.
 * The microphone plays the 16-bit PCM WAV FILE (then silence); what the dog says is written to
 * target/dog-said.wav and a picture of the screen to target/dog.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DogLauncher {

    /** A microphone that hands out the given PCM bytes, then silence, at the recorder's real rate. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        final byte[] pcm;
        /**
         * Counts the bytes handed out so far, including the silence after the file ends; it is
         * volatile because start reads it on the test thread.
         */
        volatile long position;
        private long start;

        Mic(byte[] pcm) {
            this.pcm = pcm;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            // The clock starts at the first read, so pacing ignores how long the activity took to
            // start, and positions past the end of pcm read as zero.
            if (start == 0)
                start = System.nanoTime();
            for (int i = 0; i < size; i++)
                data[offset + i] = position + i < pcm.length ? pcm[(int) (position + i)] : 0;
            position += size;
            // Gives the due time in nanoseconds for the bytes handed out, at 4 bytes a frame
            // (16-bit stereo), so sampleRate*4 bytes fill one second.
            long due = start + position * 1_000_000_000L / (RecordingThread.sampleRate * 4L);
            try {
                // Sleeps until then, or not at all when already late, so data arrives no faster
                // than from a real recorder.
                Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    /** Collects what the dog plays through AudioTrack, with its rate and channel count. */
    static class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
        final ByteArrayOutputStream said = new ByteArrayOutputStream();
        int rate, channels;

        @Override
        public synchronized void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format) {
            said.write(data, 0, data.length);
            // Rate and channels keep the format of the latest write, and writeWav uses them for
            // all the collected data.
            rate = format.getSampleRate();
            channels = format.getChannelCount();
        }
    }

    /**
     * Runs pending main-looper work every 20 ms until millis have passed, so messages posted from
     * other threads are handled while time goes by.
     */
    static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        String file = System.getProperty("mic");
        byte[] pcm = new byte[0];
        if (file != null) {
            ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).order(ByteOrder.LITTLE_ENDIAN);
            int chunk = 12;
            // Chunks start after the 12-byte RIFF header; each has an id and a length (8 bytes)
            // and then its body, which is skipped until the data id appears.
            while (wav.getInt(chunk) != 0x61746164) // "data"
                chunk += 8 + wav.getInt(chunk + 4);
            // Keeps only the data chunk's body, whose length is the int after its id.
            pcm = java.util.Arrays.copyOfRange(wav.array(), chunk + 8, chunk + 8 + wav.getInt(chunk + 4));
        }
        Mic mic = new Mic(pcm);
        // The source and listener are set before the activity is built, so the dog hears Mic from
        // its first read.
        ShadowAudioRecord.setSource(mic);
        Speaker speaker = new Speaker();
        ShadowAudioTrack.addAudioDataListener(speaker);

        globale_EditorActivity dog = Robolectric.buildActivity(globale_EditorActivity.class).setup().get();
        // The deadline is the file's playing time plus 4 s; for example, sampleRate*8 bytes of pcm
        // give 2000 + 4000 ms.
        long end = System.currentTimeMillis() + pcm.length * 1000L / (RecordingThread.sampleRate * 4L) + 4000;
        while (System.currentTimeMillis() < end
                && (speaker.said.size() == 0 || mic.position < pcm.length || dog.audioThread.isAlive()))
            idle(100);
        // One more pass runs work posted as the audio thread ended, before the screenshot is
        // taken.
        idle(100);

        View screen = dog.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/dog.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        writeWav("target/dog-said.wav", speaker);
        System.out.printf("heard %.1f s from %s, said %.1f s into target/dog-said.wav, screen in target/dog.png%n",
                pcm.length / (RecordingThread.sampleRate * 4.0), file == null ? "silence" : file,
                speaker.said.size() / Math.max(1.0, speaker.rate * speaker.channels * 2.0));
        dog.recordingThread.releaseRecorder();
    }

    private static void writeWav(String path, Speaker speaker) throws IOException {
        byte[] data = speaker.said.toByteArray();
        // A 44-byte header holds RIFF, a 16-byte fmt chunk and the data chunk header.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + data length, which is the file length less the RIFF id and size;
        // format 1 is PCM, the byte rate is rate*channels*2 and the block align is channels*2, for
        // 16-bit samples.
        header.putInt(0x46464952).putInt(36 + data.length).putInt(0x45564157) // RIFF, WAVE
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) speaker.channels) // fmt
                .putInt(speaker.rate).putInt(speaker.rate * speaker.channels * 2)
                .putShort((short) (speaker.channels * 2)).putShort((short) 16)
                .putInt(0x61746164).putInt(data.length); // data
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.write(header.array());
            out.write(data);
        }
    }
}
