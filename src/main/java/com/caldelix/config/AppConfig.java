/*
 * Holds process-wide application settings in static fields: server host and base URLs, database
 * credentials, analytics id, environment flags, HTTP constants, height pick lists, and two lookup
 * tables from string keys to three-element string arrays. When the class is initialized, Java runs
 * the field initializers and both static blocks in textual order. The first block fills the
 * activity timing and analytics event maps. The second calls selectEnvironment(1), applies an
 * optional caldelix.server system property override, sets the fixed constants and finally derives
 * imageConversionUrl from serverHost. Calling selectEnvironment again later reassigns every
 * environment-dependent field, dropping any property override, but leaves imageConversionUrl
 * unchanged.
 */
package com.caldelix.config;

import java.util.HashMap;

/**
 * Every member is static, so the values live at class level and are shared by all code in the
 * process. They are filled in once, when the JVM initializes the class on first access.
 */
@SuppressWarnings("static-access")
public class AppConfig {
	
	/* config variables */
	public static String dbUser, dbPassword, analyticsId;
	/**
	 * Holds a host with no scheme. When the caldelix.server property is used it can also carry a
	 * port. It is read once more at the end of class initialization to build imageConversionUrl.
	 */
	public static String serverHost;
	/**
	 * Ends with a slash in every branch and in the property override. The value is therefore a
	 * prefix that relative paths can be appended to directly.
	 */
	public static String apiBaseUrl;
	/**
	 * In the staging branch, the default branch and the property override this is copied from
	 * apiBaseUrl. Only case 1 gives it its own literal, and that literal holds the same text as
	 * apiBaseUrl there.
	 */
	public static String secondaryBaseUrl;
	/**
	 * Primitive booleans start false and are overwritten by selectEnvironment. The flags are not
	 * an exclusive pair: the default branch sets both isStaging and isProduction true, so a reader
	 * cannot tell the environment from one flag alone.
	 */
	public static boolean isStaging, isProduction, isDebugBuild, isLogEnabled;
	/**
	 * Assigned only in the second static block, after selectEnvironment has run. Any code running
	 * during the first static block would still see null here.
	 */
	public static String httpScheme, httpsScheme, pushSenderId, appVersion, versionCode, postMethod, getMethod, apiOutputKey;
	/**
	 * Set once in the second static block. selectEnvironment never touches it, so it is the same
	 * in every environment.
	 */
	public static String supportPhone;
	/**
	 * A blank final: Java requires exactly one assignment, and it happens in the last line of the
	 * second static block. It is computed once from httpScheme and serverHost at that moment. A
	 * later selectEnvironment call changes serverHost but leaves this URL built on the host chosen
	 * during class initialization.
	 */
	public static final String imageConversionUrl;
	/**
	 * Non-final with inline initializers. Java runs these before the static blocks below because
	 * static initializers execute in textual order. Any code can reassign them, and the change
	 * applies to the whole process.
	 */
	public static int rateAppIntervalDays = 7, requestCode = 101;
	public static String multiplePickAction = "caldelix.ACTION_MULTIPLE_PICK";
	/**
	 * Forty-eight labels, one per inch from 4ft to 7ft 11in, in ascending order. The array
	 * reference is final but its elements are not, so a write through any index changes the list
	 * for every reader.
	 */
	public static final String[] heightOptions =  new String[]{"4ft","4ft 1in","4ft 2in","4ft 3in","4ft 4in","4ft 5in","4ft 6in","4ft 7in","4ft 8in","4ft 9in","4ft 10in","4ft 11in","5ft","5ft 1in","5ft 2in","5ft 3in","5ft 4in","5ft 5in","5ft 6in","5ft 7in","5ft 8in","5ft 9in","5ft 10in","5ft 11in","6ft","6ft 1in","6ft 2in","6ft 3in","6ft 4in","6ft 5in","6ft 6in","6ft 7in","6ft 8in","6ft 9in","6ft 10in","6ft 11in","7ft","7ft 1in","7ft 2in","7ft 3in","7ft 4in","7ft 5in","7ft 6in","7ft 7in","7ft 8in","7ft 9in","7ft 10in","7ft 11in"};
	/**
	 * Parallel to heightOptions: index i in both arrays names the same height, so both must keep
	 * length 48 and the same order. Each value matches the inch count times 2.54 with the fraction
	 * dropped. For example, index 3 is 4ft 3in = 51 in = 129.54 cm, stored as 129, and index 12 is
	 * 5ft = 60 in = 152.4 cm, stored as 152.
	 */
	public static final String[] heightOptionsCm = new String[]{"121","124","127","129","132","134","137","139","142","144","147","149","152","154","157","160","162","165","167","170","172","175","177","180","182","185","187","190","193","195","198","200","203","205","208","210","213","215","218","221","223","226","228","231","233","236","238","241"};
	
