/*
 * Turns CRLF-separated NMEA text into position callbacks. parseGPSData queues the text on the
 * single-thread pool built by the constructor, WorkRun splits it into sentences, and dealAsProtol
 * routes GGA and RMC sentences to their handlers. Both handlers write into the shared m* fix
 * fields and OR LOCATION_HAS_* bits into mBDflags, but only a GGA sentence hands a LocationGPSData
 * to the registered ParseCallBack. Latitude and longitude arrive as degrees and minutes and are
 * converted to signed decimal degrees. After release() the pool is shut down, so parseGPSData must
 * not be called again.
 */
package com.fenleno;

import android.util.Log;

import com.fenleno.deviceInterface.LocationGPSData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Parses NMEA sentences on a pool thread. Tasks from separate parseGPSData calls run one at a
 * time, in order, since they share the m* fields.
 */
public class GPSDataParser {
	final String TAG = "GPSPARSER";
	
	/**
	 * The talker prefixes are matched with startsWith and the sentence-type suffixes with endsWith
	 * on the first comma field, so $GPGGA, $BDGGA and $GNGGA all reach the same handler.
	 */
	public static final String STR_GP = "$GP";
	public static final String STR_BD = "$BD";
	public static final String STR_GN = "$GN";
	public static final String STR_GPGSV = "$GPGSV";
	public static final String STR_GGA = "GGA";
	public static final String STR_RMC = "RMC";
	public static final String STR_GSV = "GSV";
	
	/**
	 * Per-satellite tables filled by handleForGsvMsg at slot mBDIndex, one slot per four-field
	 * group of a GSV sentence. Filling restarts from 0 after initBDLocate or reportBDMsgSvInfo.
	 */
	private int[]      mBDSvs = new int[256];
    private float[]    mBDSnrs = new float[256];
    private float[]    mBDSvElevations = new float[256];
    private float[]    mBDSvAzimuths = new float[256];
    private int        mBDSvCount;
    private int        mGPGSVCurrentLine = 0;
    private int        mGPGSVTotalLine = 0;

	
	/**
	 * Latest fix, shared by the GGA and RMC handlers. Nothing but initBDLocate clears mBDflags, so
	 * a bit set once stays set even when later sentences leave that field empty.
	 */
	private int        mBDflags = 0;
    private double     mBDlatitude = 0;
    private double     mBDlongitude = 0;
    private double     mBDaltitude = 0;
    private float      mBDspeed = 0;
    private float      mBDbearing = 0;
    private float      mBDaccuracy = 0;
    private long       mBDGGAtimestamp = 0;
    private long       mBDRMCtimestamp = 0;
    private boolean    mBDlocationSucc = false;
    private int        mBDIndex = 0;
    
    /**
     * Raw time fields as received in the latest GGA and RMC sentences; mGGATime is passed
     * unchanged to the callback.
     */
    private String     mGGATime = "";
    private String     mRMCTime = "";
    
    /**
     * Starts at 0, so the first reportBDMsgSvInfo call always passes its 900 ms test and resets
     * the tables.
     */
    private long       mLastReportGSVTime;
    
    /**
     * Bit values combined into mBDflags; this class sets only LAT_LONG, ALTITUDE, SPEED, BEARING
     * and ACCURACY.
     */
    private static final int LOCATION_INVALID = 0;
    private static final int LOCATION_HAS_LAT_LONG = 1;
    private static final int LOCATION_HAS_ALTITUDE = 2;
    private static final int LOCATION_HAS_SPEED = 4;
    private static final int LOCATION_HAS_BEARING = 8;
    private static final int LOCATION_HAS_ACCURACY = 16;
    private static final int LOCATION_HAS_SOURCE_INFO = 32;
    private static final int LOCATION_HAS_IS_INDOOR = 64;
    private static final int LOCATION_HAS_FLOOR_NUMBER = 128;
    private static final int LOCATION_HAS_MAP_URL = 256;
    private static final int LOCATION_HAS_MAP_INDEX = 512;
	    
	/**
	 * Gates the per-fix log line written by reportLocation_ex.
	 */
	private boolean VERBOSE         = true;
	
	//根据最新的位置对GPS、BD等方式进行判定
	public enum GPSMethod
	{
		BD,GPS,UNKNOWN
	}
	/**
	 * Set by parseSearialBDMsg: BD for $BD sentences, GPS for both $GP and $GN.
	 */
	private GPSMethod mPositionMethord = GPSMethod.UNKNOWN;
	
