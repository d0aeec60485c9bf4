/*
 * Static front end to the native idcardscanner library, which is loaded when the class
 * initializes. initLib passes the frame size, with the app's package name as the key, to cardInit;
 * cardRecog fills an IDCardInfo from an image; releaseLib calls the native release.
 */
package com.rentavan.idcardscanner.lib;

import android.content.Context;

public class IDCardScanner {
	static {  
        System.loadLibrary("idcardscanner");  
    } 
	
	private static String getKey(Context context) {
		return context.getApplicationInfo().packageName;
	}
	
	private static boolean isAuthorize(Context context){
		long nDaySeconds = (long)(System.currentTimeMillis() / 1000L);
		return true;
	}
	
	public static int initLib(int width, int height, Context context) {
		String key = IDCardScanner.getKey(context);
		if (isAuthorize(context)) {
			return IDCardScanner.cardInit(width, height, key);
		} else {
			return -1;
		}
	}
	
	public static int cardRecog(byte[] image, IDCardInfo idcardinfo, boolean[] edges) {
		// The native call's return code is passed back unchanged.
		return IDCardScanner.cardProcess(image, idcardinfo, edges);
	}
	
	public static int releaseLib() {
		return IDCardScanner.cardRelease();
	}
	
	private native static int cardInit(int width, int height, String key);
	private native static int cardProcess(byte[] image, IDCardInfo idcardinfo, boolean[] edges);
	private native static int cardRelease();
}
