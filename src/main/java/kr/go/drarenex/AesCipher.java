package kr.go.drarenex;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	
	/**
	 * A null input is replaced by "a" before encrypting. The key's UTF-8 bytes must be 16, 24 or
	 * 32 bytes long, or init throws InvalidKeyException. The result is the Base64 of the random
	 * 16-byte IV followed by the ciphertext.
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
	    byte[] iv = cipher.getIV();
	    byte[] encrypted = cipher.doFinal(textBytes);
	    byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];
	    System.arraycopy(iv, 0, ivAndEncrypted, 0, iv.length);
	    System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
	    
	    // Long output contains line breaks.
	    String result = Base64.encodeToString(ivAndEncrypted, Base64.DEFAULT);	    
	    Log.e("FuntionAES256Cipher", "result : " + result);
	    return result;
	}

	/**
	 * Expects Base64 of the 16-byte IV followed by the ciphertext, as AES_Encode makes it with the
	 * same key. Wrong key or data usually throws BadPaddingException.
	 */
	public static String AES_Decode(String str, String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			BadPaddingException, IllegalBlockSizeException {
		byte[] textBytes = Base64.decode(str, Base64.DEFAULT);
		SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(textBytes, 0, 16));

		return new String(cipher.doFinal(textBytes, 16, textBytes.length - 16), "UTF-8");
	}
}
