/*
 * Binds NotificationItem rows into one of three row layouts, chosen by listType: "chatlistall"
 * chat rows, "connections" rows and "notilistall" notification rows. For connections, listVariant
 * "10" picks a conversation layout, and any other variant picks a connection layout with profile,
 * like and location views. getView inflates a row only when no recycled view is given, fills it
 * from the item at that position, and loads the photo with Picasso through one shared
 * ChatViewHelper transform. It also wires click listeners that start ChatActivity, MyHomeActivity
 * or a profile view through AppHelper. Rows fade in the first time their position is reached,
 * tracked in animatedPositions, and each row gets AppHelper's font before it is returned.
 */
package com.caldelix.Mod_Listall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.R;
import com.caldelix.views.ChatViewHelper;

import java.util.ArrayList;

public class ListallAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so getCount, getItem and getView all read its
	 * current contents.
	 */
	private ArrayList<NotificationItem> items; 
	Context context ;
	ChatViewHelper imageTransform;
	/**
	 * Each connections or chat getView call overwrites these fields, so they hold only the views
	 * of the row bound last. The image callbacks and click listeners below capture final locals,
	 * the item and the position, not these fields.
	 */
	LinearLayout connListLayout,messageLayout; 
	TextView memberName,memberId,memberAge,memberLocation,memberMessage,memberTime;
	TextView memberMatchified,memberCta,memberCtaLike;
	FrameLayout giftIcon;
	Animation fadeAnimation;
	/**
	 * Holds one Boolean per row that has faded in. getView reads it to skip rows that were already
	 * animated.
	 */
	ArrayList<Boolean> animatedPositions = new ArrayList<Boolean>();
	String listType,listVariant,query=null;
	public ListallAdapter(ArrayList<NotificationItem> items,Context context,String listType,String ... variant) {
		this.items = items; 
		this.context = context;
		this.listType = listType;
		// Only the first vararg is used, and listVariant stays null when none is passed. The
		// connections branch calls equals on it, so that list type needs a variant.
		if(variant.length>0){
			listVariant = variant[0];
		}
		imageTransform = new ChatViewHelper();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This is a separate if, not part of the else-if chain below. For "chatlistall", the later
		// tests on "connections" and "notilistall" both fail, so execution goes on to the font and
		// fade steps.
		if(this.listType.equals("chatlistall")){
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_chat, null);
			}
			final NotificationItem item = items.get(position);
			final ImageView imgMemberIcon = (ImageView) convertView.findViewById(R.id.member_icon);
			TextView tvMemberName = (TextView) convertView.findViewById(R.id.member_name);
			final TextView tvMemberId = (TextView) convertView.findViewById(R.id.member_id);
			TextView tvMemberAge = (TextView) convertView.findViewById(R.id.member_age);
			TextView tvMemberLocation = (TextView) convertView.findViewById(R.id.member_location);
			final TextView tvMemberMessage = (TextView) convertView.findViewById(R.id.member_message);
			final TextView tvMemberTime = (TextView) convertView.findViewById(R.id.member_time);
			TextView tvMemberCta = (TextView) convertView.findViewById(R.id.member_cta);
			connListLayout = (LinearLayout)convertView.findViewById(R.id.conn_list_ll);
			final LinearLayout progressLayout = (LinearLayout)convertView.findViewById(R.id.progresslayout);
			final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			
			tvMemberName.setText(item.name);
			tvMemberId.setText(item.memberId);
		
			// An age of "0" means it is unknown, and the age line is hidden; a known one shows it
			// again, as a recycled view may have hidden it. The location line works the same way.
			if(item.age.equals("0"))
				tvMemberAge.setVisibility(View.GONE);
			else {
				tvMemberAge.setVisibility(View.VISIBLE);
				tvMemberAge.setText("Age "+item.age+"");
			}
			
			if(item.location.equals(""))
				tvMemberLocation.setVisibility(View.GONE);
			else {
				tvMemberLocation.setVisibility(View.VISIBLE);
				tvMemberLocation.setText(item.location);
			}
			
			tvMemberMessage.setText(item.extra);
			tvMemberTime.setText(item.date);
			// The stored member gender decides below whether the profile link depends on
			// ctaStatus.
			String gender = AppHelper.getInstance().getStringValue(this.context, 1, "MEMBER_GENDER");
		
			
			// The icon is resized to 100 by 100 and passed through the shared transform, with the
			// placeholder shown while loading. Success hides the progress views and shows the
			// icon, while an error makes the progress bar visible.
			Picasso.with(this.context).load(item.photoUrl).transform(imageTransform).placeholder(R.drawable.contact_picture_placeholder).resize(100, 100).into(imgMemberIcon,
			        new Callback() {
			            @Override
			            public void onSuccess() {
			               progressBar.setVisibility(View.GONE);
			               imgMemberIcon.setVisibility(View.VISIBLE);
			               progressLayout.setVisibility(View.GONE);
			        }
			            @Override
			            public void onError() {
			               progressBar.setVisibility(View.VISIBLE);
			        }
				});
		
			// For a member whose stored gender is "M", the profile link shows only when ctaStatus
			// is "0" or "4", and a null ctaStatus hides it. Any other gender always sees it.
			if(gender.equals("M")){
				if(item.ctaStatus!=null &&(item.ctaStatus.equals("0") || item.ctaStatus.equals("4"))){ 
					tvMemberCta.setVisibility(View.VISIBLE);
				}else{
					tvMemberCta.setVisibility(View.GONE);
				}
			}else{
				tvMemberCta.setVisibility(View.VISIBLE);
			}
			
			tvMemberCta.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(ListallAdapter.this.context, MyHomeActivity.class);
					i.putExtra("NAVTO", "Viewprofile");
					i.putExtra("hideActionbar", 1);
					i.putExtra("From","chatlistall");
					i.putExtra("PartnerId",item.memberId);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
					// Activity. The extras ask MyHomeActivity to open this partner's profile view
					// with the action bar hidden.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ListallAdapter.this.context.startActivity(i);
				}
			});
			
		}
		if(this.listType.equals("connections")){
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// The layout is chosen only when inflating, and a recycled view keeps its layout.
				// This holds together because listVariant is fixed for the adapter's life.
				if(this.listVariant.equals("10")){
					convertView = inflater.inflate(R.layout.conversionlistall, null);
				}else{
					convertView = inflater.inflate(R.layout.list_item_connection, null);
				}
			}
			// These views are stored in adapter fields, except memberIcon: the image callback below
			// shows it when the load finishes, so it is a final local that keeps this row's view.
			giftIcon = (FrameLayout) convertView.findViewById(R.id.gift_icon);
			final ImageView memberIcon = (ImageView) convertView.findViewById(R.id.member_icon);
			memberName = (TextView) convertView.findViewById(R.id.member_name);
			memberId  = (TextView) convertView.findViewById(R.id.member_id);
			memberAge  = (TextView) convertView.findViewById(R.id.member_age);
			memberTime  = (TextView) convertView.findViewById(R.id.member_time);
			
			// Variant "10" looks up the message container instead of the profile link, like and
			// location views. Every later step that uses those views is guarded by the same
			// variant test.
			if(!this.listVariant.equals("10")){
				memberCta = (TextView) convertView.findViewById(R.id.member_cta); 
				memberCtaLike = (TextView) convertView.findViewById(R.id.member_cta_like);
				memberLocation  = (TextView) convertView.findViewById(R.id.member_location);
			}else{
				messageLayout = (LinearLayout) convertView.findViewById(R.id.linear_message);
			}
			final LinearLayout progressLayout = (LinearLayout)convertView.findViewById(R.id.progresslayout);
			
			final NotificationItem item = items.get(position); 
			final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			
			LinearLayout topLayout = (LinearLayout) convertView.findViewById(R.id.list_top_view);
			
			memberName.setText(item.name);
			memberId.setText(item.memberId);
			// A row with neither a name nor an age is shown as a deleted customer. Otherwise, an
			// age of "25" reads ", 25 " followed by the years-old string.
			if(item.name==null && item.age ==null ){
				memberAge.setText(this.context.getResources().getString(R.string.conn_customer_del));
			}else{
				memberAge.setText(", "+item.age+" "+this.context.getResources().getString(R.string.conn_years_old));
			}
			if(!this.listVariant.equals("10")){
				memberLocation.setText(item.location);
				memberTime.setText(item.date);
			}else{
				LinearLayout mainConversation 	= (LinearLayout)convertView.findViewById(R.id.conn_list_ll);
				// For profileStatus "2", the message and time are hidden and the age line is
				// stretched to full width with a cross icon. Other rows restore them, as a recycled
				// view may carry them.
				if("2".equals(item.profileStatus)){
					messageLayout.setVisibility(View.GONE);
					memberTime.setVisibility(View.GONE);
					memberAge.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_conversation,0);
					ViewGroup.LayoutParams params = memberAge.getLayoutParams();
					params.width = LinearLayout.LayoutParams.FILL_PARENT;
					memberAge.setLayoutParams(params);
					
				}else{
					messageLayout.setVisibility(View.VISIBLE);
					memberTime.setVisibility(View.VISIBLE);
					memberAge.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					ViewGroup.LayoutParams params = memberAge.getLayoutParams();
					params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					memberAge.setLayoutParams(params);
					// Only a readStatus of "1" gets the non-grey background; a null, empty or
					// other value gets the grey one.
					if(item.readStatus !=null && !item.readStatus.isEmpty() && item.readStatus.equals("1")){
						mainConversation.setBackgroundResource(R.drawable.conversationbackground);
					}else{
						mainConversation.setBackgroundResource(R.drawable.conversationbackgroundgrey);
					}
					memberMessage   = (TextView) convertView.findViewById(R.id.member_message);
					memberMatchified   = (TextView) convertView.findViewById(R.id.member_matchified);
					// A non-empty chatMessage is shown as the message line. Failing that, when
					// likedStatus, chatInitiated and anonymous are all non-null, the row shows the
					// liked time and the matchified label instead of a message.
					if(item.chatMessage !=null && !item.chatMessage.isEmpty()){
						// date "0" means no message date, so the time shown falls back to
						// msgActionOn.
						if(!item.date.equals("0")){
							memberTime.setText(item.date);	
						}else{
							memberTime.setText(item.msgActionOn);
						}
						// A message containing the gift marker is not shown as text. Its wording
						// depends on giftStatus: "1" means sent, "2" means received, and anything else
						// gets a plain label.
						if(item.chatMessage.contains("#GIFTID#")){
							if("1".equals(item.giftStatus)){
								memberMessage.setText("You sent a Gift");
							}else if("2".equals(item.giftStatus)){
								memberMessage.setText("You got a Gift! Chat-up now!");
							}else{
								memberMessage.setText("Gift");
							}
							memberMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_list_gift, 0, 0, 0);
						}else{
							memberMessage.setText(item.chatMessage);
						}
						memberMessage.setVisibility(View.VISIBLE);
						memberMatchified.setVisibility(View.GONE);
					}else if(item.likedStatus !=null && item.chatInitiated !=null && item.anonymous!=null){
						memberTime.setText(item.likedActionOn);
						memberMessage.setVisibility(View.GONE);
						memberMatchified.setVisibility(View.VISIBLE);
					}
				} 	
			}
			if(!this.listVariant.equals("10")){
				// The gift badge shows for a giftStatus of "1" or "2", the same two values that
				// get sent and received wording on conversation rows.
				if("1".equals(item.giftStatus) || "2".equals(item.giftStatus)){
					giftIcon.setVisibility(View.VISIBLE);
				}else{
					giftIcon.setVisibility(View.GONE);
				}
			}
			// Variants "1" and "7" hide the like button. Gravity.RIGHT pushes the profile link to
			// the right edge.
			if(this.listVariant.equals("1") || this.listVariant.equals("7")){
				memberCtaLike.setVisibility(View.GONE); 
				memberCta.setGravity(Gravity.RIGHT);
			}else if(!this.listVariant.equals("10")){
				memberCtaLike.setVisibility(View.VISIBLE);
			}
			// With a null photoUrl no load runs, and the icon keeps whatever image the inflated or
			// recycled view already holds.
			if(item.photoUrl!=null){
				
				Picasso.with(this.context).load(item.photoUrl).transform(imageTransform).placeholder(R.drawable.contact_picture_placeholder).into(memberIcon,
				new Callback() {
				     @Override
				     public void onSuccess() {
					    memberIcon.setVisibility(View.VISIBLE);
					    progressBar.setVisibility(View.GONE);
			    	    progressLayout.setVisibility(View.GONE);
			    }
				    @Override
				    public void onError() {
			           progressBar.setVisibility(View.VISIBLE);
			    }
				});
			}
			topLayout.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// Each click checks the network first and only shows the connect-internet
					// toast when there is none.
					if(AppHelper.getInstance().isNetworkAvailable(ListallAdapter.this.context)){
						// Variants "7" and "10" open the chat with this partner, and "10" also
						// passes DISPLAY_TOP "OFF". Every other variant logs an analytics event
						// and opens the profile, passing the variant and the row position as text,
						// so row 3 is sent as "3". The cast to Activity for the slide animation
						// means the context must be an Activity for the chat variants.
						if(ListallAdapter.this.listVariant.equals("7")){
							Intent i = new Intent(ListallAdapter.this.context, ChatActivity.class);
							i.putExtra("PartnerId", item.memberId);
							ListallAdapter.this.context.startActivity(i);
							((Activity) ListallAdapter.this.context).overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
						}else if(ListallAdapter.this.listVariant.equals("10")){
							Intent i = new Intent(ListallAdapter.this.context, ChatActivity.class);
							i.putExtra("PartnerId", item.memberId);
							i.putExtra("DISPLAY_TOP", "OFF");
							ListallAdapter.this.context.startActivity(i);
							((Activity) ListallAdapter.this.context).overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
						}else{
							AppHelper.getInstance().reportAnalytics(ListallAdapter.this.context, 3, null, "ViewProfileFromListall", new String[0]);
							AppHelper.getInstance().openViewProfile(ListallAdapter.this.context, item.memberId, "VP",ListallAdapter.this.listVariant,Integer.valueOf(position).toString(),"nextprev");
						}
					}else{
						AppHelper.getInstance().showToast(ListallAdapter.this.context, ListallAdapter.this.context.getResources().getString(R.string.connect_internet));
					}		
				}
			});
			if(!this.listVariant.equals("10")){
				// Works like the row's profile path, but it logs a different event and passes
				// "nextprev" to the analytics call instead of to openViewProfile.
				memberCta.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(AppHelper.getInstance().isNetworkAvailable(ListallAdapter.this.context)){
							AppHelper.getInstance().reportAnalytics(ListallAdapter.this.context, 3, null, "ViewProfileFromListallViewprofileLink", "nextprev");
							AppHelper.getInstance().openViewProfile(ListallAdapter.this.context, item.memberId, "VP",ListallAdapter.this.listVariant,Integer.valueOf(position).toString());
						}else{
							AppHelper.getInstance().showToast(ListallAdapter.this.context, ListallAdapter.this.context.getResources().getString(R.string.connect_internet));
						}
					}
				});
				memberCtaLike.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(AppHelper.getInstance().isNetworkAvailable(ListallAdapter.this.context)){
							// A validatedStatus or photoAvailable of "3", "4" or "5" blocks liking and
							// shows the rejection dialog instead.
							if(!AppHelper.validatedStatus.equals("3") && !AppHelper.validatedStatus.equals("4") && !AppHelper.validatedStatus.equals("5") && !AppHelper.photoAvailable.equals("3") && !AppHelper.photoAvailable.equals("4") && !AppHelper.photoAvailable.equals("5")){
								AppHelper.getInstance().showToast(ListallAdapter.this.context,"You have liked " + item.name+" 's Profile");
								// deleteConnection receives the partner id, the row position and
								// "1". For variant "2", a chat with the partner opens straight
								// after the like.
								ListallActivity.deleteConnection(item.memberId,position,"1");
								if(ListallAdapter.this.listVariant.equals("2")){
									Intent i = new Intent(ListallAdapter.this.context, ChatActivity.class);
									i.putExtra("PartnerId", item.memberId);
									ListallAdapter.this.context.startActivity(i);
									((Activity) ListallAdapter.this.context).overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);	
								}
							}else{
								// An empty validatedMessage falls back to a fixed rejection message.
								String validatedMessage = AppHelper.validatedMessage.equals("") ? "Your Profile or Photo has been rejected. Please contact support team" : AppHelper.validatedMessage;
								// The dialog receives the message along with the "FROMVP" and
								// "REJECTED" tags.
								AppHelper.getInstance().showStyledDialog(ListallAdapter.this.context, validatedMessage, new String[]{"FROMVP","REJECTED"});
							}
						}else{
							AppHelper.getInstance().showToast(ListallAdapter.this.context, ListallAdapter.this.context.getResources().getString(R.string.connect_internet));
						}
		        	}
				});
			}
		 
		}else if(this.listType.equals("notilistall")){
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_notification, null);
			}
			LinearLayout notilistall = (LinearLayout) convertView.findViewById(R.id.notification_listall_parent);
			
			ImageView imgNotiIcon = (ImageView) convertView.findViewById(R.id.member_icon);
			final NotificationItem item = items.get(position);
			TextView tvNotiMessage  = (TextView) convertView.findViewById(R.id.member_noti_message);
			TextView tvNotiTime  = (TextView) convertView.findViewById(R.id.member_noti_time);
			TextView tvNotiSubMessage  = (TextView) convertView.findViewById(R.id.member_noti_submessage);
			
			tvNotiMessage.setText(item.message);
			tvNotiTime.setText(item.time);
			String msg = "";
			// Types "1" and "3" put the partner name into their sub-message strings, and "2" uses
			// a fixed accept string. Every other type, including "4", "5" and "10", uses the
			// matches string and removes " Touch to view" from the main message, so "New matches.
			// Touch to view" becomes "New matches.".
			if(item.type.equals("1")){
				msg = String.format(this.context.getResources().getString(R.string.noti_submsg_like), item.getPartnerName());
			}else if(item.type.equals("2")){
				msg = this.context.getResources().getString(R.string.noti_submsg_accept);
			}else if(item.type.equals("3")){
				msg = String.format(this.context.getResources().getString(R.string.noti_submsg_chat), item.getPartnerName());
			}else if(item.type.equals("4") || item.type.equals("5")){
				msg = this.context.getResources().getString(R.string.noti_submsg_matches);
				tvNotiMessage.setText(item.message.replace(" Touch to view", ""));
			}else if(item.type.equals("10")){
				msg = this.context.getResources().getString(R.string.noti_submsg_matches);
				tvNotiMessage.setText(item.message.replace(" Touch to view", ""));
			}else{
				msg = this.context.getResources().getString(R.string.noti_submsg_matches);
				tvNotiMessage.setText(item.message.replace(" Touch to view", ""));
			}
			// Both outcomes set a background, so a recycled row never keeps the previous row's
			// one.
			if(item.status.equals("1")){
				notilistall.setBackgroundResource(R.drawable.listbackground);
			}else{
				notilistall.setBackgroundResource(R.drawable.listbackgroundgrey);
			}	
			// Html.fromHtml parses the sub-message, so markup in the string resources shows as
			// styled spans rather than as literal text.
			tvNotiSubMessage.setText(Html.fromHtml(msg), TextView.BufferType.SPANNABLE);
			// An empty partnerImage loads the placeholder drawable itself through the same
			// transform that loaded photos get.
			if (!item.partnerImage.isEmpty()){
				Picasso.with(this.context).load(item.partnerImage).transform(imageTransform).placeholder(R.drawable.contact_picture_placeholder).into(imgNotiIcon);
			}else{
				Picasso.with(this.context).load(R.drawable.contact_picture_placeholder).transform(imageTransform).into(imgNotiIcon);	
			}
		}
		// Runs for every list type, after the row has been filled.
		AppHelper.getInstance().applyFont(this.context, convertView);
		// Fade in rows that have not been animated yet
		if((this.animatedPositions.size()-1) < position || (this.animatedPositions.size()+1) > position && this.animatedPositions.get(position) != null && !this.animatedPositions.get(position)){
			fadeAnimation = null;
			fadeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fadein);
			// Setting 600 ms replaces whatever duration the fadein resource declares.
			fadeAnimation.setDuration(600);
			convertView.startAnimation(fadeAnimation);
			if(this.animatedPositions.size()>position){
				animatedPositions.add(position, true);
			}else{
				animatedPositions.add(true);
			}
		}
		return convertView;
	}
	
}
