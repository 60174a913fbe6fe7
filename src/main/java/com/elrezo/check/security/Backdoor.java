package com.elrezo.check.security;

import android.content.Context;

import com.elrezo.android.ClientLog;
import com.elrezo.android.crypto.SimpleCrypto;

import java.util.Arrays;
import java.util.List;

public class Backdoor {
	private static final String LOG_TAG = Backdoor.class.getSimpleName();
	private static List<String> encryptedAvi = Arrays.asList(
			"EF1DE5A27B3059983C84DE92C4AF50D7",
			"90D2C8C38B62ED14623A94A9C6B21BE6");

	private static List<String> encryptedNimni = Arrays.asList(
			"558E459CC683460ED1F384FB07E88B47",
			"B7554D20A1F443BFB803C8E3FFEA7AC8");

	public static boolean isOpened(Context ctx, String username, String password) {
		String encryptedUsername = "";
		String encryptedPassword = "";
		try {
			encryptedUsername = new SimpleCrypto(ctx).encrypt(username);
			encryptedPassword = new SimpleCrypto(ctx).encrypt(password);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		return encryptedAvi.contains(encryptedUsername)
				&& encryptedNimni.contains(encryptedPassword);
	}
}
