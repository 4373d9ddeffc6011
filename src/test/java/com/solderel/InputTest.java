/*
 * Feeds built touch, key and controller events to a started SpaceShooterFree and compares the
 * engine calls App records afterwards. touch and pointer build the MotionEvents, and
 * multitouchGame turns on the multitouch feature before the activity starts. Each test slices the
 * engine log from the size it had before its events, so calls from the start do not count. The
 * expected lists show the engine receiving y before x for every touch.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
    /** One event; aIdXY holds id, x, y for each pointer. */
    static MotionEvent touch(int aAction, int... aIdXY)
    {
        // Integer division: values past the last full id, x, y triple are dropped, so seven values
        // give two pointers.
        int n = aIdXY.length / 3;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = aIdXY[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = aIdXY[3 * i + 1];
            coords[i].y = aIdXY[3 * i + 2];
        }
        return MotionEvent.obtain(0, 0, aAction, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static int pointer(int aAction, int aIndex)
    {
        // Packs a pointer index into the action's index bits, for example ACTION_POINTER_DOWN (5)
        // with index 1 gives 5 | 1 << 8 = 261.
        return aAction | (aIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    static SpaceShooterFree multitouchGame()
    {
        // Set before App.start so the feature is already present while the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        return App.start().get();
    }

    @Test
    public void multitouchReachesTheEngineYBeforeXOnceInitialized()
    {
        SpaceShooterFree game = multitouchGame();
        JupiterActivity.SetEngineInitialized(false);
        int before = App.engine().size();
        // With the engine marked uninitialized the event is refused and nothing reaches the
        // engine.
        assertFalse(game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20)));
        assertEquals(before, App.engine().size());
        JupiterActivity.SetEngineInitialized(true);
        assertTrue(game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20)));
        game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 15, 20));
        // A repeated move to the same place sends no second EngineTouchMove, as the expected list
        // shows.
        game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 15, 20));
        game.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 15, 20, 1, 30, 40));
        // Lifting index 0 reports id 0 at its last position, x 15 and y 20, sent as 20 15.
        game.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 0), 0, 15, 20, 1, 30, 40));
        game.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 30, 40));
        assertEquals(Arrays.asList("EngineTouchDown 0 20 10", "EngineTouchMove 0 20 15", "EngineTouchDown 1 40 30",
                "EngineTouchUp 0 20 15", "EngineTouchUp 1 40 30"), App.engineSince(before));
    }

    @Test
    public void missedPointersAreReconciledBeforeTheEventAndCancelReleasesAll()
    {
        SpaceShooterFree game = multitouchGame();
        int before = App.engine().size();
        game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        // A second down for id 0 with no up between first sends an up at the old place (20 10),
        // then the new down.
        game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 50, 60)); // the up was missed
        // An id seen moving without ever going down is reported as a down, not a move.
        game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 50, 60, 2, 70, 80)); // id 2 never went down
        game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 70, 80)); // id 0 left without an up
        game.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 0), 0, 1, 2, 2, 70, 80)); // fills the gap at 0
        // Cancel lifts every pointer still down, id 2 before id 0 in the expected list.
        game.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 1, 2, 2, 70, 80));
        assertEquals(Arrays.asList("EngineTouchDown 0 20 10", "EngineTouchUp 0 20 10", "EngineTouchDown 0 60 50",
                "EngineTouchDown 2 80 70", "EngineTouchUp 0 60 50", "EngineTouchDown 0 2 1",
                "EngineTouchUp 2 80 70", "EngineTouchUp 0 2 1"), App.engineSince(before));
    }

    @Test
    public void singleTouchSendsIndexZeroWithRawCoordinates()
    {
        SpaceShooterFree game = App.start().get();
        int before = App.engine().size();
        game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 5, 6));
        // Without the multitouch feature the second pointer is accepted but sends nothing; only
        // index 0 reaches the engine.
        assertTrue(game.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 5, 6, 1, 7, 8)));
        game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 9, 6));
        game.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 9, 7));
        assertEquals(Arrays.asList("EngineTouchDown 0 6 5", "EngineTouchMove 0 6 9", "EngineTouchUp 0 7 9"), App.engineSince(before));
    }

    @Test
    public void padKeysAndStickReachTheEngineWithTheDeadZone()
    {
        SpaceShooterFree game = App.start().get();
        int before = App.engine().size();
        game.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        game.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // MENU is consumed without an engine call, while VOLUME_UP returns false and is left to
        // the system.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Stick x 0.2 falls in the dead zone and is sent as 0 while y 0.6 passes; in the next
        // event -0.25 is zeroed and -0.3 kept, so the threshold lies between 0.25 and 0.3.
        game.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.2f, 0.6f, 0));
        game.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -0.3f, -0.25f, 0));
        // A hover move adds no axis call.
        game.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1f, 1f, 0));
        // Key codes 96 and 21 are KEYCODE_BUTTON_A and KEYCODE_DPAD_LEFT.
        assertEquals(Arrays.asList("EngineKeyDown 96", "EngineKeyUp 96", "EngineKeyDown 21",
                "EngineControllerUpdateAxis 0 0.6 0 0 0 0", "EngineControllerUpdateAxis -0.3 0 0 0 0 0"), App.engineSince(before));
    }
}
