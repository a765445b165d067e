/*
 * Holds a profile of eleven String fields plus a list of MyGuidePicBean images, and implements
 * Parcelable so the whole profile can pass through an Android Parcel. writeToParcel writes the
 * strings in a fixed order and then the images as an array; CREATOR reads them back in exactly
 * that order. The two sides share only this order, so adding, removing or moving a field must be
 * done in both places at once.
 */
package com.dorvator.pipidaoSimple.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyGuideBean implements Parcelable{
	private String str_realname;
	private String str_birthday;
	private String str_age;
	private String str_company;
	private String str_ICcard;
	private String str_registration;
	private String str_zigezheng;
	private String str_hobby;
	private String str_character;
	private String str_introduction;
	private String str_introduce;
	/**
	 * Starts as an empty ArrayList, so a fresh bean has no images rather than a null list.
	 */
	private List<MyGuidePicBean> list_images = new ArrayList<MyGuidePicBean>();
	public String getStr_realname() {
		return str_realname;
	}
	public void setStr_realname(String str_realname) {
		this.str_realname = str_realname;
	}
	public String getStr_birthday() {
		return str_birthday;
	}
	public void setStr_birthday(String str_birthday) {
		this.str_birthday = str_birthday;
	}
	public String getStr_age() {
		return str_age;
	}
	public void setStr_age(String str_age) {
		this.str_age = str_age;
	}
	public String getStr_company() {
		return str_company;
	}
	public void setStr_company(String str_company) {
		this.str_company = str_company;
	}
	public String getStr_ICcard() {
		return str_ICcard;
	}
	public void setStr_ICcard(String str_ICcard) {
		this.str_ICcard = str_ICcard;
	}
	public String getStr_registration() {
		return str_registration;
	}
	public void setStr_registration(String str_registration) {
		this.str_registration = str_registration;
	}
	public String getStr_zigezheng() {
		return str_zigezheng;
	}
	public void setStr_zigezheng(String str_zigezheng) {
		this.str_zigezheng = str_zigezheng;
	}
	public String getStr_hobby() {
		return str_hobby;
	}
	public void setStr_hobby(String str_hobby) {
		this.str_hobby = str_hobby;
	}
	public String getStr_character() {
		return str_character;
	}
	public void setStr_character(String str_character) {
		this.str_character = str_character;
	}
	public String getStr_introduction() {
		return str_introduction;
	}
	public void setStr_introduction(String str_introduction) {
		this.str_introduction = str_introduction;
	}
	public String getStr_introduce() {
		return str_introduce;
	}
	public void setStr_introduce(String str_introduce) {
		this.str_introduce = str_introduce;
	}
	/**
	 * Returns the live list, so changes by the caller show up in this bean and in the next parcel
	 * write.
	 */
	public List<MyGuidePicBean> getList_images() {
		return list_images;
	}
	/**
	 * The list given here must not be null if the bean will be parcelled, because writeToParcel
	 * calls size and toArray on it.
	 */
	public void setList_images(List<MyGuidePicBean> list_images) {
		this.list_images = list_images;
	}
	@Override
	public int describeContents() {
		// Zero means the content holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(str_realname);
		out.writeString(str_birthday);
		out.writeString(str_age);
		out.writeString(str_company);
		out.writeString(str_ICcard);
		out.writeString(str_registration);
		out.writeString(str_zigezheng);
		out.writeString(str_hobby);
		out.writeString(str_character);
		out.writeString(str_introduction);
		out.writeString(str_introduce);
		// Copies the list into a typed array of its own size, so three images give a length-3
		// array, then writes it with each element's class, passing flags on to each image's
		// writeToParcel.
		out.writeParcelableArray(list_images.toArray(new MyGuidePicBean[list_images.size()]),
				flags);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public MyGuideBean createFromParcel(Parcel in) {
			MyGuideBean baseInfoBean = new MyGuideBean();
			baseInfoBean.str_realname = in.readString();
			baseInfoBean.str_birthday = in.readString();
			baseInfoBean.str_age = in.readString();
			baseInfoBean.str_company = in.readString();
			baseInfoBean.str_ICcard = in.readString();
			baseInfoBean.str_registration = in.readString();
			baseInfoBean.str_zigezheng = in.readString();
			baseInfoBean.str_hobby = in.readString();
			baseInfoBean.str_character = in.readString();
			baseInfoBean.str_introduction = in.readString();
			baseInfoBean.str_introduce = in.readString();
			// The class loader of MyGuidePicBean lets the parcel rebuild each image element.
			Parcelable[] pars = in
					.readParcelableArray(MyGuidePicBean.class.getClassLoader());
			// The elements are copied into a MyGuidePicBean array, so a non-image element would
			// throw ArrayStoreException; the list from Arrays.asList is fixed-size, so add or
			// remove on it throws UnsupportedOperationException.
			baseInfoBean.list_images = Arrays.asList(Arrays.asList(pars).toArray(new MyGuidePicBean[pars.length]));
			return baseInfoBean;
		}
		
		public MyGuideBean[] newArray(int size) {
			return new MyGuideBean[size];
		}
	};
	
}
