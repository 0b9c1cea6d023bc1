/*
 * Full-screen login form whose widgets array holds, in order, title, login-name field, password
 * label, password field, login button and exit button; the key handling depends on that order. Up
 * and down actions move selectedIndex among entries 1, 3, 4 and 5, skipping both labels. Selecting
 * the login button validates the fields, saves the credentials to loginSettings and starts a
 * LoginThread. While busy, a dialog drawn by AppContext.renderer swallows every key. handleResult
 * receives the outcome: codes 0 and 1 show text, 1 also ends busy, and 3 persists settings, starts
 * polling and switches to the contact list.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.fb.Application.AppContext;
import org.fb.Application.ServerApi;

public final class LoginScreen extends Canvas
{
	/**
	 * Fields
	*/
	
     private Label passwordLabel;
    
    private TextInput loginNameField;

    private TextInput passwordField;

    private MenuItem loginButton;

    private MenuItem exitButton;
    
    private Label titleLabel;

    /**
     * Base vertical gap in px; layoutWidgets uses one, two or three times it between widgets.
     */
    private int spacing = 6;

    /**
     * Positions matter: keyPressed treats 4 as login and 5 as exit, and skips 0 and 2.
     */
    private Component[] widgets;
    

    
    /**
     * Running y cursor that layoutWidgets advances down the screen.
     */
    private int yOffset = 0;

    /**
     * Starts at 1 to match the login-name field focused in the constructor.
     */
    private int selectedIndex = 1;

    private int counter=0;
    
    /**
     * True from the start of a login attempt until handleResult ends it; together with
     * showingMessage it blocks all keys.
     */
    private boolean busy = false;

    private boolean showingMessage = false;

    /**
     * Kept so layoutWidgets can hand the dialog its text again after a resize.
     */
    private String message=null;
    
    /**
	 * Constructor
	 */
	public LoginScreen()
	{
		setFullScreenMode(true);
		yOffset = AppContext.iconImage.getHeight()+5;
	     titleLabel=new Label(0,AppContext.loginLabel);
	     // The y of 0 is replaced by layoutWidgets through setBounds.
	     loginNameField = new TextInput(10, 0, AppContext.screenWidth, true);
	     loginNameField.setFocused(true);
	     loginNameField.setMode(TextInput.MODE_ABC);
	     // Both fields are prefilled from the saved login settings.
	     loginNameField.setText(AppContext.loginSettings.getLoginName());
         passwordLabel = new Label(0,AppContext.passwordLabel);
         passwordField= new TextInput(10, 0, AppContext.screenWidth, false);
         passwordField.setFocused(false);
         passwordField.setMode(TextInput.MODE_PASSWORD);
         passwordField.setText(AppContext.loginSettings.getPassword());
         loginButton= new MenuItem(0,AppContext.loginButtonLabel);
         exitButton= new MenuItem(0,AppContext.exitButtonLabel);
         
         
         
         widgets = new Component[] {titleLabel, loginNameField, passwordLabel,passwordField,loginButton, exitButton};

          layoutWidgets();
		
	}
	/**
	 * Function to paint the screen
	 */
	protected final void paint(Graphics g)
	{
		g.setFont(AppContext.normalFont);
        // On a size change this updates the shared size and repositions every widget before
        // drawing.
        if (getWidth() != AppContext.screenWidth || getHeight() != AppContext.screenHeight)
        {
            AppContext.setScreenSize(getWidth(), getHeight());
            layoutWidgets();
        }

        g.setColor(0xd2d8e8);
        g.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
        g.setColor(0x3b5998);
        g.fillRect(0, 0, AppContext.screenWidth, AppContext.iconImage.getHeight());
        g.drawImage(AppContext.iconImage, 0, 0, Graphics.LEFT | Graphics.TOP);      
        
        // Painted from last to first, so the title at index 0 is drawn last.
        for (int i = (widgets.length - 1); i >= 0; i--)
        {
            widgets[i].paint(g);
        }      
        if (showingMessage)
        {
            // Drawn after the widgets, so the dialog covers them.
            AppContext.renderer.drawDialog(g);
        }
		
	}
	
	/**
	 * Function to handle key events
	 */
	 protected final void keyPressed(int keyCode)
	 {
	        int action = AppContext.mapKeyCode(keyCode);

	        // if the message is up and a connection is attempted dont allow 
	        // any key handling else just clear the message and repaint
	        if (showingMessage && busy)
	        {
	            return;
	        }
	        else if (showingMessage)
	        {
	            // With no attempt running, a key only dismisses the dialog and is not passed on.
	            showingMessage = false;
	            repaint();
	            return;
	        }
	        
	        // the key handling
	        switch (action)
	        {
	            case 0:
	                // Up: from 1 it reaches 0 and wraps to 5 (exit); from 3 it reaches 2 and jumps
	                // to 1, skipping the password label.
	                selectedIndex--;
	                if (selectedIndex == 0)
	                {
	                    selectedIndex = widgets.length - 1;
	                }
	                else if (selectedIndex == 2)
	                {
	                    selectedIndex = 1;
	                }
	                break;
	            
	            case 1:
	                // Down: from 1 it steps over index 2 to 3; from 5 it reaches widgets.length
	                // and wraps to 1.
	                selectedIndex++;
	                if (selectedIndex == 0)
	                {
	                    selectedIndex++;
	                }
	                else if (selectedIndex == 2)
	                {
	                    selectedIndex++;
	                }
	                if (selectedIndex == widgets.length)
	                {
	                    selectedIndex = 1;
	                }
	                break;
	            
	            case 4:
	            case 5:
	            case 6:
	                // Select actions only do something on the login (4) or exit (5) button.
	                if (selectedIndex == 4)
	                {
	                    // A null or empty name or password shows emptyFieldMessage and starts no
	                    // attempt.
	                    if (loginNameField.getText() == null || loginNameField.getText().length() == 0 ||
	                        passwordField.getText() == null || passwordField.getText().length() == 0)
	                    {
	                        showingMessage = true;
	                        message = AppContext.emptyFieldMessage;
	                        AppContext.renderer.setText(message);
	                        repaint();
	                        return;
	                    }

	                    // Check that it is not a e-mail
	                    if(loginNameField.getText().indexOf("@")>-1){
	                    	showingMessage = true;
	                    	
	                    	message = AppContext.warningMessage;
	                    	AppContext.renderer.setText(message);
	                    	repaint();
	                    	return;
	                    
	                    }
	                    
	                    // store the entered credentials in the login settings
	                    AppContext.loginSettings.setLoginName(loginNameField.getText());
	                    // The credentials are in loginSettings before the LoginThread starts.
	                    AppContext.loginSettings.setPassword(passwordField.getText());

	                    // The dialog stays locked until handleResult clears busy; the repaint at
	                    // the end of this method shows connectingMessage.
	                    busy = true;
	                    showingMessage = true;
	                    
	                    
	                    message = AppContext.connectingMessage;
	                    AppContext.renderer.setText(message);

	                    LoginThread thread = new LoginThread(this);
	                    thread.start();
	                }
	                else if (selectedIndex == 5)
	                {
	                	AppContext.app.destroyApp(true);
	                }
	                break;
	        }
	        
	        // Focus the selected widget and unfocus the others
	        for (int i = 0; i < widgets.length; i++)
	        {
	            if (selectedIndex == i)
	            {
	                widgets[i].setFocused(true);
	            }
	            else
	            {
	                widgets[i].setFocused(false);
	            }
	        }

	        // pass the key to the selected widget
	        widgets[selectedIndex].setSelected(action);
	        // Flushes pending repaints before queueing another one.
	        serviceRepaints();
	       
	        repaint();
		
	}
	 
	 public final void handleResult(int action, String text)
	    {
	        // Code 1 shows text and clears busy, so the next key dismisses the dialog.
	        if (action == 1)
	        {
	            showingMessage = true;
	            message = text;
	            busy = false;
	            AppContext.renderer.setText(message);
	        }
	        else if (action == 0)
	        {
	            // Code 0 shows text but leaves busy set, so keys stay blocked.
	            showingMessage = true;
	            message = text;
	            AppContext.renderer.setText(message);    
	        }
	        else if (action == 3)
	        {
	            // Code 3 is success: the dialog closes and the app moves on.
	            showingMessage = false;
	            busy = false;

	            // Settings are persisted under the "settings" key only after a successful login.
	            AppContext.store.putValue("settings", AppContext.loginSettings.serialize());
	            // The contact list is created and the poller and watchdog started before the
	            // display switches to it.
	            AppContext.contactList = new ContactListCanvas();
	            AppContext.startPoller();
	            AppContext.startWatchdog();
	            ServerApi.lastActivityTime = System.currentTimeMillis();
	            AppContext.display.setCurrent(AppContext.contactList);
	            
	        }
	        else
	        {
	            // Any other code only shows the dialog again with its current text.
	            showingMessage = true;
	        }
	        
	        
	        repaint();
	    }
		
	 
	    /**
	     * Stacks the widgets below the banner, e.g. icon 30, font 15, fields 20 px tall: title y
	     * 35, name 56, password label 88, password field 109, login button 147.
	     */
	    private void layoutWidgets()
	    {
	   
	        yOffset = AppContext.iconImage.getHeight()+5;

	        titleLabel.setY(yOffset);
	        yOffset += (AppContext.normalFont.getHeight() + spacing);

	        loginNameField.setBounds(10,yOffset,AppContext.screenWidth);
	        yOffset += (loginNameField.getHeight() + (spacing << 1));

	        passwordLabel.setY(yOffset);
	        yOffset += (AppContext.normalFont.getHeight() + spacing);

	        passwordField.setBounds(10,yOffset,AppContext.screenWidth);
	        yOffset += (passwordField.getHeight() + (spacing*3));
	        

	        // Both buttons are centred at a fixed width of 100 px.
	        loginButton.placeCentered(yOffset, 100);
	        yOffset += (loginButton.getHeight() + spacing);

	        exitButton.placeCentered(yOffset, 100);
	        
	        // Passing the text again makes the dialog re-measure itself and re-centre on the
	        // current screen.
	        AppContext.renderer.setText(message);
	    }
	
	
	  
}
