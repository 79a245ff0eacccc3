/*
 * Keeps map tile images as hidden PNG files in a directory on the device file system, so they can
 * be read back before a network fetch and written after one. setCacheDir must be called first. It
 * checks the file connection API property and test-opens the directory to set the enabled flag
 * that the other methods check, then deletes old tile files. loadTile and saveTile build the same
 * path from the directory, the prefix "wizim", the key and ".png", so a key saved once is found by
 * a later load. Read and write failures are printed and give null or no file instead of an
 * exception.
 */
package com.map.tiles;

import com.elnono.sms.util.ErrorLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class FileCache {

	private String cacheDir = "";
	/**
	 * Stays false until setCacheDir opens the directory. While false, loads return null and saves
	 * and purges do nothing.
	 */
	private boolean enabled = false;

	/**
	 * Deletes cached tiles older than three days
	 * @param maxNumTiles Not used
	 */
	private void purgeOldTiles(int maxNumTiles) {
		if (!enabled) {
			return;
		}

		int numFiles = 0;
		// 3 × 24 × 3600 = 259200.
		int maxTimeLive = 259200; // three days in seconds
		try {

			FileConnection fc = (FileConnection) Connector.open("file:///" + cacheDir, Connector.READ_WRITE);

			// Saved tiles are hidden, so the listing includes hidden files.
			Enumeration entries = fc.list("*", true);
			// One timestamp is taken for the whole scan, so every file is aged against the same
			// instant.
			long filesLmt = System.currentTimeMillis();

			while (entries.hasMoreElements()) {

				String fileName = (String)entries.nextElement();

				// Only names carrying the prefix that saveTile writes are candidates, so other
				// files in the directory are left alone.
				if (fileName.indexOf("wizim") != -1) {

					FileConnection file = (FileConnection) Connector.open("file:///" + cacheDir + "/" + fileName, Connector.READ_WRITE);

					long lmt = file.lastModified();
					// Example: a file modified four days ago gives 345600 seconds, which is more
					// than 259200, so it is deleted.
					long timeDiff = filesLmt - lmt;
					timeDiff = timeDiff / 1000L; // to seconds

					if (timeDiff > maxTimeLive) {
						file.delete();
						numFiles++;
					}
					file.close();
				}
			}
			fc.close();
		} catch (IOException e) {
			ErrorLog.log(e.getMessage());
		}
		ErrorLog.log("Cache delete files :" + numFiles);
	}

	public final void setCacheDir(String dir) {
		cacheDir = dir;
		// Without this property the file connection API is absent, so the cache stays disabled.
		if (System.getProperty("microedition.io.file.FileConnection.version") == null
			|| System.getProperty("microedition.io.file.FileConnection.version").equals("")) {
			enabled = false;
		} else {
			if (cacheDir.equals("")) {
				enabled = false;
			} else {
				try {
					// Opening and closing only tests access. Any IOException leaves the cache
					// disabled.
					FileConnection fc = (FileConnection) Connector.open("file:///" + cacheDir, Connector.READ_WRITE);
					fc.close();
					enabled = true;
				} catch (IOException e) {
					enabled = false;
				}
			}
		}

		// Purge old tiles from the cache.
		purgeOldTiles(-1);
	}			

	public final Image loadTile(String tilekey) {

		if (!enabled) {
			return null;
		}
		ErrorLog.log("### loadTile() : " + tilekey + " ###");

		Image image = null;
		FileConnection fc = null;
		InputStream fis = null;
		try {

			fc = (FileConnection) Connector.open("file:///" + cacheDir + "/" + "wizim" + tilekey + ".png",
			Connector.READ);

			// A missing file gives null, so the caller goes on to the next source.
			if (fc.exists()) {
				fis = fc.openInputStream();
				image = Image.createImage(fis);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fis, null, fc);
		}

		return image;
	}

	public final void saveTile(String tilekey, byte[] buffer) {

		if(!enabled){return;}

		if (tilekey == null) { return; }

		ErrorLog.log("### saveTile(): " + tilekey +" ###");

		FileConnection fc = null;
		OutputStream os = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + cacheDir + "/" + "wizim" + tilekey + ".png",
				Connector.READ_WRITE);

			// An existing file is reopened for writing instead of being created again.
			if (!fc.exists()) {
				fc.create();
			}

			os = fc.openOutputStream();
			os.write(buffer);
			os.close();
			// Setting this to null keeps the finally block from closing the stream a second time.
			os = null;

			// Marked hidden after writing. The purge scan lists hidden files, so these are still
			// found.
			fc.setHidden(true);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(null, os, fc);
		}

	}

	/**
	 * Closes what is open, also after a failed read or write.
	 */
	private static void close(InputStream in, OutputStream out, FileConnection fc) {
		try {
			if (in != null) in.close();
			if (out != null) out.close();
			if (fc != null) fc.close();
		} catch (IOException e) {
			ErrorLog.log(e.getMessage());
		}
	}

}
