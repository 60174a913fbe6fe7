package com.elrezo.android.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrezo.android.JobRunnerService;
import com.elrezo.android.data.cache.layers.ObjectsCacheColumn;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.check.provider.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides the functionality of AES Encryption.
 * The key is derived from a password with a random salt
 * and stored in the objects cache table of the database.
 */
public class PasswordBasedCrypto extends Crypto {

	/**
	 * Row key for the derived key in OBJECTS_CACHE. saveRawKey, getSavedRawKey and
	 * clearSavedRawKey must all use this same value.
	 */
	private static final String KEY_BYTES = "KEY_BYTES";
	private SecureRandom _random = new SecureRandom();
	/**
	 * In-memory copy of the key. Null means it is not loaded yet, so getSavedRawKey reads the
	 * database.
	 */
	private byte[] _keyBytes;

	PasswordBasedCrypto(Context ctx) {
		super(ctx);
	}

	@Override
	public String encrypt(String cleartext) throws Exception {
		
		String result;
		// Readiness decides the format: before a key is saved the result is SimpleCrypto output,
		// afterwards it is password-based. decrypt accepts both.
		if (!isReady()) {
			// no key saved yet, fall back to SimpleCrypto
			result = new SimpleCrypto(getContext()).encrypt(cleartext);
		} else {
			// isReady has already cached the key, so this returns _keyBytes without a query.
			byte[] keyBytes = getSavedRawKey();
	        byte[] clear = cleartext.getBytes(Charset.forName("UTF-8"));
	      
			byte[] encrypted = encrypt(keyBytes, clear);
			result = toBase64(encrypted);
		}
		return result;
	}

	@Override
	public byte[] encrypt(byte[] clear) throws Exception {
		
		byte[] result;
		// Same fallback rule as the String variant, but the bytes are returned without Base64.
		if (!isReady()) {
			// no key saved yet, fall back to SimpleCrypto
			result = new SimpleCrypto(getContext()).encrypt(clear);
		} else {
			byte[] keyBytes = getSavedRawKey();
	        
			byte[] encrypted = encrypt(keyBytes, clear);
			result = encrypted;
		}
		return result;
	}

	@Override
	public String decrypt(String encrypted) throws Exception {
		
		String result;
		// A missing key also throws into the catch, so SimpleCrypto text still decrypts before a
		// key is saved.
		try {
			byte[] keyBytes = getSavedRawKey();
			byte[] clearBytes = decrypt(keyBytes, fromBase64(encrypted));
			result = new String(clearBytes, Charset.forName("UTF-8"));
		} catch (Exception e) {
			// perhaps encrypted was in SimpleCrypto?
			try {
				result = new SimpleCrypto(getContext()).decrypt(encrypted);
			} catch (Exception ex) {
				// otherwise we assume the password based is malformed
				throw e;
			}
		}
		return result;
	}

	@Override
	public byte[] decrypt(byte[] encrypted) throws Exception {
		
		byte[] result;
		try {
			byte[] keyBytes = getSavedRawKey();
			result = decrypt(keyBytes, encrypted);
		} catch (Exception e) {
			// perhaps encrypted was in SimpleCrypto?
			try {
				result = new SimpleCrypto(getContext()).decrypt(encrypted);
			} catch (Exception ex) {
				// otherwise we assume the password based is malformed
				throw e;
			}
		}
		return result;
	}



	/**
	 * @param password
	 * derives a key from the password with a random salt and stores it in db,
	 * unless a key is already saved.
	 */
	public void saveRawKey(String password) throws Exception {
    	// The key is derived only once. A later call with a different password is ignored and the
    	// first key stays in use.
    	if (!isReady()) {

    		// The salt is not stored, only the derived key, so the same password cannot rebuild
    		// this key after clearSavedRawKey.
    		byte[] salt = generateSalt(); 
    		
    		// 1000 iterations and 256 bits: getEncoded yields 32 bytes, used directly as an
    		// AES-256 key.
    		KeySpec spec = new PBEKeySpec(password.toCharArray(),salt, 1000, 256);
    		 
    		SecretKeyFactory factory =
    				 SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    				 SecretKey key = factory.generateSecret(spec);	
    				 _keyBytes = key.getEncoded();
    				 
    				//save to DB.
    				final String TABLE = "OBJECTS_CACHE";
    				ContentValues values = new ContentValues();
    				values.put(ObjectsCacheColumn.KEY.name(),KEY_BYTES);
    				values.put(ObjectsCacheColumn.OBJECT.name(),_keyBytes);
    				// replace is SQLite INSERT OR REPLACE on the OBJECTS_CACHE table.
    				DatabaseHelper.getInstance(getContext())
    						.getWritableDatabase()
    						.replace(TABLE, null, values);	
    				
    	}
	}
	
