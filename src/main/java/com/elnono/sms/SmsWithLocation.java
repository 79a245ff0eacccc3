package com.elnono.sms;

import com.elnono.sms.util.AppUtil;
import com.elnono.sms.util.ErrorLog;
import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * MIDlet para enviar o SMS + Localizacao
 *
 */
public class SmsWithLocation extends MIDlet {
	
	static Hashtable configHashTable;//Static Configuration Hashtable
    static MIDlet vservMidlet;//Self Reference Midlet required to perform destroy operation.
    static boolean isStartInstanceRunning=false;
    static boolean isEndInstanceRunning=false;

    /**
     * Main APP method. Called when the whole apps has shown the starting ad.
     */
    protected void startMainApp() {
        // The Messages locale must be set before AppController is created, because forms read their
        // labels in field initializers.
        AppUtil.init();
        Messages.setLocale("pt-BR");
        StringBuffer strMsg = new StringBuffer(200);
        strMsg.append("Starting App\n").append("Platform: ").append(System.getProperty("microedition.platform")).append("\n").append("Wizi Version: ").append(AppUtil.getVersion()).append("\n").append("Locale:").append(System.getProperty("microedition.locale"));
        ErrorLog.log(strMsg.toString());
        AppController.instance = new AppController();
        AppController.instance.init(this);
        AppController.instance.showSplash();
        AppController.instance.showMainMenu();
    }

    /**
     * Called when the main apps is paused.
     */
    protected void pauseMainApp() {
        ErrorLog.log("pauseAPP");
    }

    /**
     * Close the main APP.
     */
    public final void exitApp() {
        // Goes through destroyApp so the end ad is shown; nothing here calls notifyDestroyed.
        destroyApp(true);
    }

    /**
     * Destroy the MIDlet. Release all resource and such. And display the ending ad
     */
    protected void destroyApp(boolean unconditional) {

        ErrorLog.log("destroyAPP");
        // Shutdown and gc run on every call, before the once-only guard below; there is nothing to
        // shut down while the start ad is still showing.
        if (AppController.instance != null) {
            AppController.instance.shutdown();
        }
        System.gc();

        vservMidlet=this;//Asign Midlet to static variable required for vserv manager
    	//Start the instance only once
        if (isEndInstanceRunning) {
            return;
        }

        isEndInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory","true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        // A list of width x height sizes, separated by "|".
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition","0");
        configHashTable.put("staticAdTemplate","staticAd_end.txt");
        configHashTable.put("showAds","true");

        VservManager vservAdManager = new VservManager(vservMidlet, configHashTable);
        vservAdManager.showAtEnd();
    }

        
    protected void pauseApp() {
		// Pauses during the start ad are ignored; only a started main app is told about them.
		if(!VservManager.startMainApp){
			return;
		}
		pauseMainApp();
	}

	public void constructorMainApp() {
	}

	protected void startApp() {
		// startApp runs again once VservManager.startMainApp is set, and only then starts the main
		// app, once: a resume after a pause keeps it as it was. Before that it shows the start ad.
		if(VservManager.startMainApp){
			if(AppController.instance == null){
				startMainApp();
			}
			return;
		}
		// Repeated startApp calls, for example on resume, must not create a second start-ad
		// manager while the first is running.
		if (isStartInstanceRunning) {
		    return;
		}
		isStartInstanceRunning = true;
		configHashTable=new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure","false");
		configHashTable.put("staticAdTemplate","staticAd_start.txt");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory","true");
		configHashTable.put("staticAdPosition","0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds","true");
		VservManager vservAdManager = new VservManager(this,configHashTable);
		vservAdManager.showAtStart();
	}
}
