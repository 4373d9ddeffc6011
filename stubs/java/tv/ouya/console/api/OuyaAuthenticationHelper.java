// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
package tv.ouya.console.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OuyaAuthenticationHelper
{
    static final String ACTION_SIGN_IN = "tv.ouya.intent.action.SIGN_IN";

    /**
     * Takes over the store's "sign-in needed" error by starting the sign-in activity for result with
     * the given request code, and answers true; any other error is left to the caller (false).
     */
    public static boolean handleError(Activity aActivity, int aErrorCode, String aErrorMessage, Bundle aErrorBundle,
            int aRequestCode, OuyaResponseListener<Void> aListener)
    {
        if (aErrorCode != OuyaFacade.ERROR_SIGN_IN_REQUIRED)
            return false;
        aActivity.startActivityForResult(new Intent(ACTION_SIGN_IN), aRequestCode);
        return true;
    }
}
