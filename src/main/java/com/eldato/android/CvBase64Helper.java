package com.eldato.android;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals values with AES and turns sealed values into Base64 text and back, so they can be kept in
 * preferences. The key is derived once from the app's own class name.
 */
public class CvBase64Helper {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final byte[] SALT = { 17, -94, 51, 8, -63, 120, 42, -7, 99, -30, 5, 77, -118, 64, 23, -55 };

	private static SecretKey fKey;

	private static synchronized SecretKey getKey() throws Exception {
		if (fKey == null) {
			PBEKeySpec wSpec = new PBEKeySpec(CvBase64Helper.class.getName().toCharArray(), SALT, 1000, 128);
			byte[] wBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(wSpec).getEncoded();
			fKey = new SecretKeySpec(wBytes, "AES");
		}
		return fKey;
	}

	/**
	 * The random IV travels inside the sealed object.
	 */
	public static SealedObject toSealedObject(Serializable pValue) {
		try {
			Cipher wCipher = Cipher.getInstance(TRANSFORMATION);
			wCipher.init(Cipher.ENCRYPT_MODE, getKey());
			return new SealedObject(pValue, wCipher);
		} catch (Exception e) {
			throw new RuntimeException("Unable to seal value", e);
		}
	}

	/**
	 * Null when the object is null or cannot be opened with this key.
	 */
	public static Object fromSealedObject(SealedObject pSealedObject) {
		Object wAnswer = null;
		try {
			if (pSealedObject != null) {
				wAnswer = pSealedObject.getObject(getKey());
			}
		} catch (Exception e) {
			CvLog.w("CvBase64Helper", "Unable to open sealed value: " + e);
		}
		return wAnswer;
	}

	public static String toBase64String(Serializable pValue) {
		try {
			ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
			ObjectOutputStream wOut = new ObjectOutputStream(wBytes);
			wOut.writeObject(pValue);
			wOut.close();
			return Base64.encodeToString(wBytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Unable to encode value", e);
		}
	}

	/**
	 * Null when the text is not a Base64 serialized object.
	 */
	public static Object fromBase64String(String pBase64String) {
		Object wAnswer = null;
		try {
			ObjectInputStream wIn = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(pBase64String, Base64.NO_WRAP)));
			wAnswer = wIn.readObject();
			wIn.close();
		} catch (Exception e) {
			CvLog.w("CvBase64Helper", "Unable to decode value: " + e);
		}
		return wAnswer;
	}
}
