/*
 * Encodes and decodes the framed protocol used to talk to a terminal over BLE. Incoming frames go
 * through recDataPaser, which undoes the escaping, checks the XOR checksum and holds multi-package
 * parts until a 0x7e package arrives. Each complete package then becomes a Bundle, and
 * acknowledgements are queued back to the terminal. Outgoing requests from the onRequest methods
 * become escaped frames of at most 20 chars, appended to a shared queue. A background
 * SenderService thread, started with senderStart, drains that queue and writes each frame over
 * BLE. It keeps each frame in a wait list until a matching answer from the receive side removes it
 * or its resends run out.
 */
package com.bd.protocal;

import android.os.Bundle;
import android.util.Log;

import com.bd.BDApp;

import java.util.ArrayList;
import java.util.Arrays;

public class Bdt {
	private static String TAG = "PaserProtocal";
	
	/**
	 * A decoded incoming package: command id, payload and the sequence taken from unescaped frame
	 * chars 3 and 4; complete is false while the package is one part of a multi-package message.
	 */
	static class ProtocalPackage{
		public char commandID;
		public int msg_leng;
		public char [] msg;
		public int sequence; 
		 
		//more packages used
		public int extraPackageSeq;
		public short extraPackageCount;
		public Boolean complete = false;

		public ProtocalPackage() {}
	}
	
	private static Boolean getAnswer = false;
	/**
	 * Number of resends allowed after the first write of a frame that expects an answer, so such a
	 * frame is written at most three times.
	 */
	private static int comRepeatTime = 2;
	/**
	 * Milliseconds a waiting frame may go unanswered before getSendBufferFromRepeat resends it; an
	 * idle sender thread only checks after each 1000 ms sleep, so a resend can come up to about a
	 * second later.
	 */
	private static long comTimeout = 3000;
	
	/**
	 * Complete packages waiting for handleFromTerminalMessage; filled and emptied within one
	 * recDataPaser call.
	 */
	private static ArrayList<ProtocalPackage> receiverBufferArrayList = new ArrayList<ProtocalPackage>();
	/**
	 * Parts of a multi-package message, kept across recDataPaser calls until a 0x7e package makes
	 * morePackagesCombined merge them.
	 */
	private static ArrayList<ProtocalPackage> uncompletedBufferArrayList = new ArrayList<ProtocalPackage>();
	
	
	/**
	 * The payload is logged only when its length is positive, because an empty single package
	 * keeps msg null.
	 */
	private static void printValidPackagetoHex(ProtocalPackage p){
		Log.d(TAG,"messageID: "+(int)p.commandID);
		Log.d(TAG,"messageSequence: "+p.sequence);
		Log.d(TAG,"messageLeng: "+p.msg_leng);
		if (p.msg_leng >0)
			printBuffertoHex(p.msg);
	}
	
	/**
	 * Logs whole rows of ten chars, then the leftover length%10 chars one per line; 23 chars give
	 * two rows and three single lines, each showing only the low 8 bits.
	 */
	private static void printBuffertoHex(char[]buffer){
		Log.e(TAG,"The buffer leng: "+buffer.length);
		for (int i=0;i<buffer.length/10;i++){
			Log.e(TAG," "+Integer.toHexString(buffer[i*10]&0xff)+
										" "+Integer.toHexString(buffer[i*10+1]&0xff)+
										" "+Integer.toHexString(buffer[i*10+2]&0xff)+
										" "+Integer.toHexString(buffer[i*10+3]&0xff)+
										" "+Integer.toHexString(buffer[i*10+4]&0xff)+
										" "+Integer.toHexString(buffer[i*10+5]&0xff)+
										" "+Integer.toHexString(buffer[i*10+6]&0xff)+
										" "+Integer.toHexString(buffer[i*10+7]&0xff)+
										" "+Integer.toHexString(buffer[i*10+8]&0xff)+
										" "+Integer.toHexString(buffer[i*10+9]&0xff)
					);
		}
		for (int i=0;i<buffer.length%10;i++){
			Log.e(TAG," "+Integer.toHexString(buffer[buffer.length/10*10+i]&0xff));
		}
	}
	
	/**
	 * Checks that the raw frame starts and ends with 0x7e and returns the chars between them with
	 * escapes undone: '}' (0x7d) followed by 0x01 becomes '}', and followed by 0x02 becomes '~'
	 * (0x7e). A '}' followed by anything else is kept as is. Returns null for null input, input
	 * shorter than 2, or wrong delimiters. Example: 7e 21 7d 02 05 7e gives 21 7e 05.
	 */
	private static char[] receiverTransfered(char[] data){
		if (data == null || data.length < 2){
			return null;
		}
		// Undoing escapes never lengthens the data, so the input length is a safe upper bound; the
		// result is trimmed to posi at the end.
		char[] transdata = new char[data.length];
		int posi = 0;
		if (data[0] != 0x7e || data[data.length-1] != 0x7e ){
			return null;
		}
		else{
			// The loop stops before the tail, so reading data[i+1] never passes the last index; a
			// '}' just before the tail sees 0x7e there and is kept.
			for (int i=1;i<transdata.length-1;i++){
				if (data[i] == '}'){
					if (data[i+1] == 0x01){
						transdata[posi] = '}';
						i+=1;
					}
					else if(data[i+1] == 0x02){
						transdata[posi] = '~';	
						i+=1;
					}
					else
						transdata[posi] = data[i];
				}
				else
					transdata[posi] = data[i];
				posi = posi+1;
			}
		}
		char[] ret = new char[posi];
		System.arraycopy(transdata, 0, ret, 0, posi);
		return ret;
	}
	
	/**
	 * The last char is the checksum: the XOR of all other chars of the unescaped frame, whose head
	 * 0x7e is already gone. Example: 21 00 00 00 01 20 passes, since 21^00^00^00^01 = 0x20. The
	 * caller guarantees at least 6 chars.
	 */
	private static Boolean checkCRC(char[] data){
		char crc_val = 0;
		for (int i=0; i<data.length-1;i++){
			crc_val = (char) (data[i] ^ crc_val);
		}
		Log.d(TAG,"Init crc:"+(int)data[data.length-1]+" calc crc:"+(int)crc_val);
		if (crc_val == data[data.length-1]){
			return true;
		}
		return false;
	}
	
	/**
	 * @param check flags byte to check for more packages
	 * @return true more packages 0x20 ; 
	 *         false no more packages 0x00 
	 * */
	private static Boolean isMorePackage(char check){
		// Only flag bit 0x20 is tested; the other bits of the flags char are ignored.
		if((check & 0x20) >0)
			return true;
		else
			return false;
	}
	
	/**
	 * Removes every package with the given id; after a removal the index and bound step back, so
	 * the element shifted into slot i is still checked.
	 */
	private static void removePackageFromListByID(ArrayList<ProtocalPackage> list,char ID){
		int c = list.size();
		for (int i=0;i<c;i++){
			if (ID == list.get(i).commandID){
				list.remove(i);
				c--;
				i--;
			}
		}
	}
	
	/**
	 * Sums the payload lengths of the pending parts with this id, which sizes the buffer
	 * morePackagesCombined fills.
	 */
	private static int getCombinePackagesMessageCount(char id){
		int count = 0;
		for (int i=0;i< uncompletedBufferArrayList.size();i++){
			if (id == uncompletedBufferArrayList.get(i).commandID)
				count += uncompletedBufferArrayList.get(i).msg_leng;
		}
		return count;
	}
	
	/**
	 * Merges all pending parts that share the id of the oldest pending part into one complete
	 * package. Payloads are concatenated in arrival order, not sorted by sequence. Those parts are
	 * then dropped and the result is queued for handleFromTerminalMessage; parts with other ids
	 * stay pending. Example: parts of 12, 12 and 5 chars give a 29-char package.
	 */
	private static void morePackagesCombined(){
		int posi = 0;
		if (uncompletedBufferArrayList.size()>0){
			char id = uncompletedBufferArrayList.get(0).commandID;
			ProtocalPackage newPackage = new ProtocalPackage();
			newPackage.msg = new char[getCombinePackagesMessageCount(id)];
			for (int i=0;i< uncompletedBufferArrayList.size();i++){
				if (id == uncompletedBufferArrayList.get(i).commandID){
					System.arraycopy(uncompletedBufferArrayList.get(i).msg, 0, newPackage.msg, posi, uncompletedBufferArrayList.get(i).msg_leng);
					posi += uncompletedBufferArrayList.get(i).msg_leng;
					Log.d(TAG, "CommandId:"+(int)id+"combined, sequence :"+ uncompletedBufferArrayList.get(i).extraPackageSeq);
				}
			}
			// Removal comes after copying so the loop above still sees every part; the merged
			// package keeps sequence 0.
			removePackageFromListByID(uncompletedBufferArrayList,id);
			newPackage.commandID = id;
			newPackage.complete = true;
			newPackage.msg_leng = posi;
			receiverBufferArrayList.add(newPackage);
			Log.d(TAG, "Receive a new bd message:");
			printValidPackagetoHex(newPackage);
		}else{
			Log.e(TAG, "No package in uncompletedBufferArrayList ");
		}
	}
	
