/*
 * Builds outgoing device frames as hex strings and parses incoming bytes into a Bundle. Each
 * builder joins a fixed header, a two-byte length and zero-padded fields; getCheckCode appends an
 * XOR byte and castHexStringToByte turns the result into bytes. jiexi buffers partial input in the
 * static lastHex across calls and returns null until a chunk completes a frame.
 */
package com.bd.protocal;

import android.os.Bundle;

import com.bd.BDApp;

import java.io.UnsupportedEncodingException;

public class hezi {
	
	/**
	 * Hex of the frame being assembled, shared by all callers and emptied after each completed
	 * parse.
	 */
	public static String lastHex = "";
	public static Boolean recFinish = false;
	
	//取终端自检信息
	public static byte[] zdzj(){
        String hex = "245A445A4A000B00000021";
        return castHexStringToByte(getCheckCode(hex));
	}
	
	//取盒子id
	public static byte[] readHeziId() {
		String header = "244944535A";
		// The length counts the whole frame including its check byte: 5 header + 2 length + 4 type
		// + 1 check = 12, written as "000C".
		String len = castDcmStringToHexString(String.valueOf(12), 2);
		String type = "00000000";
		String hex = header + len + type;
		return castHexStringToByte(getCheckCode(hex));
	}

	//设置UserID
	public static byte[] setUserID(String userid) {
		String header = "244944535A";
		String len = castDcmStringToHexString(String.valueOf(17), 2);
		String type = "00000001";
		// The decimal ID becomes 5 bytes, e.g. "123456" gives "000001E240"; hence the length 12 +
		// 5 = 17.
		String id = castDcmStringToHexString(userid, 5);
		String hex = header + len + type + id;
		return castHexStringToByte(getCheckCode(hex));
	}

	//通信请求
	public static byte[] txsq(String num, String text) {
		try {
			// Any failure, such as a non-decimal num or card number, is swallowed and null is
			// returned instead of a frame.
			String txtHex = castBytesToHexString(text.getBytes("GB2312"));
			int txtlen = txtHex.length() / 2;

			String header = "2454585351";
			// Body length is in bits while frame length is in bytes: a 2-byte text gives zhulen 16
			// ("0010") and zlen 2 + 18 = 20 ("0014").
			String zhulen = castDcmStringToHexString(String.valueOf(txtlen * 8), 2);
			String tonxinma = castDcmStringToHexString(num, 3);
			String userid = castDcmStringToHexString(BDApp.getInstance().heziCardNum,3);
			String zlen = castDcmStringToHexString(String.valueOf(txtlen + 18), 2);
			String filetype = "46";// 46：文本文件
			String fliezhuce = "00";// 0 不求注册
			String hex = header + zlen + userid + filetype + tonxinma + zhulen+ fliezhuce + txtHex;
			return castHexStringToByte(getCheckCode(hex));
		} catch (Exception e) {
		}
		return null;
	}

	//设置蓝牙名称
	public static byte[] btsz(String txt) {
		try {
			String txtHex = castBytesToHexString(txt.getBytes("GBK"));
			int txtlen = txtHex.getBytes().length / 2;

			String header = "244254535A";
			String zhulen = castDcmStringToHexString(String.valueOf(12 + txtlen), 2);
			String type = "00000000";
			String hex = header + zhulen + type + txtHex;
			return castHexStringToByte(getCheckCode(hex));
		} catch (Exception e) {
		}
		return null;
	}

