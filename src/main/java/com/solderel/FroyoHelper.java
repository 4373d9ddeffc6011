package com.solderel;

import android.media.SoundPool;
import android.view.MotionEvent;

/**
 * Wrapper for SoundPool.autoResume() and SoundPool.autoPause(),
 * plus extraction of the pointer index from a touch action.
 */
public class FroyoHelper {
    static void AutoPause(SoundPool aSoundPool) {
        if (aSoundPool != null) {
            aSoundPool.autoPause();
        }
    }
    
    static void AutoResume(SoundPool aSoundPool) {
        if (aSoundPool != null) {
            aSoundPool.autoResume();
        }
    }
    
    static int GetPointerIndex(int aAction){
        return (aAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    }
}