	/**
	 * Reads a count char, then that many entries, each an id char followed by its value. Ids 1–4
	 * and 7–9 carry one char, stored as a one-element char array. Ids 5 and 6 carry a 0-terminated
	 * string. Returns null when the count is 0. Example: 02 01 1e 05 31 32 00 yields
	 * terminial_ans_timeout {0x1e} and ternminal_center_number "12".
	 */
	private static Bundle parseTerminalParams(char[] data){
		char param_count = data[0];
		if (param_count == 0){
			Log.e(TAG, "No terminal params got!");
			return null;
		}else{
			Bundle bundle = new Bundle();
			char posi = 1;
			char param_id;
			while (param_count-->0){
			   char [] temp = new char[1];
			   param_id = data[posi];
		       switch(param_id){
		         case 0x01: temp[0] = data[posi+1];
		         			bundle.putCharArray("terminial_ans_timeout", temp);
		         			posi += 2;
		         			break;
		         case 0x02: temp[0] = data[posi+1];
				            bundle.putCharArray("terminial_com_repeat", temp);
				            posi += 2;
				            break;
		         case 0x03: temp[0] = data[posi+1];
				            bundle.putCharArray("terminial_gps_timegap", temp);
				            posi += 2;
				            break;
		         case 0x04: temp[0] = data[posi+1];
				            bundle.putCharArray("terminial_rdss_timegap", temp);
				            posi += 2;
				            break;
		         // The string is copied up to its 0 terminator into a 50-char scratch array; posi
		         // then moves past the id, the string and the terminator.
		         case 0x05: char[] param = new char[50];
					       int i= 0;
					       while(data[posi+1+i] != 0){
					    	  param[i] = data[posi+1+i];
					    	  i++;
					       }
				           bundle.putString("ternminal_center_number", new String(param, 0, i));
				           posi += 2+i;
				           Log.d(TAG,"Get terminal center number:"+new String(param, 0, i));
				           break;
		         case 0x06: char[] param6 = new char[50];
				           i= 0;
				           while(data[posi+1+i] != 0){
				        	   param6[i] = data[posi+1+i];
				        	  i++;
				           }
				           bundle.putString("ternminal_bluetooth_number", new String(param6, 0, i));
				           posi += 2+i;
				           Log.d(TAG,"Get terminal bluetooth_number number:"+new String(param6, 0, i));
				           break;
		         case 0x07: temp[0] = data[posi+1];
				           bundle.putCharArray("terminial_dateout_gpsgap", temp);
				           posi += 2;
				           break;
		         case 0x08: temp[0] = data[posi+1];
				           bundle.putCharArray("terminial_speaker_val", temp);
				           posi += 2;
				           break;
		         case 0x09: temp[0] = data[posi+1];
				           bundle.putCharArray("terminial_speaker_mode", temp);
				           posi += 2;
				           break;
		         default: Log.e(TAG, "Unsurported param id:"+param_id);break;
		       }	
			}
			return bundle;
		}
	}
	
	/**
	 * Turns len packed BCD chars into digits, high nibble first; a nibble of 10 or more yields no
	 * digit. Example: {0x13, 0x8f} with len 2 gives "138", so at most len*2 digits come out.
	 */
	public static String bcdToString(char[] bcdData, int len) {
		char[] trans = new char[len*2];
		int n = 0;
	    for (int i = 0; i < len; i++) {
	    	// 0xf nibbles pad numbers that are shorter than the field
	    	if ((bcdData[i] >> 4 & 0x0f) < 10) trans[n++] = (char) ('0' + (bcdData[i] >> 4 & 0x0f));
	    	if ((bcdData[i] & 0x0f) < 10) trans[n++] = (char) ('0' + (bcdData[i] & 0x0f));
	    }
	    return new String(trans, 0, n);
	}
		
	/**
	 * Reads chars 0–2 as a BCD serial of up to six digits, then a 0-terminated hardware version
	 * starting at index 4, then a 0-terminated software version right after that terminator; index
	 * 3 is not read.
	 */
	private static Bundle parseTerminalAttrib(char[] data){
		Bundle bundle = new Bundle();
		bundle.putString("terminal_sn", bcdToString(data,3));
		char[] param = new char[50];
	    int i= 0,posi;
		while(data[3+1+i] != 0){
			param[i] = data[3+1+i];
			i++;
		}
	    // posi is the index of the hardware version's terminator, so the software version starts
	    // at posi+1.
	    posi = 4+i;
	    bundle.putString("terminal_hardware_version", new String(param, 0, i));
		// param is reused; the previous String took only its first i chars, so leftover chars past
		// the new i never reach the next string.
		i=0;
		while(data[posi+1+i] != 0){
			param[i] = data[posi+1+i];
			i++;
		}
		bundle.putString("terminal_software_version", new String(param, 0, i));
		return bundle;
	}
	
	/**
	 * Fixed layout of at least 23 chars: a mode char, 6 time chars, 5 longitude chars, 5 latitude
	 * chars, then height, speed and angle as big-endian 16-bit values. Time and coordinates are
	 * passed on raw as char arrays.
	 */
	private static Bundle parseGPSInfo(char []data){
		Bundle bundle = new Bundle();
		String gpsMode = new String();
		switch (data[0]){
			case 0x00: gpsMode = "INVALID";break;
			case 0x01: gpsMode = "RDSS"; break;
			case 0x02: gpsMode = "RNSS"; break;
			case 0x03: gpsMode = "GPS"; break;
			case 0x04: gpsMode = "GPS_DOUBLE"; break;
			default: gpsMode = "UNSURPORT"; break;
		}
		bundle.putString("gps_mode", gpsMode);
		
		char[] gps_time = new char[6];
		System.arraycopy(data, 1, gps_time, 0, 6);
		bundle.putCharArray("gps_time", gps_time);
		
		char[] gps_longitude = new char[5];
		System.arraycopy(data, 7, gps_longitude, 0, 5);
		bundle.putCharArray("gps_longitude", gps_longitude);
		
		char[] gps_latitude = new char[5];
		System.arraycopy(data, 12, gps_latitude, 0, 5);
		bundle.putCharArray("gps_latitude", gps_latitude);
		
		short[] temp = new short[1];
		// The cast to short makes values from 0x8000 up negative; for example, chars ff 38 give
		// -200.
		short gps_heiht = (short) ((data[17] << 8) + data[18]);
		temp[0] = gps_heiht;
		bundle.putShortArray("gps_height", temp);
		
		short gps_speed = (short) ((data[19] << 8) + data[20]);
		temp = new short[] {gps_speed};
		bundle.putShortArray("gps_speed", temp);
		
		short gps_angle = (short) ((data[21] << 8) + data[22]);
		temp = new short[] {gps_angle};
		bundle.putShortArray("gps_angle", temp);
		
		return bundle;
	}
	
	/**
	 * Char 0 is a partner count followed by 14 chars per partner; the count and entries are copied
	 * as is, so a count of 2 copies 29 chars.
	 */
	private static Bundle parseFindPartner(char []data){
		Bundle bundle = new Bundle();
		char []findedPartner = new char[data[0]*14+1];
		System.arraycopy(data, 0, findedPartner, 0, data[0]*14+1);
		bundle.putCharArray("finded_partner", findedPartner);
		return bundle;
	}
	
	/**
	 * Char 2 is the result (0 is Success, anything else Failure) and char 3 is passed on as
	 * message_next_time; chars 0 and 1 do not reach the bundle.
	 */
	private static Bundle parseSentMessageResult(char []data){
		Bundle bundle = new Bundle();
		short s = (short) ((data[0]<<8)& (0xffff + data[1]&0xff));
		String messageResult = new String();
		if (data[2] == 0x00){
			messageResult = "Success";
		}else{
			messageResult = "Failure";
		}
		bundle.putString("message_result", messageResult);
		
		char [] temp = {data[3]};
		bundle.putCharArray("message_next_time", temp);
		return bundle;
	}
	
	/**
	 * The top three bits of char 0 give the sender type, chars 4–9 the sender number in BCD (up to
	 * 12 digits), and everything from index 10 to the end is the text. The payload needs at least
	 * 10 chars. Example: char 0 = 0x45 masks to 0x40, which is MOBILE_USER.
	 */
	private static Bundle parseNewMessage(char []data){
		String sender_type;
		Bundle bundle = new Bundle();
		char senderType =  (char) (data[0] & 0xe0);
		String sender = new String();
		if (senderType == 0x00)
			sender_type = "BD_USER";
		else if (senderType == 0x40)
			sender_type = "MOBILE_USER";
		else if (senderType == 0x80)
			sender_type = "EMAIL_USER";
		else if (senderType == 0xc0)
			sender_type = "WECHAT_USER";
		else 
			sender_type = "UNKOWN";
		bundle.putString("sender_type", sender_type);
		
		char[] sender_number = new char[6];
		System.arraycopy(data, 4, sender_number, 0, 6);
		bundle.putString("sender_number", bcdToString(sender_number,6));
		printBuffertoHex(data);
		// Each remaining char becomes one char of the text as is, with no charset decoding.
		char[] message = new char[data.length-10];
		int posi = 10;
		for (int i=0;i<data.length-10;i++){
			message[i] = data[posi+i];
		}
		bundle.putString("new_message", new String(message, 0, data.length-10));
		return bundle;
	}
	
