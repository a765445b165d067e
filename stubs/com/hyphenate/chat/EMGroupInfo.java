// Stand-in for the Hyphenate chat SDK's EMGroupInfo (com.hyphenate.chat.EMGroupInfo): a group's id
// and name, passed between screens.
package com.hyphenate.chat;

import java.io.Serializable;

public class EMGroupInfo implements Serializable {
	private final String groupId;
	private final String groupName;

	public EMGroupInfo(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