	/**
	 * Built in the first static block. get returns null for any activity name that was not put
	 * there, so callers must handle a missing key. The map is a plain unsynchronized HashMap and
	 * stays writable after initialization.
	 */
	public static HashMap<String, String[]> activityTimingMap;
	/**
	 * Keys are event ids and each value is a three-element array. Looking up an unknown id returns
	 * null, and this includes notification numbers skipped below, such as 12 or 19.
	 */
	public static HashMap<String, String[]> analyticsEvents;
	
	static{
		
		/* API response timing entries, keyed by activity name */
		activityTimingMap											=	new HashMap<String, String[]>(){{
																			// Uses double-brace initialization: an anonymous
																			// HashMap subclass whose instance initializer calls
																			// put. The second element is a separate string and
																			// need not match the key's spelling, as
																			// MyhomeActivity here shows. The third element is
																			// "0" in every entry, and the arrays stay mutable.
																			put("MyHomeActivity",new String[] {"ApiResponseTime","MyhomeActivity","0"});
																			put("ListAllActivity",new String[] {"ApiResponseTime","ListAllActivity","0"});
																			put("ChatActivity",new String[] {"ApiResponseTime","ChatActivity","0"});
																		}};
		
		/*
		 * 0 - category
		 * 1 - action
		 * 2 - label
		 */
		analyticsEvents = new HashMap<String, String[]>(){{
																			// HashMap keeps no order, so the order of these puts
																			// has no effect on iteration. If the same key is put
																			// twice, the later put replaces the earlier array
																			// and the map holds one entry.
																			put("Registration_Form1Event1",new String[] {"Reg-Add","Sign Up","Clicked"});
																			put("Registration_Form2Event1",new String[] {"Reg-Photo-Add","Facebook Photo","Clicked"});
																			put("Registration_Form2Event2",new String[] {"Reg-Photo-Add","Choose Gallery","Clicked"});
																			put("Registration_Form2Event3",new String[] {"Reg-Photo-Add","Take Photo","Clicked"});
																			put("Registration_Form4Event1",new String[] {"Reg-Phone-Verification","SMS Pin Verification","Clicked"});
																			put("Registration_Form4Event2",new String[] {"Reg-Phone-Verification","Missed Call Now","Clicked"});
																			// An empty action string is stored as is, not as
																			// null. Code reading index 1 gets "" for this entry
																			// and for the two other entries written the same
																			// way.
																			put("Registration_Form5Event1",new String[] {"About-You","","Clicked"});
																			
																			put("EditProfileTagsEvent1",new String[] {"EditProfileTags","","Clicked"});
																			put("CardViewEvent1",new String[] {"CardView","View Profile","Clicked"});
																			put("CardViewEvent2",new String[] {"CardView","Like","Clicked"});
																			put("CardViewEvent3",new String[] {"CardView","Dislike","Clicked"});
					
																			// These share category and action with
																			// CardViewEvent2 and 3 and differ only in the label,
																			// Swiped instead of Clicked. Index 2 is therefore
																			// the only element that separates the two gestures.
																			put("CardViewEvent4",new String[] {"CardView","Like","Swiped"});
																			put("CardViewEvent5",new String[] {"CardView","Dislike","Swiped"});
																			
																			put("ViewProfileEvent1",new String[] {"View Profile","Enlarge Photo","Clicked"});
					
																			// Suffixes such as prenext and prenxt are part of
																			// the key string itself. Lookups must use the exact
																			// spelling, including whichever suffix form the
																			// entry uses.
																			put("ViewProfileEvent1prenext",new String[] {"View Profile prevnext","Enlarge Photo prevnext","Clicked"});
																			
																			put("ViewProfileEvent2",new String[] {"View Profile","Like","Clicked"});
																			put("ViewProfileEvent3",new String[] {"View Profile","Dislike","Clicked"});
																			
																			put("ViewProfileEvent4",new String[] {"View Profile","Identity Badge","Clicked"});
																			put("ViewProfileEvent5",new String[] {"View Profile","Prof Badge","Clicked"});
																			put("ViewProfileEvent5prenxt",new String[] {"View Profile","Prof Badgeprenxt","Clicked"});
																			
																			put("ViewProfileEvent6",new String[] {"View Profile","Social Badge","Clicked"});
																			
																			put("ViewProfileEvent7",new String[] {"View Profile","View Later","Clicked"});
																			put("PopUp_Update",new String[] {"View Profile","PopUp Update","Clicked"});
																			put("PopUp_Update_Later",new String[] {"View Profile","PopUp UpdateLater","Clicked"});
																			// Keys may contain spaces, as here. HashMap compares
																			// keys with String.equals, so spacing and case must
																			// match exactly.
																			put("Report User",new String[] {"View Profile","Report User","Clicked"});
																			put("Report Userprenxt",new String[] {"View Profile","Report Userprenxt","Clicked"});
																			
																			put("Conversation_NotificationClick",new String[] {"View Profile","Conversation_NotificationClick","Clicked"});
																			
																			put("EnlargePhotoEvent1",new String[] {"EnlargePhoto","View Profile","Clicked"});
																			put("EnlargePhotoEvent2",new String[] {"EnlargePhoto","Like","Clicked"});
																			put("EnlargePhotoEvent3",new String[] {"EnlargePhoto","Dislike","Clicked"});
																			put("TrustBadgeEvent1",new String[] {"TrustBadge","Identity","Clicked"});
																			put("TrustBadgeEvent2",new String[] {"TrustBadge","Social","Clicked"});
																			put("TrustBadgeEvent3",new String[] {"TrustBadge","Professional","Clicked"});
																			put("BellNotificationEvent1",new String[] {"BellNotification","Bell","Clicked"});
																			// LeftMenuNavEvent1 to 7 here and
																			// LeftMenuNavEventNew1 to 10 further down use
																			// different category strings. The same menu item can
																			// be recorded under either category, depending on
																			// which key the caller passes.
																			put("LeftMenuNavEvent1",new String[] {"LeftMenuNav","MyMatches","Clicked"});
																			put("LeftMenuNavEvent2",new String[] {"LeftMenuNav","NewMatches","Clicked"});
																			put("LeftMenuNavEvent3",new String[] {"LeftMenuNav","Matchified","Clicked"});
																			put("LeftMenuNavEvent4",new String[] {"LeftMenuNav","Settings","Clicked"});
																			put("LeftMenuNavEvent5",new String[] {"LeftMenuNav","Invite","Clicked"});
																			put("LeftMenuNavEvent6",new String[] {"LeftMenuNav","Rate the app","Clicked"});
																			put("LeftMenuNavEvent7",new String[] {"LeftMenuNav","Feedback","Clicked"});
																			
																			// Labels in this group are not all Clicked.
																			// Distance, age and height use Changed, while the
																			// other three entries use Clicked.
																			put("EditPreference1",new String[] {"Edit Preference","Distance","Changed"});
																			put("EditPreference2",new String[] {"Edit Preference","Mother Tongue","Clicked"});
																			put("EditPreference3",new String[] {"Edit Preference","Age Preference","Changed"});
																			put("EditPreference4",new String[] {"Edit Preference","Height","Changed"});
																			put("EditPreference5",new String[] {"Edit Preference","Education","Clicked"});
																			put("EditPreference6",new String[] {"Edit Preference","Occupation","Clicked"});
			
																			put("StartConversation",new String[] {"Connections","Start Conversation","Clicked"});
																			
																			// NotifyLikes and Notification1 map to equal arrays,
																			// and so do NotifyMatchified and Notification2. The
																			// recorded category, action and label alone cannot
																			// show which of the two keys produced them.
																			put("NotifyNewMatches",new String[] {"Notifications","New Matches","Clicked"});
																			put("NotifyMatchesNear",new String[] {"Notifications","Matches Nearby","Clicked"});
																			put("NotifyLikes",new String[] {"Notifications","Likes","Clicked"});
																			put("NotifyMatchified",new String[] {"Notifications","Matchified","Clicked"});
																			put("NotifyChat",new String[] {"Notifications","Chat","Clicked"});
																			put("NotifySound",new String[] {"Notifications","Sound","Clicked"});
																			
																			put("SettingsProfile",new String[] {"Settings","Profile","Clicked"});
																			put("SettingsPreference",new String[] {"Settings","Preferences","Clicked"});
																			put("SettingsNotification",new String[] {"Settings","Notifications","Clicked"});
																			put("SettingsPrivacy",new String[] {"Settings","Privacy","Clicked"});
																			put("SettingsAbout",new String[] {"Settings","About","Clicked"});
																			put("SettingsTerms",new String[] {"Settings","Terms","Clicked"});
																			put("SettingsLogout",new String[] {"Settings","Logout","Clicked"});
																			put("SettingsDelete",new String[] {"Settings","Delete Account","Clicked"});
																			
																			put("ShareQuestButton",new String[] {"Chat","Bulb Icon","Clicked"});
																			put("ShareQuestQuestion",new String[] {"Icebreakers","Questions","Clicked"});
																			put("FlashScreenTerms",new String[] {"Flash_Screen","Terms","Clicked"});
																			put("FlashScreenLoginBtn",new String[] {"Flash_Screen","Login_Btn","Clicked"});
																			put("FlashScreenCarouselManual",new String[] {"Flash_Screen","Carousel_Manually","Clicked"});
																			put("FlashScreenCarouselAuto",new String[] {"Flash_Screen","Carousel_Auto","Clicked"});
																			put("FlashScreenCarouselAll",new String[] {"Flash_Screen","Carousel_All","Clicked"});
																			put("InstallationCampaign",new String[] {"Installation","UTMSOURCE","Clicked"});
																			put("APIRESPONSEERR",new String[] {"APIRESPONSEERR","APIRESPONSEERR","Clicked"});
																			put("EditProfileLink1",new String[] {"MainMenu","Edit_Profile_Link","Clicked"});
																			put("EditProfileLink2",new String[] {"LeftPanel","Edit_Profile_Link","Clicked"});
																			put("EditProfileLink3",new String[] {"ViewProfile","Edit_Profile_Link","Clicked"});
																			put("ViewProfileReport",new String[] {"Chat","ViewProfileReport","Clicked"});
																			put("ViewProfileBlock",new String[] {"Chat","ViewProfileBlock","Clicked"});
																			put("TrustBadgeIdentityActivate",new String[] {"TrustBadge","TrustBadgeIdentityActivate","Clicked"});
																			put("TrustBadgeProfActivate",new String[] {"TrustBadge","TrustBadgeProfActivate","Clicked"});
																			
																			//////////////Chat strings/////////////////
																			put("NONEWMATCHES",new String[] {"Matches","NoNewMatches","Loaded"});
																			// Both Matches entries use the label Loaded, not
																			// Clicked.
																			put("NOMATCHES",new String[] {"Matches","NoMatches","Loaded"});
																			put("ChatReport",new String[] {"Chat","ChatReport","Clicked"});
																			put("ChatBlock",new String[] {"Chat","ChatBlock","Clicked"});
																			put("ReactReply",new String[] {"Chat","ReactReply","Clicked"});
																			put("AnonymousOn",new String[] {"Chat","AnonymousOn","Clicked"});
																			put("AnonymousOff",new String[] {"Chat","AnonymousOff","Clicked"});
																			put("ChatLoadMore",new String[] {"Chat","ChatLoadMore","Clicked"});
																			put("IcebreakScreenOpen",new String[] {"Chat","IcebreakScreenOpen","Clicked"});
																			put("ReactResImgEnlarge",new String[] {"Chat","ReactResImgEnlarge","Clicked"});
																			put("RevealReq_no",new String[] {"Chat","RevealReq_no","Clicked"});
																			put("RevealReq_yes",new String[] {"Chat","RevealReq_yes","Clicked"});
																			
																			/////////////////Analytics Strings/////////////////
																			
																			put("InstallRegister",new String[] {"Notifications","InstallRegisterTrigger","Clicked"});
																			// Numbered keys run 1 to 11, 15 to 18, 20, 23, 30 to
																			// 33, and 999. The NotificationClick group below
																			// repeats exactly this set with a different
																			// category. A key built from any other number gets
																			// null under either prefix.
																			put("Notification1",new String[] {"Notifications","Likes","Clicked"});
																			put("Notification2",new String[] {"Notifications","Matchified","Clicked"});
																			put("Notification3",new String[] {"Notifications","Chat","Clicked"});
																			put("Notification4",new String[] {"Notifications","Matches","Clicked"});
																			put("Notification5",new String[] {"Notifications","New_Matches","Clicked"});
																			put("Notification6",new String[] {"Notifications","Partial_registration","Clicked"});
																			put("Notification7",new String[] {"Notifications","Profile_Validated","Clicked"});
																			put("Notification8",new String[] {"Notifications","Photo_Validated","Clicked"});
																			put("Notification9",new String[] {"Notifications","TrustBadge_Validated","Clicked"});
																			put("Notification10",new String[] {"Notifications","PerDayFemale","Clicked"});
																			put("Notification11",new String[] {"Notifications","Viewlater","Clicked"});
																			put("Notification15",new String[] {"Notifications","Profile_Rejected","Clicked"});
																			put("Notification16",new String[] {"Notifications","Photo_Rejected","Clicked"});
																			put("Notification17",new String[] {"Notifications","TrustBadge_Rejected","Clicked"});
																			put("Notification18",new String[] {"Notifications","PayTM_Amount","Clicked"});
																			put("Notification20",new String[] {"Notifications","Playstore_Landing","Clicked"});
																			put("Notification23",new String[] {"Notifications","Daily_Matches","Clicked"});
																			put("Notification30",new String[] {"Notifications","Referral_Landing","Clicked"});
																			put("Notification31",new String[] {"Notifications","InstallRegister","Clicked"});
																			put("Notification32",new String[] {"Notifications","ChatInitiated","Clicked"});
																			put("Notification33",new String[] {"Notifications","LikedBy","Clicked"});
																		
																			put("Notification999",new String[] {"Notifications","Promotion","Clicked"});
																			
																			////////////NotificationClick///////////////
																			
																			put("NotificationClick1",new String[] {"Notifications_Click","Likes","Clicked"});
																			put("NotificationClick2",new String[] {"Notifications_Click","Matchified","Clicked"});
																			put("NotificationClick3",new String[] {"Notifications_Click","Chat","Clicked"});
																			put("NotificationClick4",new String[] {"Notifications_Click","Matches","Clicked"});
																			put("NotificationClick5",new String[] {"Notifications_Click","New_Matches","Clicked"});
																			put("NotificationClick6",new String[] {"Notifications_Click","Partial_registration","Clicked"});
																			put("NotificationClick7",new String[] {"Notifications_Click","Profile_Validated","Clicked"});
																			put("NotificationClick8",new String[] {"Notifications_Click","Photo_Validated","Clicked"});
																			put("NotificationClick9",new String[] {"Notifications_Click","TrustBadge_Validated","Clicked"});
																			put("NotificationClick10",new String[] {"Notifications_Click","PerDayFemale","Clicked"});
																			put("NotificationClick11",new String[] {"Notifications_Click","Viewlater","Clicked"});
																			put("NotificationClick15",new String[] {"Notifications_Click","Profile_Rejected","Clicked"});
																			put("NotificationClick16",new String[] {"Notifications_Click","Photo_Rejected","Clicked"});
																			put("NotificationClick17",new String[] {"Notifications_Click","TrustBadge_Rejected","Clicked"});
																			put("NotificationClick18",new String[] {"Notifications_Click","PayTM_Amount","Clicked"});
																			put("NotificationClick20",new String[] {"Notifications_Click","Playstore_Landing","Clicked"});
																			put("NotificationClick23",new String[] {"Notifications_Click","Daily_Matches","Clicked"});
																			put("NotificationClick30",new String[] {"Notifications_Click","Referral_Landing","Clicked"});
																			put("NotificationClick31",new String[] {"Notifications_Click","InstallRegister","Clicked"});
																			put("NotificationClick32",new String[] {"Notifications_Click","ChatInitiated","Clicked"});
																			put("NotificationClick33",new String[] {"Notifications_Click","LikedBy","Clicked"});
																			put("NotificationClick999",new String[] {"Notifications_Click","Promotion","Clicked"});
																			
																			///////////////Deep linking///////////////////
																			put("MailerCL",new String[] {"DeepLinking","ChatListAll","Clicked"});
																			// Every Mailer key maps to category DeepLinking with
																			// label Clicked. The action string is the only
																			// element that differs between them.
																			put("MailerNL",new String[] {"DeepLinking","NotificationListAll","Clicked"});
																			put("MailerTB",new String[] {"DeepLinking","TrustBadge","Clicked"});
																			put("MailerMP",new String[] {"DeepLinking","MyPreference","Clicked"});
																			put("MailerEP",new String[] {"DeepLinking","EditProfile","Clicked"});
																			put("MailerIP",new String[] {"DeepLinking","IgnoredProfileListAll","Clicked"});
																			put("MailerVL",new String[] {"DeepLinking","ViewLaterListAll","Clicked"});	
																			put("MailerML",new String[] {"DeepLinking","MyLikesListAll","Clicked"});		
																			put("MailerLB",new String[] {"DeepLinking","LikedByListAll","Clicked"});		
																			put("MailerVP",new String[] {"DeepLinking","ViewProfileListAll","Clicked"});		
																			put("MailerCP",new String[] {"DeepLinking","Chat","Clicked"});
																			
																			////////////////////////////////Matches//////////////////////////////
																			put("SendGiftMatches",new String[] {"SENDGIFTMatches","ICON","Clicked"});
																			put("SendGiftMatchesprenext",new String[] {"SendGiftMatchesprenext","ICON","Clicked"});
																			put("SendGift",new String[] {"SENDGIFT","Button","Clicked"});
																			
																			////New left menu//////
																			
																			put("LeftMenuNavEventNew1",new String[] {"LeftMenuNavNew","MyMatches","Clicked"});
																			put("LeftMenuNavEventNew2",new String[] {"LeftMenuNavNew","Conversation","Clicked"});
																			put("LeftMenuNavEventNew3",new String[] {"LeftMenuNavNew","Likes Received","Clicked"});
																			put("LeftMenuNavEventNew4",new String[] {"LeftMenuNavNew","My Likes","Clicked"});
																			put("LeftMenuNavEventNew5",new String[] {"LeftMenuNavNew","To be Viewed Later","Clicked"});
																			put("LeftMenuNavEventNew6",new String[] {"LeftMenuNavNew","Ignore Profiles","Clicked"});
																			put("LeftMenuNavEventNew7",new String[] {"LeftMenuNavNew","Settings","Clicked"});
																			put("LeftMenuNavEventNew8",new String[] {"LeftMenuNavNew","Invite","Clicked"});
																			put("LeftMenuNavEventNew9",new String[] {"LeftMenuNavNew","Rate the app","Clicked"});
																			put("LeftMenuNavEventNew10",new String[] {"LeftMenuNavNew","Feedback","Clicked"});
																			
																			put("LikesReceived_ListAll_Like",new String[] {"Listall","LikesReceived_ListAll_Like","Clicked"});
																			put("ViewLater_ListAll_Like",new String[] {"Listall","ViewLater_ListAll_Like","Clicked"});	
																			put("Ignored_ListAll_Like",new String[] {"Listall","Ignored_ListAll_Like","Clicked"});		
																			put("View_Gift_Accept",new String[] {"View Profile New","View_Gift_Accept","Clicked"});		
																			// The SettingsNew group keeps the action spellings
																			// of the older Settings group and adds FAQ and
																			// AccountSettings. The two categories can therefore
																			// be matched entry by entry on index 1.
																			put("SettingsProfileNew",new String[] {"SettingsNew","Profile","Clicked"});		
																			put("SettingsPreferenceNew",new String[] {"SettingsNew","Preferences","Clicked"});
																			put("SettingsNotificationNew",new String[] {"SettingsNew","Notifications","Clicked"});
																			put("SettingsPrivacyNew",new String[] {"SettingsNew","Privacy","Clicked"});
																			put("SettingsAboutNew",new String[] {"SettingsNew","About","Clicked"});
																			put("SettingsFAQNew",new String[] {"SettingsNew","FAQ","Clicked"});
																			put("SettingsTermsNew",new String[] {"SettingsNew","Terms","Clicked"});
																			put("AccountSettingsNew",new String[] {"SettingsNew","AccountSettings","Clicked"});
																			put("SettingsLogoutNew",new String[] {"SettingsNew","Logout","Clicked"});
																			put("SettingsDeleteNew",new String[] {"SettingsNew","Delete Account","Clicked"});
																			
																			
																			put("SettingsEditPhotos",new String[] {"EditProfile","Photos","Clicked"});
																			put("SettingsEditPersonal",new String[] {"EditProfile","Personal Details","Clicked"});
																			put("SettingsEditInterests",new String[] {"EditProfile","Interests","Clicked"});
																			put("SettingsEditTrustBadges",new String[] {"EditProfile","Trust Badges","Clicked"});
																			put("AddPhotosfromGallery",new String[] {"Add More Photos","Gallery","Clicked"});
																			put("AddPhotosfromFB",new String[] {"Add More Photos","Facebook","Clicked"});
																			put("AddPhotosfromCamera",new String[] {"Add More Photos","Camera","Clicked"});
																			
																			
																			put("TrustBadgeIdentity",new String[] {"TrustBadge New","Identity","Clicked"});
																			put("TrustBadgeEducation",new String[] {"TrustBadge New","Education","Clicked"});
																			// Reuses the action string of
																			// TrustBadgeIdentityActivate from the older group
																			// but under category TrustBadge New. The two keys
																			// stay distinguishable by index 0.
																			put("TrustBadgeIdentityActivateNew",new String[] {"TrustBadge New","TrustBadgeIdentityActivate","Clicked"});
																			put("TrustBadgeEducationActivate",new String[] {"TrustBadge New","TrustBadgeEducationActivate","Clicked"});
																			
																			put("EditPreferenceAge",new String[] {"Edit Preference New","Age Preference","Clicked"});
																			put("EditPreferenceHeight",new String[] {"Edit Preference New","Height","Clicked"});
																			put("EditPreferenceReligion",new String[] {"Edit Preference New","Religion","Clicked"});
																			put("EditPreferenceMT",new String[] {"Edit Preference New","Mother Toungue","Clicked"});
																			put("EditPreferenceEducation",new String[] {"Edit Preference New","Education","Clicked"});
																			put("EditPreferenceState",new String[] {"Edit Preference New","State","Clicked"});
																			put("EditPreferenceCity",new String[] {"Edit Preference New","City","Clicked"});
																			// Same key and same array as the line before. The
																			// second put overwrites the first with an equal
																			// value, so the map holds a single
																			// EditPreferenceCity entry.
																			put("EditPreferenceCity",new String[] {"Edit Preference New","City","Clicked"});
																			put("EditPreferenceSave",new String[] {"Edit Preference New","Save","Clicked"});
																			
																			
																			put("PersonalDetailsName",new String[] {"PersonalDetails","Name","Clicked"});
																			put("PersonalDetailsBio",new String[] {"PersonalDetails","About Me","Clicked"});
																			put("PersonalDetailsGender",new String[] {"PersonalDetails","Gender","Clicked"});
																			put("PersonalDetailsStatus",new String[] {"PersonalDetails","Marital Status","Clicked"});
																			put("PersonalDetailsHeight",new String[] {"PersonalDetails","Height","Clicked"});
																			put("PersonalDetailsMT",new String[] {"PersonalDetails","Mother Tongue","Clicked"});
																			put("PersonalDetailsReligion",new String[] {"PersonalDetails","Religion","Clicked"});
																			put("PersonalDetailsCaste",new String[] {"PersonalDetails","Caste","Clicked"});
																			put("PersonalDetailsEducation",new String[] {"PersonalDetails","Education","Clicked"});
																			put("PersonalDetailsOccupation",new String[] {"PersonalDetails","Occupation","Clicked"});
																			put("PersonalDetailsIncome",new String[] {"PersonalDetails","Income","Clicked"});
																			put("PersonalDetailsState",new String[] {"PersonalDetails","State","Clicked"});
																			put("PersonalDetailsCity",new String[] {"PersonalDetails","City","Clicked"});
																			put("PersonalDetailsSave",new String[] {"PersonalDetails","Save","Clicked"});

																			// All Notify Settings entries here and all Privacy
																			// Settings entries below use the label Changed.
																			put("NotifySettingLikes",new String[] {"Notify Settings","Likes","Changed"});
																			put("NotifySettingMatchified",new String[] {"Notify Settings","Matchified","Changed"});
																			put("NotifySettingSound",new String[] {"Notify Settings","Sound","Changed"});
																			put("NotifySettingChat",new String[] {"Notify Settings","Chat","Changed"});
																			put("NotifySettingOnceInADay",new String[] {"Notify Settings","Once in a Day","Changed"});
																			
																			put("PrivacyHideName",new String[] {"Privacy Settings","Hide Name","Changed"});
																			put("PrivacyHideFB",new String[] {"Privacy Settings","Hide FB","Changed"});
																			put("PrivacyHideFemale",new String[] {"Privacy Settings","Hide Profile","Changed"});
												//////////////////////////////Registration /////////////////////////////
																			
																			put("Registration_FB_AddPhoto",new String[] {"Registration-Add-Photo","Facebook Photo","Clicked"});
																			put("Registration_Gallery_AddPhoto",new String[] {"Registration-Add-Photo","Choose Gallery","Clicked"});
																			put("Registration_Camera_AddPhoto",new String[] {"Registration-Add-Photo","Take Photo","Clicked"});
																			
																			put("Registration_SMSPinVerify",new String[] {"Registration-Phone-Verification","SMS Pin Verification","Clicked"});
																			put("Registration_MissCallVerify",new String[] {"Registration-Phone-Verification","Missed Call Now","Clicked"});
																			put("Registration_AboutYou",new String[] {"Registration-About-You","","Clicked"});
																			
																			
																			
																			///////////////////////////////Events////////////////////////
																			
																			put("ConversationGetDilsButton",new String[] {"ConversationGetDilsButton","ConversationGetDils","Clicked"});
																			put("SendGiftMatchesforMale",new String[] {"SendGiftMatchesforMale","ICON","Clicked"});
																			put("SendGiftMatchesforMaleprenext",new String[] {"SendGiftMatchesforMaleprenext","ICON","Clicked"});
																			put("ChatButtoninMyhome",new String[] {"ChatButtoninMyhome","ICON","Clicked"});
																			
																			
																			////ViewProfile New//////
																			put("MatchesEvent1",new String[] {"View Profile New","Like","Clicked"});
																			put("MatchesEvent2",new String[] {"View Profile New","Dislike","Clicked"});
																			put("MatchesEvent3",new String[] {"View Profile New","Gift","Clicked"});
																			put("MatchesEvent4",new String[] {"View Profile New","Chat","Clicked"});
																			put("MatchesEvent5",new String[] {"View Profile New","k","Clicked"});
																			put("View_Gift_Decline",new String[] {"View Profile New","View_Gift_Decline","Clicked"});
																		 ///Dils
																			put("dilsstrip",new String[] {"Dilsstrip","Dilsstripleft","Clicked"});
																			put("dilsstripbanner",new String[] {"Dilsstripbanner","Dilsstripbanner","Clicked"});
																			put("GetDilsadd_packages",new String[] {"GetDilsadd_packages","packages","Clicked"});
																			put("GetDilsadd_RefereFriend",new String[] {"GetDilsadd_RefereFriend","RefereFriend","Clicked"});
																			put("GetDilsadd_Comparepacks",new String[] {"GetDilsadd_Comparepacks","Compatepacks","Clicked"});
																			put("Paynow_paytm_promo",new String[] {"Paynow_paytm_promo","promocode_apply","Clicked"});
																			put("PaynowsubmitButton",new String[] {"PaynowsubmitButton","PaynowsubmitButton","Clicked"});
																			////Version Update
																			put("updateAvailable",new String[] {"updateAvailable","updateAvailablepopup","Clicked"});
																			put("updateAvailableCancel",new String[] {"updateAvailableCancel","updateAvailablepopupCancel","Clicked"});
																			put("updateAvailableUpdate",new String[] {"updateAvailableUpdate","updateAvailablepopupUpdate","Clicked"});
																			put("updateAvailableRemaindme",new String[] {"updateAvailableRemaindme","updateAvailablepopupRemaindme","Clicked"});
																			// As in the Events group, these getdils and faq
																			// entries use the key itself as the category.
																			put("getdils_myacc",new String[] {"getdils_myacc","MyaccountDetails","Clicked"});
																			put("getdils_faqs",new String[] {"getdils_faqs","Faqs","Clicked"});
																			put("faq_moreresponse",new String[] {"faq_moreresponse","MoreResponse","Clicked"});
																			put("faq_nothappy",new String[] {"faq_nothappy","Not happy","Clicked"});
																	}};

	}
	
