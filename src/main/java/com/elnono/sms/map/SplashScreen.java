package com.elnono.sms.map;

import com.map.tiles.ImageScaler;
import com.elnono.sms.util.ErrorLog;
import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash that shows an image and an exit label, then hands control to the controller
 * after a fixed delay.
 */
public final class SplashScreen extends Canvas {

    
    private Timer timer;
    private SplashTask task;

    private Image splashImage;
    
    private int delay;
    
    
    /**
     * The time argument is not read; the delay is always 2000 ms.
     */
    public SplashScreen(int time) {
	this.setFullScreenMode(true);
	this.timer = new Timer();

	try {
	    splashImage = Image.createImage("/res/splash.png");
	    if (this.getWidth() < 200) {
		int newHeight = this.getWidth()*200 / splashImage.getHeight();
		splashImage = ImageScaler.scale(splashImage, this.getWidth(),newHeight); 
	    }
	} catch (Exception e) {
	    ErrorLog.log("ShutdownScreenSTD(): "+e.getMessage());
	}

	this.delay = 2000;
    }
    
    /**
     * Runs on the Timer thread, not the UI thread. The timer's thread ends, and clearing the timer
     * makes later showNotify calls schedule nothing, so the splash finishes once.
     */
    static void finish(SplashScreen splashScreen) {
	splashScreen.timer.cancel();
	splashScreen.timer = null;
	    AppController.instance.splashFinished();
    }
    
    protected final void paint(Graphics g) {
	Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	g.setFont(font);
	g.setColor(0xFFFFFF);
	g.fillRect(0, 0, this.getWidth(), this.getHeight());
	// The image is centred on a white background, e.g. a 100-pixel-wide image on a 240-pixel-wide
	// screen is drawn at x = 70.
	g.drawImage(splashImage, (this.getWidth()-splashImage.getWidth())/2, (this.getHeight()-splashImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
	g.setColor(0);
	String txt = Messages.get("Common.Label.Exit");
	// The label is centred horizontally, and its top sits 12 pixels plus one font height above the
	// bottom. With height 320 and font height 16, y = 292.
	g.drawString(txt, this.getWidth()/2 - font.stringWidth(txt)/2, this.getHeight()-2 - font.getHeight()-10, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Called each time the canvas becomes visible, so the task is scheduled again on every show
     * until finish clears the timer; a task still pending from an earlier show is cancelled.
     */
    protected final void showNotify() {
	if (task != null) task.cancel();
	if ((delay > 0) && (timer != null)) timer.schedule(task = new SplashTask(this), delay);
    }
    
    final class SplashTask extends TimerTask {
	
	private final SplashScreen owner;
	
	
	SplashTask(SplashScreen parent) {
	    owner = parent;
	}

	public final void run() {
	    SplashScreen.finish(owner);
	}

    }
}