	/**
	 * Chars 0–1 hold alarm flags, 2–5 the card number in BCD, 6–7 a big-endian send frequency,
	 * 8–12 rdss_boshu raw, 13 power and 15 the mode. Index 14 is not read, and the payload needs
	 * at least 16 chars.
	 */
	private static Bundle parseTerminalInfo(char [] data){
		Bundle bundle = new Bundle();
		ArrayList<String> terminalAlarm = new ArrayList<String>();
		
		short alarmFlag = (short) ((data[0] << 8) + data[1]);
		// Each of the low five flag bits adds one name, and no_error is added only when all five
		// are clear; flags 0x0006 give power_low and keyboard_alarm.
		if((alarmFlag & 0x1) >0)
			terminalAlarm.add("rnss_error");
		if ((alarmFlag & 0x2) >0)
			terminalAlarm.add("power_low");
		if ((alarmFlag & 0x4) >0)
			terminalAlarm.add("keyboard_alarm");
		if ((alarmFlag & 0x8) >0)
			terminalAlarm.add("app_alarm");
		if ((alarmFlag & 0x10) >0)
			terminalAlarm.add("road_alarm");
		if ((alarmFlag & 0x1f) == 0)
			terminalAlarm.add("no_error");
		bundle.putStringArrayList("ternminal_alarm",terminalAlarm);
		
		char[] rdss_card_number = new char[4];
		System.arraycopy(data, 2, rdss_card_number, 0, 4);
		bundle.putString("rdss_card_number",bcdToString(rdss_card_number,4));
		
		short send_fre = (short) ((data[6] << 8) + data[7]);
		short[] tmp = {send_fre};
		bundle.putShortArray("send_frequece", tmp);
		
		char[] rdss_boshu = new char[5];
		System.arraycopy(data, 8, rdss_boshu, 0, 5);
		bundle.putCharArray("rdss_boshu",rdss_boshu);
		
		char[] temp = {data[13]};
		bundle.putCharArray("ternminal_power", temp);
		
		String gpsMode = new String();
		switch(data[15]){
			case 0: gpsMode = "NORMAL"; break;
			case 2: gpsMode = "GPS_RECORD"; break;
			case 3: gpsMode = "RDSS_DATA_TO_SERIAL"; break;
			case 4: gpsMode = "RNSS_DATA_TO_SERAL"; break;
			default:gpsMode = "UNSURPORT"; break;
		}
		bundle.putString("modular_mode", gpsMode);
		
		return bundle;
	}

	/**
	 * Three chars: two satellite counts passed on raw, then a signal code mapped to a name.
	 */
	private static Bundle parseRNSSInfo(char [] data){
		Bundle bundle = new Bundle();
		char[] temp = {data[0]};
		bundle.putCharArray("gps_available_stars", temp);
		temp = new char[] {data[1]};
		bundle.putCharArray("beidou_available_stars", temp);
		String signalStrenth = new String();
		switch(data[2]){
			case 0x00: signalStrenth = "SIGNAL_GOOD";break;
			case 0x01: signalStrenth = "SIGNAL_WEAK";break;
			case 0x02: signalStrenth = "SIGNAL_BAD";break;
			default:signalStrenth = "SIGNAL_UNSURPORT";break;
		}
		bundle.putString("signal_strengh", signalStrenth);
		return bundle;
	}
	
	/**
	 * Handles every queued complete package in order. Answers to app requests tell the sender side
	 * which waiting frame they settle, and payloads are parsed into a Bundle. Each case overwrites
	 * bundle, so only the last parsed one is returned, or null if none was parsed. After a 0x7e
	 * package the queue holds that package and then the merged one, so the merged payload is what
	 * comes back.
	 */
	private static Bundle handleFromTerminalMessage (){
		Bundle bundle = null;
		if (!receiverBufferArrayList.isEmpty()){
			for (int i=0;i<receiverBufferArrayList.size();i++){
				ProtocalPackage pk = receiverBufferArrayList.get(i);
				switch (pk.commandID){
					// A general answer names the app command it answers in payload char 2; that id
					// is matched against index 1 of the waiting frames.
					case 0x01: Log.d(TAG,"Receive general answer from terminal,com id: "+
								Integer.toHexString(pk.msg[2]));
			                         ComamdToTerminal.harndleTerminalAnswer(pk.msg[2]);
					                 break;
					case 0x12: 	Log.e(TAG, "Receive  terminal param answer ! ");
		    	                // Replies to app queries clear the waiting request by its command
		    	                // constant rather than by anything in the payload.
		    	                ComamdToTerminal.harndleTerminalAnswer(ComamdToTerminal.QUERY_TERMINAL_PARAMS_COMMAND);
		    	                bundle = parseTerminalParams(pk.msg);
		    	                break;
					case 0x13: 	Log.e(TAG, "Receive  terminal attribute answer ! ");
		    	                ComamdToTerminal.harndleTerminalAnswer(ComamdToTerminal.QUERY_TERMINAL_ATTRIB_COMMAND);
		    	                bundle = parseTerminalAttrib(pk.msg);
		    	                break;
					// Char 0 picks the key (0 gives terminal_update, else gps_update) and char 1
					// the value (0 gives success, else failure). Like 0x20, 0x33, 0x40 and 0x42,
					// this settles no waiting frame; recDataPaser already queued a general answer
					// for it.
					case 0x15: 	Log.e(TAG,"Receive  terminal update result,type: "+
                                    (int)pk.msg[0]+" result:"+(int)pk.msg[1]);
							String updateType = new String();
							if (pk.msg[0] == 0x00)
							 	updateType = "terminal_update";
							else
								updateType = "gps_update";
							String updateResult = new String();
							if (pk.msg[1] == 0x00)
								updateResult = "success";
							else
								updateResult = "failure";
							bundle = new Bundle();
							bundle.putString(updateType, updateResult);
							break;
					case 0x20: bundle=parseGPSInfo(pk.msg);
					           break;
					case 0x21:	ComamdToTerminal.harndleTerminalAnswer(ComamdToTerminal.QUERY_TERMINAL_LOCATION_COMMAND);
					           bundle=parseGPSInfo(pk.msg); 
							   break;
					case 0x23: ComamdToTerminal.harndleTerminalAnswer(ComamdToTerminal.FIND_PARTNERS_COMMAND);
					           bundle=parseFindPartner(pk.msg);
							   break;
					case 0x32: ComamdToTerminal.harndleTerminalAnswer(ComamdToTerminal.SEND_BD_MESSAGE_COMMAND);
					           bundle=parseSentMessageResult(pk.msg); break;
					case 0x33: Log.e(TAG,"Receive a new BD message ! ");
					           bundle=parseNewMessage(pk.msg);
					           break;			           
					case 0x40: bundle=parseTerminalInfo(pk.msg);
					           break;
					case 0x41: ComamdToTerminal.harndleTerminalAnswer(ComamdToTerminal.QUERY_TERMINAL_INFO_COMMAND);
					           bundle=parseTerminalInfo(pk.msg);
							   break;
					case 0x42: bundle=parseRNSSInfo(pk.msg);
					           break;
					// The terminal has finished its multi-package message; the app replies with
					// MORE_PACKAGES_SENT_OVER_ANSWER, which the sender thread writes without
					// waiting for an answer.
					case 0x7e: Log.e(TAG, "Receive  more packages finished ! ");
					           ComamdToTerminal.onRequestTerminalMorePackageOverAns();
							   break;
					// The terminal acknowledges the app's own MORE_PACKAGES_SENT_OVER frame, so
					// that frame leaves the wait list.
					case 0x7f: Log.e(TAG, "Receive  more packages rec answer ! ");
					           ComamdToTerminal.harndleTerminalAnswer(ComamdToTerminal.MORE_PACKAGES_SENT_OVER);
							   break;  
					default: Log.e(TAG, "Receive  invalid command id: "+Integer.toHexString(pk.commandID));
							 break;
				}
			}
			// Clearing here keeps the next call from handling the same packages again.
			receiverBufferArrayList.clear();
		}
		return bundle;
	}
	
