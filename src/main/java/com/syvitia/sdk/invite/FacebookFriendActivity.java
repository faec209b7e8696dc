/*
 * Sends a Facebook app request dialog, logging in first if no open session exists. Once the
 * session is open and a /me request returns a user, it shows the dialog with the title and message
 * held by InviteManager. The dialog's completion sets RESULT_OK or RESULT_CANCELED and finishes
 * the activity. A failed login, or an empty /me reply, finishes the activity without setting a
 * result.
 */
package com.syvitia.sdk.invite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

/**
 * 脸书朋友
 */
public class FacebookFriendActivity extends BaseActivity{
	protected static final String TAG = "facebook";
	/**
	 * Set by the completion listener to match the result code it sends.
	 */
	private boolean inviteResult=false;
	
	
	/*
	 * 加载 facebook流程
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   // With a session that is already open, the dialog is shown right away and the login
		   // step is skipped.
		   if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			   invite();
		   } else {
			   loginFacebook();
		   }
	}
	
	/*
	 * Facebook 登录
	 */
	private void loginFacebook() {
		Session.StatusCallback callBack = new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				// The invite goes ahead only after /me returns a user, so a session that opened
				// but can't fetch the profile simply finishes.
				if (session.isOpened()) {
					// make request to the /me API
					//获取用户信息
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								onFacebookLoggedIn();
							} else {
								finish();
							}
						}
					}).executeAsync();
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					// Only a failed login ends the activity here; other non-open states change
					// nothing and wait for a later callback.
					finish();

				}
			}


		};

		// Passing true allows the login UI, whose result returns through onActivityResult.
		Session.openActiveSession(this, true, callBack);
	}
	
	private void onFacebookLoggedIn(){
		invite();
	}
	
	
	
	private void invite(){
		// Bound to the active session, which is open on both paths that reach here.
		WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(this , Session.getActiveSession());
		builder.setTitle(InviteManager.getInstance().getTitle())
		.setMessage(InviteManager.getInstance().getContent())
		.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				System.out.println("on invite complete");
				// Either outcome sets a result and finishes the activity; a cancel inside the dialog
				// comes back with no error and no request id, and counts as a failure.
				if( error!=null || values.getString("request")==null ){
					//分享失败
					System.out.println("on invite failed");
					Log.w(TAG, "Web dialog encountered an error.", error);
					Toast.makeText(FacebookFriendActivity.this, R.string.friend_invite_facebook_fail, Toast.LENGTH_LONG).show();
					inviteResult=false;
					setResult(RESULT_CANCELED);
				}else{
					System.out.println("on invite success");
					Toast.makeText(FacebookFriendActivity.this, R.string.friend_invite_facebook_success, Toast.LENGTH_LONG).show();
					inviteResult = true;
					setResult(RESULT_OK);
				}
			finish();
			}
		});
		builder.build().show();
	}
	
	
	/*
	 * 交给当前Session处理登录返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login flow started by openActiveSession reports back here, and forwarding lets the
		// session finish and fire the status callback.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	
	
}
