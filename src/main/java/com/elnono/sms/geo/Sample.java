/*
 * Start coordinates and a precision, all zero until set.
 */
package com.elnono.sms.geo;

public final class Sample
{
	public double startLatitude;
	public double startLongitude;
	public int precision;

	public Sample()
	{
		startLatitude=0;
		startLongitude=0;
		precision=0;
	}
}
