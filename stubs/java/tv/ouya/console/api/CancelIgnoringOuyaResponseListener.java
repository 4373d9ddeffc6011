// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
package tv.ouya.console.api;

public abstract class CancelIgnoringOuyaResponseListener<T> implements OuyaResponseListener<T>
{
    public void onCancel()
    {
    }
}
