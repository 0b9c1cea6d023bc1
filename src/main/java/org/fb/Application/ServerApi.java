/*
 * Client for an HTTP chat server: each public operation encrypts a payload with cipher,
 * hex-encodes it and posts it through request to host plus a path and "?t=" with the user id, then
 * parses the decrypted reply. request returns the literal "error" on failure, and every caller
 * checks for it. State is shared through static fields and AppContext: cipher must exist before
 * any call that encrypts, login stores AppContext.sessionId, and sendMessage, loadFriends and
 * logout send it back. The usual order is register or login first, then message and friend-list
 * calls, then logout.
 */
package org.fb.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.CipherException;
import unnamed.ContactListCanvas;
import unnamed.HexUtil;
import unnamed.LoginScreen;
import unnamed.MessageCrypter;

public final class ServerApi {

	/**
	 * Shared by all requests and counts consecutive failed attempts; it is reset to 0 only after
	 * an attempt finishes without an exception.
	 */
	private static int retryCount = 0;
	/**
	 * Set to the current time by each sendMessage call.
	 */
	public static long lastActivityTime = 0;
	/**
	 * processMessages calls handle with the sender's id once per incoming message, so this must be
	 * set before messages can arrive.
	 */
	public static ResultListener listener = null;
	/**
	 * Set while request runs and cleared on its return paths.
	 */
	public static boolean busy = false;
	/**
	 * Encrypts every outgoing payload; built from the stored public key here in register and at
	 * startup.
	 */
	public static MessageCrypter cipher;
	private static int offset = 0;
	// 0 decrypts responses with the default key, otherwise with the stored public key
	private static int keyMode = 1;

	// the system property server.url points the client at another server
	private final static String host = System.getProperty("server.url") != null ? System.getProperty("server.url") : "http://messaging.example:8181";

	/**
	 * Posts an empty body to /Register with key mode 0, because no public key exists yet, and
	 * expects "userId|token|field|publicKey"; for "u1|tok|x|KEY" the third field is skipped and
	 * the public key is "KEY".
	 */
	public static void register(LoginScreen loginScreen) {
		try {
			String url = host + "/Register";

			String ret = request(url, null, 0);
			
			if (ret.equals("error")) {
				loginScreen.handleResult(1, AppContext.connectionErrorMessage);
				return;
			}

			// A reply without '|' makes indexOf return -1, so substring throws and the outer catch
			// reports a connection error.
			String userId = ret.substring(0, ret.indexOf('|'));
			String rest = ret.substring(ret.indexOf('|') + 1);

			AppContext.loginSettings.setUserId(userId);

			String securityToken = rest.substring(0, rest.indexOf('|'));
			rest = rest.substring(rest.indexOf('|') + 1);
			AppContext.loginSettings.setSecurityToken(securityToken);

			String publicKey = rest.substring(rest.indexOf('|') + 1);
			AppContext.loginSettings.setPublicKey(publicKey);
			// The cipher is rebuilt from the new key before login, which encrypts with it.
			cipher = new MessageCrypter(AppContext.loginSettings.getPublicKey());

			loginScreen.handleResult(0, AppContext.registeredMessage);

			// Registration chains straight into login, so both results reach the same screen.
			login(loginScreen);
		} catch (Exception ex) {
			loginScreen.handleResult(1, AppContext.connectionErrorMessage);
		}
	}

