// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
package tv.ouya.console.api;

public class Purchasable
{
    final String mIdentifier;
    final String mEncryptedKey;
    final String mIv;
    final String mBlob;

    public Purchasable(String aIdentifier)
    {
        this(aIdentifier, null, null, null);
    }

    /** An encrypted purchase request: the AES key under the store's RSA key, the IV, the AES-encrypted JSON. */
    public Purchasable(String aIdentifier, String aEncryptedKey, String aIv, String aBlob)
    {
        mIdentifier = aIdentifier;
        mEncryptedKey = aEncryptedKey;
        mIv = aIv;
        mBlob = aBlob;
    }
}
