/*
 * Holds identity-card fields and passes them between processes as a Parcelable. parse() fills a
 * new instance from a fixed text file: it reads the bytes, converts them with
 * UnicodeToUTF.UNICODE_TO_UTF8, decodes as UTF-8, splits on whitespace and cuts each token at
 * fixed character positions. Sex and nation digits are turned into Chinese labels by lookup before
 * being stored. writeToParcel and readFromParcel move eleven strings in the same order, which must
 * stay matched.
 */
package com.fenleno.deviceInterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.quameto.idcread.UnicodeToUTF;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PersonData implements Parcelable
{
    private String Name = null;
    private String Sex = null;
    private String Nation = null;
    private String Address = null;
    private String BirthYearMonthDay = null;
    private String IDCard = null;
    private String IssuingAuthority = null;
    private String BeginDay = null;
    private String EndDay = null;

    /**
     * Despite the name, parse stores the converted label here, not the raw digit, so this returns
     * the same text as getSex.
     */
    public String getSexCode()
	{
		return sexCode;
	}

	/**
	 * Returns the fixed path constant; nothing in this class writes that file.
	 */
	public String getPhotoPath()
	{
		return zpfilepath;
	}

	public void setSexCode(String sexCode)
	{
		this.sexCode = sexCode;
	}

	public String getNationCode()
	{
		return NationCode;
	}

	public void setNationCode(String nationCode)
	{
		NationCode = nationCode;
	}

	private String sexCode = null;
    private String NationCode = null;

    private static final String zpfilepath = "/data/parsebmp/zp.bmp";
    private static final String idfilepath = "/data/parsebmp/wzuni.txt";
    /**
     * Indexed by the two-digit nation code minus one: "01" maps to 汉 at index 0. The table has 57
     * entries, so codes 01 through 57 resolve and others go out of range.
     */
    static String nation[] = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家",
            "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗",
            "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺", "穿青人"};
    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        this.Name = name;
    }

    public String getSex()
    {
        return Sex;
    }

    public void setSex(String sex)
    {
        this.Sex = sex;
    }

    public String getNation()
    {
        return Nation;
    }

    public void setNation(String nation)
    {
        Nation = nation;
    }

    public String getAddress()
    {
        return Address;
    }

    public void setAddress(String address)
    {
        Address = address;
    }

    public String getBirthYearMonthDay()
    {
        return BirthYearMonthDay;
    }

    public void setBirthYearMonthDay(String birthYearMonthDay)
    {
        BirthYearMonthDay = birthYearMonthDay;
    }

    public String getIDCard()
    {
        return IDCard;
    }

    public void setIDCard(String iDCard)
    {
        IDCard = iDCard;
    }

    public String getIssuingAuthority()
    {
        return IssuingAuthority;
    }

    public void setIssuingAuthority(String issuingAuthority)
    {
        IssuingAuthority = issuingAuthority;
    }

    public String getBeginDay()
    {
        return BeginDay;
    }

    public void setBeginDay(String beginDay)
    {
        BeginDay = beginDay;
    }

    public String getEndDay()
    {
        return EndDay;
    }

    public void setEndDay(String endDay)
    {
        EndDay = endDay;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("name：")
                .append(this.getName())
                .append(" sex:")
                .append(this.getSex())
                .append(" native:")
                .append(this.getNation())
                .append(" Address:")
                .append(this.getAddress()).toString();
    }

    /**
     * Expects at least four whitespace-separated tokens: name; then sex digit, two nation digits,
     * eight birth-date characters and the address; then an 18-character card number followed by
     * the issuing authority; then eight characters of begin day followed by the end day. For
     * example a second token starting "201" yields 女 and nation 汉.
     */
    public static PersonData parse()
    {
        PersonData data = new PersonData();
        try
        {
            StringBuffer s = new StringBuffer();
            FileInputStream instream = new FileInputStream(idfilepath);
            // The buffer is sized by available() and filled by one read call.
            int len = instream.available();
            byte[] in = new byte[len];
            instream.read(in);
            s.append(new String(UnicodeToUTF.UNICODE_TO_UTF8(in), "utf-8"));
            instream.close();
            // Tokens are assigned purely by position, so a name or address containing whitespace
            // shifts every later field; tokens beyond the fourth are ignored by the switch.
            String t[] = s.toString().split("\\s+");
            System.out.println(t.toString());
            for (int i = 0; i < t.length; i++)
            {
                switch (i)
                {
                    case 0:
                        data.setName(t[0]);
                        break;
                    case 1:
                        data.setSexCode( convertSexFromCode(t[1].substring(0,1)));
                        data.setSex(data.getSexCode());
                        // Like sexCode, the nation code field receives the looked-up label.
                        data.setNationCode(convertNationFromCode(t[1].substring(1, 3)));
                        data.setNation( data.getNationCode());
                        data.setBirthYearMonthDay(t[1].substring(3, 11));
                        data.setAddress(t[1].substring(11, t[1].length()));
                        break;
                    case 2:
                        data.setIDCard(t[2].substring(0, 18));
                        data.setIssuingAuthority(t[2].substring(18, t[2].length()));
                        break;
                    case 3:
                        data.setBeginDay(t[3].substring(0, 8));
                        data.setEndDay(t[3].substring(8, t[3].length()));
                        break;
                }
            }
            // A short token makes substring throw IndexOutOfBoundsException, caught below; in that
            // case and on file errors the partly filled object is still returned, with fields not
            // yet reached left null.
            return data;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        catch(IndexOutOfBoundsException e)
        {
        	e.printStackTrace();
        }
        return data;
    }

    /**
     * "1" maps to 男, "2" to 女, and any other character to 未说明.
     */
    private static String convertSexFromCode(String v)
    {
        if (v.equals("1"))
        {
            return "男";
        } else if (v.equals("2"))
        {
            return "女";
        }
        return "未说明";
    }

    /**
     * A code of "00" or above "57" throws an index exception that parse catches; non-digit input
     * throws NumberFormatException instead.
     */
    private static String convertNationFromCode(String v)
    {
        int index = Integer.parseInt(v);
        System.out.println("nation is :"+index);
        return nation[(index - 1)];
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Order must match readFromParcel exactly, including sexCode and NationCode last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.Name);
		dest.writeString(this.Sex);
		dest.writeString(this.Nation);
		dest.writeString(this.Address);
		dest.writeString(this.BirthYearMonthDay);
		dest.writeString(this.IDCard);
		dest.writeString( this.IssuingAuthority);
		dest.writeString(this.BeginDay);
		dest.writeString(this.EndDay);
		dest.writeString(this.sexCode );
		dest.writeString(this.NationCode);
	}

	/**
	 * Static so CREATOR can call it directly.
	 */
	public static PersonData readFromParcel(Parcel source)
	{
		PersonData data = new PersonData();
		data.Name = source.readString();
		data.Sex = source.readString();
		data.Nation = source.readString();
		data.Address = source.readString();
		data.BirthYearMonthDay = source.readString();
		data.IDCard = source.readString();
		data.IssuingAuthority = source.readString();
		data.BeginDay = source.readString();
		data.EndDay = source.readString();
		data.sexCode=source.readString();
		data.NationCode=source.readString();
		return data;
	}

	public static final Parcelable.Creator<PersonData> CREATOR = new Parcelable.Creator<PersonData>( )
	{

		@Override
		public PersonData createFromParcel(Parcel source) 
		{
			return readFromParcel(source);
		}

		@Override
		public PersonData[] newArray(int size) 
		{
			return new PersonData[size];
		}
	};
}
