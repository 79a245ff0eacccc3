/*
 * Stand-in for the JSR-179 Location API (the phone's GPS and cell positioning; not on Maven Central).
 */
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException(String message) {
	super(message);
    }
}
