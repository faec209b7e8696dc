/*
 * Holds the state of one invite flow in a process-wide singleton. The static invite() stores the
 * caller, locale, orientation, texts and invite id, then starts FriendInviteActivity with request
 * code 31767. That activity calls addRecommend, which builds the InvitePanel and routes each
 * tapped entry to doInvite. doInvite opens a package-specific intent, a system chooser, or an SDK
 * activity started for a result under inviteId. addMoreInvate lists the plain-text share targets
 * not covered by the recommended entries and shares the content to the one the user picks. The
 * context field first holds the caller and is then replaced by the invite activity, and later
 * intents start from whichever is current.
 */
package com.syvitia.sdk.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 好友邀请管理类 !
 * 
 */
public class InviteManager {

	/**
	 * Result codes are 1 for success and 0 for failure.
	 */
	public static interface InviteResultListener {

		public static int CODE_SUCCESS = 0x01;
		public static int CODE_FAIL = 0x00;

		/**
		 * 邀请结果回调
		 * 
		 * @param result
		 */
		void onInviteResult(int result);
	}
	
	/**
	 * These values go straight to setRequestedOrientation, where the platform codes for landscape
	 * and portrait are 0 and 1.
	 */
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 0;
    public static int INVITE_FACEBOOK=200;
	/**
	 * Created eagerly, so getInstance never returns null, but values stay from one invite() call
	 * to the next.
	 */
	private static  InviteManager instance = new InviteManager();
	
	/**
	 * Overwritten by addRecommend, so dialogs, toasts and SDK activities start from the invite
	 * screen, not from the caller.
	 */
	public Activity context;
	InvitePanel invatePanel ;

	
	String title;
	String content;
	/**
	 * Request code for SDK entries; 0 also makes InviteParseFromXml load the invite template
	 * instead of inviteoldfriends.
	 */
	int inviteId;
	private Locale mLocale;
	
	private int screenOrientation;
	private ArrayList<InviteElement> recommend = new ArrayList<InviteElement>();
	
	private InviteManager(){}
	
	/**
	 * Every setter must run before startInviteActivity, because the invite screen reads
	 * orientation, locale and texts as soon as it is created.
	 */
	public static void invite(Activity context,Locale locale,int screenOrientation,String title,String content,int inviteID){
		getInstance().setLocale(locale);
		getInstance().setContext(context);
		getInstance().screenOrientation = screenOrientation;
		getInstance().setInviteId(inviteID);
		getInstance().setTitle(title);
		getInstance().setContent(content);
		getInstance().startInviteActivity();
	}
	
	public static void invite(Activity context,Locale locale,String title,String content){
		// The shorter overloads default to landscape, and to invite id 0 where none is given.
		invite(context,locale,ORIENTATION_LANDSCAPE,title,content,0);
	}
	
	public static void invite(Activity context,Locale locale,String title,String content,int inviteID){
		invite(context,locale,ORIENTATION_LANDSCAPE,title,content,inviteID);
	}
	
	public static void invite(Activity context,String title,String content){
		invite(context,Locale.getDefault(),ORIENTATION_LANDSCAPE,title,content,0);
	}
	
	/**
	 * Starts from the caller's activity, because at this point addRecommend has not yet replaced
	 * context.
	 */
	private void startInviteActivity(){
		// The caller gets the invite activity's result under this request code.
		context.startActivityForResult(new Intent(context, FriendInviteActivity.class), 31767);
	}
	
	private void setContext(Activity context) {
		this.context = context;
	}
	
