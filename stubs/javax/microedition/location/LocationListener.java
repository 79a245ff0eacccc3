/*
 * Stand-in for the JSR-179 Location API (the phone's GPS and cell positioning; not on Maven Central).
 */
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