	//解析
	public static Bundle jiexi(byte[] Data_rev) {
		//解析字节，先转换成16进制字符串
		
		Bundle bundle;
		// A chunk of exactly 20 bytes is taken as a middle piece and only buffered; any other
		// length ends the frame, so a final chunk of exactly 20 bytes waits for more input.
		if(Data_rev.length==20)
			recFinish = false;
		else
			recFinish = true;
		
		if(recFinish){
			String tmpHex = castBytesToHexString(Data_rev);
			
			lastHex += tmpHex;
			
			bundle = new Bundle();
			
			// Offsets are hex-character positions, two per byte, counted from the start of the
			// buffer: substring(20, 30) is bytes 10 to 14.
			if(lastHex.indexOf("2449445858") != -1){
				//用户ID
				lastHex = lastHex.substring(lastHex.indexOf("2449445858"));
		
				String ret = castHexStringToDcmString(lastHex.substring(20, 30));
				
				bundle.putString("userid",ret);
			}else if(lastHex.indexOf("245A445858") != -1){
				//终端自检信息
				//终端电量
				int power = Integer.valueOf( castHexStringToDcmString(lastHex.substring(24,26)) );
				bundle.putInt("power", power);
				//卡号
				String card = castHexStringToDcmString(lastHex.substring(14, 20));
				bundle.putString("cardid", card);
				//波束
				int [] bosu = {Integer.valueOf(castHexStringToDcmString(lastHex.substring(28,30))),
							   Integer.valueOf(castHexStringToDcmString(lastHex.substring(30, 32))),
							   Integer.valueOf(castHexStringToDcmString(lastHex.substring(32, 34))),
							   Integer.valueOf(castHexStringToDcmString(lastHex.substring(34, 36))),
							   Integer.valueOf(castHexStringToDcmString(lastHex.substring(36, 38))),
							   Integer.valueOf(castHexStringToDcmString(lastHex.substring(38, 40)))};
				bundle.putIntArray("bosu", bosu);
			}else if(lastHex.indexOf("24464B5858") != -1){
				//反馈信息
				int fk = Integer.valueOf(castHexStringToDcmString(lastHex.substring(20, 22)));
				// The status byte read just above (hex 20..22) overrides this value: status 0
				// always reports 60 and status 2 always reports 99, while other statuses report
				// the byte read here.
				int time = Integer.valueOf(castHexStringToDcmString(lastHex.substring(28, 30)));
				if(fk == 0)
					time = 60;
				else if(fk == 2)
					time = 99;
				bundle.putInt("fk", fk);
				bundle.putInt("fk_time", time);
			}else if(lastHex.indexOf("2454585858") != -1){
				if(lastHex.length() >= 36){
					String tonxinma = castHexStringToDcmString(lastHex.substring(22,28));
					
					int len = Integer.valueOf(castHexStringToDcmString(lastHex.substring(32,36)));
					
					// The text ends at 36 plus two digits per byte of the bit length, so 16 bits
					// gives 40. If less has arrived, end is clipped to whole bytes; for example,
					// 39 characters give 38.
					int end = len/8*2+36;
					if(end > lastHex.length())
						end = 36 + (lastHex.length() - 36) / 2 * 2;
					
					String str = "";
					try {
						str = new String(castHexStringToByte((lastHex.substring(36,end))),"GB2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					bundle.putString("tx_num", tonxinma);
					bundle.putString("tx_text",str);
				}
			}else if(lastHex.indexOf("2442545858") != -1){
				boolean ret = Integer.valueOf(castHexStringToDcmString(lastHex.substring(24, 26))) == 0;
				bundle.putBoolean("setbluetoothname", ret);
			}
			// Cleared after every completed frame; a frame with no known header returns an empty
			// Bundle, not null.
			lastHex = "";
		}else{
			String tmpHex = castBytesToHexString(Data_rev);
			
			lastHex += tmpHex;
			
			bundle = null;
		}
		
		return bundle;
	}

	/**
	 * Appends the XOR of all byte pairs as two uppercase hex digits: "0102" gives 01 XOR 02 = 03
	 * and returns "010203".
	 */
	public static final String getCheckCode(String content) {
		byte check = 0;
		content.replace(" ", "");
		for (int i = 0; i < content.length(); i += 2) {
			// a leading space leaves the check code at 0
			if (i == 0 && content.charAt(i) == ' ') {
				break;
			}

			char ca = content.charAt(i);
			char cb = content.charAt(i + 1);

			byte temp;
			temp = (byte) (castCharToHexByte(ca) << 4);
			temp += (castCharToHexByte(cb) & 0xf);

			check ^= temp;
		}
		String str = String.format("%x", check).toUpperCase();
		if (str.length() == 0) {
			str = content + "00";
		} else if (str.length() == 1) {
			str = content + "0" + str;
		} else if (str.length() == 2) {
			str = content + str;
		} else if (str.length() > 2) {
			str = content + str.substring(str.length() - 2);
		} else {
			str = content + str.substring(str.length() - 2);
		}
		return str;
	}

	/**
	 * Only the low four bits matter. Digits return their character code, whose low nibble is the
	 * digit, so callers shift and cast or mask with 0xf. Any other character returns -1, which
	 * reads as F.
	 */
	public static final byte castCharToHexByte(char c) {
		byte b = -1;
		if (c >= '0' && c <= '9') {
			b = (byte) c;
		} else if (c >= 'A' && c <= 'F') {
			b = (byte) ((c - 'A') + 10);
		} else if (c >= 'a' && c <= 'f') {
			b = (byte) ((c - 'a') + 10);
		}
		return b;
	}

	/**
	 * Builds unpadded uppercase hex by repeated division by 16: 300 gives "C", then "2C", then
	 * "12C".
	 */
	public static final String castDcmIntToHexString(long dcm) {
		long a = dcm / 16;
		int b = (int) (dcm % 16);
		String tmp = "" + shuZhiToZhiMu(b);
		while (a > 0) {
			int m = (int) (a % 16);
			a = a / 16;
			tmp = shuZhiToZhiMu(m) + tmp;
		}
		return tmp;
	}

	public static final String castDcmStringToHexString(String dcmStr, int in_bw) {
		String tmp = "";

		// Left-pads to in_bw bytes: "12" with in_bw 2 gives "000C"; a longer result is kept whole,
		// not cut.
		String tmpp = castDcmIntToHexString(Long.parseLong(dcmStr, 10));
		int len = tmpp.length();
		len = in_bw * 2 - len;
		for (int i = 0; i < len; i++) {
			tmp += "0";
		}
		return tmp + tmpp;
	}

	private static final String shuZhiToZhiMu(int shuzi) {
		String tmp = "";
		switch (shuzi) {
		case 10:
			tmp = "A";
			break;
		case 11:
			tmp = "B";
			break;
		case 12:
			tmp = "C";
			break;
		case 13:
			tmp = "D";
			break;
		case 14:
			tmp = "E";
			break;
		case 15:
			tmp = "F";
			break;
		default:
			tmp = "" + shuzi;
		}
		return tmp;
	}

	public static final byte[] castHexStringToByte(String hexString) {
		byte[] bHexArr = null;
		if (hexString != null) {
			bHexArr = new byte[hexString.length() / 2];
			for (int i = 0, j = 0; i < hexString.length(); i += 2, j++) {
				bHexArr[j] = (byte) ((castCharToHexByte((char) (byte) hexString
						.charAt(i)) << 4) + (castCharToHexByte((char) (byte) hexString
						.charAt(i + 1)) & 0xf));
			}
		}
		return bHexArr;
	}

	public static final String castBytesToHexString(byte[] byBytes) {
		String hexRspString = "";
		for (byte b : byBytes) {
			// Negative bytes sign-extend, so (byte)0x80 gives "ffffff80" and only the last two
			// digits are kept; one-digit results such as "5" become "05".
			String str = Integer.toHexString(b);
			if (str.length() >= 2)
				str = str.substring(str.length() - 2, str.length());
			else
				str = "0" + str;
			hexRspString += str;
		}
		return hexRspString.toUpperCase();
	}

	public static final String castHexStringToDcmString(String hexStr) {
		return String.valueOf(Long.parseLong(hexStr, 16));
	}
}
