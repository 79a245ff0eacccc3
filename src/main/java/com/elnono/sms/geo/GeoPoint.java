/*
 * A mutable latitude and longitude pair whose text form cuts each number's decimal string to six
 * characters, so 51.123456 shows as 51.123.
 */
package com.elnono.sms.geo;

public class GeoPoint
{
	public double latitude;
	public double longitude;

	public GeoPoint()
	{
		latitude=0;
		longitude=0;
	}

	public GeoPoint(double lat,double lon)
	{
		latitude=lat;
		longitude=lon;
	}

	public final String toString()
	{
		String s1=""+latitude;
		String s2=""+longitude;
		if(s1.length()>6)
			s1=s1.substring(0,6);
		if(s2.length()>6)
			s2=s2.substring(0,6);

		return s1+" , "+s2;
	}
}
