/*
 * Binds TalkInfo chat messages to list rows whose layout holds both an own-message block and an
 * other-party block, showing only the one that fits each message. Views found at inflation are
 * kept in a CacheView in the row's tag, so recycled rows skip the lookups. Own messages also show
 * a progress bar until the message is marked as sent.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.entity.TalkInfo;
import com.selvotro.R;

import java.util.List;

public class WhisperChatAdapter extends BaseAdapter {
	List<TalkInfo> chatData;
	Context mcontext;
	public WhisperChatAdapter(List<TalkInfo> data, Context _context) {
		chatData = data;
		mcontext = _context;
	}

	@Override
	public int getCount() {
		return chatData.size();
	}
	 
	@Override
	public Object getItem(int position) {
		return chatData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TalkInfo tInfo = chatData.get(position);
		CacheView cv;
		if (convertView == null) {
			cv = new CacheView();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.chat_private_message_listview_item, null);
			cv.myMegLayout = convertView.findViewById(R.id.myMesgLayout);
			cv.ohterMegLayout = convertView.findViewById(R.id.otherMesgLayout);
			cv.messageText =  (TextView) convertView.findViewById(R.id.chatTextLabel);
			cv.sendTime = (TextView) convertView.findViewById(R.id.mySendTime);
			cv.otherMessageText =  (TextView) convertView.findViewById(R.id.otherChatLabel);
			cv.otherSendTime = (TextView) convertView.findViewById(R.id.otherSendTime);
			cv.messageBar = (ProgressBar) convertView.findViewById(R.id.chatProgressBar);
			convertView.setTag(cv);
		} else {
			cv = (CacheView) convertView.getTag();
		}
		// Both blocks' visibility is set in each branch because a recycled row may last have shown
		// the other kind of message.
		if(tInfo.isMyMeg()){
			// The bar stays visible while isSendSuccess is false and hides once the message is
			// sent.
			cv.messageBar.setVisibility(tInfo.isSendSuccess() ? View.GONE : View.VISIBLE);
			cv.myMegLayout.setVisibility(View.VISIBLE);
			cv.ohterMegLayout.setVisibility(View.GONE);
			cv.sendTime.setText(tInfo.getSendTime());
			cv.messageText.setText(tInfo.getContent());
		}else{
			cv.myMegLayout.setVisibility(View.GONE);
			cv.ohterMegLayout.setVisibility(View.VISIBLE);
			cv.otherSendTime.setText(tInfo.getSendTime());
			cv.otherMessageText.setText(tInfo.getContent());
		}
		return convertView;
	}

	/**
	 * Holds the views found when a row is first inflated, so later rebinds reuse them instead of
	 * searching the row again.
	 */
	private class CacheView{
		View myMegLayout;
		View ohterMegLayout;
		TextView messageText;
		TextView sendTime;
		TextView otherMessageText;
		TextView otherSendTime;
		ProgressBar messageBar;
	}
}
