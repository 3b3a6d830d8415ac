/*
 * Runs an in-app feedback chat on the Umeng feedback SDK: the typed text is added to the default
 * conversation as a user reply and synced, and ChatAdapter lists the conversation. Before the
 * views are set up, the logged-in phone is added to the SDK's user contact info and uploaded on a
 * separate thread. After a reply is sent, the keyboard is hidden, the input is cleared and the
 * list is refreshed, and every refresh scrolls to the last row.
 */
package com.dalritor.dealer.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.adapter.ChatAdapter;
import com.dalritor.dealer.data.UserManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends DealerBaseActivity {
	ListView mChatListView;
	Button mSendBtn;
	EditText mContentText;
	FeedbackAgent mFeedbackAgent;
	ChatAdapter mChatAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initView() {
		// The agent is created first because updateUserInfo uses it.
		mFeedbackAgent = new FeedbackAgent(this);
		updateUserInfo();
		setTitle("反馈");
		mChatListView = (ListView) findViewById(R.id.lv_feedback);
		mContentText = (EditText) findViewById(R.id.et_content);
		mSendBtn = (Button) findViewById(R.id.btn_send);

		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored without any message.
				if (!TextUtils.isEmpty(mContentText.getText().toString())) {
					mFeedbackAgent.getDefaultConversation().addUserReply(mContentText.getText().toString());

					// The handler for developer replies is empty, so those replies appear only
					// when the list is next refreshed.
					mFeedbackAgent.getDefaultConversation().sync(new SyncListener() {

						@Override
						public void onSendUserReply(List<Reply> replyList) {

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mContentText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

							mContentText.setText("");
							showToast("反馈成功!");
							mChatAdapter.refresh();
						}

						@Override
						public void onReceiveDevReply(List<Reply> replyList) {

						}
					});
				}
			}
		});

		// The adapter is assigned here, after the send handler that uses it is registered; that
		// handler runs only on a click, so mChatAdapter is set by then.
		mChatAdapter = new ChatAdapter(this);
		mChatAdapter.setRefreshFinish(new ChatAdapter.OnRefreshCallback() {

			@Override
			public void onFinished() {
				// getCount() - 1 is the index of the last row, so the list scrolls to the newest
				// message after each refresh.
				mChatListView.setSelection(mChatListView.getCount() - 1);
			}
		});
		mChatListView.setAdapter(mChatAdapter);
		mChatAdapter.refresh();

	}

	public void updateUserInfo() {
		UserInfo info = mFeedbackAgent.getUserInfo();
		// Existing info and contact maps are reused, so other contact entries are kept and only
		// "phone" is overwritten.
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		UserManager mUserManager = new UserManager(this);
		mUserManager = mUserManager.LoadUserInfo();

		if(!TextUtils.isEmpty(mUserManager.getPhone())){
			contact.put("phone", mUserManager.getPhone());
		}
		info.setContact(contact);
		mFeedbackAgent.setUserInfo(info);
		// The upload runs off the UI thread and nothing waits for it, so the screen does not
		// depend on it finishing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mFeedbackAgent.updateUserInfo();
			}
		}).start();
	}

}
