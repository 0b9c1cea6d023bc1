/*
 * Prepares the application on a background thread: it opens the "fbchat" record store, loads the
 * saved login settings or resets them to defaults, applies the language and wrap width, and builds
 * ServerApi.cipher from the stored public key. It then waits about a second and shows the login
 * screen.
 */
package unnamed;

import org.fb.Application.AppContext;
import org.fb.Application.LoginSettings;
import org.fb.Application.RmsStore;
import org.fb.Application.ServerApi;

/**
 * The Class StartupThread.
 */
final class StartupThread extends Thread
{
    /**
     * Instantiates a new startup thread.
     * 
     */
    StartupThread(SplashScreen splashScreen) {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    public final void run()
    {
	long startTime = System.currentTimeMillis();
	boolean canContinue = true;
	
	if (AppContext.store == null)
	{
	    AppContext.store = new RmsStore("fbchat");
	    AppContext.store.load();
	}
	
	// A missing or empty "settings" record means first launch, so defaults are used.
	if (AppContext.store.getValue("settings") == null || AppContext.store.getValue("settings").length < 1)
	{
	    AppContext.loginSettings = new LoginSettings();
	    AppContext.loginSettings.reset();
	}
	else
	{
	    AppContext.loginSettings = new LoginSettings();
	    AppContext.loginSettings.deserialize(AppContext.store.getValue("settings"));
	}
	
	AppContext.setLanguage(AppContext.loginSettings.getLanguage());
	AppContext.wrapWidth = AppContext.screenWidth - 10;
	
	// ServerApi.login encrypts with this cipher, so it must exist before the login screen appears.
	ServerApi.cipher = new MessageCrypter(AppContext.loginSettings.getPublicKey());
	
	while (canContinue)
	{
	    try
	    {
		
		// Checked every 500 ms, so the login screen appears between 1 and 1.5 seconds after start.
		if (System.currentTimeMillis() - startTime > 1000)
		{
		    LoginScreen screen = new LoginScreen();
			AppContext.display.setCurrent(screen);
			
		 
			canContinue = false;
		}
		
		Thread.sleep(500);
	    }
	    catch (InterruptedException ex)
	    {
		ex.printStackTrace();
	    }
	}
    }
}
