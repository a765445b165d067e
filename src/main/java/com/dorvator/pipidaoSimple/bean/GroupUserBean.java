/*
 * Simple string holder for one group member, set field by field and read by the member lists; face
 * must be joined to HttpURL.IP before it is loaded.
 */
package com.dorvator.pipidaoSimple.bean;

/**
 * One member of a group as the member lists show it: id, face path (relative to HttpURL.IP),
 * nickname and identity ("副团主", "成员", ...).
 */
public class GroupUserBean {
	private String userid;
	private String face;
	private String petname;
	private String identity;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getPetname() {
		return petname;
	}

	public void setPetname(String petname) {
		this.petname = petname;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}
}
