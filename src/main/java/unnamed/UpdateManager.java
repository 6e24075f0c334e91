package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.VersionModel;

/**
 * The manager of app update.
 *
 */
public final class UpdateManager {
    /**
     * The single instance of class UpdateManager.
     */
    private static UpdateManager instance;
    
    /**
     * the dialog shown while checking for an update.
     */
    private ProgressDialog waitDialog;
    
    /**
     * The context.
     */
    static Context context;
    
    /**
     * The dialog when prompting for update.
     */
    Dialog updateDialog;
    
    /**
     * The progress bar.
     */
    ProgressBar progressBar;
    
    /**
     * The dialog when update.
     */
    Dialog progressDialog;
    
    /**
     * The thread which download the apk.
     */
    ApkDownloadThread downloadThread;

    /**
     * The progress of downloading.
     */
    int progress;

    /**
     * If the download process canceled.
     */
    boolean cancelled = false;
    
    /**
     * If show the result when no update is needed.
     */
    boolean showResult = false;
    
    /**
     * The update info.
     */
    StringBuffer updateInfo = new StringBuffer();
    
    /**
     * The apk version.
     */
    VersionModel versionModel;
    
    /**
     * The handler that updates the UI.
     */
    Handler handler = new UpdateHandler(this);
    
    /**
     * The directory of apk.
     */
    String apkDir;
    
    /**
     * Creates the manager.
     */
    private UpdateManager(Context context) {
        UpdateManager.context = context;
    }
    
    /**
     * Get the instance.
     * 
     * @param context
     *            the context to create the update manager instance.
     * @return instance of the UpdateManager.
     */
    public static UpdateManager getInstance(Context context) {
        UpdateManager.context = context;
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }
    
    /**
     * Dismisses the dialog shown while checking for an update.
     */
    public final void dismissWaitDialog() {
        // firstly cancel the dialog, then set the dialog to null.
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
        
    }
    
    /**
     * Check for an update.
     * 
     * @param showWait
     *            If show the wait dialog.
     * @param showResult
     *            If show the result.
     */
    public final void checkUpdate(boolean showWait, boolean showResult) {
        // if need show wait dialog.
        if (showWait) {
            // create and show the wait dialog.
            waitDialog = ProgressDialog.show(
                    context, "", context.getString(R.string.please_wait), true, true);
        }
        // fetch the version info on a new thread.
        new Thread(new VersionFetchTask(this)).start();
        // set the value of showResult in dialog.
        this.showResult = showResult;
    }
    
    /**
     * Cancel download.
     */
    void cancelDownload() {
        // if download thread is in progress.
        if (downloadThread != null) {
            // mark cancelled true and interrupt the download.
            this.cancelled = true;
            downloadThread.interrupt();
            downloadThread = null;
        }
    } 
}
