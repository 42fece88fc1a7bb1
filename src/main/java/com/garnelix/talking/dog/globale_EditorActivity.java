/*
 * Runs one screen where a dog picture switches between bark, sleep, normal and talk modes, each
 * picked by a toggle button whose view tag records whether it is on. The bark, sleep and normal
 * handlers cancel any recording, drop queued messages, stop other players and reset the other
 * buttons. They then either start their animation and looping sound or, when toggled off, post
 * message 0 to return to listening. The main-thread messageHandler links the screen with
 * RecordingThread and PlaybackThread: message 0 shows the listening picture and asks the recorder
 * to begin, and message 1 hands a byte array and size to a new PlaybackThread.
 */
package com.garnelix.talking.dog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

@SuppressLint("NewApi")
public class globale_EditorActivity extends Activity implements View.OnClickListener {

    /**
     * Players for bark mode, sleep mode and the bell sound, plus auxPlayer, which is stopped along
     * with them. A player is replaced through MediaPlayer.create rather than restarted after stop,
     * and each non-null one is released in onDestroy.
     */
    MediaPlayer barkPlayer, sleepPlayer, auxPlayer, shankPlayer = null;
    String recordingExtension = ".3gp";
    String audioRecorderTag = "AudioRecorder";
    AudioManager audioManager = null;
    int index = 0;

    /**
     * Field initializers run top to bottom, so recordingExtension is already set and this array
     * holds ".3gp".
     */
    String[] extensions = {recordingExtension};


    Button blessButton, danceButton, normalButton, talkButton, popupButton;

    ImageView dogImage, bellImage;

    Display display;

    /**
     * Filled from the default display in onCreate.
     */
    int screenWidth, screenHeight;
    /**
     * bless_click, dance_click, normal_click and talk_click each set exactly one of barkEnabled,
     * danceEnabled, normalEnabled and talkEnabled to true and the other three to false. soundOn
     * starts true and is flipped only by Sound_Click. It gates the bark and sleep players and the
     * playback size in message 1.
     */
    Boolean barkEnabled = false, danceEnabled = false, normalEnabled = false,
            pendingFlag = false, soundOn = true, talkEnabled = false;

    /**
     * Created in onCreate; in this class only showIdleDog uses it.
     */
    Handler handler;


    //Variables required for talking logic.
    float volume = 1.0f;
    /**
     * Overwritten for each message 1; an earlier PlaybackThread is neither joined nor stopped,
     * only dropped from this field.
     */
    PlaybackThread audioThread = null;
    /**
     * Restores the idle picture, then removes any further pending posts of itself from handler, so
     * several posts still show the picture only once.
     */
    Runnable showIdleDog = new Runnable() {
        @Override
        public void run() {
            dogImage.setBackgroundResource(R.drawable.dog1);


            handler.removeCallbacks(showIdleDog);
        }
    };

    /**
     * Created and started once in onCreate with messageHandler so it can post back. The click
     * handlers call cancelRecording on it, and message 0 calls beginRecording.
     */
    RecordingThread recordingThread = null;
    MediaRecorder recorder = null;
    /**
     * While this is 0, each state change also swaps the dog picture; otherwise the picture is left
     * as it is.
     */
    int animationsEnabled = 0;
    int lastState = -1;
    int stateCounter = 0;

    // Message 0: listening state, message 1: play back the recorded audio while animating
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:

                        if (animationsEnabled == 0) {
                            dogImage.setBackgroundResource(R.drawable.listen2);
                        }

                        // Recording is begun only while the thread reports no speech detected; a
                        // null thread is skipped.
                        if ((recordingThread != null) && (!recordingThread.isSpeechDetected())) {
                            recordingThread.beginRecording();

                        }

