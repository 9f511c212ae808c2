package com.bd.history;

/**
 * 终端的一条历史位置记录
 */
public class ZdHistoryRecord {
	public String rawValue; //原始数据，十六进制串
	public double latitude;
	public double longitude;
	public int accuracy;
}
