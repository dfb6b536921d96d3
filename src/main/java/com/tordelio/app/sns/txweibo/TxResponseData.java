/*
 * Plain holder for four string properties, timestamp, totalnum, hasnext and info, each read and
 * written through its own getter and setter with no checks or conversion, so any numeric or flag
 * value stays an unparsed string.
 */
package com.tordelio.app.sns.txweibo;

public class TxResponseData {
	private String timestamp;

	private String totalnum;

	private String hasnext;

	private String info;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}

	public String getHasnext() {
		return hasnext;
	}

	public void setHasnext(String hasnext) {
		this.hasnext = hasnext;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
