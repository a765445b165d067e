// Stand-in for the Hyphenate chat SDK's EMGroupManager (com.hyphenate.chat.EMGroupManager): the
// "server" groups are kept in memory, shared by the whole process; the local cache (getGroup) is
// the groups the current user created or joined.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {
	private static final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	// Group ids are numbers, like the service's own.
	private static long lastId = System.currentTimeMillis();

	public static class EMGroupOptions {
		public int maxUsers = 200;
		public EMGroupStyle style = EMGroupStyle.EMGroupStylePublicOpenJoin;
	}

	/**
	 * Only the open public style exists here, while the SDK also has private styles and a public
	 * style that needs approval, so isMembersOnly is false for every group made here.
	 */
	public enum EMGroupStyle {
		EMGroupStylePublicOpenJoin
	}

	/** The current user becomes the owner and, with allMembers, a member of a new group. */
	public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
			throws HyphenateException {
		String owner = currentUser();
		synchronized (groups) {
			EMGroup group = new EMGroup(String.valueOf(++lastId), groupName, desc, owner, option);
			group.addMember(owner);
			for (String member : allMembers) {
				group.addMember(member);
			}
			groups.put(group.getGroupId(), group);
			return group;
		}
	}

	/** The group from the local cache: null unless the current user is a member. */
	public EMGroup getGroup(String groupId) {
		String user = EMClient.getInstance().getCurrentUser();
		synchronized (groups) {
			EMGroup group = groups.get(groupId);
			return group != null && group.getMembers().contains(user) ? group : null;
		}
	}

	public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
		synchronized (groups) {
			EMGroup group = groups.get(groupId);
			if (group == null) {
				throw new HyphenateException(600, "group " + groupId + " does not exist");
			}
			return group;
		}
	}

	/** The cache is read from the groups' members, so it is always loaded. */
	public void loadAllGroups() {
	}

	public void joinGroup(String groupId) throws HyphenateException {
		getGroupFromServer(groupId).addMember(currentUser());
	}

	/** The application reaches the owner, who is not asked here; membership is unchanged. */
	public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
		currentUser();
		getGroupFromServer(groupId);
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
		EMGroup group = getGroupFromServer(groupId);
		for (String member : newmembers) {
			group.addMember(member);
		}
	}

	private static String currentUser() throws HyphenateException {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			throw new HyphenateException(201, "not logged in");
		}
		return user;
	}
}
