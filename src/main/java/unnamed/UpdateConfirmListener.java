/*
 * Runs when the user accepts the update. It closes the prompt and shows a progress dialog whose
 * bar is handed to the manager for UpdateHandler to fill. It then starts a new ApkDownloadThread.
 * The dialog's cancel button and cancelling the dialog both lead to the manager's cancelDownload.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.fentetia.cwatch.R;

/**
 * 监听用户确认更新.
 *
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {

    /**
     * The single instance of class UpdateManager.
     */
    private UpdateManager manager;

    /**
     * 构造方法.
     * @param manger 单例.
     */
    UpdateConfirmListener(UpdateManager manger) {
        this.manager = manger;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 在后台下载新版本,显示进度条.
        dialog.dismiss();
        // 弹出进度条的对话框, 可以取消.
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateManager.context);
        builder.setTitle(R.string.soft_updating);
        final LayoutInflater inflater = LayoutInflater.from(UpdateManager.context);
        View view = inflater.inflate(R.layout.softupdate_progress, null);
        // 初始化进度条.
        this.manager.progressBar = (ProgressBar) view
                .findViewById(R.id.update_progress);
        builder.setView(view);
        // 取消升级的点击事件.
        builder.setNegativeButton(R.string.soft_update_cancel,
                new CancelDownloadListener(this.manager));
        // 保存下载的对话框.
        this.manager.progressDialog = builder.create();
        // Touches outside do not close it; a back-key cancel is caught by the cancel listener set
        // below.
        this.manager.progressDialog.setCanceledOnTouchOutside(false);
        // 显示进度的对话框.
        this.manager.progressDialog.show();
        this.manager.progressDialog.setOnCancelListener(
                new DownloadCancelListener(this.manager));
        // 初始化下载.
        this.manager.cancelDownload();
        // cancelDownload above stops any earlier thread by setting cancelled. Clearing it
        // afterwards is required, or the new thread's do-while loop would stop after its first
        // chunk.
        this.manager.cancelled = false;
        this.manager.downloadThread = new ApkDownloadThread(this.manager, (byte) 0);
        this.manager.downloadThread.start();
    }
}
