/*
 * Loads sound resources into a SoundPool that plays at most three streams at once. Because the
 * pool reports each finished load to onLoadComplete on this object, every sample is played as soon
 * as it has loaded. onLoadComplete reads a per-sample volume from soundVolumes, keyed by sample
 * id. release frees the pool and detaches the listener.
 */
package com.ixtafen.order.poly360.utils;

import android.content.Context;
import android.media.SoundPool;

import com.cyvanix.framework.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    private SoundPool soundPool;
    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(3);
        soundPool = builder.build();
        soundPool.setOnLoadCompleteListener(this);
    }

    private int priority = 0;
    private float volume = 1.0f;
    private boolean muted = false;
    private Map<Integer, Integer> soundIds = new HashMap<>();
    private Map<Integer, Float> soundVolumes = new HashMap<>();

    public void loadSound(int resid) {
        try {
            // Loading runs in the background and the returned sample id is not kept, so the sound
            // is heard from onLoadComplete and no other method here plays it by id.
            soundPool.load(context, resid, priority);
        } catch (Exception e) {
            LogUtil.exception(e);
        }
    }

    public void release() {
        try {
            soundPool.release();
        } catch (Exception e) {
            LogUtil.exception(e);
        }
        soundPool.setOnLoadCompleteListener(null);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A sample with no stored volume, or with a stored 0, plays at full volume 1. For example,
        // a stored 0.4 sets both channels of that stream to 0.4.
        float volume = 1f;
        if (soundVolumes.containsKey(sampleId)){
            volume = soundVolumes.get(sampleId);
            if (volume == 0){
                volume = 1;
            }
        }
        int streamId = soundPool.play(sampleId, 1, 1, 0, 0, this.volume);
        soundPool.setVolume(streamId, volume, volume);
    }
}
