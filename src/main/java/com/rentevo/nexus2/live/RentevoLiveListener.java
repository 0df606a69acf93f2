/*
 * Callbacks that deliver friend-join and friend-list results as JSON.
 */
package com.rentevo.nexus2.live;

import org.json.JSONObject;

public interface RentevoLiveListener {
	public void onJoinFriend(JSONObject _joinedFriend);
	public void onGetFriendList(JSONObject _friendList);
}
