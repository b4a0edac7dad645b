/*
 * Decodes UTF-16LE bytes and re-encodes them as UTF-8. The length is masked with & ~1, so 5 bytes
 * decode as 4.
 */
package com.quameto.idcread;

import java.nio.charset.StandardCharsets;

/**
 * The reader writes its text as UCS-2 little-endian; this turns it into UTF-8.
 */
public class UnicodeToUTF {

	/**
	 * The same text as UTF-8 bytes; an odd last byte is dropped.
	 */
	public static byte[] UNICODE_TO_UTF8(byte[] in) {
		return new String(in, 0, in.length & ~1, StandardCharsets.UTF_16LE).getBytes(StandardCharsets.UTF_8);
	}
}
