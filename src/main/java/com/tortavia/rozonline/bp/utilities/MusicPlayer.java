/*
 * MusicPlayer keeps one shared SoundPool and a map from each raw resource id to the sound id that
 * SoundPool.load returned. initSounds must run before play for a sound to be heard. Until then,
 * play finds no pool or no entry and does nothing.
 */
package com.tortavia.rozonline.bp.utilities;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * The jigsaw's short sounds, loaded once into one SoundPool and played by resource id.
 */
public class MusicPlayer {

    private static SoundPool soundPool;
    private static final Map<Integer, Integer> sounds = new HashMap<>();

    /** Whether this sound has been loaded. */
    public static synchronized boolean soundList(int resId) {
        return sounds.containsKey(resId);
    }

    public static synchronized void initSounds(Context context, int... resIds) {
        if (soundPool == null) {
            // The pool is created on the first initSounds and allows up to four sounds at once.
            soundPool = new SoundPool.Builder().setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
        }
        for (int resId : resIds) {
            // Ids that are already loaded are skipped, so calling again with the same ids loads
            // nothing twice. Loading is asynchronous, so a play made straight after may be silent.
            if (!sounds.containsKey(resId)) sounds.put(resId, soundPool.load(context, resId, 1));
        }
    }

    public static synchronized void play(int resId) {
        Integer soundId = sounds.get(resId);
        // This plays at full volume on both channels with priority 1, no loop and normal rate.
        if (soundPool != null && soundId != null) soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
