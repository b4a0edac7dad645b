/*
 * Drives an ID-card reader through the idcread native library, picking one of two serial set-ups
 * by whether /dev/ttyHSL4 exists. For PA9, init powers the reader through ExternDevice and then
 * calls OpenPort on ttyHSL4. For PA8, it calls InitComm2 on ttyHSL0 with a uart_switch path.
 * release undoes whichever set-up connectType records, and both methods are synchronized so they
 * cannot interleave. MFHLRequestData returns the bytes of a fixed file rather than calling native
 * code.
 */
package com.quameto.idcread;

import android.util.Log;

import com.fenleno.ExternDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Idcread {
	static {				
		System.loadLibrary("idcread");
	}
	private final String TAG = "Idcread";
	
	enum CONNECTTYPE
	{
		UNKNOWN,
		PA8,
		PA9};
	/**
	 * Written only by init and read by release. Calling release before init leaves it UNKNOWN,
	 * which takes the CloseComm2 path.
	 */
	CONNECTTYPE connectType = CONNECTTYPE.UNKNOWN;
	
	private final String RFIDFile = "/data/parsebmp/rfid.txt";
	
	public synchronized int init()
	{
		Log.d(TAG,"init");
		connectType = CONNECTTYPE.UNKNOWN;
		connectType = DeviceTypeVerify();
		if (connectType == CONNECTTYPE.PA9)
		{
			Log.d(TAG,"devicetype:"+connectType.toString());
			ExternDevice.openIDPower();
			return OpenPort("/dev/ttyHSL4");			
		}
		else if (connectType == CONNECTTYPE.PA8)
		{
			Log.d(TAG,"PA8"+connectType.toString());		
			return InitComm2("/dev/ttyHSL0",48,"sys/devices/platform/msm_serial_hsl.0/uart_switch");
		}
		else
			return 0;
	}
	
	public synchronized void release()
	{
		if (connectType == CONNECTTYPE.PA9)
		{
			ExternDevice.closeIDPower();
			ClosePort();
		}
		else
			CloseComm2();
	}
	/**
	 * Returns the file's contents as sized by available(), or null when the file is missing, empty
	 * or unreadable. Errors are printed, not thrown.
	 */
	public byte [] MFHLRequestData()
	{
		File  file = new File(RFIDFile);
		byte [] buffer = null;
		FileInputStream fis = null;
		try {
			 fis = new FileInputStream(file);
			 int len = fis.available();
			 if (len > 0)
			 {
				 buffer = new byte[len];
				 fis.read(buffer,0,len);
			 }
			 fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return buffer;
	}

	public native int InitComm2(String strCom, int port, String psFor3G); //for HSL0 PA8

	public native int SwitchDevice2ID();

	public native int CloseComm2(); //for HSL0

	public native int OpenPort(String port);  //for HSL4  PA9
	public native int ClosePort();//for HSL4
	
	public native int Authenticate();
	public native int ReadSerial(byte[] sn);	
	public native int ReadContent();
	public native int ReadZW(byte[] error);
	
	public native int MFHLRequest();
	public native int MFHLRead(byte mode, byte address, byte[] pswd);
	
	/**
	 * Never returns UNKNOWN: an existing /dev/ttyHSL4 means PA9, and anything else means PA8.
	 */
	public CONNECTTYPE DeviceTypeVerify()
	{	
		String strPortName = "/dev/ttyHSL4";
		File  file = new  File(strPortName);		
		boolean isPA9 = file.exists();
	
		if(isPA9)
		{
			return CONNECTTYPE.PA9;
		}
		else
		{
			return CONNECTTYPE.PA8;
		}
	}
	
}
