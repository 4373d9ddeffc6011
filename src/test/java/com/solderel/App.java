package com.solderel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.ouya.console.api.OuyaFacade;

/** Starts the game as Android and its GL thread would, and reads back what the engine stand-in received. */
class App
{
    static ActivityController<SpaceShooterFree> start()
    {
        OuyaFacade.getInstance().reset();
        return launch();
    }

    /** Starts the game against the store as it is. */
    static ActivityController<SpaceShooterFree> launch()
    {
        ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<SpaceShooterFree> game = Robolectric.buildActivity(SpaceShooterFree.class).setup();
        JupiterRenderer renderer = ((JupiterActivity) game.get()).mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        idle();
        return game;
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's calls, less Dispose: HTTP clients' finalizers make it whenever the collector runs. */
    static List<String> engine()
    {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
            if (!item.msg.startsWith("Dispose "))
                calls.add(item.msg);
        return calls;
    }

    static List<String> log(String aTag)
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(aTag))
            lines.add(item.msg);
        return lines;
    }

    /** The engine records from aFirst on, then clears nothing: tests compare the tail of the record. */
    static List<String> engineSince(int aFirst)
    {
        List<String> calls = engine();
        return calls.subList(Math.min(aFirst, calls.size()), calls.size());
    }

    /** Waits up to ten seconds, running the main thread's queue, for a record that starts with aPrefix. */
    static String await(String aPrefix) throws InterruptedException
    {
        return await(aPrefix, 1).get(0);
    }

    /** Waits up to ten seconds, running the main thread's queue, for aCount records that start with aPrefix. */
    static List<String> await(String aPrefix, int aCount) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            idle();
            List<String> found = new ArrayList<String>();
            for (String call : engine())
                if (call.startsWith(aPrefix))
                    found.add(call);
            if (found.size() >= aCount)
                return found;
            Thread.sleep(20);
        }
        throw new AssertionError("engine never received " + aCount + " of " + aPrefix + " in " + engine());
    }
}