	/**
	 * @param data one received frame
	 * @return all the messages needed pass to UI
	 * */
	public static Bundle recDataPaser(char [] data){
		char[] transdata = receiverTransfered(data);
		if (transdata == null){
			Log.e(TAG,"BLE recieved unmatch frame , head and tail not 0x7e ");
			return null;
		}
		
		// The shortest valid unescaped frame is 6 chars: id, flags, length, two sequence chars and
		// the checksum, with an empty payload.
		if (transdata.length < 6){
			Log.e(TAG,"BLE recieved frame too short, leng: "+transdata.length);
			return null;
		}
		
		if(!checkCRC(transdata)){
			Log.e(TAG,"Crc error!!");
			return null;
		}
		
		// Unescaped layout: [0] command id, [1] flags, [2] payload length, [3..4] big-endian
		// sequence, [5..] payload, last char checksum.
		char msg = transdata[1];
		char msg_len = transdata[2];
		// Chars beyond the declared payload are accepted; only a frame too short for it is
		// rejected, so a length of 3 needs at least 9 chars.
		if (transdata.length < 6 + msg_len){
			Log.e(TAG,"BLE recieved frame leng "+transdata.length+" unmatch message leng "+(int)msg_len);
			return null;
		}
		ProtocalPackage newPackage = new ProtocalPackage();
		
		newPackage.commandID = transdata[0];
		// Sequence chars 0x01 and 0x02 give 258.
		newPackage.sequence = transdata[3]*256+transdata[4];
		newPackage.msg_leng = msg_len;
		
		// On a single package, msg is allocated only for a non-empty payload, so an empty package
		// keeps msg null.
		if(!isMorePackage(msg)){
			newPackage.complete = true;
			if (msg_len > 0){
				newPackage.msg = new char[msg_len];
				System.arraycopy(transdata, 5, newPackage.msg, 0, msg_len);
			}
			receiverBufferArrayList.add(newPackage);
			Log.d(TAG,"Receive a new command  :");
			printValidPackagetoHex(newPackage);
			// Only the ids in checkIsGeneralAnswer get a general answer, which echoes the two
			// sequence chars and the command id with result 0.
			if (checkIsGeneralAnswer(newPackage.commandID)){
				char generalAns[] = new char[4];
				generalAns[0] = transdata[3]; //sequence
				generalAns[1] = transdata[4]; //sequence
				generalAns[2] = transdata[0]; //command id
				generalAns[3] = 0; //00 means sucess
				ComamdToTerminal.onRequestTerminalGeneralAnswer(generalAns);
			}
		}else{
			// Every part is acknowledged at once, whatever its id, and kept pending. msg is
			// allocated even when empty, so morePackagesCombined can always copy from it.
			newPackage.extraPackageSeq = newPackage.sequence; //first package
			newPackage.complete = false;
			newPackage.msg = new char[msg_len];
			if (msg_len > 0)
				System.arraycopy(transdata, 5, newPackage.msg, 0, msg_len);
			uncompletedBufferArrayList.add(newPackage);
			char generalAns[] = new char[4];
			generalAns[0] = transdata[3]; //sequence
			generalAns[1] = transdata[4]; //sequence
			generalAns[2] = transdata[0]; //command id
			generalAns[3] = 0; //00 means sucess
			ComamdToTerminal.onRequestTerminalGeneralAnswer(generalAns);
		}
		// A 0x7e package closes a multi-package message; merging before handling lets the merged
		// package be handled in this same call.
		if (newPackage.commandID == 0x7e){ 
			morePackagesCombined();
            // will be handle together later   		
		}
		return handleFromTerminalMessage();
	}
	
	/**
	 * Pairs each listed receive id with the send id at the same index; 0x21 gives 0xa1, and any id
	 * not listed gives 0.
	 */
	static private char findRelativeCommandID(char recID){
		char[] recIDs = {0x12,0x13,0x21,0x23,0x41,0x33}; //recID
		char[] sendIDs = {(char) 0x92,(char) 0x93,(char) 0xa1,(char)0xa3,(char)0xc1,(char)0xb3}; //sendID
		for (int i=0;i<sendIDs.length;i++){
			if (recID == recIDs[i])
				return sendIDs[i];
		}
		return 0;
	}
	
	/**
	 * True only for 0x15, 0x20, 0x33, 0x40 and 0x42, the ids that handleFromTerminalMessage does
	 * not match to a waiting request.
	 */
	static private Boolean checkIsGeneralAnswer(char comId){
		char[] needComId = {0x15,0x20,0x33,0x40,0x42}; 
		for (int i=0;i<needComId.length;i++){
			if (comId == needComId[i])
				return true;
		}
		return false;
	}
	
	/**
	 * Send side. Request methods build escaped frames into senderBuffer, and the SenderService
	 * thread writes them and tracks answers in waitforAnswerBuffer. Both the request callers and
	 * the sender thread reach these lists; the methods that change them are static synchronized
	 * and so share one class lock.
	 */
	static public class  ComamdToTerminal{
		static final char FIND_PARTNERS_COMMAND =(char) 0xa3;
		static final char RELEASE_ALARM_COMMAND = (char) 0xb2;
		static final char NEW_REGISTER_COMMAND = (char) 0xa4;
		static final char QUERY_TERMINAL_PARAMS_COMMAND = (char) 0x92; 
		static final char SET_TERMINAL_PARAMS_COMMAND = (char) 0x91; 
		static final char QUERY_TERMINAL_ATTRIB_COMMAND = (char) 0x93; 
		static final char TERMINAL_CONTROL_COMMAND = (char) 0x94;
		static final char TERMINAL_UPDATE_COMMAND = (char) 0x95; 
		static final char QUERY_TERMINAL_LOCATION_COMMAND = (char) 0xa1;
		static final char SHARE_TERMINAL_LOCATION_COMMAND = (char) 0xa2;
		static final char QUERY_TERMINAL_INFO_COMMAND = (char) 0xc1;
		static final char SEND_BD_MESSAGE_COMMAND = (char) 0xb3;
		static final char MORE_PACKAGES_SENT_OVER = (char) 0xff; //sent over
		static final char MORE_PACKAGES_SENT_OVER_ANSWER = (char) 0xfe; //sent over
		static final char PRESET_ALARM_MESSAGE_COMMAND = (char) 0xb0;
		static final char SET_ALARMING_COMMAND = (char) 0xb1; 
		static final char APP_TO_TERMINAL_GENERNAL_ANS_COMMAND = (char) 0x81; 
		
		/**
		 * Frames already written that still expect an answer, oldest first; an entry leaves when
		 * harndleTerminalAnswer matches its command id or when its resends are used up.
		 */
		private static ArrayList<WaitforAnswerBuffer> waitforAnswerBuffer = new ArrayList<WaitforAnswerBuffer>();
		/**
		 * The frame the sender thread writes next; getSendBufferFromInit or
		 * getSendBufferFromRepeat sets it, and it is cleared after writeFrame.
		 */
		private static char[] sendNow = null;
		
		/**
		 * buffer is the escaped frame as written, repeateTime the resends left, and timeStart the
		 * time of the latest write in milliseconds.
		 */
		private static class WaitforAnswerBuffer{
			char [] buffer;
			int repeateTime;
			long timeStart;
		}
		
		/**
		 * Stores the frame array itself with the full resend budget and the current time as its
		 * start.
		 */
		private static synchronized void setWaitforAnswerBuffer(char[] buffer){
			WaitforAnswerBuffer newBuffer = new WaitforAnswerBuffer();
			newBuffer.buffer = buffer;
			newBuffer.repeateTime = comRepeatTime;
			newBuffer.timeStart = System.currentTimeMillis();
			waitforAnswerBuffer.add(newBuffer);
			Log.d(TAG,"Put a  frame to waitfor sender list timestart: "+newBuffer.timeStart);
			printBuffertoHex(sendNow);
		}
		
		/**
		 * Removes only the first waiting frame whose index 1 equals the id. Escaping starts at
		 * index 1, but every command id here is above 0x7e, so that char is never an escape. A
		 * second waiting frame with the same id stays.
		 */
		private static synchronized void setWaitforAnswerBufferbyComID(char comID) {
			int leng = waitforAnswerBuffer.size(),i;
	        WaitforAnswerBuffer w;
	        for (i=0;i<leng;i++){
	        	w = waitforAnswerBuffer.get(i);
	        	if (comID == w.buffer[1]){
	        		waitforAnswerBuffer.remove(i);
	        		break;
	        	}
	        }
         }
		
		/**
		 * Called from the receive side when an answer arrives; an id with no waiting frame changes
		 * nothing.
		 */
		public static void harndleTerminalAnswer(char comID){
			setWaitforAnswerBufferbyComID(comID);
		}
		
		/**
		 * Scans waiting frames oldest first. The first one at or past its timeout with resends
		 * left is copied into sendNow, its budget drops by one, its timer restarts and the scan
		 * stops, so there is one resend per turn. Timed-out frames with no resends left are logged
		 * and dropped. With 3000 ms and 2 resends: written at 0, resent at about 3000 and 6000,
		 * dropped at about 9000 if unanswered.
		 */
		private static synchronized void getSendBufferFromRepeat(){
			if (!(waitforAnswerBuffer.isEmpty())){
				WaitforAnswerBuffer w;
				int leng = waitforAnswerBuffer.size(),i;
				long timenow = System.currentTimeMillis();
				Log.d(TAG,"Repeat sender buffer is not empty now.time: "+timenow);
				for (i=0; i<leng;i++){
					w = waitforAnswerBuffer.get(i);
					// In case of comTimeout
					if (timenow >= (w.timeStart + comTimeout)){
					   if (w.repeateTime != 0){
						   w.repeateTime--;
					       w.timeStart = timenow;
					       sendNow = new char[w.buffer.length];
						   System.arraycopy(w.buffer, 0, sendNow, 0, w.buffer.length);
						   Log.d(TAG,"Get a repeated frame to send");
						   break;
					   }else{
						   Log.e(TAG, "Communication error, id="+(int)w.buffer[1]);
						   // Index and bound step back so the element moved into slot i is checked
						   // next.
						   waitforAnswerBuffer.remove(i);
						   leng--;
						   i--;
					   }
					}else{
						Log.d(TAG, "Waitfor answer ,but doesn't reach timeout ");
					}
				}
			}
		}
		
