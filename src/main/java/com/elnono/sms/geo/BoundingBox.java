/*
 * Holds two opposite corners of a box as geo points and derives its centre by averaging them; the
 * coordinate constructor wraps its four numbers into points.
 */
package com.elnono.sms.geo;

/**
 * Provides boundings for the geo point
 */

public final class BoundingBox
{

    private GeoPoint corner1;
    private GeoPoint corner2;

    private BoundingBox(GeoPoint c1, GeoPoint c2)
    {
        corner1 = c1;
        corner2 = c2;
    }

    public BoundingBox(double lat1, double lon1,
            double lat2, double lon2)
    {
        this(new GeoPoint(lat1, lon1),
                new GeoPoint(lat2, lon2));
    }

    public GeoPoint getCorner1()
    {
        return corner1;
    }

    public GeoPoint getCorner2()
    {
        return corner2;
    }

    public GeoPoint getCenter()
    {
        // Plain average: corners (11, 19) and (9, 21) give the centre (10, 20).
        double lat = (corner1.latitude + corner2.latitude) / 2;
        double lon = (corner1.longitude + corner2.longitude) / 2;
        return new GeoPoint(lat, lon);
    }
}
