/*
 * Pairs an initialization vector with the encrypted bytes it belongs to, as a Serializable holder.
 * Both arrays are stored and returned as given, not copied.
 */
package com.elrezo.android.crypto;

import java.io.Serializable;

class EncryptionBean implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	private byte[] _iv;
	private byte[] _encryptedData;
	
	public EncryptionBean(byte[] iv, byte[] encryptedData) {
		_iv = iv;
		_encryptedData = encryptedData;
	}
	
	public byte[] getIv() {
		return _iv;
	}
	
	public byte[] getEncryptedData() {
		return _encryptedData;
	}

}
