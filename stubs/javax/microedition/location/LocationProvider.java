/*
 * Stand-in for the JSR-179 Location API (the phone's GPS and cell positioning; not on Maven Central).
 * The device position comes from the system property location = lat,lon,accuracy,gps|cell[,city];
 * without it the provider reports itself unavailable. location.denied=true refuses the permission.
 */
package javax.microedition.location;

public class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    private Reporter reporter;

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
	if (Boolean.getBoolean("location.denied")) {
	    throw new SecurityException("location permission refused");
	}
	return new LocationProvider();
    }

    /**
     * Reports to the listener now and then every interval seconds; a null listener stops the
     * reports.
     */
    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
	if (reporter != null) {
	    reporter.running = false;
	    reporter.interrupt();
	    reporter = null;
	}
	if (listener != null) {
	    reporter = new Reporter(listener, interval > 0 ? interval : 1);
	    reporter.start();
	}
    }

    private static Location currentLocation() {
	String value = System.getProperty("location");
	if (value == null || value.trim().isEmpty()) {
	    return null;
	}
	String[] parts = value.split(",");
	QualifiedCoordinates coordinates = new QualifiedCoordinates(Double.parseDouble(parts[0].trim()),
		Double.parseDouble(parts[1].trim()), Float.parseFloat(parts[2].trim()));
	int method = "gps".equalsIgnoreCase(parts[3].trim()) ? Location.MTE_SATELLITE : Location.MTE_CELLID;
	return new Location(coordinates, method, new AddressInfo(parts.length > 4 ? parts[4].trim() : null));
    }

    private final class Reporter extends Thread {

	private final LocationListener listener;
	private final int interval;
	volatile boolean running = true;

	Reporter(LocationListener listener, int interval) {
	    this.listener = listener;
	    this.interval = interval;
	    setDaemon(true);
	}

	public void run() {
	    while (running) {
		Location location = currentLocation();
		if (location == null) {
		    listener.providerStateChanged(LocationProvider.this, TEMPORARILY_UNAVAILABLE);
		} else {
		    listener.locationUpdated(LocationProvider.this, location);
		}
		try {
		    Thread.sleep(interval * 1000L);
		} catch (InterruptedException e) {
		    return;
		}
	    }
	}
    }
}
