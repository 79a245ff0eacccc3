package com.map.tiles;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Helper class: Loads map images from resources that have been bundled into
 * the JAR of the MIDlet suite.
 */
public final class JarCache 
{
    private String basePath = "";

    /**
     * Define the base-path for the images in this JAR. The path is combined with
     * "/wizim" and the fileName given to loadImage to form the resource path.
     *
     * @param path The basePath of the tileFile
     */
    public final void setBasePath(String path) 
    {
        basePath = path;
    }

    /**
     * Load the Image in the JAR located at: {@code basePath/wizimFileName.png}.
     *
     * @param fileName The filename of the image we wish to load.
     * @return The Image object of the tile or null if the image was not found
     */
    public final Image loadImage(String fileName) 
    {
        Image image = null;
        try {
            // Checking the stream first makes a missing resource return null instead of throwing;
            // basePath "/map" and fileName "12" give "/map/wizim12.png".
            InputStream in = this.getClass().getResourceAsStream(basePath + "/" + "wizim" + fileName + ".png");
            if (in != null) {
                in.close();
                image = Image.createImage(basePath + "/" + "wizim" + fileName + ".png");
            }
        } catch (IOException ioe) {
            image = null;
        }
        return image;
    }
}
