package com.map.tiles;

/**
* The LatLon object represent a geographic point by two corresponding values.
* The first value is the latitude, and the second is the longitude.
*/
public class LatLon {
	
	/**
	 * No range check is made on either value; the default instance is the point (0, 0).
	 */
	public double latitude;
    public double longitude;
    
    /**
     * Creates a new instance of the LatLon with the values of latitude and longitude = 0.0
     */
    public LatLon() {
    	latitude = 0.0;
    	longitude = 0.0;
    }
    
    /**
     * Creates a new instance of the LatLon with the values specified in latitude and
     * longitude.
     * 
     * @param latitude The latitude coordinate of this point.
     * @param longitude The longitude coordinate of this point.
     */
    public LatLon( double latitude, double longitude ) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
