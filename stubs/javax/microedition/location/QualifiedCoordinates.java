/*
 * Stand-in for the JSR-179 Location API (the phone's GPS and cell positioning; not on Maven Central).
 */
package javax.microedition.location;

public class QualifiedCoordinates {

    private final double latitude;
    private final double longitude;
    private final float horizontalAccuracy;

    QualifiedCoordinates(double latitude, double longitude, float horizontalAccuracy) {
	this.latitude = latitude;
	this.longitude = longitude;
	this.horizontalAccuracy = horizontalAccuracy;
    }

    public double getLatitude() {
	return latitude;
    }

    public double getLongitude() {
	return longitude;
    }

    /** In metres. */
    public float getHorizontalAccuracy() {
	return horizontalAccuracy;
    }
}
