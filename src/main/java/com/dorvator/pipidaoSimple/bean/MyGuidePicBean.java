/*
 * Holds three String fields for one image and implements Parcelable, writing them as AGUID,
 * IMGPATH, ADDDATE and reading them back in the same order, so both sides must change together.
 */
package com.dorvator.pipidaoSimple.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyGuidePicBean implements Parcelable{
	private String AGUID;
	private String IMGPATH;
	private String ADDDATE;
	public String getAGUID() {
		return AGUID;
	}
	public void setAGUID(String aGUID) {
		AGUID = aGUID;
	}
	public String getIMGPATH() {
		return IMGPATH;
	}
	public void setIMGPATH(String iMGPATH) {
		IMGPATH = iMGPATH;
	}
	public String getADDDATE() {
		return ADDDATE;
	}
	public void setADDDATE(String aDDDATE) {
		ADDDATE = aDDDATE;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Swapping any of these writes without the matching reads would put each value into the
		// wrong field.
		out.writeString(AGUID);
		out.writeString(IMGPATH);
		out.writeString(ADDDATE);
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public MyGuidePicBean createFromParcel(Parcel in) {
			MyGuidePicBean feedbackPicBean = new MyGuidePicBean();
			feedbackPicBean.AGUID= in.readString();
			feedbackPicBean.IMGPATH = in.readString();
			feedbackPicBean.ADDDATE = in.readString();
			return feedbackPicBean;
		}
		
		// Returns an array of the requested size with every slot null.
		public MyGuidePicBean[] newArray(int size) {
			return new MyGuidePicBean[size];
		}
	};
}