	public static  InviteManager getInstance(){
		return instance;
	}
	
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public int getInviteId() {
		return inviteId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setInviteId(int inviteId) {
		
		this.inviteId = inviteId;
	}
	public void setLocale(Locale locale) {
		this.mLocale = locale;
	}

	
	
	void addRecommend(Activity context,LinearLayout container) throws ParserConfigurationException, SAXException, IOException{
		this.context = context;
		// Needs a locale that is not null, since getCountry is called on it; every public invite()
		// overload stores one.
		invatePanel = new InvitePanel(context, container,mLocale.getCountry());
		invatePanel.setListener(new OnInviteListener() {
			@Override
			public void onInvite(InviteElement element){
				doInvite(element);
			}

		});
		// The list is only ever added to, so repeated calls add the panel's entries again;
		// duplicates don't change isRecommend's answer.
		recommend.addAll(invatePanel.getElements());
	}

	/**
	 * An entry with a package name matches on that name alone; one without a package matches any
	 * package that handles its action and type, and this queries the package manager once per such
	 * entry.
	 */
	private boolean isRecommend(ResolveInfo resolveInfo) {
		for (InviteElement element : recommend) {
			if (!TextUtils.isEmpty(element.packageName)) {
				if (element.packageName.equals(resolveInfo.activityInfo.packageName)) {
					return true;
				}
			} else {
				List<ResolveInfo> resolveInfos = getResolveInfoByType(element);
				for (ResolveInfo ri : resolveInfos) {
					if (resolveInfo.activityInfo.packageName.equals(ri.activityInfo.packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Shows the share targets that aren't already recommended; with no targets at all, or none
	 * left after filtering, it only shows a toast.
	 */
	void addMoreInvate() {
		final Map<String, ResolveInfo> appInfo = new HashMap<String, ResolveInfo>();
		List<ResolveInfo> appList = getShareTargets();
		final List<InviteElement> objects = new ArrayList<InviteElement>();
		if (appList.size() > 0) {
			for (int i = 0; i < appList.size(); i++) {
				ResolveInfo shareTarget = appList.get(i);
				String appLabel = shareTarget.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
				if(!isRecommend(shareTarget)){
					// Keyed by app label, so two targets with the same label collapse into one and
					// the later one wins.
					appInfo.put(appLabel, shareTarget);
				}
			}
			// 列出推荐以外的应用
			for (Map.Entry<String, ResolveInfo> myEntry : appInfo.entrySet()) {
				InviteElement element = new InviteElement();
				element.name = myEntry.getKey();
				// Any drawable (bitmap, adaptive, vector) is drawn into a bitmap of its own size.
				Drawable drawable = myEntry.getValue().activityInfo.loadIcon(context.getPackageManager());
				element.icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, element.icon.getWidth(), element.icon.getHeight());
				drawable.draw(new Canvas(element.icon));
				objects.add(element);
			}
			// 提示
			if (appInfo.size() < 1) {
				Toast.makeText(context.getApplicationContext(), R.string.friend_invate_no_app, Toast.LENGTH_SHORT).show();
				return;
			}
			// which is the row index, and objects holds the rows in adapter order, so its name
			// maps back through appInfo to the chosen target.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					/* 调用分享API */
					createShare(title, content, appInfo.get(objects.get(which).name));
					dialog.cancel();
				}
			};
			new AlertDialog.Builder(context).setTitle(R.string.friend_invite_send_via)
					.setAdapter(new MyAdapter(context, R.layout.listitem_invite_more, objects), listener).show();
		} else {
			Toast.makeText(context.getApplicationContext(), R.string.friend_invate_no_app, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Finds every activity that accepts a plain-text ACTION_SEND in the default category.
	 */
	private List<ResolveInfo> getShareTargets() {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}
	
	/**
	 * Finds the activities that handle the element's action and type, with no category added.
	 */
	private List<ResolveInfo> getResolveInfoByType(InviteElement element) {
		Intent intent = new Intent(element.action,null);
		intent.setType(element.type);
		return context.getPackageManager().queryIntentActivities(intent,0);
		
	}
	
	/**
	 * Sends only the content, as EXTRA_TEXT, to the exact chosen component; NEW_TASK lets it start
	 * from any context, and a failed start is just printed.
	 */
	private void createShare(String title, String content, ResolveInfo appInfo) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void doInvite(InviteElement element){
		// Defaults are written back into the singleton's fields, so they also apply to later
		// invites and to addMoreInvate.
		if (TextUtils.isEmpty(content)) {
			content = context.getString(R.string.friend_invite_text);
		}
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.friend_invite_subject);
		}
		// No sdk plus a package gives a direct intent to that app, no sdk and no package gives a
		// system chooser, and an sdk gives a class started for a result.
		if (TextUtils.isEmpty(element.sdk)) {
			if (!TextUtils.isEmpty(element.packageName)) {
				Intent intent = new Intent(element.action, null);
				intent.setType(element.type);
				intent.setPackage(element.packageName);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.friend_invite_app_uninstall, element.name), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(element.action, null);
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				// Sent alongside EXTRA_TEXT so that SMS apps which read sms_body also get the
				// content.
				intent.putExtra("sms_body", content);
				if (!TextUtils.isEmpty(element.type)) {
					intent.setType(element.type);
				}
				try {
					context.startActivity(Intent.createChooser(intent, context.getString(R.string.friend_invite_send_via)));
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.friend_invite_app_uninstall, element.name), Toast.LENGTH_LONG).show();
				}
			}
			
		} else {
			try {
				System.out.println("inviteid intent is "+inviteId);
				// The class comes from the element's sdk name, and starting it under inviteId lets
				// FriendInviteActivity recognize its result.
				Intent intent = new Intent(context, Class.forName(element.sdk));
				context.startActivityForResult(intent,inviteId );
				
			} catch (ClassNotFoundException e) {
					Toast.makeText(context, "请检查"+element.name+"的SDK类路径是否正确!", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	



	/**
	 * Rows use the given layout, which must contain android.R.id.text1 and R.id.icon.
	 */
	class MyAdapter extends ArrayAdapter<InviteElement> {
		int res;
		Context context;

		public MyAdapter(Context context, int textViewResourceId, List<InviteElement> objects) {
			super(context, textViewResourceId, objects);
			res = textViewResourceId;
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused.
			View view = LayoutInflater.from(context).inflate(res, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			InviteElement element = getItem(position);
			TextView textView = view.findViewById(android.R.id.text1);
			textView.setTextColor(Color.DKGRAY);
			textView.setText(element.name);
			ImageView icon = view.findViewById(R.id.icon);
			icon.setImageBitmap(element.icon);
			return view;
		}
	}

	int getScreenOrientation() {
		return screenOrientation;
	}

	public Locale getLocale() {
		return mLocale;
	}


}
