/*
 * Enumerates failure kinds: web, parser, post-processing and persistent.
 */
package com.elrezo.android.constants;

public enum Failure {
	WEB, PARSER, POST_PROCESS, PERSISTENT
}
