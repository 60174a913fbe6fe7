package com.elrezo.android.crypto;

import android.content.Context;

import com.elrezo.android.manager.SettingsManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric AES encryption with a fixed key derived from SettingsManager.CONSTANTS.ENCRIPTION_SEED
 * (SHA-256 of the seed). The same input always gives the same output. Strings are returned as
 * upper-case hex. decrypt throws on input that this class did not produce.
 */
public class SimpleCrypto extends Crypto {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public SimpleCrypto(Context ctx) {
		super(ctx);
	}

	@Override
	public String encrypt(String cleartext) throws Exception {
		byte[] encrypted = encrypt(cleartext.getBytes(Charset.forName("UTF-8")));
		return toHex(encrypted);
	}

	@Override
	public String decrypt(String encrypted) throws Exception {
		byte[] clear = decrypt(fromHex(encrypted));
		return new String(clear, Charset.forName("UTF-8"));
	}

	@Override
	public byte[] encrypt(byte[] clear) throws Exception {
		return encrypt(getRawKey(), clear);
	}

	@Override
	public byte[] decrypt(byte[] encrypted) throws Exception {
		return decrypt(getRawKey(), encrypted);
	}

	@Override
	protected byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		return cipher.doFinal(clear);
	}

	/**
	 * Input whose length is not a whole number of blocks, or whose padding is wrong, throws.
	 */
	@Override
	protected byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
		return cipher.doFinal(encrypted);
	}

	private static byte[] getRawKey() throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return digest.digest(SettingsManager.CONSTANTS.ENCRIPTION_SEED.getBytes(Charset.forName("UTF-8")));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Anything but an even-length hex string (e.g. the Base64 text of PasswordBasedCrypto) throws
	 * NumberFormatException.
	 */
	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("odd hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new NumberFormatException("not hex");
			}
			bytes[i] = (byte) (high * 16 + low);
		}
		return bytes;
	}
}
