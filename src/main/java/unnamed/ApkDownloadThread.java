/*
 * Downloads the new APK on a background thread into a CoolWatch folder on external storage, as
 * CoolWatch_<version>.apk, the same path UpdateHandler rebuilds to find it. Each read posts
 * message 1 so the handler copies progress into the bar, and the end of the stream posts message
 * 2, which starts the install check. The manager's cancelled flag ends the copy loop. The progress
 * dialog is dismissed once the loop ends or an exception is caught.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 负责新版本的下载.
 *
 */
final class ApkDownloadThread extends Thread {

    /**
     * The single instance of class UpdateManager.
     */
    private UpdateManager manager;

    /**
     * 构造方法.
     * @param manager The single instance of class UpdateManager.
     */
    private ApkDownloadThread(UpdateManager manager) {
        this.manager = manager;
    }

    /**
     * 构造方法.
     * @param manager The single instance of class UpdateManager.
     * @param unused 未使用.
     */
    ApkDownloadThread(UpdateManager manager, byte unused) {
        // The byte argument is ignored; this only forwards to the private constructor.
        this(manager);
    }

    /**
     * 下载的具体点.
     */
    @Override
    public final void run() {
        try {
            // 判读Sdcard状态.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdcard = Environment.getExternalStorageDirectory() + "/";
                // Stored on the shared manager because UpdateHandler reads apkDir to locate the
                // finished file.
                manager.apkDir = sdcard + "CoolWatch";
                URL url = new URL(this.manager.versionModel.getUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 建立连接.
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                // 判读文件目录是否存在.
                File file = new File(this.manager.apkDir);
                // mkdir creates only this one level, directly under the storage root.
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(this.manager.apkDir,
                        "CoolWatch_" + this.manager.versionModel.getVersion() + ".apk");
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                do {
                    int readed = is.read(buf);
                    // The end of the stream (-1) adds nothing; with no length given the bar stays at 0.
                    count += Math.max(readed, 0);
                    // Whole percent of the announced length: 512 of 2048 bytes gives 25. An
                    // unknown length (-1) keeps it at 0.
                    this.manager.progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                    // 更新进度条.
                    manager.handler.sendEmptyMessage(1);
                    // Message 2 is sent only when the stream ends, never after a cancel, so a
                    // partly written file is not passed to the install step.
                    if (readed <= 0) {
                        // 下载完成,安装新的apk文件.
                        manager.handler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buf, 0, readed);
                } while (!manager.cancelled);
                fos.close();
                is.close();
            }

        } catch (MalformedURLException e) {
            // 记录产生的异常.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 下载结束dismiss掉对话框.
        this.manager.progressDialog.dismiss();
    }
}
