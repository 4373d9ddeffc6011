/*
 * Checks ExternalInterface's file reading, byte-array cache, private files and picture saving,
 * SharedPreferenceBridge's typed preferences and PromptRateManager's rate dialog and counters,
 * each on a freshly started SpaceShooterFree. Files made by the file helper live in the cache dir
 * and are read by full path, next to the assets data/level.txt, music.ogg and intro.mp4. The rate
 * tests press the dialog's buttons by their position inside its content view.
 */
package com.solderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
    /**
     * Writes aSize zero bytes to a file in the cache dir and returns its full path, so
     * ExternalInterface reads it from disk and not from the assets.
     */
    static String file(Context aContext, String aName, int aSize) throws IOException
    {
        File f = new File(aContext.getCacheDir(), aName);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[aSize]);
        out.close();
        return f.getPath();
    }

    @Test
    public void assetsAreReadCachedFoundAndRemoved() throws IOException
    {
        SpaceShooterFree game = App.start().get();
        byte[] level = ExternalInterface.ReadFileFromAssetManager("data/level.txt");
        assertEquals("level one", new String(level));
        // A second read returns the very same array, so the first read was cached; both getters
        // below hand out that cached instance too.
        assertSame(level, ExternalInterface.ReadFileFromAssetManager("data/level.txt"));
        assertSame(level, ExternalInterface.GetSavedByteArray("data/level.txt"));
        assertSame(level, ExternalInterface.GetByteArray("data/level.txt"));
        assertTrue(ExternalInterface.OpenFileExist("data/level.txt"));
        ExternalInterface.RemoveFileFromByteArray("data/level.txt");
        assertNull(ExternalInterface.GetByteArray("data/level.txt"));
        // Dropping the cached copy does not hide the asset, and the existence check still finds
        // it.
        assertTrue(ExternalInterface.OpenFileExist("data/level.txt"));
        assertFalse(ExternalInterface.OpenFileExist("data/none.txt"));
        assertTrue(ExternalInterface.OpenFileExist("music.ogg"));
        assertFalse(ExternalInterface.OpenFileExist("none.ogg"));
        assertTrue(ExternalInterface.CheckFileExist("intro.mp4"));
        assertFalse(ExternalInterface.CheckFileExist("none.mp4"));
        // A full filesystem path is read from disk: 7 bytes written, 7 read.
        assertEquals(7, ExternalInterface.ReadFileFromAssetManager(file(game, "local.bin", 7)).length);
        assertNull(ExternalInterface.ReadFileFromAssetManager("none/anywhere.bin"));
    }

    @Test
    public void cacheEvictsTheLeastRecentlyReadPastHalfTheMemoryClass() throws IOException
    {
        SpaceShooterFree game = App.start().get();
        // A memory class of 1 MB puts the cache limit near half a megabyte, which two 300000-byte
        // files exceed together.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
        String first = file(game, "first.bin", 300000), second = file(game, "second.bin", 300000);
        ExternalInterface.ReadFileFromAssetManager(first);
        ExternalInterface.ReadFileFromAssetManager(second);
        // Reading first again makes second the less recently read of the two.
        ExternalInterface.ReadFileFromAssetManager(first);
        ExternalInterface.ReadFileFromAssetManager("data/level.txt");
        // second was evicted, while first and the small level file together fit under the limit.
        assertNull(ExternalInterface.GetSavedByteArray(second));
        assertNotNull(ExternalInterface.GetSavedByteArray(first));
        assertNotNull(ExternalInterface.GetSavedByteArray("data/level.txt"));
    }

    @Test
    public void privateFilesAndPicturesAreWritten()
    {
        SpaceShooterFree game = App.start().get();
        // The count argument limits the write, so only 3 of the 4 bytes are saved.
        ExternalInterface.WritePrivateFile("save.dat", new byte[] { 1, 2, 3, 4 }, 3);
        assertArrayEquals(new byte[] { 1, 2, 3 }, ExternalInterface.ReadPrivateFile("save.dat"));
        assertNull(ExternalInterface.ReadPrivateFile("none.dat"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage mounted the picture goes to a folder named after the package,
        // beside a .nomedia file, and again only the first 2 bytes are written.
        File picture = new File(ExternalInterface.SavePictureData("shot.png", new byte[] { 9, 8, 7 }, 2));
        assertEquals(new File(Environment.getExternalStorageDirectory(), game.getAppPackageName()), picture.getParentFile());
        assertEquals(2, picture.length());
        assertTrue(new File(picture.getParentFile(), ".nomedia").exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed it falls back to the cache dir.
        picture = new File(ExternalInterface.SavePictureData("shot.png", new byte[] { 9, 8, 7 }, 3));
        assertEquals(game.getCacheDir(), picture.getParentFile());
        assertEquals(3, picture.length());
    }

    @Test
    public void preferencesKeepEachType()
    {
        SpaceShooterFree game = App.start().get();
        assertEquals(5, SharedPreferenceBridge.GetSharedPrefInt("lives", 5));
        SharedPreferenceBridge.SetSharedPrefInt("lives", 3);
        SharedPreferenceBridge.SetSharedPrefBool("sound", false);
        // 1L << 40 is beyond int range, so this checks that the full long survives the round trip.
        SharedPreferenceBridge.SetSharedPrefLong("score", 1L << 40);
        SharedPreferenceBridge.SetSharedPrefFloat("speed", 1.5f);
        SharedPreferenceBridge.SetSharedPrefString("name", "ace");
        assertEquals(3, SharedPreferenceBridge.GetSharedPrefInt("lives", 5));
        assertFalse(SharedPreferenceBridge.GetSharedPrefBool("sound", true));
        assertEquals(1L << 40, SharedPreferenceBridge.GetSharedPrefLong("score", 0));
        assertEquals(1.5f, SharedPreferenceBridge.GetSharedPrefFloat("speed", 0), 0f);
        assertEquals("ace", SharedPreferenceBridge.GetSharedPrefString("name", null));
        // The bridge writes to the activity's preference file named by getPrefName.
        assertEquals(3, game.getSharedPreferences(game.getPrefName(), Context.MODE_PRIVATE).getInt("lives", 0));
    }

    @Test
    public void ratePromptCountsAndItsYesButtonOpensTheMarket()
    {
        SpaceShooterFree game = App.start().get();
        PromptRateManager.Init(game, "Title", "com.example.game", PromptRateManager.RemindMode.RemindMode_APP_LAUNCHES);
        assertTrue(PromptRateManager.CanRemindRate());
        assertFalse(PromptRateManager.IsRated() || PromptRateManager.IsVersionRated());
        // App.idle runs the pending work that shows the dialog.
        PromptRateManager.ShowRateDialog();
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) dialog.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        // Four children sit in the content's first view; index 1 is the yes button, 2 later and 3
        // never, as the tests below use them.
        assertEquals(4, buttons.getChildCount());
        buttons.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // Yes marks both the app and this version rated and stops further reminders.
        assertTrue(PromptRateManager.IsRated() && PromptRateManager.IsVersionRated());
        assertFalse(PromptRateManager.CanRemindRate());
    }

    @Test
    public void ratePromptLaterAndNeverFollowTheirRemindMode()
    {
        SpaceShooterFree game = App.start().get();
        PromptRateManager.Init(game, "Title", "com.example.game", PromptRateManager.RemindMode.RemindMode_LEVELS_PLAYED);
        PromptRateManager.ShowRateDialog();
        App.idle();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        // Later neither rates nor allows an immediate reminder.
        assertFalse(PromptRateManager.CanRemindRate() || PromptRateManager.IsRated());
        for (int i = 0; i < 4; i++)
            PromptRateManager.IncrementLevelsPlayedCount();
        assertFalse(PromptRateManager.CanRemindRate());
        PromptRateManager.IncrementLevelsPlayedCount();
        // In levels-played mode the reminder comes back on the fifth level after later, not the
        // fourth.
        assertTrue(PromptRateManager.CanRemindRate());
        PromptRateManager.Init(game, "Title", "com.example.game", PromptRateManager.RemindMode.RemindMode_NULL);
        // Init with RemindMode_NULL allows a reminder again.
        assertTrue(PromptRateManager.CanRemindRate());
        PromptRateManager.ShowRateDialog();
        App.idle();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
        PromptRateManager.IncrementLaunchCount();
        // After never, a launch does not count: LaunchCount stays 0 and no reminder is allowed.
        assertEquals(0, PromptRateManager.GetSharedPrefInt("LaunchCount", -1));
        assertFalse(PromptRateManager.CanRemindRate());
        PromptRateManager.SetSharedPrefLong("Since", 7L);
        PromptRateManager.SetSharedPrefFloat("Stars", 4.5f);
        PromptRateManager.SetSharedPrefString("Note", "fun");
        PromptRateManager.SetSharedPrefBool("Asked", true);
        PromptRateManager.SetSharedPrefInt("Count", 2);
        // PromptRateManager's own typed setters and getters round-trip each type.
        assertEquals(7L, PromptRateManager.GetSharedPrefLong("Since", 0));
        assertEquals(4.5f, PromptRateManager.GetSharedPrefFloat("Stars", 0), 0f);
        assertEquals("fun", PromptRateManager.GetSharedPrefString("Note", null));
        assertTrue(PromptRateManager.GetSharedPrefBool("Asked", false));
        assertEquals(2, PromptRateManager.GetSharedPrefInt("Count", 0));
    }
}
