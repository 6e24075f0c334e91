/*
 * Builds the confirm dialog for MainFragment. Cancel closes it; Disconnect stops WatchmeService,
 * clears the stored connection flag, finishes the fragment's activity and ends the process. create
 * must run before any click, since onClick dismisses the dialog it stores.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchmeService;

/**
 * 提示：是否断开蓝牙连接并退出。
 */
final class MainDisconnectDialog extends AlertDialog.Builder implements View.OnClickListener {

	/**
	 * 定义UI层信息
	 */
	private MainFragment fragment;
	
	/**
	 * 定义对话框对象
	 */
	private AlertDialog dialog = null;
	
	/** 构造参数
	 *  @param fragment 关联的界面
	 *  @param context 当前UI层信息
	 */
	public MainDisconnectDialog(MainFragment fragment, Context context) {
		super(context);
		
		/** 保存关联的界面 */
		this.fragment = fragment;
		
		/** UI树 */
		View view = LayoutInflater.from(context).inflate(R.layout.confirm, null);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.disconnect_btn).setOnClickListener(this);
		
		setView(view);
		
		// Not cancelable, so Back and outside touches do not close it; only the two buttons do.
		setCancelable(false);//该参数表示，是否可以取消
	}
	
	/**
	 * 创建对话框，并保存其引用
	 */
	public final AlertDialog create() {
		// Kept so onClick can dismiss it, because the buttons are plain views in a custom layout
		// and do not close the dialog by themselves.
		this.dialog = super.create();
		
		return dialog;
	}

	/** 当事件点击时执行。 */
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			if(this.dialog != null) {
				this.dialog.dismiss();
			}
			break;
		case R.id.disconnect_btn:
			/** 关闭对话框，停止服务并退出应用 */
			dialog.dismiss();
			this.fragment.activity.stopService(new Intent(this.fragment.activity,WatchmeService.class));
			SettingsStore.getInstance().putBoolean("conn_successful", false);
			this.fragment.activity.finish();
			// The process ends here, right after finish, so the break is never reached.
			System.exit(0);
			break;
		}
	}
}
