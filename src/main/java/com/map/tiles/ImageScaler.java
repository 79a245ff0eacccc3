package com.map.tiles;

import javax.microedition.lcdui.Image;

/**
 * Image scaler algorithm (nearest-neighbor scaling algorithm)
 */

public final class ImageScaler {

	/**
	 * Scales an image
	 *
	 * @param Image image Image to scale
	 * @param int newWidth New Image Width
	 * @param int newHeight New Image Height
	 * @return Image Scaled image
	 */
	public static Image scale(Image image, int newWidth, int newHeight) {
		// Cache source and destination pixels
		int [] srcPixels = new int [image.getHeight() * image.getWidth()];
		image.getRGB(srcPixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int [] dstPixels = new int [newWidth * newHeight];
		// Retrieve the floor values for speedier computations
		int dstSkipWraparound = image.getHeight() / newHeight * image.getWidth() - image.getWidth();
		int yRemainder = image.getHeight() % newHeight;
		// Each destination pixel advances dX source pixels, plus one whenever the remainder sum
		// reaches newWidth. From 256 to 100 wide: 2 per pixel plus 56 extra steps, 256 per row.
		int dX = image.getWidth() / newWidth;
		int xRemainder = image.getWidth() % newWidth;
		// Loop control variables
		int x, y, xd, yd, srcPixelPos = 0, dstPixelPos = 0;
		// Vertical iteration
		for (y=0, yd=newHeight; yd>0; yd--) {
			// Horizontal iteration
			for (x=0, xd=newWidth; xd>0; xd--) {
				// Make the pick
				dstPixels[dstPixelPos++] = srcPixels[srcPixelPos];
				// Move the source cursor horizontally
				srcPixelPos += dX;
				if ((x += xRemainder) >= newWidth) {
					// Horizontal bresenham step
					x -= newWidth;
					srcPixelPos++;
				}
			}
			// Wrap around source cursor to the start of the next source row to pick
			srcPixelPos += dstSkipWraparound;
			// Move the source cursor vertically
			if ((y += yRemainder) >= newHeight) {
				// Vertical bresenham step
				y -= newHeight;
				srcPixelPos += image.getWidth();
			}
		}
		// Alpha read by getRGB is kept.
		return Image.createRGBImage(dstPixels, newWidth, newHeight, true);
	}

}
