/*
 * Base class for the encryption implementations, with shared Base64 helpers. getInstance lazily
 * creates one process-wide subclass instance: PasswordBasedCrypto when SDK_INT is above 8,
 * otherwise SimpleCrypto. Subclasses supply the byte and string encrypt/decrypt methods and the
 * protected passphrase variants.
 */
package com.elrezo.android.crypto;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

public abstract class Crypto {
	
	private Context _context;
	private static volatile Crypto _instance;
	
	protected Crypto(Context ctx) {
		setContext(ctx);
	}

	
	protected Context getContext() {
		return _context;
	}

	protected void setContext(Context _context) {
		this._context = _context;
	}
	
	/**
	 * NO_WRAP keeps the encoded output free of line breaks, so it fits on one line, for example
	 * inside a JSON value.
	 */
	public String toBase64(byte[] bytes){
		 return  Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
	
	
	public byte[] fromBase64(String base64){
		 return  Base64.decode(base64, Base64.NO_WRAP);
	}
	
	
	/**
	 * The SDK check runs only once, so whichever subclass the first call picks serves every later
	 * caller, together with that first caller's application context.
	 */
	public static Crypto getInstance(Context ctx) {
		if(_instance == null) {
			synchronized (Crypto.class) {
				if(_instance == null) {
					_instance = Build.VERSION.SDK_INT > 8 ?
							new PasswordBasedCrypto(ctx.getApplicationContext()): new SimpleCrypto(ctx.getApplicationContext());
				}
			}
		}
		
		return _instance; 
	}
	
	protected abstract byte[] encrypt(byte[] bytes, byte[] passPhrase) throws Exception;
	protected abstract byte[] decrypt(byte[] encryptedData, byte[] passPhrase) throws Exception;
	public abstract byte[] encrypt(byte[] bytes) throws Exception;
	public abstract byte[] decrypt(byte[] encryptedData) throws Exception;
	public abstract String encrypt(String toEncrypt) throws Exception;
	public abstract String decrypt(String toDecrypt) throws Exception;	
}
