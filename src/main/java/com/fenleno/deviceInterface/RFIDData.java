/*
 * Carries a tag's MSN bytes, optional content bytes and an address string as a Parcelable. The
 * hasConntent flag records whether content exists: writeToParcel writes the flag before the
 * content, and readFromParcel reads a content array only when the flag is positive, so the flag
 * and the content field must stay in step. Equality looks only at the MSN bytes, and hashCode
 * returns a constant to stay consistent with it.
 */
package com.fenleno.deviceInterface;

import android.os.Parcel;
import android.os.Parcelable;

public class RFIDData implements Parcelable
{
    public RFIDData(byte[] MSN, byte[] content, String address)
    {
        // MSN is copied, so it must be non-null here, while content is kept by reference.
        this.MSN = MSN.clone();
        if (content != null)
        {
            this.content = content;
            hasConntent = 1;
        } else
        {
            hasConntent = 0;
        }
        this.address = address;
    }

    public RFIDData()
    {
    }

    public byte[] getMSN()
    {
        return MSN;
    }

    public void setMSN(byte[] mSN)
    {
        MSN = mSN.clone();
    }

    public byte[] getContent()
    {
        return content;
    }

    /**
     * Keeps hasConntent matching content; setting content any other way would break the parcel
     * layout.
     */
    public void setContent(byte[] content)
    {
        if (content != null)
        {
            this.content = content;
            hasConntent = 1;
        } else
        {
            this.content = null;
            hasConntent = 0;
        }
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    private byte[] MSN = null;
    private byte[] content = null;
    private String address = "";
    private int hasConntent = 0;

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Two objects are equal when their MSN arrays have the same length and bytes; content and
     * address are ignored, and a null MSN on either side makes them unequal, even to itself.
     */
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof RFIDData))
        {
            return false;
        }
        RFIDData temp = (RFIDData) o;
        byte[] tempMsn = temp.getMSN();

        if (tempMsn == null || MSN == null)
            return false;
        if (tempMsn.length != MSN.length)
            return false;
        else
        {
            for (int i = 0, len = tempMsn.length; i < len; i++)
            {
                if (i < MSN.length && MSN[i] != tempMsn[i])
                {
                    return false;
                }
            }
        }
        return true;
    }

    public String toString()
    {
    	return new StringBuilder("MSN: ").append(new String(MSN))
				.append("] \n    encryData:")
				.append(content != null ? new String(content) : "")
				.toString();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// MSN is written with its length, so createByteArray can rebuild it on the reading side.
		dest.writeByteArray( this.MSN);
		dest.writeInt( this.hasConntent);
		// Content is written only when present, mirroring the flag check in readFromParcel.
		if(this.content!=null)
		{
			dest.writeByteArray(this.content);
		}
		dest.writeString(this.address);
	}

	public static RFIDData readFromParcel(Parcel source)
	{
		RFIDData data = new RFIDData();
		data.MSN = source.createByteArray();
		data.hasConntent = source.readInt();
		if(data.hasConntent>0)
		{
			data.content = source.createByteArray();
		}
		data.address = source.readString();
		return data;
	}

	public static final Parcelable.Creator<RFIDData> CREATOR =  new Parcelable.Creator<RFIDData>( )
	{
		@Override
		public RFIDData createFromParcel(Parcel source) 
		{
			return readFromParcel(source);
		}

		@Override
		public RFIDData[] newArray(int size) 
		{
			return new RFIDData[size];
		}
		
	};

	@Override
	public int hashCode()
	{
		// Every instance hashes to 0, which satisfies the equals contract since equal objects
		// share a hash, but puts all of them in one hash bucket.
		return 0;
	}
}
