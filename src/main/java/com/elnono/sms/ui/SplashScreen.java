package com.elnono.sms.ui;

import com.map.tiles.ImageScaler;
import com.elnono.sms.util.ErrorLog;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas
{
	private Image splashImage;

	public SplashScreen()
	{
		setFullScreenMode(true);

		try
		{
			splashImage = Image.createImage("/res/splash.png");

			if(getWidth() < 200)
			{
				// Example: a width of 176 and an image height of 250 give 176 * 200 / 250 = 140
				// rows.
				int height = getWidth() * 200 / splashImage.getHeight();
				splashImage = ImageScaler.scale(splashImage, getWidth(), height);
			}
		}
		catch (Exception e)
		{
			ErrorLog.error("SplashScreen(): " + e.getMessage());
		}
	}

	protected final void paint(Graphics g)
	{
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(f);
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.drawImage(splashImage, (getWidth() - splashImage.getWidth()) / 2, (getHeight() - splashImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

		StringBuffer sb = new StringBuffer();
		sb.append('\u00A9');
		sb.append(" ");
		sb.append(Messages.get("App.Company"));

		g.setColor(0xBABFC2);
		g.drawString(sb.toString(), 2, getHeight() - 2 - f.getHeight(), Graphics.LEFT | Graphics.TOP);
		// The text is right-aligned by subtracting its width, since the anchor is LEFT | TOP.
		g.drawString(Messages.get("App.WebSite"), getWidth() - 2 - f.stringWidth(Messages.get("App.WebSite")), getHeight() - 2 - f.getHeight(), Graphics.LEFT | Graphics.TOP);
	}
}