		/**
		 * Moves the oldest queued frame into sendNow as a copy, only when sendNow is empty.
		 */
		private static synchronized void getSendBufferFromInit(){
			if (sendNow == null){
				if(!senderBuffer.isEmpty()){
					sendNow = new char[senderBuffer.get(0).length];
					System.arraycopy(senderBuffer.get(0), 0, sendNow, 0, senderBuffer.get(0).length);
					senderBuffer.remove(0);
					Log.d(TAG,"Get a init frame to send");
				}
			}else {
				Log.e(TAG,"This frame may be lost, needed sent again!!");
			}
		}
		
		private static SenderService senderService = null;
		private static Thread senderThread = null;
		/**
		 * Escaped frames built by the request methods and awaiting their first write, oldest
		 * first.
		 */
		private static ArrayList<char[]> senderBuffer = new ArrayList<char[]>();
		private static Boolean startFlag = false;
		/**
		 * Sequence for single frames and sent-over frames; it is incremented before each use, so
		 * the first frame carries 1. Multi-package parts use their own counter starting at 1.
		 */
		private static short senderSequence = 0;
		/**
		 * Appends without copying; getSendBufferFromInit copies the frame when it moves it into
		 * sendNow.
		 */
		private static synchronized void SetSendBuffer(char[] newBuffer){
			senderBuffer.add(newBuffer);
			Log.e(TAG, "One frame is added to sender list");
			printBuffertoHex(newBuffer);
		}
		
		/**
		 * startFlag keeps a second call from starting another thread while one is running.
		 */
		public static void senderStart(){
			if (startFlag==false){
				senderService = new SenderService();
				senderThread = new Thread(senderService);
				senderThread.start();
				startFlag = true;
				Log.d(TAG, "sender service start.");
			}    
		}
		
		/**
		 * The interrupt ends the thread at its next sleep or loop check. The unsent queue and the
		 * current frame are dropped, while waitforAnswerBuffer keeps its entries.
		 */
		public static void senderStop(){
			if(startFlag){
				senderThread.interrupt();
				startFlag = false;
				senderBuffer.clear();
				sendNow = null;
				Log.d(TAG, "sender service destroy.");
			}
		}
		
		private static class SenderService implements Runnable{
            public void run() {
                 // Each turn prefers a new frame over a resend, and sleeps one second only when
                 // neither is available; a resent frame is already in the wait list and is not
                 // added again.
                 while(!Thread.currentThread().isInterrupted()){
                	getSendBufferFromInit(); //Getbuffer once time
                	if (sendNow == null){
                		getSendBufferFromRepeat(); //Getbuffer once time
                	    if (sendNow == null){
	                			try {
	                             Thread.sleep(1000); 
	                			} catch (Exception e) {
	                				return; // interrupted by senderStop
	                			}
	                	}else{
	                		writeFrame(sendNow);
			                sendNow = null;
	                	}
                	} else {
                		// general answers and "sent over" answers are not waited for
                		if (sendNow[1] != APP_TO_TERMINAL_GENERNAL_ANS_COMMAND && sendNow[1] != MORE_PACKAGES_SENT_OVER_ANSWER)
                		    setWaitforAnswerBuffer(sendNow);
                		// Registering before the write means an answer that arrives right after it
                		// already finds the frame waiting.
                		writeFrame(sendNow);
		                sendNow = null;
                	}
                }
            }
		}
		
		// one frame (at most 20 chars, each 0~255) goes to the terminal as one BLE write
		private static void writeFrame(char[] frame){
			// Each char is narrowed to its low 8 bits for the byte array handed to the BLE write.
			byte[] bytes = new byte[frame.length];
			for (int i=0;i<frame.length;i++)
				bytes[i] = (byte) frame[i];
			BDApp.getInstance().writeBle(bytes);
		}
		
		/**
		 * No payload gives one 7-char frame, and a payload that fits gives one frame. A larger
		 * payload is split into parts flagged 0x20, followed by a MORE_PACKAGES_SENT_OVER frame.
		 * Everything only goes into senderBuffer; nothing is written here.
		 */
		private static void protocalPackagesToTranStream(protocal p) {
			if (p.message == null){
				packagesWithoutMessage(p);
			}else{
				if (checkMorePackages(p)){
					dividedMorepPackages(p);
					protocal sendOver = new protocal(MORE_PACKAGES_SENT_OVER);
					packagesWithoutMessage(sendOver);
				}else{
					noMorepackages(p);
				}
			}
		}

		/**
		 * Unescaped layout: 0x7e, command id, flags 0, length 0, two sequence chars, and a
		 * checksum over indices 1–5. Example: id 0x92 with sequence 1 gives 7e 92 00 00 00 01 93,
		 * and escaping appends the 0x7e tail.
		 */
		private static void packagesWithoutMessage(protocal p){
			char[] newbuf;
			char[] stream = new char[20];
			stream[0] = p.protocalStart;
			stream[1] = p.protocalHead.commandId;
			stream[2] = 0; // no more packages 
			stream[3] = 0; // packet length
			senderSequence+=1;
			stream[4] = (char) (senderSequence>>8);
			stream[5] = (char) (senderSequence&0xff);
			stream[6] = getCrc(stream, 6);
			
			newbuf = senderTransfered(stream,7);
			SetSendBuffer(newbuf);
		}
		
		/**
		 * An escaped frame may hold at most 20 chars. The 8 fixed chars (head, id, flags, length,
		 * two sequence chars, checksum, tail) leave 12 for the payload plus the extra escape chars
		 * of the payload and of the next sequence, predicted as senderSequence+1. Below 12 it
		 * fits, and above 12 it is split. At exactly 12 it fits unless the checksum itself needs
		 * escaping, which is why a trial frame is built. Example: an 11-char payload containing
		 * one 0x7e reaches 12.
		 */
		private static  Boolean checkMorePackages(protocal p){
			short seq = (short) (senderSequence+1);
			int addition = getTransferDataLeng(p.message);
			char[] seqcheck = new char[2];
			seqcheck[0] = (char) (seq>>8&0xff);
			seqcheck[1] = (char) (seq&0xff);
			addition += getTransferDataLeng(seqcheck);
			if (p.message.length + addition<12){
				return false;
			}else if (p.message.length + addition == 12){
				char[] stream = new char[20];
				stream[0] = p.protocalStart;
				stream[1] = p.protocalHead.commandId;
				stream[2] = 0; // no more packages 
				stream[3] = (char) p.message.length;
				stream[4] = (char) (seq>>8&0xff);
				stream[5] = (char) (seq&0xff);
				System.arraycopy(p.message, 0, stream, 6, p.message.length);
				char crc = getCrc(stream, 6+p.message.length);
				if (crc == '~' || crc == '}')
				   return true;
				return false;
			}else
				return true;
		}
		
		// may have message
		private static void noMorepackages(protocal p){
			char[] newbuf;
			char[] stream = new char[20];
            int transferedLeng;		
			stream[0] = p.protocalStart;
			stream[1] = p.protocalHead.commandId;
			stream[2] = 0; // no more packages 
			stream[3] = (char) p.message.length; // packet length
			senderSequence+=1;
			stream[4] = (char) (senderSequence>>8&0xff);
			stream[5] = (char) (senderSequence&0xff);
			System.arraycopy(p.message, 0, stream, 6, p.message.length);
			
			// The checksum covers indices 1 through 5+length, everything after the head; a 3-char
			// payload gives a 10-char unescaped frame.
			stream[(p.message.length+6)] = getCrc(stream, 6+p.message.length);
			
			// new buffer for transfered
			transferedLeng =7+p.message.length;
			// transferedLeng excludes the tail, which senderTransfered appends.
			newbuf = senderTransfered(stream, transferedLeng);
			SetSendBuffer(newbuf);
			
		}
		
