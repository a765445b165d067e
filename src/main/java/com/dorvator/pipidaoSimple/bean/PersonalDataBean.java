/*
 * Carries the six profile strings between screens as a Parcelable. writeToParcel writes them in a
 * fixed order, and CREATOR reads them back in that same order straight into a new bean's fields. A
 * new field has to go in at the same position in both.
 */
package com.dorvator.pipidaoSimple.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's profile as PersonalDataActivity shows it, parcelled to EditDataActivity.
 */
public class PersonalDataBean implements Parcelable {
	private String name;
	private String tel;
	private String email;
	private String sex;
	private String addr;
	private String sign;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Same order as the reads in createFromParcel.
		out.writeString(name);
		out.writeString(tel);
		out.writeString(email);
		out.writeString(sex);
		out.writeString(addr);
		out.writeString(sign);
	}
	/**
	 * The framework looks this static field up by name when unparcelling. It rebuilds the bean
	 * field by field, and a null string written by writeString comes back as null.
	 */
	public static final Parcelable.Creator<PersonalDataBean> CREATOR = new Parcelable.Creator<PersonalDataBean>() {
		public PersonalDataBean createFromParcel(Parcel in) {
			PersonalDataBean bean = new PersonalDataBean();
			bean.name = in.readString();
			bean.tel = in.readString();
			bean.email = in.readString();
			bean.sex = in.readString();
			bean.addr = in.readString();
			bean.sign = in.readString();
			return bean;
		}

		// Used when an array of beans is unparcelled; its slots start out null.
		public PersonalDataBean[] newArray(int size) {
			return new PersonalDataBean[size];
		}
	};
}
