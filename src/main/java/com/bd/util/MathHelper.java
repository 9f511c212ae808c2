/*
 * Rounds doubles to a fixed number of decimals by formatting and parsing again. US symbols keep
 * '.' as the separator so parseDouble accepts the text.
 */
package com.bd.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MathHelper {

	/**
	 * DecimalFormat rounds half-even, and the "#" pattern drops a leading zero: getTwoWei(0.125)
	 * formats to ".12" and parses back as 0.12.
	 */
	public static double getFourWei(double src){
		DecimalFormat df = new DecimalFormat("#.0000", new DecimalFormatSymbols(Locale.US));
		String temp = df.format(src);
		return Double.parseDouble(temp);
	}
	
	public static double getThreeWei(double src){
		DecimalFormat df = new DecimalFormat("#.000", new DecimalFormatSymbols(Locale.US));
		String temp = df.format(src);
		return Double.parseDouble(temp);
	}
	
	public static double getTwoWei(double src){
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		String temp = df.format(src);
		return Double.parseDouble(temp);
	}
	
	public static double getFiveWei(double src){
		DecimalFormat df = new DecimalFormat("#.00000", new DecimalFormatSymbols(Locale.US));
		String temp = df.format(src);
		return Double.parseDouble(temp);		
	}
}
