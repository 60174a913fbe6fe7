package com.elrezo.check.security;

public enum PasswordRank {
	WEAK,GOOD,STRONG
}
