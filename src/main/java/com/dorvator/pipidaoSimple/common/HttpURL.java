/*
 * Builds request URLs for the server's .aspx handlers as static strings, each ending in a question
 * mark so callers append the query string. The base address comes from the system property
 * pipidao.server when it is set, otherwise from a built-in default. It is read once, when the
 * class loads. The fields are not final, so any code may replace one later, but that never updates
 * the others. Many fields hold exactly the same string and differ only in name.
 */
package com.dorvator.pipidaoSimple.common;

public class HttpURL {
	
	/**
	 * When pipidao.server is set, its value is used as given and only the handler name is
	 * appended, so it must end with a slash: a base of X/ gives X/Post.aspx?.
	 */
	public static String updateVersion = System.getProperty("pipidao.server", "http://www.travelsite.example/") + "Post.aspx?" ;
	/**
	 * Unlike its neighbours, this default names a different host. So getClump and putClump point
	 * to different servers only while the property is unset; once it is set, both share the same
	 * base.
	 */
	public static String getClump = System.getProperty("pipidao.server", "http://api.partnersite.example/") + "Assembled.aspx?";   
	public static String putClump = System.getProperty("pipidao.server", "http://www.travelsite.example/") + "Assembled.aspx?";
	public static String getCaptcha = System.getProperty("pipidao.server", "http://www.travelsite.example/") + "Post.aspx?";
	/**
	 * IP must stay above the fields that read it. Java initialises static fields in textual order
	 * and rejects a simple forward reference in an initializer, so moving it below them would not
	 * compile.
	 */
	public static String IP = System.getProperty("pipidao.server", "http://www.travelsite.example/");
	/**
	 * Concatenated at class load, so assigning a new IP afterwards leaves this and every other
	 * derived URL on the old base. With the property unset, this is the default base plus
	 * Tourist.aspx?.
	 */
	public static String getHomePage = IP+"Tourist.aspx?";
	public static String register = IP+"userinfo.aspx?";
	public static String login = IP+"userinfo.aspx?";
	public static String resetpwd = IP+"userinfo.aspx?";
	public static String feedback = IP + "AppFeedback.aspx?";
	public static String getPersonalData = IP + "userinfo.aspx?";
	public static String editPersonalData = IP + "userinfo.aspx?";
	public static String editUserface = IP + "userinfo.aspx?";
	public static String getGuideData = IP + "TourGuide.aspx?";
	public static String editGuideData = IP + "userinfo.aspx?";
	public static String addCollection = IP + "MyComment.aspx?";
	public static String deleteCollection = IP + "MyComment.aspx?";
	public static String deleteactivity = IP + "Activity.aspx?";
	public static String updateactivity = IP + "Activity.aspx?";
	public static String getMyCollection = IP + "MyComment.aspx?";
	public static String getMoreHotScenery = IP + "Tourist.aspx?";
	public static String getSceneryDetail = IP + "Tourist.aspx?";
	public static String getSceneryPhoto = IP + "Tourist.aspx?";
	public static String addScenerylook = IP + "Tourist.aspx?";
	public static String addScenerylike = IP + "Tourist.aspx?";
	public static String getScenerybuwenming = IP + "ShowPhoto.aspx?";  //获取空景中部文名图片
	public static String getbuwenmingComment = IP + "ShowPhoto.aspx?";  //获取部文名下面的评论
	/**
	 * The ShowPhoto fields around here hold equal strings, so which request is made depends
	 * entirely on the parameters the caller appends.
	 */
	public static String getbuwenmingPhoto = IP + "ShowPhoto.aspx?";
	public static String getSceneryMorebuwenming = IP + "Tourist.aspx?";
	public static String submitScenerybuwenming = IP + "ShowPhoto.aspx?";
	public static String addBuwenmingComment = IP + "ShowPhoto.aspx?";
	public static String addBuwenminglook = IP + "ShowPhoto.aspx?";
	public static String getSceneryComment = IP + "Tourist.aspx?";
	public static String getActivityComment = IP + "Activity.aspx?";
	public static String getScenerySearch = IP + "Tourist.aspx?";
	public static String addActivityComment = IP + "Activity.aspx?";
	public static String addComment = IP + "Comment.aspx?";
	public static String getAroundThing = IP + "MyPublish.aspx?";
	public static String getAroundPeople = IP + "UserInfo.aspx?";
	public static String getAroundPeoples = IP + "Position.aspx?";
	public static String getAroundActivity = IP + "Activity.aspx?";
	public static String getAllGuide = IP + "TourGuide.aspx?";
	public static String getGuideDetail = IP + "TourGuide.aspx?";
	public static String setGuideScore = IP + "TourGuide.aspx?";
	public static String getGuideComment = IP + "TourGuide.aspx?";
	public static String addGuideComment = IP + "TourGuide.aspx?";
	public static String getHomepageMorebuwenming = IP + "ShowPhoto.aspx?";
	/**
	 * Mypublish differs in letter case from MyPublish, so these are distinct strings from the
	 * MyPublish fields and compare unequal with equals.
	 */
	public static String getTravelsDetails = IP + "Mypublish.aspx?";
	public static String getTravelsDetailsPhoto = IP + "Mypublish.aspx?";
	public static String addTravelslike = IP + "Mypublish.aspx?";
	public static String addTravelslook = IP + "Mypublish.aspx?";
	public static String getTravelsComment = IP + "Mypublish.aspx?";
	public static String addTravelsComment = IP + "MyPublish.aspx?";
	
