/*
 * Runs SpaceShooterFree through start, pause, resume, destroy and a configuration change under
 * Robolectric, and checks what reaches the engine, the views and the audio classes at each step.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    @Test
    public void startInitializesTheEngineAndRunsFrames()
    {
        SpaceShooterFree game = App.start().get();
        assertTrue(JupiterActivity.IsEngineInitialized());
        assertEquals(View.VISIBLE, game.GetGLView().getVisibility());
        assertEquals(View.INVISIBLE, game.GetVideoView().getVisibility());
        // The GL view and the video view share one parent, with the video view hidden.
        assertEquals(game.GetGLView().getParent(), game.GetVideoView().getParent());
        assertTrue(App.engine().containsAll(Arrays.asList("EngineAppGotFocus", "EngineInit", "EngineResizeScreen 800 480", "EngineUpdate")));
        // The last call recorded after start is a frame's delta time, so frames have already run.
        assertTrue(App.engine().get(App.engine().size() - 1).startsWith("EngineSetCurrentDeltaTime"));
    }

    @Test
    public void pauseResumeAndDestroyReachTheEngineAndAudio()
    {
        ActivityController<SpaceShooterFree> game = App.start();
        int clip = GalSoundManagerJava.CreateClip("music.ogg", true);
        GalSoundManagerJava.PlayClip(clip, true);
        int before = App.engine().size();
        game.pause();
        // Flushing the graphic context is the first engine call on pause, ahead of anything else
        // the pause sends.
        assertEquals("EngineGraphicFlushContext", App.engineSince(before).get(0));
        // The playing clip is paused with the activity and plays again after resume.
        assertEquals(GalMediaPlayer.STATE_PAUSED, GalSoundManagerJava.GetPlayer(clip).GetState());
        game.resume();
        assertTrue(GalSoundManagerJava.IsPlaying(clip));
        game.pause().stop().destroy();
        assertTrue(App.engine().contains("EngineShutdown"));
        // Destroy releases the sound pool and shuts down the OuyaFacade as well as the engine.
        assertEquals(null, GalSoundPoolJava.mSoundPool);
        assertTrue(App.log("OuyaFacade").contains("shutdown"));
    }

    @Test
    public void configurationChangeForcesLandscapeWithoutOrientationManager()
    {
        SpaceShooterFree game = App.start().get();
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        game.onConfigurationChanged(new Configuration());
        // A configuration change replaces the portrait request with landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
    }
}
