/*
 * Fetches map tile images for a MapView on two background threads, both started in the
 * constructor. requestTile builds a server URL from the tile indexes, the zoom and the view's
 * mode, then queues the tile on pending. The worker's run takes tiles in order and tries the JAR
 * cache, then the file cache, with the decimal hash of the tile key as the file name. Tiles found
 * in neither place move to the loaded vector. From there the inner NetLoader thread downloads them
 * over HTTP, sets the image and saves the bytes to the file cache. Each found image triggers a
 * full redraw of the view.
 */
package com.map.tiles;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Loader of map tiles.
 */

public final class TileLoader implements Runnable {

	private MapView source;
	private FileCache cache;
	private JarCache jarCache;
	private Vector pending = new Vector();
	/**
	 * Hand-off queue from the worker thread to NetLoader. It is guarded and signalled by
	 * synchronizing on the vector itself.
	 */
	public final Vector loaded = new Vector();
	private boolean running = true;

	private Thread worker;
	private NetLoader netLoader;
	/**
	 * Read buffer used by the NetLoader thread for HTTP downloads.
	 */
	protected byte[] buf = new byte[4096];

	/**
	 * Shared by all loaders. Its value modulo 4 rotates the server number for modes 3 and 5.
	 */
	private static int serverIndex = 0;

	protected TileLoader(MapView source) {
		this.source = source;
		worker = new Thread(this);
		worker.start();
		netLoader = new NetLoader();
		netLoader.start();
		cache = new FileCache();
		jarCache = new JarCache();
	}

	public final void requestTile(Tile tile) {
		String url;
		long xi = tile.tileX;
		long yi = tile.tileY;
		int zoom = tile.zoom;

		StringBuffer sb = new StringBuffer();
		switch (source.mode) {
			case 1: // Virtual Earth maps
				String q = "";
				// Builds one digit per zoom level, high bit first: digit = x bit + 2 × y bit.
				// Example: zoom 2, x 1, y 2. With mask 2, only y is set, giving 2. With mask 1,
				// only x is set, giving 1. So q is "21".
				for (int i=zoom; i>0; i--) {
					int d = 0;
					int mask = 1 << (i - 1);
					if ((xi & mask) != 0) {
						d++;
					}
					if ((yi & mask) != 0) {
						d+=2;
					}
					q += d;
				}
				// The last quadkey digit, always 0 to 3, picks the server host.
				sb.append("http://r").append(q.substring(q.length() - 1)).append(".ortho.tiles.virtualearth.net/tiles/r")
				.append(q).append(".png").append("?g=167&shading=hill");
				break;

			case 2: // OpenStreetMap
				sb.append("http://tah.openstreetmap.org/Tiles/tile/").append(zoom).append("/")
				.append(xi).append("/").append(yi).append(".png");
				break;

			case 3: // Google maps
				sb.append("http://mt").append(serverIndex++ % 4).append(".google.com/mt/x=")
				.append(xi).append("&y=").append(yi).append("&z=").append(zoom);
				break;

			case 4: // Yahoo maps
				sb.append("http://us.tile.maps.yimg.com/tl?v=4.2").append("&x=").append(xi)
				.append("&y=").append((1<<zoom>>1) - 1 - yi).append("&z=").append(zoom + 1).append("&r=1");
				break;

			case 5: // Google satellite
				sb.append("http://khm").append(serverIndex++ % 4).append(".google.com/kh?v=36&hl=en&x=")
				.append(xi).append("&y=").append(yi).append("&z=").append(zoom);
				break;

			case 6: // Virtual Earth satellite
				q = "";
				for (int i=zoom; i>0; i--) {
					int d = 0;
					int mask = 1 << (i - 1);
					if ((xi & mask) != 0) {
						d++;
					}
					if ((yi & mask) != 0) {
						d+=2;
					}
					q += d;
				}
				sb.append("http://a").append(q.substring(q.length() - 1)).append(".ortho.tiles.virtualearth.net/tiles/a")
				.append(q).append(".png").append("?g=167&shading=hill");
				break;
		}
		url = sb.toString();
		tile.url = url;
		// Vector.contains uses Tile.equals, which compares key strings by reference, so a tile
		// queued with the same key object is not added twice.
		if (!pending.contains(tile)) {
			synchronized (pending) {
				pending.addElement(tile);
				// Wakes the worker blocked in run.
				pending.notify();
			}
		}
	}

	public final void clearPending() {
		synchronized (pending) {
			// Only queued tiles are dropped. Tiles already moved to loaded are still downloaded.
			pending.removeAllElements();
		}
	}


	/** 
	 * Add jar main path
	 * 
	 * @param path jar main path 
	 */
	public final void setJarPath(String path) {		
		jarCache.setBasePath(path);
	}

