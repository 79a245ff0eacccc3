/*
 * Checks the geometry under the map. It covers great-circle distance in kilometres, the square box
 * built around a fix, and the ln and atan replacements compared with java.lang.Math.
 */
package com.elnono.sms;

import static org.junit.Assert.assertEquals;

import com.elnono.sms.geo.BoundingBox;
import com.elnono.sms.geo.GeoPoint;
import com.elnono.sms.geo.LatLon;
import com.elnono.sms.geo.GeoCircle;
import com.map.tiles.MathUtil;

import org.junit.Test;

/** Rules under Find me and the map: distances, a cell fix's box, logarithm and arc tangent. */
public class GeometryTest {

    @Test
    public void distanceBetweenSaoPauloAndRio() {
	LatLon saoPaulo = new LatLon(-23.5505, -46.6333, 0);
	LatLon rio = new LatLon(-22.9068, -43.1729, 0);
	assertEquals(360.7, saoPaulo.distanceTo(rio, 'K'), 0.5);
	assertEquals(0, saoPaulo.distanceTo(saoPaulo, 'K'), 1e-6);
	LatLon salvador = new LatLon(-12.9714, -38.5014, 0);
	// A point's distance to itself must be 0 even when rounding pushes the cosine just past 1.
	assertEquals("rounding past a cosine of 1", 0, salvador.distanceTo(salvador, 'K'), 1e-6);
    }

    @Test
    public void cellBoxTakesKilometresAsDegrees() {
	// The radius counts 1000 per degree, so 2500 gives 2.5 degrees each side. Corner1 is then
	// (12.5, 17.5) and corner2 is (7.5, 22.5).
	BoundingBox box = new GeoCircle(10, 20, 2500).getBoundingBox();
	assertEquals(12.5, box.getCorner1().latitude, 1e-9);
	assertEquals(17.5, box.getCorner1().longitude, 1e-9);
	assertEquals(7.5, box.getCorner2().latitude, 1e-9);
	assertEquals(22.5, box.getCorner2().longitude, 1e-9);
	assertEquals(10.5, new GeoCircle(10, 20, 500).getBoundingBox().getCorner1().latitude, 1e-9);
	GeoPoint centre = new BoundingBox(10, 20, 20, 40).getCenter();
	assertEquals(15, centre.latitude, 0);
	assertEquals(30, centre.longitude, 0);
    }

    @Test
    public void lnAndAtanMatchTheJavaLibrary() {
	double[] values = {0.001, 0.3, 1, 2.5, 7.389, 1e6};
	for (double x : values) {
	    assertEquals("ln " + x, Math.log(x), MathUtil.ln(x), 1e-9);
	    assertEquals("atan " + x, Math.atan(x), MathUtil.atan(x), 1e-9);
	    assertEquals("atan -" + x, Math.atan(-x), MathUtil.atan(-x), 1e-9);
	}
	// ln(0) gives NaN, unlike Math.log's negative infinity; JUnit treats NaN as equal to NaN.
	assertEquals(Double.NaN, MathUtil.ln(0), 0);
    }
}
