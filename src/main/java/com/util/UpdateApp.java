/*
 * Checks for a new app version, downloads the APK to a fixed path on external storage and opens
 * the package installer on it. The constructor stores its context in a static field, so the static
 * check methods only work after an instance has been built. downloadAPK streams the file on its
 * own thread and reports progress, success or failure to the caller's Handler using message codes
 * the caller chooses; installAPK then opens the file written there. checkVersion compares a server
 * version string with the app's version resource.
 */
package com.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.entity.VersionDescription;
import com.selvotro.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UpdateApp {
    public static final String UPDATESTATE = "com.selvotro.updatestate";
    public static final String UPDATECONTENT = "UPDATECONTENT";
    public static final String VERSION = "VERSION";
    final String apkName = "NaJieJob.apk";
    final String apkFilePath = "/sdcard/NaJieUpdate/NaJieJob.apk";
    final String folderPath = "/sdcard/NaJieUpdate/";
    /**
     * Static and replaced by each constructor call, so the most recent context is used by all
     * methods.
     */
    static Context u_context;

    public UpdateApp(Context context) {
        u_context = context;
    }

    /**
     * The two check methods differ only in the toast, the wifi condition and the number passed to
     * getVersionInfo; the reply goes to the given handler.
     */
    public static void requestCheckVersion(Handler handler) {
        Toast.makeText(u_context, "正在检查更新...", 4000).show();
        new RequestServiceClass(handler, u_context)
                .getVersionInfo(13977);
    }
    
    public static void autoCheckVersion(Handler handler)
    {
        // Off wifi, nothing is sent and the handler receives no message.
        if(HttpUtil.checkCurrentNetWorkIsWifi(u_context))
            new RequestServiceClass(handler, u_context)
                .getVersionInfo(13976);
    }

    /**
     * Returns the started thread so the caller can interrupt it to cancel. Each progress message
     * carries the Content-Length in arg1 (-1 when unknown) and the chunk size in arg2, so the
     * caller adds up arg2. A 3,145,728-byte file read into the 8 KB buffer gives at least 384
     * progress messages.
     */
    public Thread downloadAPK(final String urlStr, final Handler handler,
            final int downloadingID, final int downloadSuccess,
            final int downloadErrorID) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection con = (HttpURLConnection) url
                            .openConnection();
                    InputStream in = con.getInputStream();
                    int length = con.getContentLength();
                    File f_file = new File(folderPath);
                    if (!f_file.exists()) {
                        f_file.mkdirs();
                    }
                    File file = new File(apkFilePath);
                    // RandomAccessFile does not truncate an existing file, so the old file is
                    // deleted to keep its bytes from trailing a shorter new download.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    // "rwd" writes the file content to storage on every write.
                    RandomAccessFile out = new RandomAccessFile(apkFilePath,
                            "rwd");
                    byte[] bytes = new byte[1024 * 8];
                    // Interruption is only checked between chunks. A cancelled download sends
                    // neither a success nor an error message, and both streams are still closed.
                    while (!isInterrupted()) {
                        int readerLenght = in.read(bytes);
                        if (readerLenght == -1) {
                            break;
                        }
                        out.write(bytes, 0, readerLenght);
                        Message msg = new Message();
                        msg.arg1 = length;
                        msg.what = downloadingID;
                        msg.arg2 = readerLenght;
                        handler.sendMessage(msg);
                    }
                    if (!isInterrupted()) {
                        Message msg = new Message();
                        msg.what = downloadSuccess;
                        handler.sendMessage(msg);
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    // Any failure, including a bad URL or a storage error, is reported as
                    // downloadErrorID.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = downloadErrorID;
                    handler.sendMessage(msg);
                }

            }
        };
        thread.start();
        return thread;
    }

    /**
     * Opens whatever file is at apkFilePath; nothing here checks that a download finished.
     */
    public void installAPK() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkFilePath)),
                "application/vnd.android.package-archive");
        u_context.startActivity(intent);
    }

    /**
     * 关闭进程
     */
    public void killProcess() {
        // 把下载之前 运行之后的进程途释掉
        ActivityManager am = (ActivityManager) u_context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Kills every running process named after this app's package, which includes the calling
        // process, so code after this call may never run.
        List<ActivityManager.RunningAppProcessInfo> activityApps = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rpInfo : activityApps) {
            Log.v("ProcessName", rpInfo.processName);
            // 因为只更新主程序 所以简单判断一下
            if (rpInfo.processName.equals(u_context.getPackageName())) {
                android.os.Process.killProcess(rpInfo.pid);
            }
        }

    }

    public boolean checkVersion(VersionDescription vd) {
        // An exact string match, so "1.2" and "1.2.0" count as different versions; true means the
        // versions are the same.
        return vd.getCheckVersionNumber().equals(
                u_context.getResources().getString(R.string.version));
    }
}
