/*
 * Paints a full-screen splash: a white background, the splash image centred, and grey company and
 * web-site texts in a small font along the bottom edge.
 */
package com.elnono.sms.map;

import com.elnono.sms.util.ErrorLog;
import com.elnono.sms.util.i18n.Messages;
import com.map.tiles.ImageScaler;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
	private Image splashImage; 

	public SplashCanvas() {
		super();
		setFullScreenMode(true);
		try {
			
			splashImage = Image.createImage("/res/splash.png");
			// Only screens narrower than 200 pixels rescale the image, to the screen width and a
			// height of width*200/image height; e.g. width 176 with a 400-pixel-high image gives
			// 88. Load or scale exceptions are only logged.
			if (getWidth() < 200) {
				int height = getWidth() * 200 / splashImage.getHeight();
				splashImage = ImageScaler.scale(splashImage, getWidth(), height);
			} 
		}
		catch(Exception e) {
			ErrorLog.error("SplashScreen(): " + e.getMessage());
		}
	}

	/**
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected final void paint(Graphics g) {
		
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
				
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(splashImage, (getWidth() - splashImage.getWidth()) / 2, (getHeight() - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT );
		g.setColor(0xBABFC2);
		String copyright = new Character('\u00a9').toString();
		g.drawString(copyright + " " + Messages.get("App.Company"), 2, getHeight() - 2 - font.getHeight(), Graphics.TOP |Graphics.LEFT);
		
		// The web-site text is right-aligned by subtracting its measured width plus a 2-pixel
		// margin from the screen width, on the company text's row.
		g.drawString(Messages.get("App.WebSite"), getWidth() - 2 - font.stringWidth(Messages.get("App.WebSite")), getHeight() - 2 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
		

	}
}