	/**
	 * Logs in with two requests: /Session trades the encrypted security token for a session id,
	 * then /Login sends the credentials bound to that id; result code 3 signals a completed login.
	 */
	public static void login(LoginScreen loginScreen) {
		try {
			byte[] encoded = cipher.encrypt(AppContext.loginSettings
					.getSecurityToken().getBytes());
			encoded = HexUtil.encode(encoded);

			String url = host + "/Session?t="
					+ AppContext.loginSettings.getUserId();

			String resp = request(url, encoded, keyMode);

			if (resp.equals("error")) {
				loginScreen.handleResult(1, AppContext.connectionErrorMessage);
				return;
			}

			// A session id shorter than 10 characters is treated as a failed session request.
			if (resp == null || resp.length() < 10) {
				loginScreen.handleResult(1, AppContext.connectionErrorMessage);
				return;
			}

			AppContext.sessionId = resp;
			loginScreen.handleResult(0, AppContext.goToLoginLabel);

			try {

				// For name "ann", password "pw" and session "S123456789" the payload is
				// "ann&pw|S123456789".
				String pwd = AppContext.loginSettings.getLoginName() + "&"
						+ AppContext.loginSettings.getPassword() + "|"
						+ AppContext.sessionId;

				byte[] data = pwd.getBytes();
				byte[] encodedPwd = cipher.encrypt(data);
				encodedPwd = HexUtil.encode(encodedPwd);

				url = host + "/Login?t=" + AppContext.loginSettings.getUserId();
				resp = request(url, encodedPwd, keyMode);
				

				// Any reply other than "error" counts as a successful login.
				if (!resp.equals("error")) {
					loginScreen.handleResult(3, "");
					return;
				}

				loginScreen.handleResult(1, AppContext.connectionErrorMessage);

			} catch (Exception ex) {
				loginScreen.handleResult(1, AppContext.connectionErrorMessage);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			loginScreen.handleResult(1, AppContext.connectionErrorMessage);
		}
	}
	
	
	/**
	 * Sends the encrypted session id to /Logout; every exception is swallowed, and the reply is
	 * only printed.
	 */
	public static void logout() {
		try {
			String sid = AppContext.sessionId;

			byte[] data = sid.getBytes(); 
			byte[] encrypted = cipher.encrypt(data);
			encrypted = HexUtil.encode(encrypted);
			
			String url = host + "/Logout?t="
			+ AppContext.loginSettings.getUserId();
			
			String response = request(url, encrypted, keyMode);
			
			System.out.println("response logout: "+response);
			
		} catch (CipherException ce) {
			return;
		} catch (Exception ce) {
			return;
		}
	}

	/**
	 * Also serves as a poll: the body always starts with the session id, and "[toUser,msg]" is
	 * appended only when both are non-empty, so session "S", user "42" and text "hi" give
	 * "S[42,hi]".
	 */
	public static void sendMessage(String msg, String toUser) {
		lastActivityTime = System.currentTimeMillis();

		try {
			StringBuffer message = new StringBuffer(AppContext.sessionId);

			if (msg != null && msg.length() > 0 && toUser != null
					&& toUser.length() > 0) {
				message.append('[');
				message.append(toUser);
				message.append(',');
				message.append(msg);
				message.append(']');
			}

			byte[] data = cipher.encrypt(message.toString().getBytes());
			data = HexUtil.encode(data);
			String url = host + "/Messages?t="
					+ AppContext.loginSettings.getUserId();
			String response = request(url, data, keyMode);
			
			if(response.equals("error")) return;
			
			// Replies shorter than 3 characters carry no messages and are ignored.
			if (response == null || response.length() < 3) {
				return;
			}

			processMessages(response);

		} catch (Exception crypterException) {
			crypterException.printStackTrace();
		}

	}

	/**
	 * The contact list is replaced only when parsing yields a vector, so an empty list or a parse
	 * failure keeps the current contacts.
	 */
	public static void loadFriends(ContactListCanvas contactList) {
		try {
			byte[] data, encrypted;

			data = AppContext.sessionId.getBytes();
			encrypted = cipher.encrypt(data);
			encrypted = HexUtil.encode(encrypted);

			Vector friends = null;

			String url = host + "/FriendsList?t="
					+ AppContext.loginSettings.getUserId();

			String response = request(url, encrypted, keyMode);

			
			if (!response.equals("error"))	
				try {
				friends = parseFriends(response);
			} catch (Exception cipherException) {
				cipherException.printStackTrace();
			}
				
			if (friends != null)
				contactList.setContacts(friends);

		} catch (Exception crypterException) {
			crypterException.printStackTrace();
		}

	}

	/**
	 * Expects "{n}[from,text][from,text]..."; for "{2}[7,hi][9,yo]" the count is 2 and the
	 * messages are "7,hi" and "9,yo", while "{0}" means nothing new.
	 */
	private static void processMessages(String ss) {
		if (ss.startsWith("{0}"))
			return;

		// get number of messages
		int num = Integer.parseInt(ss.substring(1, ss.indexOf("[")));
		ss = ss.substring(ss.indexOf("["));

		for (int i = 0; i < num; i++) {

			String message = new String(ss.substring(1, ss.indexOf("]")).getBytes());
			ss = ss.substring(ss.indexOf("]") + 1);

			String fromUser = message.substring(0, message.indexOf(','))
					.trim();
			message = message.substring(message.indexOf(',') + 1).trim();

			// A time prefix is added when over 60 seconds have passed since the contact's last
			// message, or when the last stored message is the user's own.
			if (System.currentTimeMillis()
					- AppContext.findContact(fromUser).lastMessageTime > 60000
					|| (((String) AppContext.findContact(fromUser).messages
							.lastElement()).startsWith("::me::")))
				message = AppContext.formatTime() + message;

			AppContext.findContact(fromUser).addMessage(message, 1);
			AppContext.findContact(fromUser).unreadMsg = true;
			AppContext.findContact(fromUser).unreadCount++;
			listener.handle(fromUser);
		}
	}

	
	
	/**
	 * Expects "{n}[contact][contact]..." and returns null for "empty list" or an unparsable count;
	 * otherwise it returns a vector of n contacts.
	 */
	private static Vector parseFriends(String data) {
		Vector ret = null;
		// get number of buddies

		if (data.startsWith("empty list"))
			return null;

		int num;
		try {
			num = Integer.parseInt(data.substring(1, data.indexOf("[")));
		} catch (Exception ex) {

			return null;
		}
		data = data.substring(data.indexOf("["));

		for (int i = 0; i < num; i++) {

			String contact = new String(data.substring(1, data.indexOf("]"))
					.getBytes());
			data = data.substring(data.indexOf("]") + 1);

			if (ret == null)
				ret = new Vector();
			ret.addElement(parseBuddy(contact));

		}

		return ret;
	}

	/**
	 * Splits "name|uid|lastSeen|online|idle|thumb"; for "Ann|42|x|true|false|pic" the contact is
	 * online, not idle, with thumbnail "pic".
	 */
	private static Contact parseBuddy(String data) {
		String name = null, uid = null, lastSeen, thumbPicture;
		boolean isOnline, isIdle, isBirthday;
		try {
			// The name's platform-default bytes are reread as UTF-8; if that encoding is
			// unsupported, the name stays null.
			name = new String(data.substring(0, data.indexOf("|")).getBytes(),
					"UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}

		data = data.substring(data.indexOf("|") + 1);

		uid = data.substring(0, data.indexOf("|"));
		data = data.substring(data.indexOf("|") + 1);
		lastSeen = data.substring(0, data.indexOf("|"));
		data = data.substring(data.indexOf("|") + 1);

		String isOnlineStr = data.substring(0, data.indexOf("|"));
		// Any value other than "true" leaves the flag false.
		isOnline = false;
		if (isOnlineStr.equals("true"))
			isOnline = true;
		else if (isOnlineStr.equals("false"))
			isOnline = false;

		data = data.substring(data.indexOf("|") + 1);

		String isIdleStr = data.substring(0, data.indexOf("|"));
		isIdle = false;
		if (isIdleStr.equals("true"))
			isIdle = true;
		else if (isIdleStr.equals("false"))
			isIdle = false;

		thumbPicture = data.substring(data.indexOf("|") + 1);

		Contact c = new Contact();
		c.setName(name);
		c.setOnline(isOnline);
		c.setIdle(isIdle);
		c.setLastSeen(lastSeen);
		c.setUid(uid);
		c.setThumbPicture(thumbPicture);

		// try to find this contact in the already loaded ones
		if (AppContext.contacts != null)
			for (int i = 0; i < AppContext.contacts.size(); i++) {
				Contact c2 = (Contact) AppContext.contacts.elementAt(i);

				if (c2.getUid().equals(c.getUid())) {
					// copy over some extra data
					c.unreadMsg = c2.unreadMsg;
					c.unreadCount = c2.unreadCount;
					c.messages = c2.messages;
					c.lines = c2.lines;
					c.totalLength = c2.totalLength;
					c.lastMessageTime = c2.lastMessageTime;
				}
			}

		return c;
	}

	/**
	 * Synchronized so only one HTTP exchange runs at a time; it reads exactly the number of bytes
	 * the server declares, and any exception triggers a recursive retry while the shared counter
	 * is below 5.
	 */
	private static synchronized String request(String url, byte[] data,
			int keyMode) {
		busy = true;
		HttpConnection connection = null;
		InputStream is = null;
		OutputStream os = null;

		byte[] ret = null;
		String toret = "error";

		try {
			connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE);

			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded,charset=UTF-8");
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Accept",
					"application/octet-stream,text/xml,text/plain,UTF-8,*/*");
			connection.setRequestProperty("Connection", "close");

			if (data != null) {

				int length = data.length;
				connection.setRequestProperty("Content-length", length + "");
			}

			// write request
			os = connection.openOutputStream();
			if (data != null)
				os.write(data);
			os.flush();
			// write request end

			is = connection.openInputStream();

			// getLength returns -1 when the length is unknown, which leaves ret null and the
			// result "error".
			int chLength = (int) connection.getLength();

			if (chLength > 0) {
				ret = new byte[chLength];
				new DataInputStream(is).readFully(ret);
			}
		} catch (ConnectionNotFoundException cnfex) {
			if (retryCount >= 5) {
				busy = false;
				return toret;
			} else {
				retryCount++;
				return request(url, data, keyMode);
			}

		} catch (IOException ioex) {
			if (retryCount >= 5) {
				busy = false;
				return toret;
			} else {
				retryCount++;
				return request(url, data, keyMode);
			}

		} catch (Exception ex) {
			if (retryCount >= 5) {
				busy = false;
				return toret;
			} else {
				retryCount++;
				return request(url, data, keyMode);
			}
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					busy = false;
					return toret;
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					busy = false;
					return toret;
				}
			}

			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					busy = false;
					return toret;
				}
			}
		}

		// Reached only when the exchange finished without an exception.
		retryCount = 0;
		busy = false;

		if (ret == null)
			return toret;
		else

			try {
				// The hex-decoded reply is decrypted in 32-byte blocks that are joined together;
				// 64 bytes give two blocks, while a length that is not a multiple of 32 makes
				// arraycopy throw, so the result stays "error".
				if (keyMode == 0) {
					byte[] decoded = HexUtil.decode(ret);
					StringBuffer sb = new StringBuffer();

					for (int i = 0; i < decoded.length; i += 32) {
						byte[] local = new byte[32];
						System.arraycopy(decoded, i, local, 0, 32);

						// Mode 0, used by register, decrypts with a fixed built-in key.
						MessageCrypter decrypter = new MessageCrypter(
								"DEFAULT_KEY_HERE");
						sb.append(new String(decrypter.decrypt(local)));
					}

					toret = sb.toString();
				} else {
					byte[] decoded = HexUtil.decode(ret);
					StringBuffer sb = new StringBuffer();

					for (int i = 0; i < decoded.length; i += 32) {
						byte[] local = new byte[32];
						System.arraycopy(decoded, i, local, 0, 32);

						// Other modes decrypt with the public key stored in the login settings.
						MessageCrypter decrypter = new MessageCrypter(
								AppContext.loginSettings.getPublicKey());
						sb.append(new String(decrypter.decrypt(local)));
					}

					toret = sb.toString();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		return toret;
	}

}
