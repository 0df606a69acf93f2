/*
 * Shows a full-screen push notification by handing the component ids of its own layout to the
 * GvPushActivity base class and then letting it fill in the messages and adjust the UI.
 */
package com.rentevo.dynastywarlord.global;

import android.os.Bundle;

import com.rentevo.lib.notification.GvPushActivity;

public class PushActivity extends GvPushActivity {

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.custom_full_notification);
	    // context is a field of the base class and is assigned before initializeActivity and the
	    // setters run.
	    context = this;

	    initializeActivity();
	    
	    /** 풀노티 Comp. ID Setting **/
	    setFullNotificationBackgroundFrame(R.id.frame_background);
	    setFullNotificationBackgroundImage(R.id.img_background);
	    setMessageFrame(R.id.frame_message);
	    setMessageTitleIcon(R.id.message_icon);
	    setMessageTitle(R.id.message_title);
	    setMessageContent(R.id.message_content);
	    
	    
	    setCloseBtn(R.id.close_btn_top);
	    setLeftBtn(R.id.message_btn_left);
	    setRightBtn(R.id.message_btn_right);
        // Called only after every view id has been registered above.
        setMessages();
        
	    modifyNotificationUI();
	    
	}

}