	public static String addTravelsReport = IP + "MyPublish.aspx?";
	public static String getMoreTravels = IP + "MyPublish.aspx?";
	public static String getMyTravels = IP + "MyPublish.aspx?";
	public static String getMyActivity = IP + "Activity.aspx?";
	public static String deleteMyTravels = IP + "MyPublish.aspx?";
	public static String publishTravel = IP + "Mypublish.aspx?";
	public static String getUserPetName = IP + "UserInfo.aspx?";
	/**
	 * All the MyTeam fields resolve to one address, so group actions are told apart only by the
	 * appended query.
	 */
	public static String addUserToGroup = IP + "MyTeam.aspx?";
	
	public static String deleteUserToGroup = IP + "MyTeam.aspx?";
	public static String addManyToGroup = IP + "MyTeam.aspx?";
	public static String setstate = IP+"MyTeam.aspx?";
	public static String deleteGroup = IP+"MyTeam.aspx?";
	public static String addGroupAlarm = IP + "MyTeam.aspx?";
	public static String submitUserLocation = IP + "Position.aspx?";
	public static String getUserGroup = IP + "MyTeam.aspx?";
	public static String getUserFriends = IP + "MyFriends.aspx?";
	public static String searchisfriens = IP + "MyFriends.aspx?";
	public static String searchfriends = IP + "MyFriends.aspx?";
	public static String deletefriends = IP + "MyFriends.aspx?";
	public static String addfriends = IP  + "MyFriends.aspx?";
	
	public static String submitAlarm = IP + "MyTeam.aspx?";
	public static String getLoaction = IP + "MyTeam.aspx?";
	public static String submitCustomAlarm = IP + "MyTeam.aspx?";
	public static String getGroupAlarm = IP + "MyTeam.aspx?";
	public static String createNewGroup = IP + "MyTeam.aspx?";
	
	
	public static String getGroupAllUser = IP + "MyTeam.aspx?";
	
	public static String submitClientid = IP + "userinfo.aspx?";
	public static String getGrouphead = IP + "MyTeam.aspx?";
	public static String getGroupdetails = IP + "MyTeam.aspx?";
	
	public static String editGroupface = IP + "MyTeam.aspx?";
	/**
	 * UserInfo here and userinfo in the registration and login fields are different strings in
	 * Java, so comparing them with equals returns false.
	 */
	public static String getExist = IP + "UserInfo.aspx?";
	
}