                        break;
                    case 1: {
                        if (animationsEnabled == 0) {
                            dogImage.setBackgroundResource(R.drawable.talk_animation);
                        }

                        ((AnimationDrawable) dogImage.getBackground()).start();

                        // Each clip gets its own PlaybackThread, which receives messageHandler so
                        // it can post back to this screen.
                        audioThread = new PlaybackThread(messageHandler);
                        // With sound off nothing of the clip is played, and the dog listens again.
                        audioThread.setAudioData(soundOn ? msg.getData().getInt("size") : 0, msg.getData().getByteArray("array"));
                        audioThread.start();
                    }
                    break;


                }

            } catch (Exception e) {
                // Any failure while handling a message, for example a background that is not an
                // AnimationDrawable, is shown as a long toast instead of ending the app.
                Toast.makeText(getApplicationContext(), "Error in Thread=" + e.toString(), Toast.LENGTH_LONG).show();
            }


        }
    };
    int[] messageTypes = {2, 1};

    /**
     * Creates the ad with the placement id from R.string.main_fb_int and attaches a listener whose
     * callbacks all do nothing. It must run before loadInterstitialAd or showInterstitialAd can
     * act, since both skip a null ad.
     */
    private void setupInterstitialAd(Context context) {

        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.main_fb_int));

        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

    }


    private InterstitialAd interstitialAd;

    /**
     * Requests an ad only when none is loaded yet, so repeated calls do not reload an ad that is
     * ready.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Toggles sound by the view's tag, "On" or "Off" compared ignoring case. Example: with tag
     * "On" in bark mode, a tap sets soundOn false and stops the bark. The next tap finds "Off",
     * sets soundOn true, and releases barkPlayer before recreating it looping. In talk mode,
     * turning sound on restarts listening instead.
     */
    public void Sound_Click(View view) {
        showInterstitialAd();
        if (popupButton.getVisibility() == View.VISIBLE) {
            popupButton.setVisibility(View.GONE);
        }


        if (view.getTag().toString().equalsIgnoreCase("On")) {
            soundOn = false;
            view.setBackgroundResource(R.drawable.sound_off);
            view.setTag("Off");
            if (barkPlayer != null) {
                barkPlayer.stop();
            }
            if (sleepPlayer != null) {
                sleepPlayer.stop();
            }
            if (auxPlayer != null) {
                auxPlayer.stop();
            }
            if (shankPlayer != null) {
                shankPlayer.stop();
            }


        } else {
            soundOn = true;
            view.setBackgroundResource(R.drawable.sound_on);
            view.setTag("On");

            if (!talkEnabled) {

                if (normalEnabled) {

                }

                // The old player is released first so its native resources are freed before the
                // field is overwritten.
                if (barkEnabled) {
                    if (barkPlayer != null)
                        barkPlayer.release();
                    barkPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bark);
                    barkPlayer.start();
                    barkPlayer.setLooping(true);
                }

                if (danceEnabled) {
                    if (sleepPlayer != null)
                        sleepPlayer.release();
                    sleepPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sleep);
                    sleepPlayer.start();
                    sleepPlayer.setLooping(true);
                }

            } else {
                // In talk mode the current take is dropped and the dog listens afresh.
                if ((recordingThread != null) && (recordingThread.isAlive())) {
                    recordingThread.cancelRecording();
                    // Queued messages 0, 2 and 1 are dropped so a stale listen or playback request
                    // cannot run after the cancel. A single message 0 then restarts listening.
                    messageHandler.removeMessages(0);
                    messageHandler.removeMessages(2);
                    messageHandler.removeMessages(1);
                    messageHandler.sendEmptyMessage(0);

                    if (barkPlayer != null) {
                        barkPlayer.stop();
                    }

                    if (sleepPlayer != null) {
                        sleepPlayer.stop();
                    }

                    if (auxPlayer != null) {
                        auxPlayer.stop();
                    }

                    if (shankPlayer != null) {
                        shankPlayer.stop();
                    }
                }
            }


        }

    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Bark toggle. A tag of "not_bless" means off, so the tap turns bark on with bless_animation
     * and the looping bark sound. Any other tag turns it off, restores dog1 and hands over to talk
     * mode. Either way the other mode buttons are first reset to their off tags.
     */
    public void bless_click(View view) {
        showInterstitialAd();
        try {


            // A running recording is cancelled and its queued messages removed before the mode
            // changes, so a queued clip is not played over the bark.
            if ((recordingThread != null) && (recordingThread.isAlive())) {
                recordingThread.cancelRecording();
                messageHandler.removeMessages(0);
                messageHandler.removeMessages(2);
                messageHandler.removeMessages(1);
            }

            popupButton.setVisibility(View.GONE);
            danceEnabled = false;
            barkEnabled = true;
            normalEnabled = false;
            talkEnabled = false;

            if (sleepPlayer != null) {
                sleepPlayer.stop();
            }

            if (auxPlayer != null) {
                auxPlayer.stop();
            }

            danceButton.setTag("not_dance");
            talkButton.setTag("not_talk");
            normalButton.setTag("not_normal");
            danceButton.setBackgroundResource(R.drawable.sleep);
            normalButton.setBackgroundResource(R.drawable.normal);
            talkButton.setBackgroundResource(R.drawable.talk);

            if (view.getTag().toString().equalsIgnoreCase("not_bless")) {
                view.setTag("bless");
                view.setBackgroundResource(R.drawable.bark_hover);

                if (animationsEnabled == 0) {
                    dogImage.setBackgroundResource(R.drawable.bless_animation);
                }

                ((AnimationDrawable) dogImage.getBackground()).start();
                if (soundOn) {
                    // A stopped player reports isPlaying() as false and cannot simply be
                    // restarted, so it is released and a fresh player is created. One that is
                    // still playing is left running.
                    if (barkPlayer == null) {
                        barkPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bark);
                        barkPlayer.start();
                        barkPlayer.setLooping(true);
                    } else if (!barkPlayer.isPlaying()) {
                        barkPlayer.release();
                        barkPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bark);
                        barkPlayer.start();
                        barkPlayer.setLooping(true);
                    }
                }

            } else {
                if (animationsEnabled == 0) {
                    dogImage.setBackgroundResource(R.drawable.dog1);
                }

                if (barkPlayer != null) {
                    barkPlayer.stop();
                }
                view.setTag("not_bless");
                view.setBackgroundResource(R.drawable.bark);
                // Message 0 shows listen2 and begins recording. Setting the talk button's tag to
                // "talk" means a later talk_click skips its start branch, which acts only on
                // "not_talk".
                messageHandler.sendEmptyMessage(0);
                talkButton.setTag("talk");
                talkButton.setBackgroundResource(R.drawable.talk_hover);
                popupButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // e.toString() only builds a string, so any exception ends the method quietly at the
            // point of failure, keeping the changes made before it.
            e.toString();
        }
    }

    /**
     * Sleep toggle, mirroring bless_click with the tag pair "not_dance"/"dancing", dance_animation
     * and the sleep sound. It also clears pendingFlag and shows the ad inside the try.
     */
    public void dance_click(View view) {
        try {
            showInterstitialAd();
            popupButton.setVisibility(View.GONE);
            if ((recordingThread != null) && (recordingThread.isAlive())) {
                recordingThread.cancelRecording();
                messageHandler.removeMessages(0);
                messageHandler.removeMessages(2);
                messageHandler.removeMessages(1);
            }

            danceEnabled = true;
            barkEnabled = false;
            normalEnabled = false;
            talkEnabled = false;
            pendingFlag = false;

            if (barkPlayer != null) {
                barkPlayer.stop();
            }

            if (auxPlayer != null) {
                auxPlayer.stop();
            }


            blessButton.setTag("not_bless");
            talkButton.setTag("not_talk");
            normalButton.setTag("not_normal");
            blessButton.setBackgroundResource(R.drawable.bark);
            normalButton.setBackgroundResource(R.drawable.normal);
            talkButton.setBackgroundResource(R.drawable.talk);

            if (view.getTag().toString().equalsIgnoreCase("not_dance")) {
                view.setTag("dancing");
                view.setBackgroundResource(R.drawable.sleep_hover);

                if (animationsEnabled == 0) {
                    dogImage.setBackgroundResource(R.drawable.dance_animation);
                }

                ((AnimationDrawable) dogImage.getBackground()).start();
                if (soundOn) {


                    if (sleepPlayer == null) {
                        sleepPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sleep);
                        sleepPlayer.start();
                        sleepPlayer.setLooping(true);
                    } else if (!sleepPlayer.isPlaying()) {
                        sleepPlayer.release();
                        sleepPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sleep);
                        sleepPlayer.start();
                        sleepPlayer.setLooping(true);
                    }
                }

            } else {
                if (animationsEnabled == 0) {
                    dogImage.setBackgroundResource(R.drawable.dog1);
                }

                if (sleepPlayer != null) {
                    sleepPlayer.stop();
                }
                view.setTag("not_dance");
                view.setBackgroundResource(R.drawable.sleep);
                messageHandler.sendEmptyMessage(0);
                talkButton.setTag("talk");
                talkButton.setBackgroundResource(R.drawable.talk_hover);
                popupButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Normal toggle with the tags "not_normal"/"normal". Unlike the other two modes, it starts no
     * sound when turned on and has no try, so an exception here reaches the caller.
     */
    public void normal_click(View view) {
        showInterstitialAd();

        if ((recordingThread != null) && (recordingThread.isAlive())) {
            recordingThread.cancelRecording();
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(2);
            messageHandler.removeMessages(1);
        }
        popupButton.setVisibility(View.GONE);

        danceEnabled = false;
        barkEnabled = false;
        normalEnabled = true;
        talkEnabled = false;

        if (barkPlayer != null) {
            barkPlayer.stop();
        }

        if (sleepPlayer != null) {
            sleepPlayer.stop();
        }

        if (auxPlayer != null) {
            auxPlayer.stop();
        }


        blessButton.setTag("not_bless");
        danceButton.setTag("not_dance");
        talkButton.setTag("not_talk");
        danceButton.setBackgroundResource(R.drawable.sleep);
        talkButton.setBackgroundResource(R.drawable.talk);
        blessButton.setBackgroundResource(R.drawable.bark);

        if (view.getTag().toString().equalsIgnoreCase("not_normal")) {
            view.setTag("normal");
            view.setBackgroundResource(R.drawable.normal_hover);

            if (animationsEnabled == 0) {
                dogImage.setBackgroundResource(R.drawable.normal_animation);
            }

            ((AnimationDrawable) dogImage.getBackground()).start();
            if (soundOn) {
            }

        } else {
            if (animationsEnabled == 0) {
                dogImage.setBackgroundResource(R.drawable.dog1);
            }

            view.setTag("not_normal");
            view.setBackgroundResource(R.drawable.normal);
            messageHandler.sendEmptyMessage(0);
            talkButton.setTag("talk");
            talkButton.setBackgroundResource(R.drawable.talk_hover);
            popupButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, but destruction happens later. The
        // players below are therefore still stopped and the recording cancelled during this same
        // call.
        super.onBackPressed();
        //Shut down the recording thread also here.

        if (sleepPlayer != null) {
            sleepPlayer.stop();
        }

        if (auxPlayer != null) {
            auxPlayer.stop();
        }

        if (barkPlayer != null) {
            barkPlayer.stop();
        }

        // This expects recordingThread to be set, which onCreate does before any back press.
        if (recordingThread.isAlive()) {
            recordingThread.cancelRecording();
            // Unlike the click handlers, which only cancel, this path also releases the recorder.
            recordingThread.releaseRecorder();
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(2);
            messageHandler.removeMessages(1);
        }

        finish();
    }

    /**
     * However the screen goes (back, rotation or the system), the recording thread ends, its
     * recorder and the players are released, so no sound or microphone use outlives it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordingThread != null) {
            recordingThread.cancelRecording();
            recordingThread.releaseRecorder();
        }
        // release frees a player whatever its state, so stopped players are covered as well as
        // playing ones.
        for (MediaPlayer player : new MediaPlayer[]{barkPlayer, sleepPlayer, auxPlayer, shankPlayer})
            if (player != null)
                player.release();
    }


    /**
     * Bell toggle, registered on bellImage in onCreate. A tag of "not_Shank" plays the shankh
     * sound once, without looping, and leaves the tag "shankh". Any other tag stops shankPlayer
     * and sets "not_Shank". Taps therefore alternate between play and stop. Because the completion
     * listener is empty, the tag does not reset when the sound ends.
     */
    @Override
    public void onClick(View view) {

        if (view.getTag().toString().equalsIgnoreCase("not_Shank")) {
            if (shankPlayer != null)
                shankPlayer.release();
            shankPlayer = MediaPlayer.create(getApplicationContext(), R.raw.shankh);
            shankPlayer.start();

            // "Move" is replaced by "shankh" a few lines below, within this same main-thread call,
            // before anything can read it.
            view.setTag("Move");
            shankPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            view.setTag("shankh");
        } else {
            shankPlayer.stop();

            view.setTag("not_Shank");

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView adds content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.globale_activity_editor);

//        Initializing the Facebook Ads
            setupInterstitialAd(this);
            loadInterstitialAd();

            display = getWindowManager().getDefaultDisplay();
            screenHeight = display.getHeight();
            screenWidth = display.getWidth();

            dogImage = findViewById(R.id.imageView_maa);
            dogImage.setBackgroundResource(R.drawable.normal_animation);

            bellImage = findViewById(R.id.imageViewbell);

            danceButton = findViewById(R.id.button_dance);
            blessButton = findViewById(R.id.button_bless);
            normalButton = findViewById(R.id.button_normal);
            talkButton = findViewById(R.id.button_talk);
            popupButton = findViewById(R.id.imageView_popup);
            bellImage.setOnClickListener(this);
            ((AnimationDrawable) dogImage.getBackground()).start();
            handler = new Handler();
            bellImage.bringToFront();
            // The message is only queued here and is handled after onCreate returns. By then
            // recordingThread below exists, so case 0 reaches beginRecording, and listen2 replaces
            // normal_animation.
            messageHandler.sendEmptyMessage(0);
            talkButton.setTag("talk");
            talkButton.setBackgroundResource(R.drawable.talk_hover);
            popupButton.setVisibility(View.VISIBLE);
            // The thread receives messageHandler so it can post messages back. talk_click calls
            // start on it again only if it is not alive.
            recordingThread = new RecordingThread(messageHandler);
            recordingThread.start();
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Talk toggle. It always sets talk mode, stops the bark and sleep players and resets the other
     * three buttons. Only a tag of "not_talk" then switches to listening; a tap while the tag is
     * "talk" changes nothing more. Unlike the other mode buttons, it shows no interstitial and
     * does not cancel recording.
     */
    public void talk_click(View view) {

        try {
            danceEnabled = false;
            barkEnabled = false;
            normalEnabled = false;
            pendingFlag = false;
            talkEnabled = true;

            if (barkPlayer != null) {
                barkPlayer.stop();
            }

            if (sleepPlayer != null) {
                sleepPlayer.stop();
            }

            danceButton.setTag("not_dance");
            blessButton.setTag("not_bless");
            normalButton.setTag("not_normal");
            danceButton.setBackgroundResource(R.drawable.sleep);
            normalButton.setBackgroundResource(R.drawable.normal);
            blessButton.setBackgroundResource(R.drawable.bark);

            if (view.getTag().toString().equalsIgnoreCase("not_talk")) {


                if (!recordingThread.isAlive()) {
                    recordingThread.start();
                }

                // Puts the dog in listen2 and asks the recorder to begin, as at start-up.
                messageHandler.sendEmptyMessage(0);
                view.setTag("talk");
                view.setBackgroundResource(R.drawable.talk_hover);
                popupButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.toString();
        }
    }


}
