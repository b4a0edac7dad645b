/*
 * Loads the gpscontrol native library when the class initialises and exposes its functions as
 * static natives that take an int, a device path or nothing, and return an int or a byte array.
 */
package com.fenleno;

public class GPSControl {
	
	static {				
		System.loadLibrary("gpscontrol");
	}
	
	public native static int openDevice(String dev);
	public native static int closeDevice();
	public native static int switchDevice(int state);
	public native static int RestartGPSDevice(int norstartp);
	
	public native static int ioctlDevice(int state);
	public native static int testThread();
	public native static byte[] getGPSData();
	public native static byte[] getGPSData2();
	

}
