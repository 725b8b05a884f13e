/*
 * Renders one friend-list user as a row with a name and an avatar. The server address is read once
 * in the constructor, and show() builds the avatar URL from it and tags the row with the entity.
 */
package com.evvirio.bpm.feed.adapter.view;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.Utils;
import com.evvirio.bpm.feed.model.FeedFriend;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.feedfriend_item)
public class FeedFriendAdapterViewHolder extends LinearLayout{
	
	private String mAppUrl;

	@ViewById(R.id.tvUsername)
	public TextView tvUsername;

	@ViewById
	public SimpleDraweeView ivHeader;

	public FeedFriendAdapterViewHolder(Context context) {
		super(context);
		
		mAppUrl = AppSession.getInstance().getServerUrl();
		
	}
	
	public void show(FeedFriend.FeedUsersEntity feedUsersEntity) {

		String name = feedUsersEntity.getName();
		tvUsername.setText(name);

		// The v parameter is the MD5 of "id.loginID", for example id 7 and login id 42 hash
		// "7.42". The URL stays the same for a given user and changes when either value changes.
		String photo = mAppUrl+feedUsersEntity.getPhoto() + String.format("&v=%s", Utils.getMd5String(feedUsersEntity.getId() + "." + feedUsersEntity.getLoginID()));
		
		ivHeader.setImageURI(Uri.parse(photo));

        setTag(feedUsersEntity);

	}
}
