// Stand-in for the Hyphenate chat SDK's EMGroup (com.hyphenate.chat.EMGroup): a chat group kept in
// memory by EMGroupManager.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String description;
	private final String owner;
	private final EMGroupManager.EMGroupOptions options;
	private final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String description, String owner, EMGroupManager.EMGroupOptions options) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
		this.options = options;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	/** A copy of the member ids, the owner included. */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	/** Only an open public group can be joined without an application. */
	public boolean isMembersOnly() {
		return options.style != EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
	}

	synchronized void addMember(String user) throws HyphenateException {
		if (members.contains(user)) {
			return;
		}
		if (members.size() >= options.maxUsers) {
			throw new HyphenateException(604, "group is full");
		}
		members.add(user);
	}
}
