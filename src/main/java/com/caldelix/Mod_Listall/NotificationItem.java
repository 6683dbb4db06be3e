/*
 * Holds one notification row built from a server record. populate copies the seven core values
 * and, for like and message notifications, derives the partner's name from the message text. The
 * many other fields are plain properties: setters store them, and getters read them back. The
 * notification screen fills it through populate and reads the id, status, type, partner id and
 * image getters when a row is clicked.
 */
package com.caldelix.Mod_Listall;

public class NotificationItem 
{
	
	/**
	 * Stores Notification message
	 */
	String message;
	
	/**
	 * Stores receiver id
	 */
	String partnerId;
	
	/**
	 * Stores receiver image url
	 */
	String partnerImage;
	
	/**
	 * Stores Notification type
	 */
	String type;
	
	/**
	 * Stores time of the notification
	 */
	String time;
	
	String profileStatus;
	
	/**
	 * Status of the notification
	 */
	String status;
	
	/**
	 * Id holds the id of the Notification
	 */
	String id;

	/**
	 * Assigns the seven values as given and leaves all other fields as they were. type must not be
	 * null, and message must not be null when type is "1" or "3", because equals and indexOf are
	 * called on them.
	 */
	public void populate(String message,String partnerid,String partnerimage,String type,String time,String status,String id)
	{
		this.message = message;
		this.partnerId = partnerid;
		this.partnerImage = partnerimage;
		this.type = type;
		this.time = time;
		this.status = status;
		this.id = id;
		
		// Each phrase is looked for only under its own type: " likes you." under "1" and " sent
		// you a message." under "3". For example, "Partner likes you." with type "1" finds the
		// phrase at index 7, so name becomes "Partner". If the phrase is absent, name keeps its
		// previous value.
		if(type.equals("3") || type.equals("1"))
		{
	    String likemsg = " likes you.";
	    String msgmsg =" sent you a message.";
	        if(message.indexOf(likemsg)>= 0 && type.equals("1"))
	        {
	    		name = message.substring(0, message.indexOf(likemsg));
	        }
	        if(message.indexOf(msgmsg)>=0 && type.equals("3"))
	        {
	    		name = message.substring(0, message.indexOf(msgmsg));
	        }
		}  
		
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * This is the raw server string. The notification screen sends its clear request only when
	 * this equals "2" and the id is not "0".
	 */
	public String getStatus()
	{
		return status;
	}
	
	public String getPartnerId()
	{
		return partnerId;
	}
	
	/**
	 * The notification screen compares this code string against fixed values to choose which
	 * screen to open. Any code it does not list falls through to the home screen.
	 */
	public String getType()
	{
		return type;
	}
	
	public String getPartnerImage()
	{
		return partnerImage;
	}

	/**
	 * Below are the setter and getter methods for the parameters.
	 */
	String photoUrl;
	String giftStatus;
	String chatMessage;
	String categoryId;
	String extra;
	/**
	 * getMemberId and getPartnerMemberId both return the same memberId field.
	 */
	public String getMemberId() {
		return memberId;
	}

	String memberId;
	int listType;
	private int clientId;
    String anonymous;
    String readStatus;
    String readDate;
    String msgActionStatus;
    String msgActionOn;
    String likedStatus;
    String chatInitiated;
	/**
	 * Partner name taken from like and message notifications
	 */
	String name;
	String age;
	public String getPartnerMemberId() {
		return memberId;
	}
	
	String date;
	public String getDate() {
		return date;
	}


	public String getPhotoUrl() {
		return photoUrl;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Returns the same field as getDate.
	 */
	public String getDateLabel() {
       return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	String likedActionOn;
	String ctaStatus;
    public void setLikedActionOn(String likedActionOn) {
        this.likedActionOn =likedActionOn;
    }

    public void setClientId(int clientId) {
		this.clientId =clientId;
	}
    public void setProfileStatus(String profileStatus) {
        this.profileStatus =profileStatus;
    }
    public void setMemberId(String i) {
        this.memberId =i;
    }
	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}


	public String getChatMessage() {
		return chatMessage;
	}

	public void setGiftStatus(String giftStatus) {
		this.giftStatus = giftStatus;
	}

	public String getGiftStatus() {
		return giftStatus;
	}

	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}

	public String getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getReadDate() {
		return readDate;
	}

	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}

	public String getMsgActionStatus() {
		return msgActionStatus;
	}

	public void setMsgActionStatus(String msgActionStatus) {
		this.msgActionStatus = msgActionStatus;
	}

	public String getMsgActionOn() {
		return msgActionOn;
	}

	public void setMsgActionOn(String msgActionOn) {
		this.msgActionOn = msgActionOn;
	}

	public String getLikedStatus() {
		return likedStatus;
	}

	public void setLikedStatus(String likedStatus) {
		this.likedStatus = likedStatus;
	}

	public String getChatInitiated() {
		return chatInitiated;
	}

	public void setChatInitiated(String chatInitiated) {
		this.chatInitiated = chatInitiated;
	}

	/**
	 * This returns null unless populate derived a name for a type "1" or "3" message, or
	 * setPartnerName stored one.
	 */
	public String getPartnerName() {
		return name;
	}

	public void setPartnerName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}
}
