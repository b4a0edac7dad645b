/*
 * Sends on/off power commands for three peripherals to the native powerOper, which comes from the
 * ExternDevice library loaded when the class initialises. Each public method passes one fixed
 * command string; openGPSPower and closeGPSPower use the dipper pair. The ID and GPS methods also
 * print the command. Every method discards the returned int.
 */
package com.fenleno;

public class ExternDevice {

	private static String[] IDControlCMD = { "id_on", "id_off" };

	private static String[] DIPPERCMD = { "dipper_on", "dipper_off" };
	
	private static String[] FINGERCMD = { "finger_on", "finger_off" };
	
	static {

		System.loadLibrary("ExternDevice");
	}

	public static void openIDPower() {
		System.out.println(IDControlCMD[0]);

		powerOper(IDControlCMD[0]);
	}

	public static void closeIDPower() {
		System.out.println(IDControlCMD[1]);

		powerOper(IDControlCMD[1]);
	}

	public static void openGPSPower() {
		System.out.println(DIPPERCMD[0]);

		powerOper(DIPPERCMD[0]);
	}

	public static void closeGPSPower() {
		System.out.println(DIPPERCMD[1]);

		powerOper(DIPPERCMD[1]);
	}

	public static void openFingerPower()
	{
		powerOper(FINGERCMD[0]);
	}
	
	public static void closeFingerPower()
	{
		powerOper(FINGERCMD[1]);
	}
	
	private native static int powerOper(String cmd);
	
}
