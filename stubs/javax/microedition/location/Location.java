/*
 * Stand-in for the JSR-179 Location API (the phone's GPS and cell positioning; not on Maven Central).
 */
package javax.microedition.location;

public class Location {

    public static final int MTE_SATELLITE = 0x00000001;
    public static final int MTE_CELLID = 0x00000008;

    private final QualifiedCoordinates coordinates;
    private final int method;
    private final AddressInfo address;

    Location(QualifiedCoordinates coordinates, int method, AddressInfo address) {
	this.coordinates = coordinates;
	this.method = method;
	this.address = address;
    }

    public boolean isValid() {
	return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
	return coordinates;
    }

    public int getLocationMethod() {
	return method;
    }

    public AddressInfo getAddressInfo() {
	return address;
    }
}
