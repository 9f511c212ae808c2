/*
 * Mutable chat message record with public fields; by default a message is unread, isComMeg is true
 * and it has no location.
 */
package com.bd.entity;

public class ChatMsgEntity {
	public String date;
	public String text;
	public String status;
	public String num;
	public boolean isRead = false;
	public boolean isComMeg = true;
	public boolean haveLoc = false;
	public long time;
	public double lng;
	public double lat;
	public int type;

	public ChatMsgEntity() {}

	/**
	 * Argument order differs from field order: status comes before date, and the isComMsg argument
	 * is stored in isComMeg.
	 */
	public ChatMsgEntity(String status, String date, String text,
			boolean isComMsg, long time, String num, boolean isRead,boolean haveLoc,double lng,double lat,int type) {
		super();
		this.date = date;
		this.text = text;
		this.status = status;
		this.isComMeg = isComMsg;
		this.time = time;
		this.num = num;
		this.isRead = isRead;
		this.haveLoc = haveLoc;
		this.lng = lng;
		this.lat = lat;
		this.type = type;
	}

}