		/**
		 * Splits the payload into parts flagged 0x20, numbered by a sequence that starts at 1 for
		 * each message. Each part first tries 12 payload chars. It then gives up one payload char
		 * for each extra escape char the trial frame would need, at most 11 so at least one
		 * payload char remains, keeping the escaped part within 20 chars. Example: 30 chars with
		 * no 0x7d or 0x7e go as 12, 12 and 6.
		 */
		private static void dividedMorepPackages(protocal p){	
			char[] newbuf;
			short dividedPagckageSequence = 0;
			int packageExceed,transferedLeng;
			char[] stream ;
			int msgLeng = p.message.length;
			int posi = 0;
			while (msgLeng > 0){
				if (msgLeng >= 12){
					stream = new char[20];
					stream[0] = p.protocalStart;
					stream[1] = p.protocalHead.commandId;
					stream[2] = (char) 0x20; // more packages
					stream[3] = 12;
					dividedPagckageSequence+=1;
					stream[4] = (char) (dividedPagckageSequence>>8&0xff);
					stream[5] = (char) (dividedPagckageSequence&0xff);
					System.arraycopy(p.message, posi, stream, 6, 12);
					stream[18] = getCrc(stream, 18);
					// getTransferDataLeng also counts the head 0x7e at index 0, hence the -1; the
					// zero padding past the frame never counts.
					packageExceed = Math.min(getTransferDataLeng(stream)-1, 11); // one message byte at least
					// The length, payload and checksum are rewritten for the shorter part, and
					// only transferedLeng chars are escaped, so stale chars past the new checksum
					// are not sent. Example: two escapes give packageExceed 2, 10 payload chars,
					// the checksum at index 16 and 17 chars to escape.
					stream[3] = (char) (12-packageExceed);
					System.arraycopy(p.message, posi, stream, 6, 12-packageExceed);
					stream[18-packageExceed] = getCrc(stream, 18-packageExceed);
					posi += (12-packageExceed);
					msgLeng -= (12-packageExceed);
					// new buffer for transfered
					transferedLeng = 19-packageExceed;
					newbuf = senderTransfered(stream,transferedLeng);
					SetSendBuffer(newbuf);
				}else{
					stream = new char[20];
					stream[0] = p.protocalStart;
					stream[1] = p.protocalHead.commandId;
					stream[2] = (char) 0x20; // more packages
					stream[3] = (char) msgLeng;
					dividedPagckageSequence+=1;
					stream[4] = (char)(dividedPagckageSequence>>8);
					stream[5] = (char) (dividedPagckageSequence&0xff);
					System.arraycopy(p.message, posi, stream, 6, msgLeng);
					stream[msgLeng+6] = getCrc(stream, msgLeng+6);
					packageExceed = Math.min(getTransferDataLeng(stream)-1, 11); // one message byte at least
					// A remainder under 12 can still overflow once escapes are counted. In that
					// case it is cut like a full part and the loop continues with what is left;
					// otherwise it goes whole and msgLeng drops to 0.
					if (packageExceed+msgLeng > 12){ //exceed after 
						stream[3] = (char) (12-packageExceed);
						System.arraycopy(p.message, posi, stream, 6, 12-packageExceed);
						stream[18-packageExceed] = getCrc(stream, 18-packageExceed);
						posi += (12-packageExceed);
						msgLeng -= (12-packageExceed);
						// new buffer for transfered
						transferedLeng = 19-packageExceed;
						newbuf = senderTransfered(stream,transferedLeng);
						SetSendBuffer(newbuf);
					}else{
						System.arraycopy(p.message, posi, stream, 6, msgLeng);
						stream[msgLeng+6] = getCrc(stream, msgLeng+6);
						// new buffer for transfered
						transferedLeng = msgLeng+7;
						newbuf = senderTransfered(stream,transferedLeng);
						SetSendBuffer(newbuf);
						msgLeng -= msgLeng;	
					}
				}
			}
		}
		
		/**
		 * An outgoing request before framing; the framing methods here read only protocalStart,
		 * protocalHead.commandId and message.
		 */
		private static class protocal{
			final char protocalStart = 0x7e;
			public static class ProtocalHead{
				public char commandId;
				public short sendSequence;
				
				// more packages function
				public char morePackages;
				public short morePackagesCount;
				public short morePackagesSequence;
				
				public short messageAttrib;
			}
			public ProtocalHead protocalHead = new ProtocalHead();
			
			public char[] message = null;
			public char crc;
			
			final char protocalEnd = 0x7e;
			public protocal(char commandId_) {
				this.protocalHead.commandId = commandId_;
			}
			
			
			
		}

		/**
		 * XOR of indices 1 to len-1, skipping the head at index 0; this matches checkCRC on the
		 * receive side, which sees the frame with its head already removed.
		 */
		private static char getCrc(char[] data,int len){
			char crc_val = 0;
			for (int i=1;i<len;i++){
				crc_val = (char) (data[i] ^ crc_val);
			}
			return crc_val;
		}
		
		/**
		 * Counts chars equal to 0x7e or 0x7d in the whole array; escaping adds one extra char for
		 * each of them.
		 */
		private static int getTransferDataLeng(char[] data){
			int len = 0;
			for (int i=0;i<data.length;i++){
				if (data[i] == 0x7e || data[i] == 0x7d)
					len += 1;
			}
			return len;
		}
		
		/**
		 * Escapes indices 1 to len-1, turning '}' into '}' 0x01 and '~' into '}' 0x02. The head at
		 * index 0 is kept, and 0x7e goes into the last slot. The count used to size the array
		 * includes the head itself, and that one extra slot is where the tail goes. Example: 7e 92
		 * 7e 05 with len 4 counts 2 and gives 7e 92 7d 02 05 7e.
		 */
		private static char[] senderTransfered(char[] data,int len){
			int needTransDatalen = getTransferDataLeng(Arrays.copyOf(data, len));
			char[] transdata = new char[len+needTransDatalen];
			int posi = 1;
			transdata[0] = data[0];
			for (int i=1;i<len;i++){
				if (data[i] == 0x7d){
					transdata[posi] = '}';
					transdata[posi+1] = 0x01;
					posi += 1;
				}else if(data[i] == 0x7e){
					transdata[posi] = '}';
					transdata[posi+1] = 0x02;
					posi += 1;
				} else{
					transdata[posi] = data[i];
				}
				posi += 1;
			}
			transdata[transdata.length-1] = 0x7e; // protocal tail
			return transdata;
		}
		
		
   public static void onRequestSetTerminalParams(TerminalParams param){
			
			protocal p = new protocal(SET_TERMINAL_PARAMS_COMMAND);
			p.message = castTerminalParamsToHex(param);
			protocalPackagesToTranStream(p);
	   }
   
   
   /**
    * No payload, so this always goes as one 7-char frame; the terminal's 0x12 reply clears it from
    * the wait list.
    */
   public static void onRequestQueryTerminalParams(){
		
		protocal p = new protocal(QUERY_TERMINAL_PARAMS_COMMAND);
		protocalPackagesToTranStream(p);
   }
   
   public static void onRequestQueryTerminalAttrib(){
			
			protocal p = new protocal(QUERY_TERMINAL_ATTRIB_COMMAND);
			protocalPackagesToTranStream(p);
	   }
   
   public static class TerminalOperation{
	   public static final int OperationWirelessUpdate = 0x01;
	   public static final int OperationPowerOff = 0x02;
	   public static final int OperationReboot = 0x03;
	   public static final int OperationFactDefault = 0x04;
	   public static final int OperationEnableGPS = 0x05;
	   public static final int OperationDisableGPS = 0x06;
	   public static final int OperationEnableBeiDou = 0x07;
	   public static final int OperationDisableBeiDou = 0x08;
	   public static final int OperationEnableGLONASS = 0x09;
	   public static final int OperationDisableGLONASS = 0x0a;	
	   public static final int OperationEnableGalileo = 0x0b;
	   public static final int OperationDisableGalileo = 0x0c;
	   public static final int OperationEnterIdle = 0x0d;
	   public static final int OperationModeServerExchange = 0x0e;
	   public static final int OperationModePointToPoint = 0x0f;
	   public static final int OperationPowerIntelligentMode = 0x10;
	   public static final int OperationPowerMaxMode = 0x11;
   }
   
   /**
    * Bit mask kept across calls. Enable and Disable for GPS, BeiDou, GLONASS and Galileo set or
    * clear 0x01, 0x02, 0x04 and 0x08, and each such command sends the whole mask.
    */
   static private char locationMode = 0;
   
   /**
    * Maps an operation to its payload; an unknown value logs and returns null, so the request goes
    * out as a frame without payload. Example: EnableGPS then EnableBeiDou send 05 01 then 05 03,
    * and a later DisableGPS sends 05 02.
    */
   private static char[] castTerminalOperationToHex(int operation){
	   char[] message = null;
	   switch (operation){
	   case TerminalOperation.OperationWirelessUpdate:
		   message = new char[1];
		   message[0] = 0x01;
		   break;		   
	   case TerminalOperation.OperationPowerOff:
		   message = new char[1];
		   message[0] = 0x02;
		   break;
	   case TerminalOperation.OperationReboot:
		   message = new char[1];
		   message[0] = 0x03;
		   break;
	   case TerminalOperation.OperationFactDefault:
		   message = new char[1];
		   message[0] = 0x04;
		   break;
	   case TerminalOperation.OperationEnableGPS:
		   message = new char[2];
		   message[0] = 0x05;
		   locationMode |=0x01;
		   message[1] = locationMode;
		   break; 
	   case TerminalOperation.OperationDisableGPS:
		   message = new char[2];
		   message[0] = 0x05;
		   // Each disable mask keeps the other three bits and clears everything above 0x0f.
		   locationMode &= 0x0e;
		   message[1] = locationMode;
		   break;	 
	   case TerminalOperation.OperationEnableBeiDou:
		   message = new char[2];
		   message[0] = 0x05;
		   locationMode |=0x02;
		   message[1] = locationMode;
		   break;  
	   case TerminalOperation.OperationDisableBeiDou:
		   message = new char[2];
		   message[0] = 0x05;
		   locationMode &=0x0d;
		   message[1] = locationMode;
		   break;  
	   case TerminalOperation.OperationEnableGLONASS:
		   message = new char[2];
		   message[0] = 0x05;
		   locationMode |=0x04;
		   message[1] = locationMode;
		   break;
	   case TerminalOperation.OperationDisableGLONASS:
		   message = new char[2];
		   message[0] = 0x05;
		   locationMode &= 0x0b;
		   message[1] = locationMode;
		   break; 
	   case TerminalOperation.OperationEnableGalileo:
		   message = new char[2];
		   message[0] = 0x05;
		   locationMode |=0x08;
		   message[1] = locationMode;
		   break;
	   case TerminalOperation.OperationDisableGalileo:
		   message = new char[2];
		   message[0] = 0x05;
           locationMode &= 0x07;
           message[1] = locationMode;
           break;    
	   case TerminalOperation.OperationEnterIdle:
		   message = new char[1];
		   message[0] = 0x05;
		   break;	   
	   case TerminalOperation.OperationModeServerExchange:
		   message = new char[2];
		   message[0] = 0x07;
		   message[1] = 0x0;
		   break;	   
	   case TerminalOperation.OperationModePointToPoint:
		   message = new char[2];
		   message[0] = 0x07;
		   message[1] = 0x1;
		   break;
	   case TerminalOperation.OperationPowerIntelligentMode:
		   message = new char[2];
		   message[0] = 0x08;
		   message[1] = 0x0;
		   break;
	   case TerminalOperation.OperationPowerMaxMode:
		   message = new char[2];
		   message[0] = 0x08;
		   message[1] = 0x1;
		   break;
	   default:
		   Log.e("castTerminalOperationToHex", "unsurported Operation val!");
		   break;
	   }
	   return message;
   }
   
