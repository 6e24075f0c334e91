/*
 * Runs on a worker thread started by UpdateManager.checkUpdate. It downloads the server's version
 * file, parses it with Gson into the manager's versionModel, and rebuilds updateInfo, the text the
 * update prompt shows. It then compares the server version with the installed one and posts 3
 * (newer, prompt) or 4 (up to date) to the manager's handler. Failures inside the request post 5.
 * UpdateHandler dismisses the wait dialog on each of these messages.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.StringUtil;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.gson.VersionModel;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedList;

/**
 * 下载远程的版本信息.
 *
 */
final class VersionFetchTask implements Runnable {

    /**
     * The single instance of class UpdateManager.
     */
    private UpdateManager manager;

    /**
     * 构造方法.
     * @param manager 单例.
     */
    VersionFetchTask(UpdateManager manager) {
        this.manager = manager;
    }

    /**
     * 单独线程下载远程版本信息.
     */
    @Override
    public final void run() {
        // 获取当前应用的版本信息.
        String versionName = Utils.getInstance().getAppVersionName().substring(12);
        new UpdateReporter();
        URL url = null;
        HttpURLConnection conn = null;
        // Only a version file read by this check is compared, never an earlier check's.
        boolean fetched = false;
        try {
            // 从服务端获取版本的描述文件; the server is the setting "update_server".
            String server = SettingsStore.getInstance().getString("update_server");
            // An empty update_server setting falls back to the built-in host; the file path is
            // appended either way.
            url = new URL((server.length() > 0 ? server : "https://updates.example") + "/NetWidget/app/Health/Update/APK/cwatchinfo.txt");
            conn = (HttpURLConnection) url.openConnection();
            // 超时的时间设置.
            conn.setConnectTimeout(10000);
            // Either timeout, 10 seconds each, throws SocketTimeoutException and posts 5.
            conn.setReadTimeout(10000);
            conn.connect();
            // 没找到服务器上的文件.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                // A missing file is turned into an exception so it takes the same failure path and
                // posts 5.
                throw new Exception("fail!");
            }
            // 获取从服务端上返回的json数据.
            InputStream is = conn.getInputStream();
            String jsonStr = StringUtil.InputStreamTOString(is, "GBK");
            // json的解析和仓储.
            GsonBuilder builder = new GsonBuilder();
            // Assigned before it is checked, so after a later failure the manager still holds this
            // model; the fetched flag keeps it from being compared.
            this.manager.versionModel = builder.create().fromJson(jsonStr, VersionModel.class);
            // A version file without a version is no answer either.
            if (this.manager.versionModel.getVersion() == null) {
                throw new Exception("no version!");
            }
            // 输出详细的信息.
            Log2.log("UpdateManager", "ApkVersion:" + this.manager.versionModel.getVersion());
            Log2.log("UpdateManager", "ApkSize:" + this.manager.versionModel.getApkSize());
            Log2.log("UpdateManager", "ApkUrl:" + this.manager.versionModel.getUrl());
            LinkedList apkDisc = this.manager.versionModel.getApkDisc();
            Log2.log("UpdateManager", "ApkDisc:" + apkDisc);
            // 在更新信息里边添加安装包大小和版本里边的内容介绍.
            this.manager.updateInfo.delete(0, this.manager.updateInfo.length());
            // updateInfo was cleared just above so repeated checks do not pile up. It ends as the
            // size line, the info heading and a blank line, then one line per description entry.
            this.manager.updateInfo.append(
                    UpdateManager.context.getString(R.string.app_size)
                    + this.manager.versionModel.getApkSize() + "\n");
            this.manager.updateInfo.append(
                    UpdateManager.context.getString(R.string.app_update_info) + "\n\n");
            // A missing description list makes this loop throw, which is caught below and reported
            // as 5.
            for (String disc : (LinkedList<String>) apkDisc) {
                Log2.log("UpdateManager", "内容：" + disc);
                this.manager.updateInfo.append(disc + "\n");
            }
            fetched = true;
        } catch (SocketTimeoutException e) {
            // 超时.
            e.printStackTrace();
            this.manager.handler.sendEmptyMessage(5);
        } catch (Exception e) {
            // 其它方式的异常: the server is down or has no version file; the wait dialog goes too.
            e.printStackTrace();
            this.manager.handler.sendEmptyMessage(5);
        }
        // 输出比对的信息.
        Log2.log("UpdateManager", "mVersionModel:" + this.manager.versionModel);
        // 发送不同的消息来切换界面的状态.
        if (fetched && this.manager.versionModel != null) {
            String serverVersion = this.manager.versionModel.getVersion();
            Log2.log("UpdateManager", "serviceName:" + serverVersion);
            Log2.log("UpdateManager", "versionName:" + versionName);
            // Dotted parts compare in turn, numeric ones as numbers (1.10 is newer than 1.9); a missing part counts as 0.
            String[] remote = serverVersion.split("\\."), local = versionName.split("\\.");
            // Example: server 1.10 against local 1.9 splits into [1, 10] and [1, 9]. The first
            // parts tie, then 10 beats 9, so diff is 1 and 3 is posted. For 2.0 against 2, the
            // local side is padded with 0, both parts tie, and 4 is posted.
            int diff = 0;
            for (int i = 0; diff == 0 && i < Math.max(remote.length, local.length); i++) {
                String remotePart = i < remote.length ? remote[i] : "0", localPart = i < local.length ? local[i] : "0";
                // BigInteger keeps long numeric parts from overflowing. A part with any non-digit
                // is compared as text, so 1.2b counts as newer than 1.2a.
                diff = remotePart.matches("\\d+") && localPart.matches("\\d+") ? new BigInteger(remotePart).compareTo(new BigInteger(localPart)) : remotePart.compareTo(localPart);
            }
            if (diff > 0) {
                this.manager.handler.sendEmptyMessage(3);
            } else {
                this.manager.handler.sendEmptyMessage(4);
            }
        }
        // 释放链接的资源.
        if (conn != null) {
            // Reached after both success and caught failures, so the connection is released either
            // way.
            conn.disconnect();
        }
    }
}
