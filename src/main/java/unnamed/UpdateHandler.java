package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentetia.cwatch.R;

import java.io.File;
import java.util.Arrays;

/**
 * The handler which handle the UI update.
 *
 */
final class UpdateHandler extends Handler {
    /**
     * The single instance of class UpdateManager.
     */
    private UpdateManager manager;
  
    /**
     * Construct the UpdateHandler.
     * @param manager single instance of the UpdateManager.
     */
    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }
    
    /**
     * Handles a message sent by the worker threads.
     * @param msg the message from the work thread.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // download progress is in process.
        case 1:
            manager.progressBar.setProgress(manager.progress);
            break;
        // download has finished, turn it to the install procedure.
        case 2:
            // Open this apk an install
            File file = new File(manager.apkDir, "CoolWatch_" + manager.versionModel.getVersion() + ".apk");            
            if (file.exists() && hasSameSigner(file)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                UpdateManager.context.startActivity(intent);
            }
            break;
        // need update.
        case 3:
            // no matter show asking dialog or not, the wait
            // dialog must be dismissed.
            manager.dismissWaitDialog();
            // if the asking dialog has been shown, do not show again.
            if (manager.updateDialog != null && manager.updateDialog.isShowing()) {
                break;
            }
            // if the asking dialog has not been shown, create it and show.
            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateManager.context);
            builder.setTitle(R.string.soft_update_title);
            builder.setMessage(manager.updateInfo);
            // when click the update button, the downloading will start.
            builder.setPositiveButton(R.string.soft_update_updatebtn, new UpdateConfirmListener(manager));
            // when click the later button, the dialog is dismissed.
            builder.setNegativeButton(R.string.soft_update_later, new LaterClickListener(manager));
            manager.updateDialog = builder.create();
            manager.updateDialog.show();

            break;
            // do not need update.
        case 4:
            // when the check is done, wait dialog must be dismissed.
            manager.dismissWaitDialog();
            // if need show result.
            if (manager.showResult) {
                Toast.makeText(UpdateManager.context, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
            }
            break;
        // check for update timed out or failed.
        case 5:
            manager.dismissWaitDialog();
            // if need show result.
            if (manager.showResult) {
                Toast.makeText(UpdateManager.context, R.string.time_out, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Checks that the apk belongs to this app and is signed with its certificates.
     * @param apk the downloaded apk file.
     * @return true if package name and signatures match the installed app.
     */
    private static boolean hasSameSigner(File apk) {
        PackageManager pm = UpdateManager.context.getPackageManager();
        String packageName = UpdateManager.context.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
