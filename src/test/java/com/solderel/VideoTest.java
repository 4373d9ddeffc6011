/*
 * Robolectric tests of VideoManager inside a started SpaceShooterFree activity, which stand in for
 * the platform by calling the surface, prepared, video-size, completion and error callbacks by
 * hand. play asks for a video and then hands over to surfaceArrives, which the second test also
 * calls on its own after a resume. Each step checks the video view's visibility, IsPlayingVideo,
 * VideoManager.mCurrentMp and how often EngineVideoEnded has reached App.engine().
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
    /** Plays intro.mp4 and takes the platform's part: surface created on an 800x480 screen, media prepared and sized. */
    static MediaPlayer play(SpaceShooterFree aGame, int aWidth, int aHeight)
    {
        VideoManager.Play("intro.mp4");
        App.idle();
        assertEquals(View.VISIBLE, aGame.GetVideoView().getVisibility());
        return surfaceArrives(aGame, aWidth, aHeight);
    }

    /**
     * Also used on its own after a resume, when the view is visible again but there is no player
     * until a new surface arrives. It reads VideoManager.mCurrentMp, so surfaceCreated and
     * surfaceChanged must run first.
     */
    static MediaPlayer surfaceArrives(SpaceShooterFree aGame, int aWidth, int aHeight)
    {
        SurfaceHolder holder = aGame.GetVideoView().getHolder();
        VideoManager.getInstance().surfaceCreated(holder);
        VideoManager.getInstance().surfaceChanged(holder, 0, 800, 480);
        MediaPlayer player = VideoManager.mCurrentMp;
        assertTrue(aGame.IsPlayingVideo());
        // Playback waits for both the prepared callback and the video size: after prepared the
        // player is still not playing, and only onVideoSizeChanged starts it.
        shadowOf(player).invokePreparedListener();
        assertFalse(player.isPlaying());
        VideoManager.getInstance().onVideoSizeChanged(player, aWidth, aHeight);
        assertTrue(player.isPlaying());
        return player;
    }

    @Test
    public void videoPlaysFittedToTheScreenThenEndsAndGivesTheGlViewBack()
    {
        SpaceShooterFree game = App.start().get();
        MediaPlayer player = play(game, 1280, 720);
        // 1280x720 fitted to the 800x480 surface keeps its shape: the height is 450 (720 × 800 /
        // 1280), and the width is pinned at 799.
        assertEquals(799, game.GetVideoView().getLayoutParams().width);
        assertEquals(450, game.GetVideoView().getLayoutParams().height);
        shadowOf(player).invokeCompletionListener();
        App.idle();
        assertEquals(View.INVISIBLE, game.GetVideoView().getVisibility());
        assertFalse(game.IsPlayingVideo());
        assertTrue(App.engine().contains("EngineVideoEnded"));
    }

    @Test
    public void pauseHardStopsResumePlaysAgainErrorsEndAndStopReleases()
    {
        ActivityController<SpaceShooterFree> game = App.start();
        play(game.get(), 640, 480);
        assertEquals(639, game.get().GetVideoView().getLayoutParams().width);
        // Pausing the activity drops the player at once and hides the view. It sends no
        // EngineVideoEnded, because the count after the error below is still only 1.
        game.pause();
        assertNull(VideoManager.mCurrentMp);
        assertEquals(View.INVISIBLE, game.get().GetVideoView().getVisibility());
        game.resume();
        assertEquals(View.VISIBLE, game.get().GetVideoView().getVisibility());
        assertNull(VideoManager.mCurrentMp);
        MediaPlayer player = surfaceArrives(game.get(), 640, 480);
        shadowOf(player).invokeErrorListener(1, 0);
        App.idle();
        assertFalse(game.get().IsPlayingVideo());
        assertEquals(1, Collections.frequency(App.engine(), "EngineVideoEnded"));
        // This file ends as soon as its surface arrives, with no prepared callback: that gives a
        // second EngineVideoEnded and a hidden view.
        VideoManager.Play("missing.mp4");
        App.idle();
        VideoManager.getInstance().surfaceCreated(game.get().GetVideoView().getHolder());
        App.idle();
        assertEquals(2, Collections.frequency(App.engine(), "EngineVideoEnded"));
        assertEquals(View.INVISIBLE, game.get().GetVideoView().getVisibility());
        play(game.get(), 640, 480);
        VideoManager.Stop();
        App.idle();
        assertNull(VideoManager.mCurrentMp);
        assertFalse(game.get().IsPlayingVideo());
        assertEquals(View.INVISIBLE, game.get().GetVideoView().getVisibility());
    }
}
