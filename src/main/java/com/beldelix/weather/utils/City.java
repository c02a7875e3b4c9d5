/*
 * One city entry from a weather reply, filled by XMLHander.
 */
package com.beldelix.weather.utils;

public class City {
	public String cname = null;
	public String cid = null;
	public String total = null;
    public String errorflag = null;
    public String errorinfo = null;
}