	private byte[] generateSalt(){
		byte[] salt = new byte[8];
		_random.nextBytes(salt);
		return salt;
	}

	/**
	 * @return a key that was saved in the database - or throw IllegalStateException if doesn't exist
	 */
	public byte[] getSavedRawKey() {
		// Queries only while nothing is cached. After clearSavedRawKey resets the field, the next
		// call reads again.
		if (_keyBytes == null) {
			
			final String TABLE = "OBJECTS_CACHE";
			// Values to return
    	    String[] projection = {ObjectsCacheColumn.OBJECT.name()};

    	    // Same as "where"
    	    String selection = ObjectsCacheColumn.KEY.name() + " = ?";
    	    // arguments for "where"
    	    String[] selectionArgs = {KEY_BYTES};

    	    Cursor cursor = DatabaseHelper
    				.getInstance(getContext())
    					.getReadableDatabase()
    						.query(TABLE, projection, selection, selectionArgs, null, null, null);
    	    
    	    byte[] serializedObj = null;
    	    // Only the first matching row is used.
    	    try {
    	    	if (cursor != null && cursor.getCount() > 0) {
    	    		if (cursor.moveToFirst()) {
    	    			 serializedObj = cursor.getBlob(0);	    	    		
    	    		}
    	    	}
    	    } finally {
    	    	if (cursor != null) {
    	    		cursor.close();
    	    	}
    	    }
			
			if (serializedObj == null) {
				// Callers depend on this exception: isReady turns it into false, and decrypt turns
				// it into the SimpleCrypto fallback.
				throw new IllegalStateException("cannot encrypt/decrypt before login!");
			} else {
				_keyBytes = serializedObj;
			}
		}
		return _keyBytes;
	}
	
   
	@Override
	protected byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKey skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		// The AES block size is 16, so each call draws a fresh 16-byte IV and the same clear text
		// encrypts differently every time.
		byte[] iv = new byte[cipher.getBlockSize()];
		_random.nextBytes(iv);
		
		IvParameterSpec ivParams = new IvParameterSpec(iv); 
		
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
		
		byte[] encrypted = cipher.doFinal(clear);
		
		//initialization vector (iv) and its data should be packed to be decrypted. 
	    EncryptionBean bean = new EncryptionBean(iv,encrypted);
		// The output is a Java-serialized EncryptionBean holding the IV and the ciphertext, not
		// raw cipher bytes. decrypt reads exactly this format.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(outputStream);
		oos.writeObject(bean);
		oos.close();

		return outputStream.toByteArray();
	}
	
	@Override
	protected byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		
		InputStream inputStream = new ByteArrayInputStream(encrypted);
		// Input not in this format, such as SimpleCrypto output, fails here or at the cast, which
		// sends callers to their fallback.
		ObjectInputStream ois = new ObjectInputStream(inputStream);
		EncryptionBean bean;
		
		bean = (EncryptionBean) ois.readObject();
		ois.close();
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		IvParameterSpec ivParameterSpec = new IvParameterSpec(bean.getIv());
		
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
		byte[] decrypted = cipher.doFinal(bean.getEncryptedData());
		return decrypted;
	}


	/**
	 * Any failure while loading the key, not only a missing row, counts as not ready.
	 */
	private boolean isReady(){
		byte[] keyBytes = null;
		try {
			 keyBytes = getSavedRawKey();
		} catch (Exception ex) {
			keyBytes = null;
		}
		return keyBytes != null;
	}

	/**
	 * clears the key bytes from the database and from memory
	 */
	public void clearSavedRawKey() {
		// On the UI thread the delete is handed to JobRunnerService, so _keyBytes may still be set
		// when this method returns. On other threads it runs inline.
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				final String TABLE = "OBJECTS_CACHE";
    				
    	    		// Values to delete
    	    		String selection = ObjectsCacheColumn.KEY.name() + " = ?";
        			String[] selectionArgs = {KEY_BYTES};
	    				
    				DatabaseHelper.getInstance(getContext())
    						.getWritableDatabase()
    							.delete(TABLE, selection, selectionArgs);
    							// Cleared after the delete, so a reload that happens in between
    							// finds no row instead of caching the old key again.
    							_keyBytes = null;
    				
	    		
			}
		};
		
		if (ConcurrencyUtil.isUIThread()){
			  JobRunnerService.getInstance(getContext())
			  	.handleForegroundJob(run);
		 } else{
			 run.run();
		 }
	}
}
