/*
 * A geo point with an integer radius, whose bounding box is built from four points around the
 * centre; equality compares only the centre, ignoring radius.
 */
package com.elnono.sms.geo;

public final class GeoCircle extends GeoPoint
{
	private int radius;

	public final int getRadius()
	{
		return radius;
	}

	public GeoCircle(double lat,double lon,int r)
	{
		super(lat,lon);radius=r;
	}

	public final BoundingBox getBoundingBox()
	{
		// The radius in kilometres: radius 2500 gives d = 2.5, and radius 500 gives 0.5.
		float d = radius / 1000f;
		LatLon [] points= new LatLon[4];
		double x1, y1, xx, yy;

		int j = 0;

		// Points at 0, 90, 180 and 270 degrees around the centre
		for (int i = 0; i < 360; i += 90)
		{
			xx = Math.cos(i * Math.PI / 180.0);
			yy = Math.sin(i * Math.PI / 180.0);

			// The offset d is added straight to the coordinates: centre (10, 20) with radius 1000
			// gives about (11, 20), (10, 21), (9, 20), (10, 19).
			x1 = latitude + xx * d;
			y1 = longitude + yy * d;
			points[j++] = new LatLon(x1, y1,0);
		}

		// For that example, corner1 is (11, 19) and corner2 is (9, 21).
		return new BoundingBox(points[0].getLatitude(), points[3].getLongitude(),
				points[2].getLatitude(), points[1].getLongitude());
	}

	public final boolean equals(Object obj)
	{
		if((obj==null) || !(obj instanceof GeoCircle) || (((GeoCircle)obj).latitude!=latitude) || (((GeoCircle)obj).longitude!=longitude))
				return false;

		return true;
	}
}
