/*
 * Full-screen startup canvas: the constructor stores the screen size in AppContext, starts a
 * StartupThread handed this screen, and loads the splash, logo and envelope images. paint centres
 * the splash image on a blue background.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.fb.Application.AppContext;

public final class SplashScreen extends Canvas
{
    private StartupThread loaderThread;

    private Image splashImage;

    public SplashScreen()
    {
        try
        {
            setFullScreenMode(true);

            AppContext.screenHeight = getHeight();
            AppContext.screenWidth = getWidth();

            // The thread starts before the images load; an IOException from any load skips the
            // loads after it.
            loaderThread = new StartupThread(this);
            loaderThread.start();
            splashImage = Image.createImage("/splash.png");
            
            // Assign Image to context
            AppContext.iconImage = Image.createImage("/logo.png");
            
            // Assign small image to Context
            AppContext.envelopeImage = Image.createImage("/envelope.png");

        } catch (IOException ioe)
        {
        	ioe.printStackTrace();
        }
    }

    protected final void paint(Graphics g)
    {
        if (getWidth() != AppContext.screenWidth || getHeight() != AppContext.screenHeight)
        {
            // Keeps the shared screen size current before centring the image.
            AppContext.setScreenSize(getWidth(), getHeight());
        }

        g.setColor(0x3b5998);
        g.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
        g.drawImage(splashImage, (AppContext.screenWidth / 2) - (splashImage.getWidth() / 2), 
        				(AppContext.screenHeight / 2) - (splashImage.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
    }

    protected final void hideNotify()
    {
        super.hideNotify();
        // Only this screen's reference is dropped; the thread keeps running.
        loaderThread = null;
    }
}
