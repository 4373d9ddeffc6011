/*
 * Robolectric tests for the game's audio paths, each starting the app through App.start before
 * touching the static sound managers. They cover sound effects played through GalSoundManagerJava
 * and through GalSoundPoolOpenSL, the latter checked against the engine call record. Music clips
 * are MediaPlayer wrappers identified by integer handles, and the tests check how freed handle
 * slots are reused. The last test checks how pause exceptions interact with pausing, muting and
 * resuming all audio. Handle numbers are compared relative to the first one created rather than as
 * fixed values, because the manager's state carries over between calls.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTest
{
    @Test
    public void soundEffectsPlayThroughTheSoundPoolUnlessMuted()
    {
        App.start();
        int sound = GalSoundManagerJava.LoadSound("sfx.ogg");
        // LoadSound returns -1 for a file it cannot load, as the next line checks with a missing
        // asset; any other value is a usable handle.
        assertTrue(sound != -1);
        assertEquals(-1, GalSoundManagerJava.LoadSound("missing.ogg"));
        GalSoundManagerJava.SetSFXVolume(50);
        assertTrue(GalSoundManagerJava.PlaySound(sound, 1));
        assertTrue(GalSoundManagerJava.PlaySound(sound, 1, 0, 1.0f));
        // At SFX volume 0 both PlaySound overloads return false, so a muted play is reported to
        // the caller rather than going through.
        GalSoundManagerJava.SetSFXVolume(0);
        assertFalse(GalSoundManagerJava.PlaySound(sound, 1));
        assertFalse(GalSoundManagerJava.PlaySound(sound, 1, 0, 1.0f));
        // Puts the volume back to 100 so anything that runs after this test does not start muted.
        GalSoundManagerJava.SetSFXVolume(100);
    }

    @Test
    public void soundEffectsPlayThroughTheEnginePool()
    {
        App.start();
        // The engine record is never cleared, so the size taken before the pool is created marks
        // where this test's calls begin for engineSince.
        int before = App.engine().size();
        IGalSoundPool pool = new GalSoundPoolOpenSL();
        pool.Init(4);
        int sound = pool.LoadSound(JupiterActivity.GetContext(), "sfx.ogg");
        assertTrue(pool.Play(sound, 0.5f, 1));
        // sound + 1 was never loaded. The record shows the engine answering 0 for it, which Play
        // turns into false.
        assertFalse(pool.Play(sound + 1, 0.5f, 1));
        // Calling Init on a pool that is already set up releases the old engine before creating a
        // new one. That is the NativeReleaseEngine, NativeCreateEngine 4 pair in the middle of the
        // expected list.
        pool.Init(4);
        pool.Release();
        assertEquals(Arrays.asList("NativeCreateEngine 4", "NativeLoadSound sfx.ogg", "NativePlaySound 1 0.5 assets -> 1",
                "NativePlaySound 2 0.5 assets -> 0", "NativeReleaseEngine", "NativeCreateEngine 4", "NativeReleaseEngine"), App.engineSince(before));
    }

    @Test
    public void musicClipsPlayPauseSeekStopAndPlayAgain()
    {
        App.start();
        int clip = GalSoundManagerJava.CreateClip("music.ogg", false);
        // Stopping a clip that never started must not throw, and the clip must still play normally
        // afterwards.
        GalSoundManagerJava.StopClip(clip);
        GalSoundManagerJava.PlayClip(clip, true);
        MediaPlayer player = GalSoundManagerJava.GetPlayer(clip).GetMediaPlayer();
        assertTrue(GalSoundManagerJava.IsPlaying(clip) && player.isPlaying() && player.isLooping());
        GalSoundManagerJava.PauseClip(clip);
        assertFalse(GalSoundManagerJava.IsPlaying(clip) || player.isPlaying());
        GalSoundManagerJava.ResumeClip(clip);
        GalSoundManagerJava.SeekTo(clip, 500);
        // The position is read only after idling the main looper, so any queued seek work has run
        // before the check.
        App.idle();
        assertEquals(500, player.getCurrentPosition());
        GalSoundManagerJava.SetVolume(clip, 0.5f, 0.25f);
        assertEquals(0.25f, shadowOf(player).getRightVolume(), 0f);
        GalSoundManagerJava.SetLooping(clip, false);
        assertFalse(player.isLooping());
        GalSoundManagerJava.StopClip(clip);
        assertFalse(GalSoundManagerJava.IsPlaying(clip) || player.isPlaying());
        // After StopClip the same handle can be seeked and played again without being recreated.
        GalSoundManagerJava.SeekTo(clip, 100);
        GalSoundManagerJava.PlayClip(clip, false);
        assertTrue(GalSoundManagerJava.IsPlaying(clip) && player.isPlaying());
        GalSoundManagerJava.DeleteClip(clip);
    }

    @Test
    public void deletedClipSlotsAreReused()
    {
        App.start();
        int first = GalSoundManagerJava.CreateClip("music.ogg", false);
        int second = GalSoundManagerJava.CreateClip("music.ogg", false);
        int third = GalSoundManagerJava.CreateClip("music.ogg", false);
        // Handles are consecutive, for example 5, 6 and 7 if first is 5. Deleting 6 frees that
        // slot, so the next CreateClip gets 6 back and the one after gets 8.
        assertEquals(Arrays.asList(first + 1, first + 2), Arrays.asList(second, third));
        GalSoundManagerJava.DeleteClip(second);
        assertEquals(second, GalSoundManagerJava.CreateClip("music.ogg", false));
        assertEquals(third + 1, GalSoundManagerJava.CreateClip("music.ogg", false));
    }

    @Test
    public void pauseExceptionsKeepPlayingOnlyWhileExceptionsCannotPause()
    {
        App.start();
        int kept = GalSoundManagerJava.CreateClip("music.ogg", true);
        int other = GalSoundManagerJava.CreateClip("music.ogg", true);
        GalSoundManagerJava.PlayClip(kept, true);
        GalSoundManagerJava.PlayClip(other, true);
        GalSoundManagerJava.AddPauseException(kept);
        // The same clip is added twice on purpose, and the later checks must still hold.
        GalSoundManagerJava.AddPauseException(kept);
        // With exceptions still allowed to pause, which is the default here, PauseAllAudio also
        // stops the excepted clip.
        GalSoundManagerJava.PauseAllAudio();
        assertFalse(GalSoundManagerJava.IsPlaying(kept) || GalSoundManagerJava.IsPlaying(other));
        GalSoundManagerJava.ResumeAllAudio();
        assertTrue(GalSoundManagerJava.IsPlaying(kept) && GalSoundManagerJava.IsPlaying(other));
        JupiterActivity.DisablePauseExceptions();
        // After DisablePauseExceptions, PauseAllAudio leaves the excepted clip running and pauses
        // only the other one.
        GalSoundManagerJava.PauseAllAudio();
        assertTrue(GalSoundManagerJava.IsPlaying(kept));
        assertFalse(GalSoundManagerJava.IsPlaying(other));
        // Muting silences the excepted clip and clears GetCanPauseExceptions. Unmuting restarts
        // only that clip, and the other stays paused until ResumeAllAudio.
        JupiterActivity.MutePauseExceptions();
        assertFalse(GalSoundManagerJava.IsPlaying(kept) || JupiterActivity.GetCanPauseExceptions());
        JupiterActivity.UnMutePauseExceptions();
        assertTrue(GalSoundManagerJava.IsPlaying(kept));
        assertFalse(GalSoundManagerJava.IsPlaying(other));
        GalSoundManagerJava.ResumeAllAudio();
        assertTrue(GalSoundManagerJava.IsPlaying(other));
        JupiterActivity.ResumeLocked();
        GalSoundManagerJava.PauseAllAudio();
        // After ResumeLocked, ResumeMutedAudio following a PauseAllAudio does not restart the
        // excepted clip.
        GalSoundManagerJava.ResumeMutedAudio();
        assertFalse(GalSoundManagerJava.IsPlaying(kept));
        GalSoundManagerJava.DeleteClip(kept);
        GalSoundManagerJava.DeleteClip(other);
    }
}
