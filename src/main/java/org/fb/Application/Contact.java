/*
 * Keeps one chat partner's profile flags and conversation. addMessage stores the raw text in
 * messages and appends its word-wrapped lines to lines, while rewrapMessages rebuilds lines from
 * all stored messages. A leading "::me::" marker is stripped before wrapping and put back on every
 * wrapped line of that message.
 */
package org.fb.Application;

import java.util.Vector;

import unnamed.WordWrapper;

public final class Contact {
	
	private String name;
	private String uid;
	
	private String lastSeen;
	private boolean idle;
	private boolean online;

	private String thumbPicture;
	
	/**
	 * Raw message texts; lines holds their wrapped display lines, so one message may add several
	 * entries there.
	 */
	public Vector messages = new Vector();
	public Vector lines = new Vector();
	
	public boolean unreadMsg;
	
	public int unreadCount;
	
	/* time of last message */
	public long lastMessageTime;
	
	/* total length of messages*/
	public int totalLength;
	
	/**
	 * Direction 1 sets unreadMsg; other values leave it as it was. totalLength counts the raw
	 * text, so a "::me::" prefix adds its 6 characters.
	 */
	public void addMessage(String msg, int direction) {
		if (direction==1) {
			unreadMsg=true;
		}
		lastMessageTime=System.currentTimeMillis();
		messages.addElement(msg);
		wrapText(msg);	
		totalLength+=msg.length();
	}
	
	private void wrapText(String msg) {
		String prefix="";
		// Stripping the marker first keeps its width out of the wrap measure; "::me::hi there"
		// split into two lines gives "::me::hi" and "::me::there".
		if (msg.startsWith("::me::")) {
			prefix="::me::";
			msg=msg.substring(6);
		}
		
		WordWrapper ww = new WordWrapper(AppContext.normalFont, msg, AppContext.wrapWidth);
		while (ww.hasMoreElements()) {
			// Append the line to the Vector that contains lines
			String line= (String)ww.nextElement();  
			
			lines.addElement(prefix + line.trim());
		}		
	}
	
	/**
	 * Wraps every stored message again to screenWidth - 10 in place of the lines held, and clears
	 * the unread flag.
	 */
	public void rewrapMessages(int maxWidth) {
        WordWrapper ww;
        String prefix="";
        ww = new WordWrapper(AppContext.normalFont, "", maxWidth);
        if (messages!=null) {
        	for (int i=0; i<messages.size(); i++) {
        		String msg=((String)messages.elementAt(i)).trim();
        		
        		if (msg.startsWith("::me::")) {
    				prefix="::me::";
    				msg=msg.substring(6);
    			} else {
    				prefix="";
    			}        		
        		ww.reset(AppContext.normalFont,msg,AppContext.screenWidth - 10); //Reset
        		unreadMsg=false;		
        		// lines is cleared only on the first message, so with no messages both the old
        		// lines and unreadMsg stay unchanged.
        		if (i==0) lines.removeAllElements();
        		while (ww.hasMoreElements()) {
        			// Append the line to the Vector that contains lines
    				String line= (String)ww.nextElement();  
    				
    				lines.addElement(prefix + line.trim());
    			}		
        	}
        }
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String _name) {
		name = _name;
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String _uid) {
		uid = _uid;
	}
	
	public void setLastSeen(String _lastseen) {
		lastSeen = _lastseen;
	}
	
	public boolean isIdle() {
		return idle;
	}
	
	public void setIdle(boolean _idle) {
		idle = _idle;
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public void setOnline(boolean _online) {
		online = _online;
	}
	
	public void setThumbPicture(String picture) {
		thumbPicture=picture;
	}
	
	/**
	 * Omits the message vectors and counters, reporting only profile fields and unreadMsg.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(super.toString());
		buff.append("\n");
		buff.append("\nname: ");
		buff.append(name);
		buff.append("\nuid: ");
		buff.append(uid);
		buff.append("\nlastSeen: ");
		buff.append(lastSeen);
		buff.append("\nisIdle: ");
		buff.append(idle);
		buff.append("\nisOnline: ");
		buff.append(online);
		buff.append("\nthumbPicture: ");
		buff.append(thumbPicture);
		buff.append("\nunreadMsg: ");
		buff.append(unreadMsg);
		return buff.toString();
	}
	
}
