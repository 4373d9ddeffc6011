// Stand-in for FMOD's Android audio device (org.fmod.FMODAudioDevice), which no registry serves: start and stop are logged.
package org.fmod;

import android.util.Log;

public class FMODAudioDevice
{
    public void start()
    {
        Log.i("FMODAudioDevice", "start");
    }

    public void stop()
    {
        Log.i("FMODAudioDevice", "stop");
    }
}
