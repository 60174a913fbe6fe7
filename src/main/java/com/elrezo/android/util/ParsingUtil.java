package com.elrezo.android.util;

/**
 * The Class ParsingUtil.
 */
public class ParsingUtil {
}
