/*
 * Drives the talking-dog activity under Robolectric. Each test installs a fake microphone, builds
 * the activity, clicks its buttons or feeds it sound, and checks the dog's picture, button tags,
 * media players and what reached AudioTrack. Tests idle the main looper, often through
 * DogLauncher.idle, before checking UI state. setUp and tearDown register and remove one Speaker
 * per test and stop the recording thread. levelRules calls two private helpers by reflection.
 */
package com.garnelix.talking.dog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private ActivityController<globale_EditorActivity> screen;
    private globale_EditorActivity dog;
    /**
     * There is one capturing Speaker per test; it is added in setUp and removed in tearDown, so
     * audio from earlier tests is never counted.
     */
    private DogLauncher.Speaker speaker = new DogLauncher.Speaker();

    @Before
    public void setUp() {
        // Every media source reports a length of 1000 ms and no preparation delay, so the shadow
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    /**
     * The source must be set before the activity is built; idling afterwards runs any work posted
     * during setup.
     */
    private <M extends ShadowAudioRecord.AudioRecordSource> M open(M mic) {
        ShadowAudioRecord.setSource(mic);
        screen = Robolectric.buildActivity(globale_EditorActivity.class).setup();
        dog = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return mic;
    }

    private DogLauncher.Mic open(byte[] pcm) {
        return open(new DogLauncher.Mic(pcm));
    }

    /** A fast microphone (1 ms a buffer), loud while loud is set and silent otherwise. */
    static class Switch implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Written by the test thread and read by the thread that reads the recorder, hence
         * volatile.
         */
        volatile boolean loud;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            // When loud, every byte is 0x40, so each 16-bit sample is 0x4040, or 16448.
            Arrays.fill(data, offset, offset + size, loud ? (byte) 0x40 : 0);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    /** Loud until the dog has heard speech, then silent; no take ends while it is loud. */
    private void speak(Switch mic) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        mic.loud = true;
        // Waits through at most 2000 one-millisecond sleeps for the dog to notice speech.
        for (int i = 0; i < 2000 && !dog.recordingThread.isSpeechDetected(); i++)
            Thread.sleep(1);
        mic.loud = false;
    }

    @After
    public void tearDown() {
        if (dog != null) {
            // Stops any take and frees the recorder, so nothing from this test runs on into the
            // next.
            dog.recordingThread.cancelRecording();
            dog.recordingThread.releaseRecorder();
        }
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private int dogPicture() {
        // Identifies the picture by the drawable resource its background was created from.
        return shadowOf(dog.dogImage.getBackground()).getCreatedFromResId();
    }

    /**
     * Listening means the listen2 picture, the tag talk on the talk button and a visible popup
     * button.
     */
    private void assertListening() {
        assertEquals(R.drawable.listen2, dogPicture());
        assertEquals("talk", dog.talkButton.getTag());
        assertEquals(View.VISIBLE, dog.popupButton.getVisibility());
    }

    @Test
    public void opensInTalkMode() {
        open(new byte[0]);
        assertTrue(dog.recordingThread.isAlive());
        assertListening();
    }

    /**
     * A first click must start the mode's looping sound and its animation and hide the popup; a
     * second click stops the sound, and once the looper runs the dog must be listening again.
     */
    private void assertModeToggles(View button, int animation, Supplier<MediaPlayer> player) {
        button.performClick();
        assertEquals(animation, dogPicture());
        assertTrue(player.get().isPlaying());
        assertTrue(player.get().isLooping());
        assertEquals(View.GONE, dog.popupButton.getVisibility());

        button.performClick();
        assertFalse(player.get().isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertListening();
    }

    @Test
    public void barkAndSleepToggleWithTheirSounds() {
        open(new byte[0]);
        // Bless pairs with barkPlayer, and dance pairs with sleepPlayer.
        assertModeToggles(dog.blessButton, R.drawable.bless_animation, () -> dog.barkPlayer);
        assertModeToggles(dog.danceButton, R.drawable.dance_animation, () -> dog.sleepPlayer);
    }

    @Test
    public void normalTogglesItsAnimation() {
        open(new byte[0]);
        dog.normalButton.performClick();
        assertEquals(R.drawable.normal_animation, dogPicture());
        assertEquals("normal", dog.normalButton.getTag());
        dog.normalButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertListening();
    }

    @Test
    public void talkStopsTheModeAndListens() {
        open(new byte[0]);
        dog.danceButton.performClick();
        dog.talkButton.performClick();
        assertFalse(dog.sleepPlayer.isPlaying());
        assertEquals("not_dance", dog.danceButton.getTag());
        shadowOf(Looper.getMainLooper()).idle();
        assertListening();
    }

    @Test
    public void soundOffStopsAndSoundOnResumesTheMode() {
        open(new byte[0]);
        // Finds the sound toggle by its tag, which flips between On and Off.
        View sound = dog.getWindow().getDecorView().findViewWithTag("On");
        dog.blessButton.performClick();
        MediaPlayer barking = dog.barkPlayer;
        sound.performClick();
        assertEquals("Off", sound.getTag());
        assertFalse(barking.isPlaying());

        sound.performClick();
        assertEquals("On", sound.getTag());
        // Turning sound back on creates a new bark player that loops, rather than restarting the
        // stopped one.
        assertNotSame(barking, dog.barkPlayer);
        assertTrue(dog.barkPlayer.isPlaying());
        assertTrue(dog.barkPlayer.isLooping());
    }

    @Test
    public void soundOffMutesTheTalkAndSoundOnListensAgain() throws Exception {
        Switch mic = open(new Switch());
        dog.talkButton.performClick();
        View sound = dog.getWindow().getDecorView().findViewWithTag("On");
        sound.performClick();
        speak(mic);
        // Waits up to 100 rounds of 20 ms for an audio thread to appear and finish.
        for (int i = 0; i < 100 && (dog.audioThread == null || dog.audioThread.isAlive()); i++)
            DogLauncher.idle(20);
        DogLauncher.idle(100);
        // An audio thread did run, yet with sound off nothing reached AudioTrack and the dog kept
        // listening.
        assertNotNull(dog.audioThread);
        assertEquals(0, speaker.said.size());
        assertEquals(R.drawable.listen2, dogPicture());

        sound.performClick();
        speak(mic);
        for (int i = 0; i < 100 && speaker.said.size() == 0; i++)
            DogLauncher.idle(20);
        assertTrue(speaker.said.size() > 0);
    }

    @Test
    public void bellRingsAndStops() {
        open(new byte[0]);
        dog.bellImage.performClick();
        assertTrue(dog.shankPlayer.isPlaying());
        dog.bellImage.performClick();
        assertFalse(dog.shankPlayer.isPlaying());
        assertEquals("not_Shank", dog.bellImage.getTag());
    }

    @Test
    public void backStopsEverythingAndFinishes() throws Exception {
        open(new byte[0]);
        dog.blessButton.performClick();
        dog.onBackPressed();
        assertFalse(dog.barkPlayer.isPlaying());
        // join waits at most 2 s for the recording thread to stop.
        dog.recordingThread.join(2000);
        assertFalse(dog.recordingThread.isAlive());
        assertTrue(dog.isFinishing());
    }

    @Test
    public void leavingTheScreenReleasesTheMicrophoneAndPlayers() throws Exception {
        open(new byte[0]);
        dog.blessButton.performClick();
        // Takes the activity through pause, stop and destroy, as leaving the screen does.
        screen.pause().stop().destroy();
        dog.recordingThread.join(2000);
        assertFalse(dog.recordingThread.isAlive());
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dog.barkPlayer).getState());
    }

    /** Loud samples that count up, so a shifted or missing buffer shows. */
    private static byte[] speech(int bytes) {
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes; i += 2) {
            // i / 2 is the sample index; values climb from 3000 to 6999 and repeat, and each is
            // stored low byte first, so the first sample, 3000, becomes 0xB8, 0x0B.
            int sample = 3000 + (i / 2) % 4000;
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    @Test
    public void speechIsSaidBackThenTheDogListensAgain() throws Exception {
        byte[] pcm = speech(30000);
        DogLauncher.Mic mic = open(pcm);
        // Takes the minimum 16-bit stereo buffer size at RecordingThread.sampleRate as the length
        // of the dropped first read.
        int buffer = AudioRecord.getMinBufferSize(RecordingThread.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // Polls for up to 100 rounds of 50 ms until any sound has been played.
        for (int i = 0; i < 100 && speaker.said.size() == 0; i++)
            DogLauncher.idle(50);
        assertEquals(R.drawable.talk_animation, dogPicture());
        dog.audioThread.join(2000);
        DogLauncher.idle(100);

        byte[] said = speaker.said.toByteArray();
        // Almost all of the input must come back: more than its length less one buffer.
        assertTrue(said.length > pcm.length - buffer);
        // the very first buffer is dropped; the first loud one is kept ahead of the second
        byte[] heard = Arrays.copyOf(Arrays.copyOfRange(pcm, buffer, pcm.length), said.length);
        assertArrayEquals(heard, said);
        assertEquals(R.drawable.listen2, dogPicture());
        // The microphone must still be read afterwards, which shows the dog is recording again.
        long position = mic.position;
        DogLauncher.idle(300);
        assertTrue(mic.position > position);
    }

    @Test
    public void silenceIsNotSaid() throws Exception {
        DogLauncher.Mic mic = open(new byte[0]);
        // 1.5 s of silence must be read, yet never count as speech or be played.
        DogLauncher.idle(1500);
        assertTrue(mic.position > 0);
        assertFalse(dog.recordingThread.isSpeechDetected());
        assertEquals(0, speaker.said.size());
        assertEquals(R.drawable.listen2, dogPicture());
    }

    @Test
    public void aModeButtonCancelsTheTake() throws Exception {
        Switch mic = open(new Switch());
        speak(mic);
        assertTrue(dog.recordingThread.isSpeechDetected());
        dog.normalButton.performClick();
        // After the take is cancelled by the mode button, nothing is played and the normal
        // animation shows.
        DogLauncher.idle(1000);
        assertEquals(0, speaker.said.size());
        assertEquals(R.drawable.normal_animation, dogPicture());

        // back in talk mode, nothing of the cancelled take is said, but a take that fills the
        // buffer is
        dog.normalButton.performClick();
        DogLauncher.idle(1000);
        assertEquals(0, speaker.said.size());
        // The mic stays loud from here on, and the take that is played must exceed 900000 bytes.
        mic.loud = true;
        for (int i = 0; i < 100 && speaker.said.size() == 0; i++)
            DogLauncher.idle(20);
        assertTrue(speaker.said.size() > 900000);
    }

    @Test
    public void levelRules() throws Exception {
        // Builds a thread that is never started and is used only to call its private helpers.
        RecordingThread thread = new RecordingThread(new Handler(Looper.getMainLooper()));
        Method combine = RecordingThread.class.getDeclaredMethod("combineBytes", byte.class, byte.class);
        Method decibels = RecordingThread.class.getDeclaredMethod("calculateDB", double.class, double.class, int.class);
        combine.setAccessible(true);
        decibels.setAccessible(true);
        // combineBytes takes the low byte, then the high byte: 0x80, 0x01 give 0x0180 = 384, and
        // 0xfe, 0xff give 0xfffe, which is -2 as a short.
        assertEquals((short) 384, combine.invoke(thread, (byte) 0x80, (byte) 0x01));
        assertEquals((short) -2, combine.invoke(thread, (byte) 0xfe, (byte) 0xff));
        // calculateDB(1000, 0.00002, -80) gives 73, and a first argument of 0 must give no more
        // than that.
        assertEquals(73, decibels.invoke(thread, 1000.0, 0.00002, -80));
        assertTrue((int) decibels.invoke(thread, 0.0, 0.00002, -80) <= 73);
        thread.releaseRecorder();
    }
}
