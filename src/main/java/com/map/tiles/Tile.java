package com.map.tiles;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a Map Tile Of a Map
 * @see MapView
 */
public final class Tile {
	
	/** Image of the tile (default = null, No image) */
	public Image image; 
	/** Status of the Tile State = 0: Shown, State = 1: Not Shown (Unavailable) */
	public int state;
	/** X index of the tile (default: -99) */
	public int tileX;
	/** Y index of the tile (default: -99) */
	public int tileY;
	/** Zoom of the Tile (default: -99) */
	public int zoom;
	/** Key code of the tile (default: empty) */
	public String key;
	/** Url of the tile (image loaded from internet) */
	public String url; 
	/** 256x256 black image sprinkled with random white dots */
	public static Image noiseImage;
	static {
		// Built once when the class loads; seeding from the clock gives a different dot pattern on
		// each run.
		Random r = new Random(System.currentTimeMillis());
		noiseImage = Image.createImage(256, 256);
		Graphics g = noiseImage.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, 256, 256);
		g.setColor(0xFFFFFF);
		// Each pass draws one single-pixel dot, so there are at most 100 white pixels, and
		// repeated positions overlap.
		for(int i=0; i<100; i++)	{
			int x = r.nextInt(256);
			int y = r.nextInt(256);
			g.drawLine(x, y, x, y);
		}
	}

	/**
	 * Creates a new instance of Tile object
	 */
	public Tile() {
		image = null;
		// A new tile starts unavailable (state 1) until setImage or copyFrom supplies an image.
		state = 1;
		tileX = -99;
		tileY = -99;
		zoom = -99;
		key = "";
		url = "";
	}

	/**
	 * Sets the image for the tile
	 * @param image Tile Image
	 */
	public final void setImage(Image image){
		this.image = image;
		state = 0;
	}

	/**
	 * Resets the state of the tile
	 */
	public final void reset(){
		image = null;
		state = 1;
	}

	/**
	 * Copies a tile content
	 * @param Tile tile Source Tile
	 */
	public final void copyFrom(Tile tile){
		// Only the image is copied and the tile marked shown; coordinates, key and url keep this
		// tile's own values.
		this.image = tile.image;
		state = 0;
	}

	/**
	 * Returns the key code (Hashcode)
	 * @return int Hashcode number of this tile
	 */
	public final int hashCode() {
		// The hash depends only on key, so tiles with equal key text share a hash.
		return key.hashCode();
	}

	/**
	 * Compare two tiles
	 * @param obj Tile object to compare to
	 * @return boolean Return true if two tiles have the same key code
	 */
	public final boolean equals(Object obj){
		if ((obj != null) && (obj instanceof Tile) && (((Tile)obj).key == key)) {
			return true;
		}
		return false;
	}

}
