package org.fb.Application;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashScreen;

public class Application extends MIDlet {

	private boolean started = false;

	/**
	 * Application Constructor
	 */
	public Application() {

	}

	/**
	 * Invoked just before the application is started; shows the splash screen on first start
	 */
	public void startApp() {
		AppContext.app = this;
		AppContext.display = Display.getDisplay(this);
		// startApp runs again on every resume, so the flag keeps the splash screen from replacing
		// the current screen after a pause.
		if (!started) {
			AppContext.display.setCurrent(new SplashScreen());
			started = true;
		}
	}

	/**
	 * Invoked when the application is paused
	 */
	public void pauseApp() {
	}

	/**
	 * Invoked when the application is destroyed
	 */
	public void destroyApp(boolean unconditional) {
		// stop background threads and log out before exiting
		AppContext.watchdogRunning=false;
		// Both loop flags are cleared before logout so the poller and watchdog leave their loops
		// after their current sleep.
		AppContext.pollerRunning=false;
		ServerApi.logout();
		this.notifyDestroyed();
		
	}

	
	
	
	
}
