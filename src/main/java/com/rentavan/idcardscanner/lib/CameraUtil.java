/*
 * Tells whether the camera parameters list auto-focus among the supported focus modes; a null list
 * counts as no support.
 */
package com.rentavan.idcardscanner.lib;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera checks for the ID-card scanner.
 */
@SuppressWarnings("deprecation")
public class CameraUtil {

	public static boolean isSupportAutoFocus(Camera.Parameters parameters) {
		List<String> modes = parameters.getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}
}
