/*
 * Backs a chat list of feedback replies with two row layouts, one for replies typed dev_reply and
 * one for every other type. refresh() rebuilds mDatas from the feedback agent's default
 * conversation and puts a greeting reply at index 0. It then notifies the list and the optional
 * OnRefreshCallback. Until refresh() has filled the list, getCount() reports zero. getView picks
 * the layout and holder from getItemViewType and shows each row's time formatted as yy/MM/dd
 * HH:mm:ss.
 */
package com.dalritor.dealer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ChatAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<Reply> mDatas;
	FeedbackAgent mAgent;
	JSONArray mJsonArray;
	OnRefreshCallback mCallback;

	public ChatAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces mDatas with a new empty list first, so rows from an earlier refresh never carry
	 * over. With no stored replies it shows only the greeting, stamped with the current time, and
	 * reports at once. Otherwise the list stays empty until the sync callback fills it.
	 */
	public void refresh(){
		mDatas = new ArrayList<Reply>();
		mAgent = new FeedbackAgent(mContext);
		if(mAgent.getDefaultConversation().getReplyList().size() == 0){
			Reply reply = new Reply("您好，请问有什么可以帮您？","dev_reply","dev_reply",System.currentTimeMillis());
			mDatas.add(0,reply);
			notifyDataSetChanged();
			if(mCallback != null){
				mCallback.onFinished();
			}
		}else{
			// Rows and the finish callback are produced only in onReceiveDevReply. onSendUserReply
			// just logs, so nothing appears until that method runs.
			mAgent.getDefaultConversation().sync(new SyncListener() {
				
				@Override
				public void onSendUserReply(List<Reply> userReplies) {
					System.out.println("arg0:" + userReplies.toString());
				}
				
				@Override
				public void onReceiveDevReply(List<Reply> devReplies) {
					System.out.println("arg1:" + devReplies.toString());
					mDatas.addAll(mAgent.getDefaultConversation().getReplyList());
					
					long time = 0l;
					if(mDatas == null || mDatas.size() == 0){
						time = System.currentTimeMillis();
					}else{
						// The greeting takes the first stored reply's timestamp, so the first real
						// reply differs from it by zero and that reply's date stays hidden in
						// getView.
						time = mDatas.get(0).created_at;
					}
					Reply reply = new Reply("您好请问有什么可以帮您？","dev_reply","dev_reply",time);
					mDatas.add(0,reply);
					notifyDataSetChanged();
					if(mCallback != null){
						mCallback.onFinished();
					}
				}
			});
		}
	}
	

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Reply getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must agree with getViewTypeCount(), which returns 2. Type 0 selects the left layout and type
	 * 1 the right one.
	 */
	@Override
	public int getItemViewType(int position) {
		Reply reply = mDatas.get(position);
		if (reply.type.equals("dev_reply")) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderLeft holder = null;
		ViewHolderRight holder2 = null;
		// The list only hands back a convertView built for the same view type, so the holder cast
		// from the tag below matches the type.
		int type = getItemViewType(position);
		Reply reply = getItem(position);
		long time = reply.created_at;
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		String stime = sdf.format(new Date(time));
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = mInflater.inflate(R.layout.item_fb_list_left, null);
				holder = new ViewHolderLeft();
				holder.contentT = (TextView) convertView.findViewById(R.id.content);
				holder.dateT = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.item_fb_list_right, null);
				holder2 = new ViewHolderRight();
				holder2.contentT = (TextView) convertView.findViewById(R.id.content);
				holder2.dateT = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder = (ViewHolderLeft) convertView.getTag();
				break;
			case 1:
				holder2 = (ViewHolderRight) convertView.getTag();
				break;
			}
		}
		
		// The date is only shown when more than two hours passed since the previous message
		if(holder != null){
			holder.contentT.setText(reply.content);
			holder.dateT.setText(stime);
			if (position != 0) {
				Reply reply2 = getItem(position - 1);
				long timeago = reply2.created_at;
				// 7200000 ms is two hours. A reply at 12:30 after one at 10:00 differs by 9000000
				// ms and shows its date. One at 11:00 differs by 3600000 and hides it.
				if (time - timeago > 7200000l) {
					holder.dateT.setVisibility(View.VISIBLE);
				} else {
					holder.dateT.setVisibility(View.GONE);
				}
			} else {
				// The first row has no predecessor to compare with, so its date is always shown.
				holder.dateT.setVisibility(View.VISIBLE);
			}
		}else{
			holder2.contentT.setText(reply.content);
			holder2.dateT.setText(stime);
			if (position != 0) {
				Reply reply2 = getItem(position - 1);
				long timeago = reply2.created_at;
				if (time - timeago > 7200000l) {
					holder2.dateT.setVisibility(View.VISIBLE);
				} else {
					holder2.dateT.setVisibility(View.GONE);
				}
			} else {
				holder2.dateT.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Lets the host learn when refresh() has put rows in place, whether the immediate greeting
	 * path or the synced path ran.
	 */
	public interface OnRefreshCallback {
		/**
		 * 当刷新完毕后
		 */
		void onFinished();
	}
	
	/**
	 * Only one callback is held, and a later call replaces it. It must be set before refresh() for
	 * that load to report.
	 */
	public void setRefreshFinish(OnRefreshCallback callback){
		mCallback = callback;
	}

	class ViewHolderLeft {
		TextView contentT;
		TextView dateT;
	}
	class ViewHolderRight {
		TextView contentT;
		TextView dateT;
	}
}
