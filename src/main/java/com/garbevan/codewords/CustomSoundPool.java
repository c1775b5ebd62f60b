/*
 * Builds one static SoundPool on the first InitSound call, loads two sounds from res/raw and keeps
 * their ids in a map keyed by name. playSound looks the name up and plays nothing before InitSound
 * or for an unknown name.
 */
package com.garbevan.codewords;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the game's sounds from res/raw once and plays them by name.
 */
public class CustomSoundPool {

    private static SoundPool soundPool;
    private static final Map<String, Integer> sounds = new HashMap<>();

    public static void InitSound(Context context) {
        // Later calls return at once, so the sounds load only once per process.
        if (soundPool != null)
            return;
        // At most three sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        sounds.put("button_click", soundPool.load(context, R.raw.button_click, 1));
        sounds.put("dialog", soundPool.load(context, R.raw.dialog, 1));
    }

    public static void playSound(String soundName) {
        Integer soundId = sounds.get(soundName);
        // Plays at full volume on both sides, priority 1, without looping and at normal speed.
        if (soundPool != null && soundId != null)
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
