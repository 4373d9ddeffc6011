// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
package tv.ouya.console.api;

public class Product
{
    private String mIdentifier;
    private String mName;
    private int mPriceInCents;

    public Product()
    {
    }

    Product(String aIdentifier, String aName, int aPriceInCents)
    {
        mIdentifier = aIdentifier;
        mName = aName;
        mPriceInCents = aPriceInCents;
    }

    public String getIdentifier()
    {
        return mIdentifier;
    }

    public String getName()
    {
        return mName;
    }

    public int getPriceInCents()
    {
        return mPriceInCents;
    }
}
