package com.nokia.mid.ui;

/**
 * Stand-in for the phone maker's device API, which no registry serves. Only the call the game
 * makes is here. It controls the phone's lights, and MicroEmulator has none, so it does nothing.
 */
public class DeviceControl {

	/** Sets light num (0 is the display backlight) to level percent; no lights here. */
	public static void setLights(int num, int level) {
	}

}
