package com.elnono.sms.geo;

import com.map.tiles.MathUtil;

/**
 * Latitude and Longitude used to compute distances
 * around the earth.
 */
public final class LatLon
{
	private double latitude;
	private double longitude;

	/**
	 * coordSystem is accepted but not stored; coordinates are kept as given.
	 */
	public LatLon(double latitude,double longitude,int coordSystem) 
	{
		this.latitude=latitude;
		this.longitude=longitude;
	}

	public final double getLongitude()
	{
		return longitude;
	}

	public final double getLatitude()
	{
		return latitude;
	}
	
	/**  Computes distance between this coordinate and the target coordinate. Uses
     *  the spherical law of cosines.
     *
     *@param  target  the target coordinate
     *@param  unit    not used; the result is always in kilometers
     *@return         distance in kilometers between this location and the target
     */
    public final double distanceTo( LatLon target, char unit )
    {
        double theta = longitude - target.longitude;
        // Cosine of the central angle; rounding can push it just outside [-1, 1], where acos
        // returns NaN, so it is kept inside: the same point gives 0.
        double dist = Math.sin( toRadians( latitude ) ) * Math.sin( toRadians( target.latitude ) )
             + Math.cos( toRadians( latitude ) ) * Math.cos( toRadians( target.latitude ) )
             * Math.cos( toRadians( theta ) );
        dist = acos( Math.max( -1.0, Math.min( 1.0, dist ) ) );
        dist = toDegrees( dist );
        // Degrees of arc times 60 gives nautical miles, times 1.1515 statute miles, so one degree
        // is about 69.09 miles.
        dist = dist * 60 * 1.1515;
        // Miles to kilometres: 69.09 miles is about 111.2 km.
        dist *= 1.609344;
        return dist;
    }

	private static double toRadians( double deg )
	{
		return ( deg * Math.PI / 180.0 );
	}

	private static double toDegrees( double rad )
	{
		return ( rad * 180.0 / Math.PI );
	}

	// Arc cosine derived from the arc tangent; NaN outside [-1, 1]
	private static double acos( double x )
	{
		if( x > 1.0 || x < -1.0 )
			return Double.NaN;

		double value = x;
		boolean negative = false;
		if( value < 0.0 )
		{
			value = -value;
			negative = true;
		}

		double asin;
		if( value > 1.0 )
		{
			asin = Double.NaN;
		}
		else
		{
			double root = Math.sqrt( 1.0 - value * value );
			// Near 1 the root nears zero and value / root grows without bound, so above 0.7 the
			// complement of atan(root / value) is used.
			if( value > 0.7 )
				asin = Math.PI / 2 - MathUtil.atan( root / value );
			else
				asin = MathUtil.atan( value / root );
			if( negative )
				asin = -asin;
		}
		// acos(x) = pi/2 - asin(x), e.g. x = 0 gives pi/2.
		return Math.PI / 2 - asin;
	}
}
