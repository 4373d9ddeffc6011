// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
package tv.ouya.console.api;

import android.util.Base64;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store answers are {"key", "iv", "blob"}: an AES key encrypted with the store's RSA key, the IV, and
 * the AES-encrypted JSON. The same layout carries the app's purchase requests the other way.
 */
public class OuyaEncryptionHelper
{
    public String decryptPurchaseResponse(JSONObject aResponse, Key aKey) throws Exception
    {
        return decrypt(aResponse, aKey).getString("uuid");
    }

    public List<Receipt> decryptReceiptResponse(JSONObject aResponse, Key aKey) throws Exception
    {
        JSONArray list = decrypt(aResponse, aKey).getJSONArray("receipts");
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (int i = 0; i < list.length(); i++)
            receipts.add(new Receipt(list.getJSONObject(i).getString("identifier")));
        return receipts;
    }

    static JSONObject decrypt(JSONObject aMessage, Key aKey) throws Exception
    {
        return new JSONObject(decrypt(aMessage.getString("key"), aMessage.getString("iv"), aMessage.getString("blob"), aKey));
    }

    static String decrypt(String aEncryptedKey, String aIv, String aBlob, Key aKey) throws Exception
    {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, aKey);
        byte[] keyBytes = rsa.doFinal(Base64.decode(aEncryptedKey, Base64.NO_WRAP));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Base64.decode(aIv, Base64.NO_WRAP)));
        return new String(aes.doFinal(Base64.decode(aBlob, Base64.NO_WRAP)), "UTF-8");
    }

    static JSONObject encrypt(JSONObject aMessage, Key aKey) throws Exception
    {
        byte[] keyBytes = new byte[16];
        byte[] iv = new byte[16];
        java.security.SecureRandom random = new java.security.SecureRandom();
        random.nextBytes(keyBytes);
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, aKey);
        JSONObject sealed = new JSONObject();
        sealed.put("key", Base64.encodeToString(rsa.doFinal(keyBytes), Base64.NO_WRAP));
        sealed.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        sealed.put("blob", Base64.encodeToString(aes.doFinal(aMessage.toString().getBytes("UTF-8")), Base64.NO_WRAP));
        return sealed;
    }
}