	public interface ParseCallBack
	{
		public void parseComplete(LocationGPSData value);
	}
	/**
	 * Volatile, so a callback that is set, or nulled by release() on another thread, is seen by
	 * the pool thread. handleForGgaMsg reads it only once per sentence.
	 */
	private volatile ParseCallBack callBack = null;
	
	
	public ParseCallBack getCallBack() {
		return callBack;
	}
	
	public void setCallBack(ParseCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Resets the fix fields and creates the one-thread pool. The constructor is the only caller,
	 * so each parser owns a single pool for its whole life.
	 */
	private void initBDLocate()
	{
		mBDflags = 0;
	    mBDlatitude = 0;
	    mBDlongitude = 0;
	    mBDaltitude = 0;
	    mBDspeed = 0;
	    mBDbearing = 0;
	    mBDaccuracy = 0;
	    mBDGGAtimestamp = 0;
	    mBDRMCtimestamp = 0;
	    mBDlocationSucc = false;
	    mBDIndex = 0;
	    parsePool = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
	}
	
	/**
	 * Tasks already queued still run after shutdown, but once callBack is null they deliver
	 * nothing. Any later parseGPSData call throws RejectedExecutionException under the executor's
	 * default abort policy.
	 */
	public void release()
	{
		parsePool.shutdown();
		callBack = null;
	}
	
	private ThreadPoolExecutor parsePool = null;
	/**
	 * Returns at once. Parsing and every callback happen on the pool thread, not on the caller's
	 * thread.
	 */
	public void parseGPSData(String content)
	{
		parsePool.execute(new WorkRun(content));
	}
	
	class WorkRun implements Runnable
	{
		private String parseContent =null;
		public WorkRun(String parseContent) {
			this.parseContent = parseContent;
		}
		public void run() {
			// Lines not starting with $BD, $GP or $GN, including empty ones, are dropped, and so
			// is a line with a bad number or date.
			String[] result = parseContent.split("\r\n");
			for (int i = 0; i< result.length; i++)
			{
				try {
					if (result[i].startsWith(STR_BD)) {
						dealAsProtol(result[i]);
					}
					else if (result[i].startsWith(STR_GP))
					{
						dealAsProtol(result[i]);
					}
					else if (result[i].startsWith(STR_GN))
					{
						dealAsProtol(result[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Routes on the suffix of the first field. GSV returns without parsing, GGA and RMC go to
	 * their handlers, VTG only prints a marker, and any other type is ignored. The length check
	 * covers split returning an empty array, as it does for a string made only of commas.
	 */
	public void dealAsProtol(String beforeDealContent)
	{
		String[] splitArray = beforeDealContent.split(","); 
		if(splitArray.length < 1){
			return;
		}
		
		if (splitArray[0].endsWith(STR_GSV))
		{
			//卫星的个数
			return;
		}
		else if (splitArray[0].endsWith(STR_GGA))
		{
			
			handleForGgaMsg(splitArray);
		}
		else if (splitArray[0].endsWith(STR_RMC))
		{
			handleForRmcMsg(splitArray);
		}
		else if (splitArray[0].endsWith("VTG"))
		{
			System.out.println("VTG ---------");
		}
	}
	public GPSDataParser()
	{
		initBDLocate();
	}
	
	/**
	 * Splits the value at the hundreds. For example, 4807.038 gives 48 degrees plus 7.038/60,
	 * about 48.1173. The result is unsigned, and non-numeric text throws NumberFormatException.
	 */
	static double convert_from_hhmm(  String  latitude)
	{
	    /* h+mm.mmmm format */

		double val     =  Double.parseDouble(latitude);
		int deg     = (int)(val/100);
		double min     = val - deg*100.;
	    return deg + min/60;
	}


	/**
	 * Returns -1 for an empty field, which the caller reads as "not present". Only S (any case)
	 * negates the value; every other hemisphere leaves it positive.
	 */
	private double nmea_update_latitude(String latitude, String latitudeHemi )
	{
		double lat = 0;

		if (latitude.length() == 0)
	        return -1;

		lat = convert_from_hhmm(latitude);
	  
	    if ( latitudeHemi.length() > 0 && latitudeHemi.equalsIgnoreCase("S") )
	        lat = -lat;

	    return lat;
	}
	

	/**
	 * Same scheme as the latitude: -1 for an empty field, and only W (any case) negates.
	 */
	private double nmea_update_longitude(String longitude, String longitudeHemi)
	{
		double lon = 0;

	    if ( longitude.length() == 0)
	        return -1;

		lon = convert_from_hhmm(longitude);

	    if ( longitudeHemi.length() > 0 && longitudeHemi.equalsIgnoreCase("W") )
	        lon = -lon;

	    return lon;
	}
	
	/**
	 * Builds "year-month-day time" and parses it in the default time zone with pattern yyyy-MM-dd
	 * HHmmss.SSS; unpadded month and day still parse. With an empty date, today's local date is
	 * used. Otherwise gdate is read as ddmmyy, with the year placed in 2000–2099. A ParseException
	 * yields 0, but a date shorter than six characters throws from substring.
	 */
	static long nmea_update_time(String gdate, String time)
	{
	    long timestamp = 0;
		String dateTime;
		if(gdate.length() == 0)
		{
			Date date = new Date(System.currentTimeMillis());
			int year = date.getYear() + 1900;
			int mon = date.getMonth() + 1;
			int day = date.getDate();
			
			dateTime = new StringBuilder().append(year).append("-")
											.append(mon).append("-")
											.append(day).append(" ")
											.append(time).toString();
		}
		else
		{
			int year = 2000 + Integer.parseInt(gdate.substring(4, 6));
			int mon = Integer.parseInt(gdate.substring(2, 4));
			int day = Integer.parseInt(gdate.substring(0, 2));
			dateTime = new StringBuilder().append(year).append("-")
											.append(mon).append("-")
											.append(day).append(" ")
											.append(time).toString();
		}		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss.SSS");
		try {
			timestamp = sdf.parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return timestamp;
	}

	/**
	 * Keeps only the low 24 bits, big-endian, so 0x123456 gives {0x12, 0x34, 0x56}; any higher
	 * bits are dropped.
	 */
	public static byte [] intToByteArray(int i)
	{
		byte []result = new byte[3];
		result[0] = (byte) ((i >> 16) & 0xFF);
		result[1] = (byte) ((i >> 8) & 0xFF);
		result[2] = (byte) (i & 0xFF); 
		return result;
	}
	/**
	 * Parses value as a decimal int, packs it into three bytes with intToByteArray, and decodes
	 * them with charset. For example, 65 gives bytes 00 00 41, which decode in ASCII to two NUL
	 * characters and then 'A'. An unsupported charset logs and returns null; a non-numeric value
	 * throws.
	 */
	public String addStringWithCharset(String value, String charset)
	{
		String result = null;
		
		int strInt = Integer.parseInt(value);
		byte[] strByte = intToByteArray(strInt);
		try {
			result = new String(strByte, charset);
		} catch (Exception e) {
			Log.e(TAG,"addStringWithCharset error");
		}
		
		return result;
	}
	
	
	/**
	 * Writes two lowercase hex digits per byte, high nibble first. Masking with 0x0f strips the
	 * sign extension of negative bytes, so (byte)0xFF gives "ff". Null in gives null out.
	 */
	public static String bytesToHexString(byte[] bytes) {   
        if (bytes == null)
            return null;
        StringBuilder ret = new StringBuilder(2 * bytes.length);
        for (int i = 0 ; i < bytes.length ; i++) {
            int b;
            b = 0x0f & (bytes[i] >> 4);
            ret.append("0123456789abcdef".charAt(b));
            b = 0x0f & bytes[i];
            ret.append("0123456789abcdef".charAt(b));
        }
        return ret.toString();
    }
	
	/**
	 * Reads total lines, line number and satellites in view from fields 1–3. It then walks groups
	 * of four fields (id, elevation, azimuth, SNR) from field 4, storing each group at mBDIndex
	 * and writing 0 for an empty field. The loop stops as soon as the index passes the last field.
	 * Every field goes through Integer.parseInt, so the checksum must already be stripped, as
	 * parseSearialBDMsg does.
	 */
	private void handleForGsvMsg(String[] value)
	{
        //$GPGSV消息总行数
        mGPGSVTotalLine = Integer.parseInt(value[1]);
        //$GPGSV当前行，1-3
        mGPGSVCurrentLine = Integer.parseInt(value[2]);
        if(value[3].length() > 0)
        {
            //GPS满足查看范围的卫星总数
            mBDSvCount = Integer.parseInt(value[3]);
        }
        else
        {
            mBDSvCount = 0;
        }

        //最多4颗卫星的数据在同一条GSV语句中        
        int i = 4, len = value.length - 1;
        while( i<value.length )
        {
            if(value[i].length() > 0)
            {
                //用于计算卫星位置的PRN码（0-32） gps
                // 用于计算卫星位置的卫星号1-32  + 200 (根据协议) bd
                mBDSvs[mBDIndex] = Integer.parseInt(value[i++]);
                if(value[0].startsWith(STR_BD))
                    mBDSvs[mBDIndex] += 200;
            }
            else
            {
                i++;
                mBDSvs[mBDIndex] = 0;
            }
            if(i>len)
                break;

            if(value[i].length() > 0)
            {
                //仰角 (0-90度) 俯仰角
                mBDSvElevations[mBDIndex] = Integer.parseInt(value[i++]);
            }
            else
            {
                i++;
                mBDSvElevations[mBDIndex] = 0.f;
            }

            if(i>len)
                break;

            if(value[i].length() > 0)
            {
                //方位角 000-359度 azim
                mBDSvAzimuths[mBDIndex] = Integer.parseInt(value[i++]);
            }
            else
            {
                i++;
                mBDSvAzimuths[mBDIndex] = 0.f;
            }

            if(i>len)
                break;

            if(value[i].length() > 0)
            {
                //信号噪音比SNR 0-99 dB
                mBDSnrs[mBDIndex] = Integer.parseInt(value[i++]);
            }
            else
            {
                i++;
                mBDSnrs[mBDIndex] = 0.f;
            }

            if(i>len)
                break;

            ++mBDIndex;
        } 

        Log.d(TAG , "##@@GSV,"
        		+".mGPGSVTotalLine = "+mGPGSVTotalLine 
        		+", mGPGSVCurrentLine = "+mGPGSVCurrentLine
                +", mBDSvCount = " +mBDSvCount
                +", mProvider2 = "
                +", mBDIndex = ");
	}
	/**
	 * Uses field 1 for time, fields 2–3 for latitude and hemisphere, 4–5 for longitude and
	 * hemisphere, 8 for HDOP and 9 for altitude. The success flag is cleared first, so a sentence
	 * lacking either coordinate leaves it false.
	 */
	private void handleForGgaMsg(String[] value)
	{
		if (value == null)
		{
			return;
		}
		mBDlocationSucc = false;
		// Fewer than 10 fields cannot reach the altitude at index 9. String.split also drops
		// trailing empty fields, which can shorten a sentence below this limit.
		if(value.length < 10)
        {
			Log.e(TAG,"handleForGgaMsg  "+ "STR_GGA discard message");
            return;
        }

		// GGA carries no date, so the sentence time is combined with today's local date.
		mBDGGAtimestamp = nmea_update_time("", value[1]);
        mGGATime = value[1];
        mBDlatitude  = nmea_update_latitude (value[2],value[3]);
        mBDlongitude = nmea_update_longitude(value[4],value[5]);

        if(mBDlatitude!=-1 && mBDlongitude!=-1)
        {
            mBDflags |= LOCATION_HAS_LAT_LONG;
            mBDlocationSucc = true;
        }
        // 0 represents the unknown latitude/longitude when open GPS at first time
        if(mBDlatitude==-1)
            mBDlatitude=0;
        if(mBDlongitude==-1)
            mBDlongitude=0;

        // An empty altitude keeps the previous value and its flag.
        if(value[9].length() > 0) {
            mBDaltitude = Double.parseDouble(value[9]);
            mBDflags |= LOCATION_HAS_ALTITUDE;
        }

        // HDOP times 5, floored at 3: 0.9 gives 4.5, while 0.5 gives 2.5 and then 3.0. An empty
        // HDOP keeps the last accuracy.
        if(value[8].length() > 0) {
            mBDaccuracy = Float.parseFloat(value[8])*5;
            mBDflags |= LOCATION_HAS_ACCURACY;
        }
        if (mBDaccuracy <= 3.0) {
            mBDaccuracy = 3.0f;
        }
        
        // Read once into a local, because release() may null the volatile field between the check
        // and the call. The callback fires even without a fix, carrying 0 for a missing
        // coordinate, and receives longitude before latitude.
        ParseCallBack call = callBack;
        if (null !=call)
        {
        	LocationGPSData data = new LocationGPSData(mGGATime,""+mBDlongitude,""+mBDlatitude,"0",""+mBDaltitude,""+mBDaccuracy);
        	call.parseComplete(data);
        }

        Log.e(TAG,"#GGA, flags="+mBDflags
        		+" latitude:"+mBDlatitude
        		+" longitude:"+mBDlongitude
        		+" altitude:"+mBDaltitude
        		+" accuracy:"+mBDaccuracy
        		+" mBDGGAtimestamp:"+mBDGGAtimestamp
        		+",mGGATime:"+mGGATime);
	}
	/**
	 * Takes time from field 1, speed from 7, bearing from 8 and the ddmmyy date from 9. It updates
	 * the shared fix but triggers no callback, and an empty speed or bearing keeps the previous
	 * value.
	 */
	private void handleForRmcMsg(String[] value)
	{
		if(value.length < 10)
        {
			Log.e(TAG,"parseSearialBDMsg  "+ "STR_RMC discard message");
            return;
        }

        mBDRMCtimestamp = nmea_update_time(value[9], value[1]);
        mRMCTime = value[1];

        if(value[8].length() > 0) {
            mBDbearing = Float.parseFloat(value[8]);
            mBDflags |= LOCATION_HAS_BEARING;
        }

        if(value[7].length() > 0) {
            mBDspeed   = Float.parseFloat(value[7]);
            // Under NMEA, RMC speed is in knots; multiplying by 0.51444 gives metres per second,
            // so 10 knots becomes about 5.14 m/s.
            mBDspeed = mBDspeed*0.51444f;
            mBDflags |= LOCATION_HAS_SPEED;
        }

        Log.e(TAG,"#RMC, flags=" + mBDflags
        		+",speed:"+mBDspeed
        		+",bearing:"+mBDbearing
        		+",timestamp:"+mBDRMCtimestamp
        		+",mRMCTime:"+mRMCTime);
	}
	
	/**
	 * Logs the combined fix only when the last GGA set mBDlocationSucc. It then clears the flag,
	 * so the same fix is not logged twice before another GGA arrives.
	 */
	private void reportBDMsgLocation()
	{
		if(mBDlocationSucc)
        {
            reportLocation_ex(mBDflags, mBDlatitude, mBDlongitude, mBDaltitude,
                    mBDspeed, mBDbearing, mBDaccuracy, mBDRMCtimestamp, null);
        }
		mBDlocationSucc = false;
	}
	private void reportLocation_ex(int flags, double latitude, double longitude, double altitude,
            float speed, float bearing, float accuracy, long mBDRMCtimestamp, String provider2) {
        if (VERBOSE) Log.v(TAG, "reportLocation_ex lat: " + latitude + " long: " + longitude +
            " timestamp: " + mBDRMCtimestamp);
    }
	/**
	 * Sends the table fill back to slot 0 only when more than 900 ms have passed since the last
	 * reset. GSV data parsed inside that window keeps accumulating in later slots.
	 */
	private void reportBDMsgSvInfo()
	{
        if( (System.currentTimeMillis()-mLastReportGSVTime) > 900 )
        {
            mLastReportGSVTime = System.currentTimeMillis();
            
            mBDIndex = 0;
        }
	}
	
    /**
     * Handles one sentence: trims the checksum, records the constellation, and dispatches by type.
     * An RMC is followed by the location and satellite-table reports. The prefix checks look at
     * msg, not the trimmed copy.
     */
    private void parseSearialBDMsg(String msg) {
        
    	Log.e(TAG, "##@@parseSearialBDMsg  msg="+msg );
    	
    	String sMsg = msg;
        
        // strip the checksum part and pad a trailing empty field
        int t = msg.indexOf('*');
        // A '*' at index 0 or 1 is left in place.
        if(t>1)
            sMsg = msg.substring(0 , t);
        // split drops trailing empty strings, so appending 0 keeps the last field and lets an
        // empty numeric field parse as 0.
        if(sMsg.charAt( sMsg.length() - 1) == ',')
            sMsg += "0";

        try
        {
            if (msg.startsWith(STR_GP) || msg.startsWith(STR_BD) || msg.startsWith(STR_GN)) {
            	if (msg.startsWith(STR_BD)) {
            		mPositionMethord = GPSMethod.BD;
            	}	
            	else {
            		mPositionMethord = GPSMethod.GPS;
            	}
            	
            	Log.d("BD","##@@sMsg="+sMsg);
            	String[] value = sMsg.split(",");
            	for (int i = 0; i < value.length; i++)
            	{
            		Log.d("BD","##@@value["+i+"]="+value[i]);
            	}
            	if (value[0].endsWith(STR_GSV))
                {
                    handleForGsvMsg(value);
                    return;
                }
                else if (value[0].endsWith(STR_GGA))
                {
                    handleForGgaMsg(value);
                    return;
                }
                else if(value[0].endsWith(STR_RMC))
                {
                	handleForRmcMsg(value); 
                	reportBDMsgLocation();
                	reportBDMsgSvInfo();
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
