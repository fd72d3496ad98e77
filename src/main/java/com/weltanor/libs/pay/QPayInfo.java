/*
 * Carries one order's product, price and callback data between components, either as a JSON string
 * or through an Android Parcel. getPayInfo and the string constructor round-trip only six string
 * fields, using the same keys. The Parcel path also carries amount and notify_url.
 */
package com.weltanor.libs.pay;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class QPayInfo implements Parcelable
{
	private String cpOrderId;
	private String proName;
	private String proDes;
	private String price;
	private String proId;
	private String cpExt;
	private int amount; 
	private String notify_url;
	private RoleInfo roleInfo;
	
    public String getCpOrderId()
    {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId)
    {
        this.cpOrderId = cpOrderId;
    }

    public String getProName()
    {
        return proName;
    }

    public void setProName(String proName)
    {
        this.proName = proName;
    }

    public String getProDes()
    {
        return proDes;
    }

    public void setProDes(String proDes)
    {
        this.proDes = proDes;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getProId()
    {
        return proId;
    }

    public void setProId(String proId)
    {
        this.proId = proId;
    }
    

    public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getCpExt()
    {
        return cpExt;
    }
   
    public void setCpExt(String cpExt)
    {
        this.cpExt = cpExt;
    }
    
    public RoleInfo getRoleInfo() {
		return roleInfo;
	}

	public void setRoleInfo(RoleInfo roleInfo) {
		this.roleInfo = roleInfo;
	}

	/**
	 * With Android's JSONObject, putting a null value removes the key, so a field that is still
	 * null is left out of the JSON rather than written as null.
	 */
	public String getPayInfo()
    {
        JSONObject js = new JSONObject();
        try {
			js.put("cpOrderId",cpOrderId);
			js.put("proName",proName);
			js.put("proDes",proDes);
			js.put("price",price);
			js.put("proId",proId);
			js.put("cpExt",cpExt);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return js.toString();
    }
	
	
	public QPayInfo()
    {
        
    }
	
	/**
	 * Reads the fields in order and stops at the first failure. Malformed input leaves every field
	 * null. A missing key, say proDes, leaves cpOrderId and proName set but proDes, price, proId
	 * and cpExt null. amount and notify_url always keep their defaults, 0 and null.
	 */
	public QPayInfo(String paydata)
    {
        try
        {
            JSONObject js = new JSONObject(paydata);
            // getString also accepts numbers and booleans and returns them as text.
            cpOrderId = js.getString("cpOrderId");
            proName = js.getString("proName");
            proDes = js.getString("proDes");
            price = js.getString("price");
            proId = js.getString("proId");
            cpExt = js.getString("cpExt");
        }
        catch (JSONException e)
        {
            // The exception is only printed, so the caller gets a partly filled object and no
            // error.
            e.printStackTrace();
        }
    }

	
	
	@Override
	public int describeContents() {
		// Returning 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		  dest.writeString(cpOrderId);
	       dest.writeString(proName);
	       dest.writeString(proDes);
	       dest.writeString(price);
	       dest.writeString(proId);
	       dest.writeString(cpExt);
	       dest.writeInt(amount);
	       dest.writeString(notify_url);
	}

	public static final Parcelable.Creator<QPayInfo> CREATOR = new Parcelable.Creator<QPayInfo>(){

		@Override
		public QPayInfo createFromParcel(Parcel source) {
			// Rebuilds the object through the no-argument constructor and setters, reading in the
			// same order that writeToParcel writes.
			QPayInfo payInfo=new QPayInfo();
			payInfo.setCpOrderId(source.readString()) ;
	        payInfo.setProName(source.readString());
	        payInfo.setProDes(source.readString()) ;
	        payInfo.setPrice(source.readString()) ;
	        payInfo.setProId(source.readString()) ;
	        payInfo.setCpExt(source.readString());
	        payInfo.setAmount(source.readInt());
	        payInfo.setNotify_url(source.readString());
	       
			return payInfo;
		}

		@Override
		public QPayInfo[] newArray(int size) {
			// Returns an array of nulls for the Parcel framework to fill.
			return new QPayInfo[size];
		}
		
	};
	
	
	
	
	
}
