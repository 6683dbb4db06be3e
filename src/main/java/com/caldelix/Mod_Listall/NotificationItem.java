package com.caldelix.Mod_Listall;

/**
 * One row of the notification list. Only the fields filled by populate are used by
 * NotificationActivity. The remaining fields are plain holders set through their setters.
 */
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
	
	String filterText;
	
	/**
	 * Status of the notification
	 */
	String status;
	
	/**
	 * Id holds the id of the Notification
	 */
	String id;

	/**
	 * type must not be null. For types 1 and 3, message must not be null either, because both are
	 * dereferenced below.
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
		
		// The partner name is taken from the text before a fixed suffix. For example, type "1"
		// with "X likes you." gives name "X", and type "3" with "X sent you a message." also gives
		// "X". If the suffix is absent, name stays unset.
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
	
	public String getStatus()
	{
		return status;
	}
	
	public String getPartnerId()
	{
		return partnerId;
	}
	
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
	String title;
	String owner;
	String photoUrl;
	String categoryId;
	String extra;
	/**
	 * getAvatar and getAvatarUrl both return the same avatar field.
	 */
	public String getAvatar() {
		return avatar;
	}

	String avatar;
	int rank;
	private int flags;
    String date;
    String source;
    String target;
    String action;
    String category;
    String label;
    String note;
	/**
	 * Partner name taken from like and message notifications
	 */
	String name;
	String detail;
	public String getAvatarUrl() {
		return avatar;
	}
	
	String badge;
	public String getBadge() {
		return badge;
	}


	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	String summary;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Returns the same field as getBadge.
	 */
	public String getBadgeLabel() {
       return badge;
	}
	public void setBadge(String badge) {
		this.badge = badge;
	}

	String badgeCount;
	String ctaStatus;
    public void setBadgeCount(String badgeCount) {
        this.badgeCount =badgeCount;
    }

    public void setFlags(int flags) {
		this.flags =flags;
	}
    public void setFilterText(String filterText) {
        this.filterText =filterText;
    }
    public void setAvatar(String i) {
        this.avatar =i;
    }
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}


	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPartnerName() {
		return name;
	}

	public void setPartnerName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
