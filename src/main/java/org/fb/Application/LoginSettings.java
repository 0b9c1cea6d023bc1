/*
 * Holds the login name, password, language, public key, user id, security token and timeout as
 * strings, and turns them into a byte array and back. serialize writes the seven values with
 * writeUTF and deserialize reads them in the same order, so both lists must change together. reset
 * restores only the name, password and language defaults.
 */
package org.fb.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LoginSettings {
	/*
	 * Store the login settings 
	 */
  
    private String loginName = "";
    private String password = "";
    private String language = "eng";
    private String publicKey = "";
    private String userId = "";
    private String securityToken = "";
    /**
     * Has no accessor here; it only travels through serialize and deserialize.
     */
    private String timeoutMillis = "30000";

    /** convert settings to byte array */
    public byte[] serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream daout = new DataOutputStream(baos);

        try {
             // Each writeUTF writes a 2-byte length followed by the modified UTF-8 bytes, so a
             // field cannot exceed 65535 encoded bytes.
             daout.writeUTF(loginName);
             daout.writeUTF(password);
             daout.writeUTF(language);
             daout.writeUTF(publicKey);
             daout.writeUTF(userId);
             daout.writeUTF(securityToken);
             daout.writeUTF(timeoutMillis);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return baos.toByteArray();
    }

    public String getLoginName() {
    	return loginName;
    }
    
    public void setLoginName(String lg) {
    	loginName=lg;
    }
    
    public String getPassword() {
    	return password;
    }
    
    public void setPassword(String ps) {
    	password=ps;
    }
    
    public String getLanguage() {
    	return language;
    }
    
    /** loads settings from byte[]  */
    public void deserialize(final byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream daIn = new DataInputStream(bais);

        // If data ends early, readUTF throws and the catch keeps the fields read so far; a record
        // holding only three strings updates loginName, password and language and leaves the other
        // four as they were.
        try {
            loginName = daIn.readUTF();
            password = daIn.readUTF();
            language = daIn.readUTF();
            publicKey = daIn.readUTF();
            userId = daIn.readUTF();
            securityToken = daIn.readUTF();
            timeoutMillis = daIn.readUTF();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** resets settings back to default */
    public void reset() {
    	// publicKey, userId, securityToken and timeoutMillis keep their current values.
    	loginName = "";
        password = "";
        language = "eng";
    }

    
    public String getPublicKey() {
    	return publicKey;
    }
    
    public void setPublicKey(String pk) {
    	publicKey=pk;
    }
    
    public String getUserId() {
    	return userId;
    }
    
    public void setUserId(String uid) {
    	userId=uid;
    }
    
    public String getSecurityToken() {
    	return securityToken;
    }
    
    public void setSecurityToken(String st) {
    	securityToken=st;
    }

    /**
     * timeoutMillis is left out of this text.
     */
    public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(super.toString());
		buff.append("\n");
		buff.append("\nloginName: ");
		buff.append(loginName);
		buff.append("\npassword: ");
		buff.append(password);
		buff.append("\nlanguage: ");
		buff.append(language);
		buff.append("\npkey: ");
		buff.append(publicKey);
		buff.append("\nuserID: ");
		buff.append(userId);
		buff.append("\nsecurityString: ");
		buff.append(securityToken);
		return buff.toString();
    }
    
}
