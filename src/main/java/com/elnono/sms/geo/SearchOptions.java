/*
 * A count and two flags, starting at zero and false.
 */
package com.elnono.sms.geo;

public final class SearchOptions
{
	public int count;
	public boolean enabled;
	public boolean visible;

	public SearchOptions()
	{
		count=0;
		enabled=false;
		visible=false;
	}
}
