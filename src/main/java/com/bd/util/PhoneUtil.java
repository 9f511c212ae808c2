/*
 * Contact search helpers; as written, search returns null and contains returns false for every
 * input.
 */
package com.bd.util;

import com.bd.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class PhoneUtil {
	
	
	public static ArrayList<Contact> search(String text,List<Contact> contacts){
		return null;
	}
	
	
	public static boolean contains(Contact contact, String key) {
		return false;
	}
	
}
