package com.ralmetix.protocol.base;

import java.io.Serializable;

/**
 * Plain serializable holder of order text together with a numeric level and time.
 */
public class OrderInfo implements Serializable{
	public int level;
	public String title;
	public String content;
	public String note;
	public long time;
}
