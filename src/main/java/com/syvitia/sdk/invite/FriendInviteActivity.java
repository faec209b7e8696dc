package com.syvitia.sdk.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class FriendInviteActivity extends BaseActivity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_invite);
		// The orientation comes from the value passed to InviteManager.invite.
		this.setRequestedOrientation(InviteManager.getInstance().getScreenOrientation());
		
		// Exceptions are only printed, so the activity stays open even if filling the panel fails.
		try {
			InviteManager.getInstance().addRecommend(this, findViewById(R.id.invatePanel));
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	public void onInviteMoreClicked(View view){
		InviteManager.getInstance().addMoreInvate();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result for the invite id (the request code of the entry's sdk activity) becomes
		// this activity's result; anything else leaves it unset.
		if(requestCode==InviteManager.getInstance().getInviteId()){
			if(resultCode==RESULT_OK){
				//通知InviteManager，成功
				setResult(RESULT_OK);
			}
		}
	}


}
