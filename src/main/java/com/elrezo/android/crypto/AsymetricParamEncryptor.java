/*
 * Encrypts a string parameter with an embedded RSA public key and wraps the Base64 ciphertext in
 * JSON together with a key version. One shared instance is created lazily by getInstance, which
 * decodes the key once. encrypt(String) runs the private RSA/ECB/PKCS1Padding step and packages
 * its result. Exceptions are logged rather than thrown.
 */
package com.elrezo.android.crypto;

import android.content.Context;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class AsymetricParamEncryptor {
	
	private static final String LOG_TAG = AsymetricParamEncryptor.class.getSimpleName();
	
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3qtTn8NySYqbhlA/zfMPEV5b8iPHWz4A7Kp1PgtQGCBCtMm7t8KiJYds0rFKug7JWeW4q2ihdwoP0iy/TbwV2BBeo3Fq1b2V0ey6D3wX44rgVLpjXvdoCiu87EEtcWS3u4kpukRlSh5XlyzWxH/NXjUt+pAUxAQpNw/J6vIB7PkM/kL4X6GxFRaF02VVGVepIdNd3BPg03+GsOuIvczm30HWjwhngybFgns3hmqDkWKvAZ5eU8o3yvKmiHogAH7KRZe7TAU/OVFMOEwZ4typibl6BI5o98+eF1o9HJbPe58BLRSiIOos/s3sBG00a7NkNuxX4H2Hkn1sBsRRMHcZVwIDAQAB";
	private Context _context;
	private PublicKey _publicKey;
	
	private static volatile AsymetricParamEncryptor _instance;
	
	
	
	/**
	 * If Base64 decoding or key generation throws, the error is only logged: _publicKey stays null
	 * and the instance is still created.
	 */
	private AsymetricParamEncryptor(Context ctx) {
		_context = ctx;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Crypto.getInstance(_context).fromBase64(PUBLIC_KEY));
			_publicKey = keyFactory.generatePublic(publicKeySpec);
		}
		catch (Exception ex) {
			ClientLog.e(LOG_TAG, "Error!", ex);
		}
		
	}
	
	/**
	 * Produces JSON with "version" from CheckApplication.getPublicKeyVersion() and
	 * "encryptedParam" as single-line Base64; it returns null if any step throws.
	 */
	public String encrypt(String param) {
		String res = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", CheckApplication.getPublicKeyVersion());
			
			byte[] encryptedBytes = encrypt(param, _publicKey);
			jsonObject.put("encryptedParam", Crypto.getInstance(_context).toBase64(encryptedBytes));
			res = jsonObject.toString();
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		return res;		
	}

	private byte[] encrypt(String text, PublicKey key) {
		byte[] cipherText = null;
		try {
			final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// encrypt the plain text using the public key
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// getBytes uses the platform default charset. With PKCS#1 padding the plaintext must
			// be at most the key's modulus length minus 11 bytes, otherwise doFinal throws and
			// null is returned.
			cipherText = cipher.doFinal(text.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipherText;
	}
	
	/**
	 * Double-checked locking on the volatile field creates one instance. Only the first caller's
	 * context is used, and it is reduced to the application context so no activity is held.
	 */
	public static AsymetricParamEncryptor getInstance(Context ctx) {
		if(_instance == null) {
			synchronized (AsymetricParamEncryptor.class) {
				if(_instance == null) {
					_instance = new AsymetricParamEncryptor(ctx.getApplicationContext());
				}
			}
		}
		
		return _instance;
	}

}
