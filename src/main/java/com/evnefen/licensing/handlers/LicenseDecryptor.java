/*
 * Decrypts a Base64 license string with a symmetric key built from a string resource plus the
 * app's package name. decrypt strips separator characters from the package name and lets
 * buildKeyPart join it to the resource key. It Base64-decodes that result into key bytes, fits
 * them to 32 bytes, and runs the cipher named by resources with a fixed 16-byte IV. Any exception
 * along the way, including malformed Base64 or a bad padding or key, makes decrypt return null.
 */
package com.evnefen.licensing.handlers;

import android.content.Context;
import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LicenseDecryptor {

    public String decrypt(String encryptedText, Context context) {
        String plainText = null;

        try {
            byte[] key1Bytes = Base64.decode(buildKeyPart(
                    context.getResources().getString(com.evnefen.licensing.R.string.decryptKey1),
                    context.getPackageName().replaceAll("[\\-\\+\\.\\^:,]","")
            ), 0);

            Cipher cipher = Cipher.getInstance(context.getResources().getString(com.evnefen.licensing.R.string.cipherKey));
            byte[] clue = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x07, 0x07, 0x07, 0x07};
            IvParameterSpec ivSpec = new IvParameterSpec(clue);
            // copyOf truncates longer keys and zero-pads shorter ones, so the key passed to
            // SecretKeySpec is always 32 bytes.
            byte[] key1BytesExpanded = Arrays.copyOf(key1Bytes, 32);
            SecretKeySpec newKey = new SecretKeySpec(key1BytesExpanded, context.getResources().getString(com.evnefen.licensing.R.string.cipherAlg));
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
            byte[] decryptedText = cipher.doFinal(Base64.decode(encryptedText, 0));

            plainText = new String(decryptedText);
        }
        catch (Exception e)
        {
            return null;
        }

        return plainText;
    }

    public static String buildKeyPart(String providedKey, String packageString)
    {
        String builtKeyPart = "";
        if (packageString.length() > 30)
        {
            builtKeyPart = providedKey + packageString.substring(0, 30);
        }
        else if (packageString.length() < 30)
        {
            builtKeyPart = providedKey + packageString;
            // Pads with X up to 44 characters; e.g. a 14-char key plus a 13-char package name
            // gives 27, so 17 Xs are appended.
            int remChars = 44 - builtKeyPart.length();

            for (int i = 0; i < remChars; i++)
            {
                builtKeyPart = builtKeyPart + "X";
            }
        }

        return builtKeyPart;
    }
}