   public static void onRequestControlTerminal(int Operation){
		
		protocal p = new protocal(TERMINAL_CONTROL_COMMAND);
		p.message = castTerminalOperationToHex(Operation);
		protocalPackagesToTranStream(p);
   }
   
   /**
    * The caller's array becomes the payload unchanged.
    */
   public static void onRequestTerminalNewRegister(char[] newRegister){
		
		protocal p = new protocal(NEW_REGISTER_COMMAND);
		p.message = newRegister;
		protocalPackagesToTranStream(p);
   }
   
   /**
    * Writes id/value pairs for ids 1–4, then ids 5 and 6 as id, string and a 0 terminator when the
    * string is not null, then ids 7–9. The result is cut to the written length. Example: defaults
    * with both strings null give 01 ff 02 ff 03 ff 04 ff 07 ff 08 ff 09 ff, 14 chars.
    */
   private static char[] castTerminalParamsToHex(TerminalParams param){
	   int posi = 0;
	   char[] message = new char[100];
	   message[posi] = 0x01;
	   message[posi+1] = param.terminial_ans_timeout;
	   posi+=2;
	   
	   message[posi] = 0x02;
	   message[posi+1] = param.terminial_com_repeat;
	   posi += 2;
	   
	   message[posi] = 0x03;
	   message[posi+1] = param.terminial_gps_timegap;
	   posi += 2;
	   
	   message[posi] = 0x04;
	   message[posi+1] =param.terminial_rdss_timegap;
	   posi += 2;
	   
	   if (param.ternminal_center_number != null) {
	   message[posi] = 0x05;
	   posi += 1;
	   param.ternminal_center_number.getChars(0, param.ternminal_center_number.length(),
			                                   message, posi);
	   // The +1 skips a slot the new array left 0, which serves as the terminator.
	   posi += param.ternminal_center_number.length()+1;
	   }
	   
	   if (param.ternminal_bluetooth_number != null) {
	   message[posi] = 0x06;
	   posi += 1;
	   param.ternminal_bluetooth_number.getChars(0, param.ternminal_bluetooth_number.length(),
                                                  message, posi);
	   posi += param.ternminal_bluetooth_number.length()+1;
	   }
	   
	   message[posi] = 0x07;
	   posi += 1;
	   message[posi] = param.terminial_dateout_gpsgap;
	   posi += 1;
	   
	   message[posi] = 0x08;
	   posi += 1;
	   message[posi] = param.terminial_speaker_val;
	   posi += 1;
	   
	   message[posi] = 0x09;
	   posi += 1;
	   // posi stays on the last value, hence the posi+1 length below.
	   message[posi] = param.terminial_speaker_mode;
	  
	   char[] real_message = new char[posi+1];
	   System.arraycopy(message, 0, real_message, 0, posi+1);
	   printBuffertoHex(real_message);
	   
	   return real_message;
   }
   
   /**
    * Every one-char setting defaults to 0xff; the two strings are sent only when set.
    */
   public static class TerminalParams{
	   public char terminial_ans_timeout = 0xff;
	   public char terminial_com_repeat = 0xff;
	   public char terminial_gps_timegap = 0xff; 
	   public char terminial_rdss_timegap = 0xff; 
	   public String ternminal_center_number = null;
	   public String ternminal_bluetooth_number = null;
	   public char terminial_dateout_gpsgap = 0xff; 
	   public char terminial_speaker_val = 0xff; 
	   public char terminial_speaker_mode = 0xff; 
   };
   
   /**
    * The fields are static, so every instance shares one set of values, and
    * castSoftwareUpdateToHex reads them through the class rather than through the object it is
    * given.
    */
   public static class TerminalSoftwareUpdate{
	   public static char updateType;
	   public static char versionLeng;
	   public static String version;
	   public static int updateLeng;
	   public static char[] data;
   };
  
   /**
    * Layout: update type, versionLeng as given, the version chars, a 0, updateLeng as four
    * big-endian chars, then updateLeng data chars. Example: version "1.2" with 100 data chars
    * gives 1+1+3+1+4+100 = 110 chars, which checkMorePackages then sends to be split.
    */
   private static char[] castSoftwareUpdateToHex(TerminalSoftwareUpdate updateVersion) {
	   int posi = 0;
	   int messageLeng = 1+1+TerminalSoftwareUpdate.version.length()+1+4+TerminalSoftwareUpdate.updateLeng;
	   char[] message = new char[messageLeng];
	   
	   message[posi] = TerminalSoftwareUpdate.updateType;
	   posi++;
	   message[posi] = TerminalSoftwareUpdate.versionLeng;
	   posi++;  
	   TerminalSoftwareUpdate.version.getChars(0, TerminalSoftwareUpdate.version.length(), 
			                                   message, posi);
	   posi += TerminalSoftwareUpdate.version.length();
	   message[posi] = 0;
	   posi++;
	   message[posi] = (char) (TerminalSoftwareUpdate.updateLeng>>24&0xff);
	   message[posi+1] = (char) (TerminalSoftwareUpdate.updateLeng>>16&0xff);
	   message[posi+2] = (char) (TerminalSoftwareUpdate.updateLeng>>8&0xff);
	   message[posi+3] = (char) (TerminalSoftwareUpdate.updateLeng&0xff);
	   posi += 4;
	   
	   System.arraycopy(TerminalSoftwareUpdate.data, 0, message, posi, 
			            TerminalSoftwareUpdate.updateLeng);
	   printBuffertoHex(message);
	   return message;
   }
   
   public static void onRequestUpdateTerminal(TerminalSoftwareUpdate updateVersion) {
		
		protocal p = new protocal(TERMINAL_UPDATE_COMMAND);
		p.message = castSoftwareUpdateToHex(updateVersion);
		protocalPackagesToTranStream(p);
   }
   
   /**
    * Answered by 0x21, which clears this frame from the wait list and is parsed like 0x20.
    */
   public static void onRequestTerminalLocated(){
	   protocal p = new protocal(QUERY_TERMINAL_LOCATION_COMMAND);
	   protocalPackagesToTranStream(p);	 
   }
   
   public static class PositionShareInfor{
	   public char []time;
	   public char []gpsLongitude;
	   public char []gpsLatitude;
	   public int shareID;
   }
   
   /**
    * Fixed 20-char payload: 6 time chars, 5 longitude, 5 latitude, and shareID as four big-endian
    * chars; a null array leaves its slots 0. Example: shareID 0x00010203 ends in 00 01 02 03.
    */
   private static char[] castPositionShared (PositionShareInfor s){
	   int posi = 0;
	   char[] message = new char[6+5+5+4];
	   if (s.time != null){
	     System.arraycopy(s.time, 0, message, posi, 6);
	   }
	   posi += 6;
	   
	   if (s.gpsLongitude != null){
		     System.arraycopy(s.gpsLongitude, 0, message, posi, 5);
		 }
	   posi += 5;
	   
	   if (s.gpsLatitude != null){
		     System.arraycopy(s.gpsLatitude, 0, message, posi, 5);
		 }
	   posi += 5;
	   
	   message[posi] = (char) (s.shareID>>24&0xff);
	   message[posi+1] = (char) (s.shareID>>16&0xff);
	   message[posi+2] = (char) (s.shareID>>8&0xff);
	   message[posi+3] = (char) (s.shareID&0xff);
	   return message;
   } 
   
   public static void onRequestTerminalLocationShare(PositionShareInfor share){
	   
	   protocal p = new protocal(SHARE_TERMINAL_LOCATION_COMMAND);
	   p.message = castPositionShared(share);
	   protocalPackagesToTranStream(p);
   }
   