	/**
	 * Declared between the two static blocks, so this initializer runs after the maps are built
	 * and before the environment is selected. It starts as an empty string, not null.
	 */
	public static String mailerLink = "";
	
	/** environment selector
	 * @param env - 1 for LIVE, 2 for STAGING, any other value for SANDBOX
	 * 
	 */
	public static void selectEnvironment(int env) {

		// check for preferred server
		switch (env) {
		// Chosen when env is 1, which the second static block always passes. This is the only
		// branch that turns logging on, and the only one that turns debug off.
		case 1: // LIVE
			
			// database credentials
			dbUser = "api_user";
			dbPassword = "DB_PASSWORD_PLACEHOLDER";
			
			// google analytics settings
			analyticsId = "LIVE_ANALYTICS_ID_PLACEHOLDER";
			
			// server details (without http prefix)
			serverHost = "www.app-host.example";
			
			// server details base path
			apiBaseUrl = "http://mc.app-host.example/";
			
			// Gets its own literal rather than a copy of apiBaseUrl. Both hold the same text in
			// this branch, so a change to one literal must be mirrored in the other to keep them
			// equal.
			secondaryBaseUrl = "http://mc.app-host.example/";
			
			// server environment 
			isStaging = false;
			isProduction = true;
			
			// configuration
			isDebugBuild = false;
			isLogEnabled = true;
			
			// Without this break, control would fall into the staging branch and overwrite every
			// value just set.
			break;
			
		// Chosen when env is 2.
		case 2: // STAGING
			
			// database credentials
			dbUser = "api_user";
			dbPassword = "DB_PASSWORD_PLACEHOLDER";
			
			// google analytics settings
			analyticsId = "STAGING_ANALYTICS_ID_PLACEHOLDER";
			
			// server details (without http prefix)
			serverHost = "203.0.113.23";
			
			// server details base path
			apiBaseUrl = "http://203.0.113.23:8080/";
			// Must follow the apiBaseUrl assignment, because it copies whatever apiBaseUrl holds
			// at this point. Moved up, it would copy the previous environment's URL, or null on
			// the first call.
			secondaryBaseUrl = apiBaseUrl;
					
			// server status
			isStaging = true;
			isProduction = false;
			
			// configuration
			isDebugBuild = true;
			isLogEnabled = false;

			break;	
			
		// Reached for every env other than 1 and 2, for example 0, 3 or -1. As the last branch it
		// needs no break.
		default: // SANDBOX 
			
			// database credentials
			dbUser = "admin_user";
			dbPassword = "SANDBOX_DB_PASSWORD_PLACEHOLDER";
			
			// google analytics settings
			analyticsId = "STAGING_ANALYTICS_ID_PLACEHOLDER";
			
			// server details (without http prefix)
			serverHost = "192.168.1.85";
			
			// server details base path
			apiBaseUrl = "http://192.168.1.56:1458/";
			secondaryBaseUrl = apiBaseUrl;
			
			// server status
			isStaging = true;
			// Both environment flags end up true in this branch, unlike the other two, where
			// exactly one is true.
			isProduction = true;
			
			// configuration
			isDebugBuild = true;
			isLogEnabled = false;

		}
	}
	
