/*
 * Robolectric tests for device services the engine reaches through JupiterActivity,
 * ExternalInterface and the Gal managers. They cover location fixes, accelerometer-driven
 * orientation, the soft keyboard, window flags and layout, memory, connectivity, emulator
 * detection and system broadcasts. Each test starts the game with App.start, feeds Android state
 * in through Robolectric shadows, and then calls the code under test. Results are checked either
 * on the activity itself or in the engine call record that App.engine reads from the log.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
    @Test
    public void locationReachesTheEngineLatitudeFirst()
    {
        SpaceShooterFree game = App.start().get();
        // Permissions and an enabled network provider are put in place before Initialize and
        // RequestLocation, so the manager has a provider to listen on when it starts.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GalLocationManager.Initialize();
        GalLocationManager.RequestLocation();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.25);
        fix.setTime(1234);
        // The simulated fix reaches the engine once the main looper is idled. The record expects
        // latitude, longitude, then time: 45.5 -73.25 1234.
        shadowOf(manager).simulateLocation(fix);
        App.idle();
        assertTrue(App.engine().contains("EngineLocationAcquired 45.5 -73.25 1234"));
    }

    /** Each mode and buffer, then angles (-1: lying flat) with the orientation each one asks for. */
    @Test
    public void orientationModesRotateOnlyPastTheBuffer() throws Exception
    {
        SpaceShooterFree game = App.start().get();
        // An accelerometer is registered so the orientation manager has a sensor available when
        // each mode is initialised.
        shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final int none = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        final int landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reversePortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        final int reverseLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        // Each row is a mode, a buffer in degrees, then pairs of an angle and the orientation
        // expected after it; none means nothing was requested. For example, in free mode with
        // buffer 10, the angles 270 and 320 change nothing, but 330 asks for portrait.
        int[][] cases = {
            { GalOrientationManager.ORIENTATION_MODE_FIXED_ALL, 10, 90, none, 140, none, 200, reversePortrait, 130, none, 120, reverseLandscape, -1, none, 20, portrait, 290, landscape },
            { GalOrientationManager.ORIENTATION_MODE_FREE, 10, 270, none, 320, none, 330, portrait, 150, reverseLandscape, -1, none },
            { GalOrientationManager.ORIENTATION_MODE_FIXED_PORTRAIT, 10, 0, none, 95, none, 120, reversePortrait, -1, none, 85, none, 75, portrait },
            { GalOrientationManager.ORIENTATION_MODE_FIXED_LANDSCAPE, 20, 90, none, 195, none, 210, landscape, 165, none, 150, reverseLandscape },
            { GalOrientationManager.ORIENTATION_MODE_LOCKED, 10, 0, none, 120, none, 200, none },
        };
        // mOrientationManager is a private static field, read by reflection after each
        // InitOrientationManager call to reach the manager just built.
        Field field = JupiterActivity.class.getDeclaredField("mOrientationManager");
        field.setAccessible(true);
        for (int[] mode : cases)
        {
            game.InitOrientationManager(mode[0], mode[1]);
            GalOrientationManager manager = (GalOrientationManager) field.get(null);
            for (int i = 2; i < mode.length; i += 2)
            {
                // The request is reset before each angle, so the assertion sees only what this one
                // onOrientationChanged call asked for, not a leftover from the previous pair.
                game.setRequestedOrientation(none);
                manager.onOrientationChanged(mode[i]);
                assertEquals("mode " + mode[0] + " at " + mode[i], mode[i + 1], game.getRequestedOrientation());
            }
            // The manager is paused before the next row's InitOrientationManager replaces it.
            manager.Pause();
        }
        // SetOrientation sets the requested orientation directly, without going through the
        // manager.
        JupiterActivity.SetOrientation(portrait);
        assertEquals(portrait, game.getRequestedOrientation());
    }

    @Test
    public void keyboardOpensAndCloses()
    {
        SpaceShooterFree game = App.start().get();
        InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both calls act on the activity's input method manager, and the result is read back from
        // its shadow.
        ExternalInterface.OpenKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ExternalInterface.CloseKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void windowKeepsScreenOnResizesAndCloses()
    {
        SpaceShooterFree game = App.start().get();
        JupiterActivity.SetKeepScreenOn(true);
        // The looper is idled before each check, so any window change queued by SetKeepScreenOn
        // has run.
        App.idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JupiterActivity.SetKeepScreenOn(false);
        App.idle();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With the arguments 1, 2, 3, 4 the frame ends up with a top padding of 2, matching a
        // left, top, right, bottom order.
        JupiterActivity.ResizeLayout(1, 2, 3, 4);
        ViewGroup frame = (ViewGroup) game.findViewById(R.id.frameLayout);
        assertEquals(2, frame.getPaddingTop());
        ViewGroup.LayoutParams size = new ViewGroup.LayoutParams(640, 360);
        // The LayoutParams overload replaces the frame's size, 640 wide here.
        JupiterActivity.ResizeLayout(size);
        assertEquals(640, frame.getLayoutParams().width);
        // CloseApplication both finishes the activity and kills the process. The shadow records
        // the kill, so the test run keeps going and can check it.
        JupiterActivity.CloseApplication();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void deviceReportsMemoryNetworkAndEmulator()
    {
        SpaceShooterFree game = App.start().get();
        // The memory class is set to 64 through the shadow and read back as is. GetMemoryUsage is
        // only called, and its result is not checked.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
        assertEquals(64, JupiterActivity.GetMemoryClass());
        JupiterActivity.GetMemoryUsage();
        assertTrue(JupiterActivity.IsDeviceOnline());
        // A null active network makes IsDeviceOnline false, while the default network state before
        // this line counts as online.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(JupiterActivity.IsDeviceOnline());
        // IsRunningOnEmulator depends on Settings.Secure.ANDROID_ID, and the two values written
        // here give opposite answers.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertTrue(ExternalInterface.IsRunningOnEmulator());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertFalse(ExternalInterface.IsRunningOnEmulator());
    }

    @Test
    public void broadcastsResumeLockedReportBatteryAndToggleTheMenuMute()
    {
        ActivityController<SpaceShooterFree> game = App.start();
        // A looping music clip gives the broadcasts below something to pause and resume.
        int clip = GalSoundManagerJava.CreateClip("music.ogg", true);
        GalSoundManagerJava.PlayClip(clip, true);
        game.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        App.idle();
        assertTrue(App.engine().contains("EngineBatteryLow"));
        GalSoundManagerJava.PauseAllAudio();
        // USER_PRESENT after PauseAllAudio brings the clip back, so unlocking the device resumes
        // audio.
        game.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        App.idle();
        assertTrue(GalSoundManagerJava.IsPlaying(clip));
        // Each menu broadcast toggles the mute: the first mutes and pauses the clip, the second
        // unmutes and resumes it, and the third mutes again.
        game.get().sendBroadcast(new Intent("tv.ouya.intent.action.OUYA_MENU_APPEARING"));
        App.idle();
        assertTrue(JupiterActivity.GetSoundMuted());
        assertFalse(GalSoundManagerJava.IsPlaying(clip));
        game.get().sendBroadcast(new Intent("tv.ouya.intent.action.OUYA_MENU_APPEARING"));
        App.idle();
        assertFalse(JupiterActivity.GetSoundMuted());
        assertTrue(GalSoundManagerJava.IsPlaying(clip));
        game.get().sendBroadcast(new Intent("tv.ouya.intent.action.OUYA_MENU_APPEARING"));
        App.idle();
        // Pausing and resuming the activity after the third toggle clears the mute and reports
        // EngineUnMuteSound to the engine.
        game.pause().resume();
        assertFalse(JupiterActivity.GetSoundMuted());
        assertTrue(App.engine().contains("EngineUnMuteSound"));
    }
}
