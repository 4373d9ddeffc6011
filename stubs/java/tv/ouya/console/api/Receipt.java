// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
package tv.ouya.console.api;

public class Receipt
{
    private final String mIdentifier;

    Receipt(String aIdentifier)
    {
        mIdentifier = aIdentifier;
    }

    public String getIdentifier()
    {
        return mIdentifier;
    }
}
