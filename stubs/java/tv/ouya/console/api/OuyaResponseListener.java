// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
package tv.ouya.console.api;

import android.os.Bundle;

public interface OuyaResponseListener<T>
{
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage, Bundle errorBundle);

    void onCancel();
}
