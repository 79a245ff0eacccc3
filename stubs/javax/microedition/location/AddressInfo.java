/*
 * Stand-in for the JSR-179 Location API (the phone's GPS and cell positioning; not on Maven Central).
 */
package javax.microedition.location;

public class AddressInfo {

    public static final int CITY = 4;

    private final String city;

    AddressInfo(String city) {
	this.city = city;
    }

    public String getField(int field) {
	return (field == CITY) ? city : null;
    }
}
