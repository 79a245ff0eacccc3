/*
 * A place record with coordinates and contact strings; its text form uses the same six-character
 * cut of both coordinates.
 */
package com.elnono.sms.geo;

public final class Place
{
	public double latitude;
	public double longitude;
	public String name;
	public String address;
	public String phone;
	public String website;
	public String email;
	
	public Place()
	{
		latitude=0;
		longitude=0;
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
	
	public final boolean equals(Object obj)
	{
		// Only coordinates are compared, so places with different names at one position are equal.
		if((obj==null) || !(obj instanceof Place) || (((Place)obj).latitude!=latitude) || (((Place)obj).longitude!=longitude))
				return false;
		
		return true;
	}
}