	/** 
	 * Add cache main path
	 * 
	 * @param path Cache main path 
	 */
	public final void setCachePath(String path) {		
		cache.setCacheDir(path);
	}


	public final void run() {
		Tile tile = null;
		String key = "", url = "";
		Image image = null;

		while (running) {

			tile = null;

			synchronized (pending) {

				// Waits again after each wakeup until there is work. An interrupt is ignored and
				// the check repeats.
				while (running && pending.isEmpty()) {
					try {
						pending.wait();
					} catch (InterruptedException e) {}
				}

				if (!pending.isEmpty()) {					
					tile = (Tile)pending.elementAt(0);
					pending.removeElementAt(0);
					key = tile.key;
					// Key and URL are copied under the lock so that later lookups can notice if
					// the tile was reassigned.
					url = tile.url;
				}
			}					

			if (tile != null) {
				System.out.println("TILE PROCESSED KEY: "+ key.hashCode());
				System.out.println("TILE PROCESSED URL: " + url);
				boolean needsToLoad = true;
				image = jarCache.loadImage(key.hashCode() + ""); // Burada jar'dan dosya arandý.
				if(image != null){				
					System.out.println("FROM JAR");
					needsToLoad = false;

					// The tile object may have been given a new key since it was queued. The image
					// is applied only if the key is unchanged.
					if (tile.key.equals(key)) {
						tile.setImage(image);
						notifyTileLoaded(image, key);
					}
				}
				else{

					image = cache.loadTile(key.hashCode() + ""); // Burada memory card'dan dosya arandý.
					if(image != null){
						System.out.println("FROM MEMORY CARD");
						needsToLoad = false;

						if (tile.key.equals(key)) {
							tile.setImage(image);
							notifyTileLoaded(image, key);
						}
					}
				}
				// A tile requested again meanwhile stays in pending instead of also going to the
				// network queue.
				if (needsToLoad && !pending.contains(tile)) {
					synchronized (loaded) {
						loaded.addElement(tile);
						loaded.notify();
					}
				}
			}
		}
	}



	/**
	 * Get a key code for a tile
	 * @param long tileX X index of the tile
	 * @param long tileY Y index of the tile
	 * @param int zoom Zoom of the tile
	 * @return String key code for tile
	 */
	public final String tileKey(long tileX, long tileY, int zoom) {
		StringBuffer sb = new StringBuffer(10);
		// Example: mode 1, tile 5, 7, zoom 3 gives the mode's label followed by "5+7+3". An
		// unknown mode gives just "5+7+3".
		switch (source.mode) {
			case 3:
				sb.append("GoogleMaps");
				break;
			case 2:
				sb.append("OpenStreetMaps");
				break;
			case 4:
				sb.append("YahooMaps");
				break;
			case 5:
				sb.append("GoogleMapsSatelite");
				break;
			case 6:
				sb.append("VirtualEarthMapsSatelite");
				break;
			case 1:
				sb.append("VirtualEarthMaps");
				break;
		}
		sb.append(tileX).append("+").append(tileY).append("+").append(zoom);
		return sb.toString();
	}



	protected final class NetLoader extends Thread {

		private boolean running = true;
		private Tile tile = null;
		private String key = "", url="";

		protected NetLoader() {
			super();
		}

		public final void run() {

			while (running) {

				tile = null;

				synchronized (loaded) {

					// Waits on the outer flag, not this thread's own running field.
					while (TileLoader.this.running && loaded.isEmpty()) {
						try {
							loaded.wait();
						} catch (InterruptedException e) {}
					}

					if (!loaded.isEmpty()) {						
						tile = (Tile)loaded.elementAt(0);
						loaded.removeElementAt(0);
						key = tile.key;
						url = tile.url;
					}
				}

				if (tile != null) {

					
					int len;
					HttpConnection conn = null;
					InputStream is = null;
					Image image;
					System.out.println("FROM NET");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						conn = (HttpConnection)Connector.open(url);
						conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.9.0.2) Gecko/2008092313 Firefox/3.1.6");
						is = conn.openDataInputStream();
						// Reads the whole response body into memory before decoding.
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						byte[] data = baos.toByteArray();
						image = Image.createImage(data, 0, data.length);
						if (tile.key.equals(key)) {
							tile.setImage(image);
							notifyTileLoaded(image, key);
						}
						baos.close();
						// Reached only after the image decodes, so bytes that fail to decode are
						// not cached. Any exception drops the tile with no retry.
						cache.saveTile(key.hashCode() + "", data);
					} catch (Exception e) {
					} finally {
						// Closed also when the read fails or the data is no image.
						try {
							if (is != null) is.close();
							if (conn != null) conn.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}


	/**
	 * Both arguments are ignored; the whole view is rendered again.
	 */
	private final void notifyTileLoaded(Image image, String key) {
		source.render();
	}

}