   /**
    * A count char followed by each ID as four big-endian chars; {258} gives 01 00 00 01 02. The
    * loop runs to the stored count, so with 256 or more IDs only length&0xff of them are filled.
    */
   private static char[] castPartersIDtoHex(int[] ID){
	   char[] message = new char[1+ID.length*4];	   
	   message[0] = (char) (ID.length&0xff);
	   for (int i=0; i<message[0];i++) {
		   message[i*4+1] = (char) (ID[i]>>24&0xff);
		   message[i*4+2] = (char) (ID[i]>>16&0xff);
		   message[i*4+3] = (char) (ID[i]>>8&0xff);
		   message[i*4+4] = (char) (ID[i]&0xff);
	   }
	   return message;
   }
   
   public static void onRequestTerminalFindPartners(int[] partnersID){

	   protocal p = new protocal(FIND_PARTNERS_COMMAND);
	   p.message = castPartersIDtoHex(partnersID);
	   protocalPackagesToTranStream(p);
   }
   
   public static class BDMessage{
	   public String receiverNumber;
	   public char senderType;
	   public String senderNumber;
	   public String message;
   }

   /**
    * Packs two digits per char, the first in the high nibble; an odd digit count pads the last low
    * nibble with 0x0f, which bcdToString skips. Example: "12345" gives 12 34 5f.
    */
   private static char[] stringToBCD(String src){
	   char [] s = new char[src.length()];
	   src.getChars(0,src.length(),s,0);
	   char needzero = 0;
	   int leng = src.length();
	   if (leng % 2 > 0){
		   leng = leng/2+1;
		   needzero = 1;
	   }else
		   leng = leng/2;
	   char[] bcd = new char[leng];
	   for(int i=0;i<leng;i++){
	       // odd length: last byte is padded with 0x0f
	       if (needzero > 0 && i==(leng-1))
	       	  bcd[i] = (char) ((((s[i*2]-'0')<<4)&0xf0)+0x0f);
	       else{
		      bcd[i] = (char) ((((s[i*2]-'0')<<4)&0xf0)+((s[i*2+1]-'0')&0x0f));
	       }
	   }
	   return bcd;
	 
   }
   
   /**
    * Layout: receiver number as 6 BCD chars padded with 0xff, sender type, sender number packed
    * the same way, then the text chars. Numbers over 12 digits are cut to their first 12. Example:
    * receiver "13800" packs to 13 80 0f and is padded to 13 80 0f ff ff ff.
    */
   private static char[] castBDMessageToHex(BDMessage sendMessage) {
	   int posi = 0;
	   char[] message = new char[12+1+sendMessage.message.length()];
	   
	   char[] receiverNum = stringToBCD(sendMessage.receiverNumber);
	   if (receiverNum.length >= 6)
	       System.arraycopy(receiverNum, 0,message,posi,6);
	   else{
		   System.arraycopy(receiverNum, 0,message,posi,receiverNum.length);
		   char[] left = new char[6];
		   left[0] = 0xff;left[1] = 0xff;left[2] = 0xff;left[3] = 0xff;left[4] = 0xff;left[5] = 0xff;
		   System.arraycopy(left, 0, message, posi+receiverNum.length, 6-receiverNum.length);
	   }
	   posi += 6;
	   
	   message[posi] = sendMessage.senderType;
	   posi++;
	   
	   char[] senderNum = stringToBCD(sendMessage.senderNumber);
	   if (senderNum.length >= 6)
	       System.arraycopy(senderNum, 0,message,posi,6);
	   else{
		   System.arraycopy(senderNum, 0,message,posi,senderNum.length);
		   char[] left = new char[6];
		   left[0] = 0xff;left[1] = 0xff;left[2] = 0xff;left[3] = 0xff;left[4] = 0xff;left[5] = 0xff;
		   System.arraycopy(left, 0, message, posi+senderNum.length, 6-senderNum.length);
	   }
	   posi += 6;
	   
	   // Text chars are copied as is; writeFrame later keeps only their low 8 bits.
	   sendMessage.message.getChars(0, sendMessage.message.length(), message, posi);
	   
	   return message;
   }
   
   public static void onRequestTerminalSendBDMessage(BDMessage sendMessage){
	   
	   protocal p = new protocal(SEND_BD_MESSAGE_COMMAND);
	   p.message = castBDMessageToHex(sendMessage);
	   protocalPackagesToTranStream(p);
   }
   
   public static void onRequestTerminalMorePackageOver(){
	   
	   protocal p = new protocal(MORE_PACKAGES_SENT_OVER);
	   protocalPackagesToTranStream(p);
   }
   
   /**
    * Called from handleFromTerminalMessage on a 0x7e package; the sender thread writes this frame
    * without adding it to the wait list.
    */
   public static void onRequestTerminalMorePackageOverAns(){
	   
	   protocal p = new protocal(MORE_PACKAGES_SENT_OVER_ANSWER);
	   protocalPackagesToTranStream(p);
   }
   
   public static class AlarmMessages{
	   public String receiverType;//"bd_type","mobile_type","email_type","wechat_type"
	   public int userSequence;
	   public String alarmType;//"keyboard_type","fallen_type","app_type"
	   public char[] alarmTime;
	   public char[] gpsLongitude;
	   public char[] gpsLatitude;
	   public char[] message;
   }
   
   /**
    * Char 0 packs the receiver code into its top three bits and bits 24–28 of userSequence into
    * its low five; three more chars hold bits 16–23, 8–15 and 0–7. Then come the alarm type, 6
    * time chars, 5 longitude, 5 latitude and the message, 21 chars plus the message. Example:
    * mobile_type with userSequence 0x01020304 gives 41 02 03 04.
    */
   private static char[] castAlarmMessagesToHex(AlarmMessages alarmMessages) {
	   int posi = 0;
	   char message[] = new char[1+3+1+6+5+5+alarmMessages.message.length];
	   
	   // An unmatched receiver type keeps 0xff, which the shift and mask turn into top bits 0xe0.
	   char receiverVal = 0xff;
	   if (alarmMessages.receiverType.equals("bd_type"))
		   receiverVal = 0x00;
	   else if(alarmMessages.receiverType.equals("mobile_type"))
		   receiverVal = 0x02;
	   else if(alarmMessages.receiverType.equals("email_type"))
		   receiverVal = 0x04;
	   else if(alarmMessages.receiverType.equals("wechat_type"))
		   receiverVal = 0x06;
	   else
		   Log.e(TAG, "Invalid alarm message type!!");
	   
	   char seqHigh5 =  (char) (alarmMessages.userSequence>>24&0x1f);
	   message[posi] = (char) ((receiverVal<<5&0xe0)|seqHigh5);
	   posi += 1;
	   
	   message[posi] = (char) (alarmMessages.userSequence>>16&0xff);
	   posi += 1;
	   message[posi] = (char) (alarmMessages.userSequence>>8&0xff);
	   posi += 1;
	   message[posi] = (char) (alarmMessages.userSequence&0xff);
	   posi += 1;
	   
	   // An unmatched alarm type is sent as 0xff.
	   char alarmType = 0xff;
	   if (alarmMessages.alarmType.equals("keyboard_type"))
		   alarmType = 0;
	   else if(alarmMessages.alarmType.equals("fallen_type"))
		   alarmType = 1;
	   else if(alarmMessages.alarmType.equals("app_type"))
		   alarmType = 2;
	   else
		   Log.e(TAG, "Invalid alarm type!!");
	   
	   message[posi] = alarmType;
	   posi += 1;
	   
	   System.arraycopy(alarmMessages.alarmTime, 0, message, posi, 6);
	   posi += 6;
	   System.arraycopy(alarmMessages.gpsLongitude, 0, message, posi, 5);
	   posi += 5;
	   System.arraycopy(alarmMessages.gpsLatitude, 0, message, posi, 5);
	   posi += 5;
	   
	   System.arraycopy(alarmMessages.message, 0, message, posi, alarmMessages.message.length);
	   
	   return message;
	   
   }
   	
   public static void onRequestTerminalAlarming(AlarmMessages alarmMessages){
	   
	   protocal p = new protocal(SET_ALARMING_COMMAND);
	   p.message = castAlarmMessagesToHex(alarmMessages);
	   protocalPackagesToTranStream(p);
   }
   
   public static void onRequestTerminalReleaseAlarm(){
	   protocal p = new protocal(RELEASE_ALARM_COMMAND);
	   protocalPackagesToTranStream(p);
   } 
   
   public static void onRequestTerminalPreSetAlarmMessage(char[] alarmMessage){
	   
	   protocal p = new protocal(PRESET_ALARM_MESSAGE_COMMAND);
	   p.message = alarmMessage;
	   protocalPackagesToTranStream(p);
   }
   
   /**
    * extMsg is the 4-char payload of sequence, command id and result built in recDataPaser; the
    * sender thread writes it without waiting for an answer.
    */
   public static void onRequestTerminalGeneralAnswer(char[] extMsg){
	   
	   protocal p = new protocal(APP_TO_TERMINAL_GENERNAL_ANS_COMMAND);
	   p.message = extMsg;
	   protocalPackagesToTranStream(p);
   } 
		
	}
}