	 static {
		// select environment: LIVE
		selectEnvironment(1);
		// system property caldelix.server (host:port) replaces the server host and both base URLs
		String server = System.getProperty("caldelix.server");
		// The length check treats an empty property as unset, so a property with no value keeps
		// the case 1 settings. This step must come after selectEnvironment(1); in the other order,
		// that call would overwrite the override.
		if (server != null && server.length() > 0) {
			// No scheme or port parsing is done: the whole property string, including any port,
			// becomes serverHost.
			serverHost = server;
			apiBaseUrl = secondaryBaseUrl = "http://" + server + "/";
		}

		// static settings
		httpScheme = "http://";
		httpsScheme = "https://";
		pushSenderId = "PUSH_SENDER_ID_PLACEHOLDER";
		// Version values are kept as strings. Any numeric comparison, for example on "34", has to
		// parse them first.
		appVersion = "1.8.3";
		versionCode = "34";
		postMethod = "POST";
		getMethod = "GET";
		apiOutputKey = "api_output";
		supportPhone = "+910000000000";
		// Must stay last because it reads httpScheme and serverHost. Placed above the httpScheme
		// assignment, string concatenation would turn the null into the text "null" at the front
		// of the URL. With the property unset, it uses the case 1 host; with the property set, it
		// uses the overridden host, port included.
		imageConversionUrl = httpScheme + serverHost + "/appimageconversion.php?path=";
	}
}
