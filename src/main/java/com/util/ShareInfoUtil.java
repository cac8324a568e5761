/*
 * Builds and shows a share popup for a job posting or for the app itself. showShareWindow stores
 * the item details in static fields, and getShareAppList then builds the entries: two weibo
 * entries routed to WeiBoActivity, installed plain-text ACTION_SEND handlers whose labels look
 * like messaging or mail apps, and a final "更多..." entry with no intent. shareContent turns the
 * static fields into the text for each channel. Tapping a mail entry sends a request through
 * RequestServiceClass, and its reply comes back to handler; other entries start their intent, and
 * the entry with no intent opens the system chooser.
 */
package com.util;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.selvotro.R;
import com.selvotro.WeiBoActivity;
import com.selvotro.customview.CommPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ShareInfoUtil {

    Context mcontext;
    /**
     * Static, so every instance and the static shareContent share them, and the most recent
     * showShareWindow call wins.
     */
    static String markType;
    static String corpName;
    static String jobName;
    static String comUrl;
    static String jobId;
    public ShareInfoUtil(Context _context) {
        mcontext = _context;
        // handler is set by a field initializer and so is already set here, which lets replies to
        // shareJobProcess reach handleMessage.
        request = new RequestServiceClass(handler, mcontext);
    }

    /**
     * 取得应用支持分享的应用
     */
    public List<AppInfo> getShareAppList() {
        // Text extras are computed when the list is built, so later changes to the static fields
        // do not reach these intents. markType must be non-null once a mail-type app is found,
        // since equals is called on it.
        List<AppInfo> sApps = new ArrayList<AppInfo>();
        AppInfo qqinfo = new AppInfo();
        qqinfo.setName("腾讯微博");
        qqinfo.setIcon(mcontext.getResources().getDrawable(
                R.drawable.share_txweibo));
        Intent qqintent = new Intent(mcontext, WeiBoActivity.class);
        qqintent.putExtra("weiboName", "qqweibo");
        qqintent.putExtra("markType", markType);
        qqintent.putExtra(Intent.EXTRA_TEXT, shareContent("qq"));
        qqintent.putExtra(Intent.EXTRA_SUBJECT, "给大家推荐一个职位");
        qqinfo.setIntent(qqintent);
        sApps.add(qqinfo);

        AppInfo binfo = new AppInfo();
        binfo.setName("新浪微博");
        binfo.setIcon(mcontext.getResources().getDrawable(
                R.drawable.share_sinaweibo));
        Intent sinaintent = new Intent(mcontext, WeiBoActivity.class);
        sinaintent.putExtra("weiboName", "sinaweibo");
        sinaintent.putExtra("markType", markType);
        sinaintent.putExtra(Intent.EXTRA_TEXT, shareContent("sina"));
        sinaintent.putExtra(Intent.EXTRA_SUBJECT, "给大家推荐一个职位");
        binfo.setIntent(sinaintent);
        sApps.add(binfo);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        PackageManager packageManager = mcontext.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                sendIntent, 0);
        // Only apps whose label contains 信息, 邮件 or Gmail are kept; all other ACTION_SEND handlers
        // are skipped.
        for (int index = 0; index < activities.size(); index++) {
            ResolveInfo info = activities.get(index);
            String appName = info.loadLabel(packageManager).toString();
            // 只保留短信和邮件类应用
            if (!appName.contains("信息") && !appName.contains("邮件")
                    && !appName.contains("Gmail"))
                continue;
            AppInfo ainfo = new AppInfo();
            ainfo.setName(info.loadLabel(packageManager).toString());
            ainfo.setIcon(info.loadIcon(packageManager));

            Intent appintent = new Intent(Intent.ACTION_SEND);
            appintent.setType("text/plain");
            // Labels containing 信息 get the text as sms_body; mail-type labels get EXTRA_TEXT plus
            // a subject that depends on markType.
            if (appName.contains("信息")) 
                appintent.putExtra("sms_body", shareContent("sms"));
            else {
                appintent.putExtra(Intent.EXTRA_TEXT, shareContent("email"));
                appintent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        markType.equals("job") ? "给大家推荐一个职位"
                                : "推荐一款不错的应用");
            }

            // The explicit component makes the intent open exactly the resolved activity rather
            // than a chooser.
            appintent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            
            ainfo.setIntent(appintent);
            // For non-job shares, only an entry labelled exactly "邮件" is dropped; Gmail and other
            // labels containing 邮件 stay.
            if(!markType.equals("job") && ainfo.getName().equals("邮件"))
                continue;
            sApps.add(ainfo);
        }

        // This entry has no intent; the row view and the click handler both use the null intent to
        // recognise it.
        AppInfo more = new AppInfo();
        more.setName("更多...");
        sApps.add(more);
        return sApps;
    }

    public void showShareWindow(String _mark, String _corpName, String _jobName, String _comUrl,
            String _jobId) {
        markType = _mark;
        corpName = _corpName;
        jobName = _jobName;
        comUrl = _comUrl;
        jobId = _jobId;
        isSettinged = false;
        final CommPopupWindow popwin = new CommPopupWindow(mcontext, null, "分享", false,
                true);
        final List<AppInfo> apps = getShareAppList();
        final ListView listview = new ListView(mcontext);
        listview.setScrollingCacheEnabled(false);
        listview.setDivider(new ColorDrawable(Color.parseColor("#E5E5E5")));
        listview.setDividerHeight(1);
        CommAdapter adapter = new CommAdapter(mcontext, apps);
        adapter.CustomAdapterView(new CommAdapter.AbstractView() {
            @Override
            public View GetView(int position, View convertView) {
                final AppInfo info = apps.get(position);

                final View view = LayoutInflater.from(mcontext).inflate(
                        R.layout.share_list_item, null);
                ImageView imageview = (ImageView) view
                        .findViewById(R.id.appImageView);
                TextView appNameLabel = (TextView) view
                        .findViewById(R.id.appNameTextView);
                if (info.getIntent() == null) {
                    appNameLabel.setText(info.getName());
                    imageview.setImageResource(R.drawable.app_no_icon);
                } else {
                    imageview.setImageDrawable(info.getIcon());
                    appNameLabel.setText(info.getName());
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = view.getHeight();
                        if (height > 0) {
                            ViewGroup.LayoutParams params = listview.getLayoutParams();
                            // Resizes the list to fit every entry once a row has been laid out: 5
                            // entries of 60 px give 5 × 60 + 10 = 310. This runs again for each
                            // row that is created.
                            params.height = apps.size() * height + 10;
                            listview.setLayoutParams(params);
                            listview.postInvalidate();
                        }
                    }
                });
                return view;
            }
        });

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posint, long id) {
                AppInfo info = apps.get(posint);
                Intent intent = info.getIntent();
                if (intent != null) {
                    // Any entry whose label contains 邮件 does not start its own intent. It sends
                    // jobId through shareJobProcess instead, and keeps the returned window in
                    // shareWindow, which handler later closes.
                    if(info.getName().contains("邮件"))
                    {
                        shareWindow = Tools.shareJobProcess(request, mcontext, true, 1, jobId);
                    }
                    else
                    {
                        mcontext.startActivity(intent);
                    }
                    
                } else {
                    Intent chooserIntent = new Intent(Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when mcontext is not an
                    // Activity.
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.putExtra(Intent.EXTRA_TEXT, shareContent("email"));
                    chooserIntent.setType("text/plain");
                    mcontext.startActivity(Intent.createChooser(chooserIntent, "分享"));
                }
                // The popup closes after any choice, including the mail request that is still
                // running.
                popwin.close();
            }
        });

        popwin.hideButtonBar(true);
        popwin.setContextShowView(listview);
        popwin.ShowPopupWindow();
    }

    /**
     * For markType "job", mark picks a template; with jobName X and corpName Y, "sms" gives
     * "分享个好职位     !职位名:X; 公司名称:Y; " followed by comUrl. Any other non-null markType gives the app
     * text for every mark. A null markType, or an unknown mark with "job", gives null. "card"
     * overrides all of these.
     */
    public static String shareContent(String mark) {
        String content = null;
        if (markType != null) {
            if (markType.equals("job")) {
                if (mark.equals("sina") || mark.equals("qq"))// 分享到微博
                {
                    content = " 和大家分享个好职位! /给力 职位名:" + jobName
                            + "; 公司名称:" + corpName + ","+ comUrl + "  ";
                } else if (mark.equals("sms")) {
                    content = "分享个好职位     !职位名:" + jobName + "; 公司名称:"
                            + corpName + "; " + comUrl;
                } else if (mark.equals("email")) {
                    content = "给你推荐个职位：\r\n" + "\t职位名:" + jobName + "; \r\n"
                            + "\t公司名称:" + corpName + "\r\n" + comUrl ;
                }
            } else
                content = "我在用\"示例人才网\"手机客户端,职位搜索,简历投递,同步编辑简历,随时随时方便找工作,赶快试试吧! http://downloads.example/mobile/client.apk";
        }
        if (mark.equals("card"))
            content = "这是我在\"示例人才网\"的简历名片.是不是很酷呢!  ";
        return content;
    }
    
    private RequestServiceClass request;
    boolean isSettinged = false;
    /**
     * 在主线程中处理访问成功后的动作
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles only code 1. A "推荐成功" reply cancels the progress dialog stored as
            // shareWindow's tag and closes the window; any other reply cancels only the dialog and
            // leaves the window open. Both cases show the reply as a toast. shareWindow must
            // already be set by a mail-entry click.
            if (msg.what == 1) {
                if(msg.obj.equals("推荐成功"))
                {
                    ((Dialog)shareWindow.getTag()).cancel();
                    shareWindow.close();
                }
                else
                    ((Dialog)shareWindow.getTag()).cancel();
                Toast.makeText(mcontext, msg.obj.toString(), 2000)
                        .show();
            }
        }
    };
    protected int listHeight;
    protected CommPopupWindow shareWindow;
}
