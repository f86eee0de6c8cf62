package us.galdara.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Feedback for an accepted scan: a short beep and a short vibration.
 */
public class SystemUtils {
    private static final int BEEP_MS = 150;
    private static final int VIBRATE_MS = 200;

    public static void PlaySound(Context context) {
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        // The generator holds native resources, so it is released once the beep is over.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                toneGenerator.release();
            }
        }, BEEP_MS);
    }

    public static void VibrateDevice(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_MS);
    }
}
