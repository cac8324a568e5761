/*
 * Binds a list of TalkInfo chat messages to list rows for display. Every row inflates one layout
 * that holds both an own-message section and an other-user section, and getView shows one section
 * and hides the other depending on isMyMeg. When a message carries a chat date, a header is shown
 * above it, built from processDateToDay followed by processAmOrPm applied to the send time. The
 * constructor loads the own avatar once into myHead, and every own-message row shares that bitmap.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.entity.TalkInfo;
import com.selvotro.R;
import com.util.Tools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	List<TalkInfo> chatData;
	Context mcontext;
	Bitmap myHead;

	public ChatAdapter(List<TalkInfo> data, Context _context) {
		this.chatData = data;
		this.mcontext = _context;
		
		
		//获取我的头像
		File tempFile = new File("/sdcard/NaJieCache/handImage/head.jpg");
		// The default head bitmap is assigned first, so myHead is never null even when the cache
		// file is missing or cannot be decoded. Only a non-null image read from the file replaces
		// it, rounded by Tools with radius 8.
		myHead = ((BitmapDrawable)mcontext.getResources().getDrawable(R.drawable.default_head)).getBitmap();
		if(tempFile.exists()){
			//从sd卡读取图片
			Bitmap HeadImg = Tools.readSdcardImage(tempFile);
			if(HeadImg!=null){
				myHead = Tools.drawRoundedBitmap(HeadImg, 8);
			}
		}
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 TalkInfo tInfo = chatData.get(position);

		// CacheView记录了每一行view中的组件，从而可以避免像布局所示的那样进行重复查找。
		CacheView cv;

		// A freshly inflated row gets a CacheView stored as its tag. A recycled row reads the
		// CacheView back instead of calling findViewById again. Because a recycled row may last
		// have shown the other message type, every branch below sets the visibility of both
		// sections.
		if (convertView == null) {
			cv = new CacheView();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.chat_listview_item_by_me, null);

			cv.myMegLayout = convertView.findViewById(R.id.myMesgLayout);
			cv.ohterMegLayout = convertView.findViewById(R.id.otherMesgLayout);

			cv.headImage = (ImageView) convertView
					.findViewById(R.id.chatHeadImage);
			cv.messageText = (TextView) convertView
					.findViewById(R.id.chatTextLabel);
			cv.sendTime = (TextView) convertView.findViewById(R.id.mySendTime);

			cv.otherMessageText = (TextView) convertView
					.findViewById(R.id.otherChatLabel);
			cv.otherUserName = (TextView) convertView
					.findViewById(R.id.userNameLabel);
			cv.otherLoactionText = (TextView) convertView
					.findViewById(R.id.loactionLabel);
			cv.otherSendTime = (TextView) convertView
					.findViewById(R.id.otherSendTime);

			cv.messageBar = (ProgressBar) convertView
					.findViewById(R.id.chatProgressBar);
			cv.chatDateText = (TextView) convertView
					.findViewById(R.id.chatDateLabel);// 显示是今天还是昨天
			
			cv.otherHeadImage = (ImageView)convertView.findViewById(R.id.otherHeadImage);
			cv.loactionImage = (ImageView)convertView.findViewById(R.id.locationimageView);
			convertView.setTag(cv);
		} else {
			cv = (CacheView) convertView.getTag();
		}

		// A null or empty chat date hides the header. This reset is needed because a recycled row
		// may still have the header visible from an earlier message.
		if (tInfo.getChatDate() != null && !tInfo.getChatDate().equals("")) {
			cv.chatDateText.setVisibility(View.VISIBLE);
			// The header is the day label followed by the period label with no separator. Both
			// helpers return a fallback when their input does not parse, either the raw date or an
			// empty string.
			String chatDate = processDateToDay(tInfo.getChatDate())+""+ processAmOrPm(tInfo.getSendTime());
			cv.chatDateText.setText(chatDate);
		}else {
			cv.chatDateText.setVisibility(View.GONE);
		}
		
		if (tInfo.isMyMeg()) {

			// The progress bar stays visible until the message is marked as sent successfully.
			cv.messageBar.setVisibility(tInfo.isSendSuccess() ? View.GONE
					: View.VISIBLE);

			cv.myMegLayout.setVisibility(View.VISIBLE);
			cv.ohterMegLayout.setVisibility(View.GONE);
			cv.sendTime.setText(tInfo.getSendTime());
			cv.messageText.setText(tInfo.getContent());
			cv.headImage.setImageBitmap(myHead);
		} else {
			cv.myMegLayout.setVisibility(View.GONE);
			cv.ohterMegLayout.setVisibility(View.VISIBLE);
			
			// An admin message is one whose adminMesg equals "1". Its row hides the location
			// views, uses a rounded admin head, and shows the user name in red through an HTML
			// font tag.
			if(tInfo.getAdminMesg()!=null && tInfo.getAdminMesg().equals("1")){
				//隐藏定位信息
				cv.loactionImage.setVisibility(View.GONE);
				cv.otherLoactionText.setVisibility(View.GONE);
				
				//显示admin信息
				Bitmap head = ((BitmapDrawable)mcontext.getResources().getDrawable(R.drawable.admin_head)).getBitmap();
				cv.otherHeadImage.setImageBitmap(Tools.drawRoundedBitmap(head, 8));
				
				String adminUser = "<font color='#D92126'>" +
						tInfo.getUserName()+"</font>";
				
				cv.otherUserName.setText(Html.fromHtml(adminUser));
			}else{
				//显示定位
				cv.loactionImage.setVisibility(View.VISIBLE);
				cv.otherLoactionText.setVisibility(View.VISIBLE);
				
				//显示为普通用户
				cv.otherHeadImage.setImageResource(R.drawable.default_head);
				cv.otherUserName.setText(tInfo.getUserName());
				cv.otherLoactionText.setText(tInfo.getLocationCity());
			}
			
			cv.otherSendTime.setText(tInfo.getSendTime());
			cv.otherMessageText.setText(tInfo.getContent());
		}
		return convertView;
	}

	/**
	 * Parses the send time as "HH:mm:ss" and maps the hour to a period label. Hours 0–6 give 凌晨,
	 * 7–11 give 上午, 12–18 give 下午, and 19–23 give 晚上. For example, "14:05:00" has hour 14 and
	 * returns 下午. If parsing fails, the exception is printed and an empty string is returned.
	 */
	private String processAmOrPm(String sendDateTime) {
		String apm = "";
		Date sendDate = null;
		try {
			sendDate = new SimpleDateFormat("HH:mm:ss").parse(sendDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (sendDate != null) {
			int hours = sendDate.getHours();
			if (hours <= 6) {
				apm = "凌晨";
			} else if (hours <= 11) {
				apm = "上午";
			} else if (hours <= 18) {
				apm = "下午";
			} else if (hours >= 19) {
				apm = "晚上";
			}
		}
		return apm;
	}

	/**
	 * Parses the date as "yyyy-MM-dd" and replaces it with a relative label where it can. A string
	 * equal to today's formatted date gives "今天  ". If month and year match today's, a
	 * day-of-month one less gives "昨天  " and two less gives "前天  ". In every other case, including
	 * a parse failure, the original string is returned unchanged.
	 */
	private String processDateToDay(String oldDate) {
		String returnDate = oldDate;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date sendDate = null;
		Date nowDate = new Date();
		
		try {
			sendDate = sf.parse(oldDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (sendDate != null) {
			// Today is detected by comparing strings, so the input must match the zero-padded
			// format exactly. Yesterday and the day before are detected by comparing day, month
			// and year fields instead.
			if (oldDate.equals(sf.format(nowDate))) {
				returnDate = "今天  ";
			} else if (((nowDate.getDate() - 1) == sendDate.getDate())
					&& (nowDate.getMonth() == sendDate.getMonth())
					&& (nowDate.getYear() == sendDate.getYear())) {
				returnDate = "昨天  ";
			} else if (((nowDate.getDate() - 2) == sendDate.getDate())
					&& (nowDate.getMonth() == sendDate.getMonth())
					&& (nowDate.getYear() == sendDate.getYear())) {
				returnDate = "前天  ";
			}
		}

		return returnDate;
	}

	/**
	 * CacheView holds the child views of one inflated row. It is created once per row and kept as
	 * that row's tag.
	 */
	private class CacheView {
		View myMegLayout;
		View ohterMegLayout;
		ImageView headImage;
		TextView messageText;
		TextView sendTime;
		TextView otherMessageText;
		TextView otherUserName;
		TextView otherLoactionText;
		TextView otherSendTime;
		ProgressBar messageBar;
		TextView chatDateText;
		ImageView otherHeadImage;
		ImageView loactionImage;
	}

}
