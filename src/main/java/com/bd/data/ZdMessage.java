package com.bd.data;

/**
 * 终端报文
 */
public class ZdMessage {
	public String body; //内容
	public String number; //发送方号码
	public String targetNumber; //接收方号码
	public String typeName; //类型名称
	public long sendTime;
	public long receiveTime;
	public double latitude;
	public double longitude;
	public double receivedLatitude;
	public double receivedLongitude;
	public int interpolated;
	public int precision;
	public int sosFlag;
	public int oneWay;
	public int controlAddress;
	public int status;
}
