/*
 * Holds the application's shared state in static fields: the MIDlet and its Display, screen size,
 * session id, images, the persistent store and login settings, fonts, the contact list and the
 * localized UI labels. setLanguage must run before any label field is read, because the labels
 * stay null until it copies one of the two string tables into them. startPoller and startWatchdog
 * launch the background threads, whose loops keep running only while pollerRunning and
 * watchdogRunning stay true. findContact, mapKeyCode and formatTime are stateless helpers over
 * this data.
 */
package org.fb.Application;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.ContactListCanvas;
import unnamed.MessageBox;

public final class AppContext {
	
	public static Application app;
	
	public static Display display;
	
	public static int screenWidth;
	public static int screenHeight;
	
	public static String sessionId;
	
	public static Image iconImage;
	public static Image envelopeImage;
	
	public static RmsStore store;
	
	public static LoginSettings loginSettings;
	
	public static final MessageBox renderer = new MessageBox();
	
	/* normal font for messanging windows */
	public static Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM); 
	public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	public static Vector contacts;
	
	/**
	 * Width passed to WordWrapper when Contact wraps a newly added message; it starts at 0 and is
	 * not changed in the code here.
	 */
	public static int wrapWidth=0;

	/**
	 * Entry order matters: setLanguage copies index 0 to loginLabel through index 21 to
	 * warningMessage, so both tables must keep 22 entries in the same order.
	 */
	private static final String[] englishStrings={"Login name", "Password", "Login", "Exit App", "clear", "Communication with server start...", "Communication error. Try later again.", "Field cannot be empty!", "Application was registered into system", "Go to login", "menu", "settings", "about", "close menu", "exit application","chat / fire", "unread msg:", "send / fire", "menu / *", "clear history", "close", "Do not use your normal facebook login. You can log on with username/password" };
	/**
	 * Parallel to englishStrings, entry for entry; its last entry reuses the English warning text.
	 */
	private static final String[] slovakStrings={"Prih. meno", "Heslo", "Prihl\ufffdsi?", "Skon?i?", "zmaza?", "Otvoren\ufffd komunik\ufffdcia so servrom...", "Chyba spojenia. Sk\ufffdste nesk\ufffdr.", "Vyplnte vstupn\ufffd pole!", "Aplik\ufffdcia bola zaregistrovan\ufffd", "Prihlasovanie","menu", "nastavenia", "o programe", "zatvori? menu","ukon?i? aplik\ufffdciu","chat","nepre?\ufffdtan\ufffd:", "odosla? / fire", "menu / *", "zmaza? hist\ufffdriu", "zatvori?", "Do not use your normal facebook login. You can log on with username/password" };

	public static String loginLabel;
	public static String passwordLabel;
	public static String loginButtonLabel;
	public static String exitButtonLabel;
	public static String clearButtonLabel;
	public static String connectingMessage;
	public static String connectionErrorMessage;
	public static String emptyFieldMessage;
	public static String warningMessage;
	public static String registeredMessage;

	public static String goToLoginLabel;
	public static String menuLabel;
	public static String settingsLabel;
	public static String aboutLabel;
	public static String closeMenuLabel;
	public static String exitAppLabel;
	public static String chatLabel;
	public static String unreadLabel;
	public static String sendLabel;
	public static String menuKeyLabel;
	public static String clearHistoryLabel;
	public static String closeLabel;
	
	private static Thread pollerThread;
	public static ContactListCanvas contactList;
	
	/**
	 * Read by the Poller and Watchdog loops before each pass; setting one to false lets that loop
	 * end after its current sleep or call, and nothing here sets it back to true.
	 */
	public static boolean pollerRunning = true;  
	public static boolean watchdogRunning = true; 
	
	
	public static void setScreenSize(int width, int height) {
		screenHeight = height;
		screenWidth = width;
	}
	
	/**
	 * The argument must be exactly "eng" or "sk" (case-sensitive), and each call overwrites all 22
	 * label fields from the chosen table.
	 */
	public static void setLanguage(String language) {
		String[] translations=null;
		if (language.equals("eng")) {
			translations=englishStrings;
		} else if (language.equals("sk")) {
			translations=slovakStrings;
		}
		
		loginLabel = translations[0];
		passwordLabel = translations[1];
		loginButtonLabel = translations[2];
		exitButtonLabel = translations[3];
		clearButtonLabel = translations[4];
		connectingMessage = translations[5];
		connectionErrorMessage = translations[6];
		emptyFieldMessage = translations[7];
		registeredMessage = translations[8];
		goToLoginLabel = translations[9];
		menuLabel = translations[10];
		settingsLabel = translations[11];
		aboutLabel = translations[12];
		closeMenuLabel = translations[13];
		exitAppLabel = translations[14];
		chatLabel = translations[15];
		unreadLabel = translations[16];
		sendLabel = translations[17];
		menuKeyLabel = translations[18];
		clearHistoryLabel = translations[19];
		closeLabel = translations[20];
		warningMessage= translations[21];
	}
	
	/**
	 * Each call creates and starts a new Poller and keeps only the newest one in pollerThread.
	 */
	public static void startPoller() {
		pollerThread = new Poller();
		pollerThread.start();
	}
	
	public static void startWatchdog() {
		Thread watchdogThread = new Watchdog();
		watchdogThread.start();
	}
	
	/* maps device key codes -1..-7 to 0..6, other codes pass through */
	public static int mapKeyCode(int keyCode) {
		int result;
		
		// For example -5 becomes 4, while 53 or any other code outside -1..-7 comes back
		// unchanged.
		switch (keyCode) {
			case -7 : result=6; break;
			case -6 : result=5; break;
			case -5 : result=4; break;
			case -4 : result=3; break;
			case -3 : result=2; break;
			case -2 : result=1; break;
			case -1 : result=0; break;
			default : result=keyCode;
		}
		
		return result;
	}
	
	/**
	 * Linear scan that returns the first contact whose uid equals the argument, or null when
	 * contacts is unset or holds no match; uid must be non-null once the list has elements.
	 */
	public static Contact findContact(String uid) {
		if (contacts==null) return null;
		for (int i=0; i<contacts.size(); i++) {
			if (uid.equals(((Contact)contacts.elementAt(i)).getUid())) {
				return (Contact)contacts.elementAt(i);
			}
		}
		
		return null;
	}
	
	public static String formatTime() {
		String result=null;
		Calendar cal = Calendar.getInstance();
		int h=cal.get(Calendar.HOUR_OF_DAY);
		int m=cal.get(Calendar.MINUTE);
		// Only minutes get a leading zero: 9:05 yields "9:05 " and 14:30 yields "14:30 ", each
		// with a trailing space.
		if (m<10) {
			result=""+h+":0"+m+" ";
		} else {
			result=""+h+":"+m+" ";
		}
		
		return result;
	}

	
	
}
