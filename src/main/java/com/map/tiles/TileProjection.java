package com.map.tiles;

/**
 * Class with a couple of static functions to manage Tile calculation in the Map-Tile-Services
 */

public final class TileProjection {

	public TileProjection() {	}

	/**
	 * Converts degrees to radians
	 * @param double deg Degrees
	 * @return double Radians
	 */
	private static double toRadians(double deg) {
		return deg * Math.PI / 180.0;
	}

	/**
	 * Returns the global pixel X coordinate for the given longitude
	 * @param double lon Longitude
	 * @param int zoom Map zoom
	 * @return int Pixel X coordinate
	 */
	public static int tileX(double lon, int zoom) {
		// Returns a global pixel, not a tile index: the world spans 256 * 2^zoom pixels, so divide
		// by 256 for the tile. Adding half the world width puts the left edge at 0; lon 0 at zoom
		// 0 gives 128. Zoom above 22 overflows the shift.
		return (int) Math.floor(((6378137.0 * toRadians(lon)) + 20037508.342789244)
		/ (40075016.68557849 / (1 << zoom << 8)));

	}

	/**
	 * Returns the global pixel Y coordinate for the given latitude
	 * @param double lat Latitude
	 * @param int zoom Map zoom
	 * @return int Pixel Y coordinate
	 */
	public static int tileY(double lat, int zoom) {
		double resolution = 40075016.68557849 / (1 << zoom << 8);
		double sinLatitude = Math.sin(toRadians(lat));
		// 3189068.5 is half of 6378137. y shrinks northward; lat 0 at zoom 0 gives 128.
		return (int) Math.floor((20037508.342789244
		- 3189068.5 * MathUtil.ln((sinLatitude + 1.0) / (1.0 - sinLatitude))) / resolution);
	}

}
