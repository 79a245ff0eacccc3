/*
 * Reaches the map's private MapView by reflection and captures System.out to see which tile URLs
 * are requested. It then zooms in twice, zooms out, pans and switches to satellite view. After
 * each step it waits until the expected tile was fetched and no black pixel is left in the buffer.
 */
package com.elnono.sms;

import static org.junit.Assert.assertTrue;

import com.elnono.sms.map.MapCanvas;
import com.elnono.sms.util.i18n.Messages;
import com.map.tiles.MapView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job: the map's tiles come from the tile service for each new zoom, pan and view. */
public class MapTest extends Phone {

    /**
     * Colour the test expects at a pixel of an aerial tile.
     */
    private static final int AERIAL = 0xFF3A5F3A;

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private MapView view;

    @Test
    public void zoomPanAndViewDrawTheNewTilesFromTheServer() throws Exception {
	Field mapController = MapCanvas.class.getDeclaredField("mapController");
	mapController.setAccessible(true);
	view = (MapView)mapController.get(map);
	PrintStream out = System.out;
	// Tile requests show up on standard output, so it is redirected into log and restored in
	// finally.
	System.setOut(new PrintStream(log, true));
	try {
	    map.keyPressed(Canvas.KEY_NUM3);
	    map.keyPressed(Canvas.KEY_NUM3);
	    awaitTiles("r300");
	    map.keyPressed(Canvas.KEY_NUM1);
	    // Right after zooming out, the new margins are still undrawn.
	    assertTrue("zooming out leaves black margins until the tiles come", blackPixels() > 0);
	    awaitTiles("r30");
	    map.keyPressed(map.getKeyCode(Canvas.LEFT));
	    awaitTiles("r20");
	    map.commandAction(Phone.command(map, Messages.get("Menu.View.Satellite")), map);
	    awaitTiles("a21");
	    Phone.waitUntil(() -> pixel(view.getViewWidth() / 2 + 20, view.getViewHeight() / 2 + 20) == AERIAL, "aerial tiles");
	} finally {
	    System.setOut(out);
	}
    }

    /** Waits until the tile with this quadkey was asked for and every tile is drawn. */
    private void awaitTiles(String quadkey) {
	Phone.waitUntil(() -> log.toString().contains("/tiles/" + quadkey + ".png") && blackPixels() == 0, "tile " + quadkey);
	// Cleared so the next wait sees only the requests made after this step.
	log.reset();
    }

    private int blackPixels() {
	Image buffer = view.getBuffer();
	int[] rgb = new int[buffer.getWidth() * buffer.getHeight()];
	buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
	int black = 0;
	for (int i = 0; i < rgb.length; i++) {
	    // Opaque black marks a pixel that no tile has covered yet.
	    if (rgb[i] == 0xFF000000) {
		black++;
	    }
	}
	return black;
    }

    private int pixel(int x, int y) {
	int[] rgb = new int[1];
	view.getBuffer().getRGB(rgb, 0, 1, x, y, 1, 1);
	return rgb[0];
    }
}
