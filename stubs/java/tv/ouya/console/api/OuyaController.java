// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
// A device becomes player N's controller in the order its first event arrives.
package tv.ouya.console.api;

import android.content.Context;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class OuyaController
{
    private static final List<OuyaController> sPlayers = new ArrayList<OuyaController>();

    private final int mDeviceId;

    private OuyaController(int aDeviceId)
    {
        mDeviceId = aDeviceId;
    }

    public static void init(Context aContext)
    {
        sPlayers.clear();
    }

    public static boolean onKeyDown(int aKeyCode, KeyEvent aEvent)
    {
        return register(aEvent);
    }

    public static boolean onKeyUp(int aKeyCode, KeyEvent aEvent)
    {
        return register(aEvent);
    }

    public static boolean onGenericMotionEvent(MotionEvent aEvent)
    {
        return register(aEvent);
    }

    public static OuyaController getControllerByPlayer(int aPlayer)
    {
        return aPlayer < sPlayers.size() ? sPlayers.get(aPlayer) : null;
    }

    private static boolean register(InputEvent aEvent)
    {
        if (aEvent == null)
            return false;
        for (OuyaController c : sPlayers)
            if (c.mDeviceId == aEvent.getDeviceId())
                return true;
        sPlayers.add(new OuyaController(aEvent.getDeviceId()));
        return true;
    }
}
