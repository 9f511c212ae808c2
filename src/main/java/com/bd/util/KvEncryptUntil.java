/*
 * Encodes and decodes strings by replacing each character with its kvMap entry and concatenating
 * the results. Both methods run the same lookup in the one shared map.
 */
package com.bd.util;

import java.util.HashMap;
import java.util.Map;

public class KvEncryptUntil {
	private final static Map<String, String> kvMap = new HashMap<String, String>() {
	};
	
	public static String enCryptHexString(String _original){
		
		String ret = "";
		// The loop bound is the length in default-charset bytes, which equals the character count
		// only for single-byte characters.
		for (int i=0;i<_original.getBytes().length;i++){
			ret += kvMap.get(_original.substring(i, i+1));
		}
		return ret;
		
	}

	
	public static String deCryptHexString(String _encrypt){
		
		String ret = "";
		for (int i=0;i<_encrypt.getBytes().length;i++){
			ret += kvMap.get(_encrypt.substring(i, i+1));
		}
		return ret;

	}
	
	
}
