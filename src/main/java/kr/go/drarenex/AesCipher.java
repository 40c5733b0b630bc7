package kr.go.drarenex;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	
	/**
	 * A null input is replaced by "a" before encrypting. The key's UTF-8 bytes must be 16, 24 or
	 * 32 bytes long, or init throws InvalidKeyException.
	 */
	public static String AES_Encode(String str,String key)
	    throws UnsupportedEncodingException, NoSuchAlgorithmException, 
	    NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		if(str == null)
			str = "a";
	    
	    byte[] textBytes = str.getBytes("UTF-8");
	    Log.e("FuntionAES256Cipher", "byte[] textBytes : " + textBytes.length);
	    SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, newKey);
	    
	    
	    // Flag 0 is Base64.DEFAULT, so long output contains line breaks.
	    String result = Base64.encodeToString(cipher.doFinal(textBytes), 0);	    
	    Log.e("FuntionAES256Cipher", "result : " + result);
	    return result;
	}

	/**
	 * Expects Base64 ciphertext made with the same key. Wrong key or data usually throws
	 * BadPaddingException.
	 */
	public static String AES_Decode(String str, String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		byte[] textBytes = Base64.decode(str, Base64.DEFAULT);
		SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, newKey);

		return new String(cipher.doFinal(textBytes), "UTF-8");
	}
}
