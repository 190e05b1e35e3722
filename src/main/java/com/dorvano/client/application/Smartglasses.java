/*
 * Maps known smartglasses models to fixed capability flags and finds the model that matches a
 * device name. Each constant passes its device name and a list of Options, and the constructor
 * turns these into separate boolean fields that the getters read. get compares names without
 * regard to case and returns null when no constant matches.
 */
package com.dorvano.client.application;

import com.dorvano.utilities.Device;

import java.util.EnumSet;

import static com.jackfelle.jfkit.data.Strings.isNullOrEmptyString;
import static com.jackfelle.jfkit.utilities.Utilities.newEnumSet;
import static com.jackfelle.jfkit.utilities.Utilities.seekEnumValue;

public enum Smartglasses {

	EPSON_BT200("EPSON embt2", Options.SEETHROUGH),
	EPSON_BT300("EPSON embt3c", Options.SEETHROUGH),
	EPSON_BT350("EPSON embt3s", Options.SEETHROUGH),
	EPSON_BT2000("EPSON bt2pro", Options.FOCUSABLE, Options.SEETHROUGH),
	GOOGLE_ENT_ED2("Google Glass Enterprise Edition 2", Options.FOCUSABLE),
	ODG_R7("Osterhout_Design_Group R7-W", Options.AR_READY, Options.SEETHROUGH),
	REALWEAR_HMT_1_A("RealWear inc. T1100G", Options.AR_READY, Options.TOUCHLESS, Options.WEARML_READY),
	REALWEAR_HMT_1_B("RealWear inc. T1200G", Options.AR_READY, Options.TOUCHLESS, Options.WEARML_READY),
	REALWEAR_HMT_1Z1("RealWear inc. T1100Z", Options.AR_READY, Options.TOUCHLESS, Options.WEARML_READY),
	THIRDEYE_SDM710("QUALCOMM SDM710 for arm64", Options.SEETHROUGH, Options.TOUCHLESS),
	VUZIX_M100("Vuzix M100", Options.FOCUSABLE, Options.TOUCHLESS),
	VUZIX_M300("Vuzix M300", Options.FOCUSABLE, Options.TOUCHLESS),
	VUZIX_M400("Vuzix Vuzix M400", Options.AR_READY, Options.FOCUSABLE, Options.TOUCHLESS);

	private final boolean _arReady;
	private final String _deviceName;
	private final boolean _focusable;
	private final boolean _seethrough;
	private final boolean _touchless;
	private final boolean _wearMLReady;

	public boolean isARReady() { return _arReady; }

	public String getDeviceName() { return _deviceName; }

	public boolean isFocusable() { return _focusable; }

	public boolean isSeethrough() { return _seethrough; }

	public boolean isTouchless() { return _touchless; }

	public boolean isWearMLReady() { return _wearMLReady; }

	//----------------------------------------
	public static Smartglasses get() { return get(Device.NAME); }

	public static Smartglasses get(String deviceName) {
		// A null or empty name returns null without scanning; otherwise equalsIgnoreCase lets
		// "vuzix m300" still find VUZIX_M300.
		return isNullOrEmptyString(deviceName) ? null : seekEnumValue(values(), glasses -> glasses.getDeviceName().equalsIgnoreCase(deviceName));
	}

	//======================================================================
	private enum Options { AR_READY, FOCUSABLE, SEETHROUGH, TOUCHLESS, WEARML_READY }

	//----------------------------------------
	Smartglasses(String deviceName, Options... options) { this(deviceName, newEnumSet(options, Options.class)); }

	Smartglasses(String deviceName, EnumSet<Options> options) {
		// Any flag missing from the set leaves its field false; EPSON_BT2000, for example, ends
		// with focusable and seethrough true and the other three false.
		_arReady = options.contains(Options.AR_READY);
		_deviceName = deviceName;
		_focusable = options.contains(Options.FOCUSABLE);
		_seethrough = options.contains(Options.SEETHROUGH);
		_touchless = options.contains(Options.TOUCHLESS);
		_wearMLReady = options.contains(Options.WEARML_READY);
	}
}

/* End of file */
