/*
 * Holds a location fix as six strings (time, latitude, longitude, status, altitude, accuracy) and
 * carries it between processes as a Parcelable. writeToParcel writes status, time, latitude,
 * longitude, altitude, accuracy in that order, and both the Parcel constructor used by CREATOR and
 * readFromParcel read them back in the same order, so a new field must be added at the same
 * position in all three. formateGpsData separately turns a digit-only string into a decimal value.
 */
package com.fenleno.deviceInterface;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LocationGPSData implements Parcelable
{
	public LocationGPSData(){}
	
    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
    
   
	/**
	 * Unlike the other fields, time starts as null, so a default-built object prints "null" for it
	 * in toString.
	 */
	private String time=null;
	/**
	 * Argument order here (longitude before latitude) differs from the parcel order; callers must
	 * pass by this signature.
	 */
	public LocationGPSData(String time, String longitude, String latitude, String status,String altitude,String accuracy)
	{
		this.time = time;
		this.longitude=longitude;
		this.latitude = latitude;
		this.Status=status;
		this.altitude=altitude;
		this.accuracy=accuracy;
	}
	private String longitude="";
    private String latitude="";
    private String Status="";
    private String altitude="";
    private String accuracy="";
    

    public String getAltitude()
    {
        return altitude;
    }

    public void setAltitude(String altitude)
    {
        this.altitude =  altitude;
    }
    
    public String getAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy(String accuracy)
    {
        this.accuracy = accuracy;
    }
   
    public String getStatus()
    {
        return Status;
    }

    public void setStatus(String status)
    {
        this.Status = status;
    }

    @Override
    public String toString()
    {
    	
        // Altitude and accuracy are left out of this text.
        return new StringBuilder("status[").append(Status)
                .append("] latitude [").append(latitude)
                .append("] longitude [").append(longitude)
                .append("]time[").append(time).toString();
    }
    /**
     * Accepts only strings made entirely of digits; null, empty, or anything with a sign or
     * decimal point returns -1.0. Otherwise the number is scaled down by one million, so
     * "116397128" becomes 116.397128.
     */
    public double formateGpsData(String content)
    {
    	String regixFormate = "\\d+";    //regix:  \d+
    	if(TextUtils.isEmpty(content)||!content.matches(regixFormate))
    	{
    		return -1.0;
    	}
    	double valueLong = Double.parseDouble(content);
    	return valueLong/ Math.pow(10, 6);
    }

	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	public LocationGPSData(Parcel source)
	{
		this.Status = source.readString();
		this.time = source.readString();
		this.latitude = source.readString();
		this.longitude = source.readString();
		this.altitude = source.readString();
		this.accuracy = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.Status);
		dest.writeString(this.time);
		dest.writeString(this.latitude);
		dest.writeString(this.longitude);
		dest.writeString(this.altitude);
		dest.writeString(this.accuracy);
	}
	
	/**
	 * Builds and returns a new object and leaves this one untouched, so it needs an existing
	 * instance only to be called.
	 */
	public LocationGPSData readFromParcel(Parcel source)
	{
		LocationGPSData data = new LocationGPSData();
		data.Status = source.readString();
		data.time = source.readString();
		data.latitude = source.readString();
		data.longitude = source.readString();
		data.altitude = source.readString();
		data.accuracy = source.readString();

		return data;
	}

	/**
	 * Unparceling goes through the Parcel constructor, not readFromParcel; both must keep the
	 * field order of writeToParcel.
	 */
	public static final Parcelable.Creator<LocationGPSData> CREATOR = new Parcelable.Creator<LocationGPSData>( )
	{
		public LocationGPSData[] newArray(int i) 
		{
			return new LocationGPSData[i];
		}

		public LocationGPSData createFromParcel(Parcel source) 
		{
			return new LocationGPSData(source);
		}
	};
}
