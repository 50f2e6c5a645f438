/*
 * Loads one saved network device's type, password and username from three text files under the
 * app's files directory at devices/<deviceID>. It then answers whether the saved type equals
 * ANONYMOUS or GUEST.
 */
package zenraren.redirects.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class NetworkDevice {
	public String PASSWORD;
	public String USERNAME;
	public int TYPE;
	public static int ANONYMOUS = 0;
	public static int GUEST = 1;
	
	File deviceFile;
	
	public NetworkDevice(Context context, String deviceID){		
		deviceFile = new File(context.getFilesDir() + "/devices/" + deviceID);
		
		File typeFile = new File(deviceFile + "/type.txt");
		File passwordFile = new File(deviceFile + "/password.txt");
		File usernameFile = new File(deviceFile + "/username.txt");
		
		// Reads stop at the first IOException, so a missing password.txt leaves PASSWORD and
		// USERNAME null while TYPE keeps its parsed value.
		try {
			TYPE = Integer.valueOf(FileUtils.readFileToString(typeFile));
			PASSWORD = FileUtils.readFileToString(passwordFile);
			USERNAME = FileUtils.readFileToString(usernameFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing type.txt leaves TYPE at 0, which equals ANONYMOUS, so this returns true.
	 */
	public boolean isAnonymous(){
		return TYPE == ANONYMOUS;
	}
	
	public boolean isGuest(){
		return TYPE == GUEST;
	}
}
