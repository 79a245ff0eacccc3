/*
 * Checks the map's tile rules without the running screens: projection to global pixels, tile URLs
 * and cache keys per map mode, buffer size, and zoom limits.
 */
package com.map.tiles;

import static org.junit.Assert.assertEquals;

import com.elnono.sms.Phone;

import org.junit.Test;

/** Rules under the map job: projection, tile URLs and keys, zoom range. */
public class TilesTest extends Phone {

    @Test
    public void projectionGivesGlobalPixels() {
	// The expected values fit a world 256 times 2 to the zoom pixels wide. At zoom 2 that is 1024,
	// and longitude 90 lies three quarters across, at 768.
	assertEquals(128, TileProjection.tileX(0, 0));
	assertEquals(128, TileProjection.tileY(0, 0));
	assertEquals(0, TileProjection.tileX(-180, 3));
	assertEquals(768, TileProjection.tileX(90, 2));
	assertEquals(0, TileProjection.tileY(85.05, 1));
	assertEquals(318, TileProjection.tileY(-40, 1));
    }

    @Test
    public void quadkeyUrlAndKeyFollowTheView() {
	MapView view = new MapView();
	TileLoader loader = new TileLoader(view);
	Tile tile = new Tile();
	tile.tileX = 3;
	tile.tileY = 5;
	tile.zoom = 3;
	loader.requestTile(tile);
	// Quadkey 213 interleaves x 3 (011) and y 5 (101) bit by bit, each digit being the x bit plus
	// twice the y bit: 0+2, 1+0, 1+2 give 2, 1, 3.
	assertEquals("http://r3.ortho.tiles.virtualearth.net/tiles/r213.png?g=167&shading=hill", tile.url);
	assertEquals("VirtualEarthMaps3+5+3", loader.tileKey(3, 5, 3));
	view.setMode(6);
	loader.requestTile(tile);
	assertEquals("http://a3.ortho.tiles.virtualearth.net/tiles/a213.png?g=167&shading=hill", tile.url);
	assertEquals("VirtualEarthMapsSatelite3+5+3", loader.tileKey(3, 5, 3));
    }

    @Test
    public void aNewViewSizeIsDrawnAtThatSize() {
	MapView view = new MapView();
	view.setViewSize(240, 180);
	assertEquals(240, view.getBuffer().getWidth());
	assertEquals(180, view.getBuffer().getHeight());
    }

    @Test
    public void zoomOutsideTheModesRangeIsRefused() {
	MapView view = new MapView();
	// Zooms outside the range are ignored, so 1 stays until 19 is asked for.
	view.setZoom(0);
	assertEquals(1, view.getZoom());
	view.setZoom(20);
	assertEquals(1, view.getZoom());
	view.setZoom(19);
	assertEquals(19, view.getZoom());
	view.setMode(3);
	assertEquals(17, view.getMaxZoom());
	view.setMode(5);
	assertEquals(20, view.getMaxZoom());
    }
}
