package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentetia.cwatch.R;

/**
 * 查找手机的确认对话框，确认或取消时停止报警。
 */
final class FindPhoneDialog extends AlertDialog.Builder implements DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * 报警控制回调
	 */
	private AlarmPlayer callback;
	
	/**
	 * 定义对话框对象
	 */
	private AlertDialog dialog = null;
	
	/** 构造参数
	 *  @param callback 报警控制回调
	 *  @param context 当前UI层信息
	 */
	public FindPhoneDialog(AlarmPlayer callback, Context context) {
		// The OK button lives inside the custom layout, so its clicks reach onClick here rather
		// than a builder callback.
		super(context);
		
		this.callback = callback;
		
		/** UI树 */
		View view = LayoutInflater.from(context).inflate(R.layout.find_phone_confirm, null);
		view.findViewById(R.id.ok).setOnClickListener(this);
		
		setView(view);
		
		setCancelable(true);//该参数表示，是否可以取消
		
		// Back and other cancels also stop the alarm, so every way of leaving the dialog silences
		// it.
		setOnCancelListener(this);
	}
	
	/**
	 * 创建对话框，并设置为系统提示窗口类型
	 */
	public final AlertDialog create() {
		this.dialog = super.create();
		Window window = this.dialog.getWindow();		
		
		// The overlay window type lets the dialog show over other apps (the system-alert type before
		// Android 8, which refuses it for apps built for 8 and later). It must be set before show(),
		// and the app needs the overlay permission for it.
		window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		return dialog;
	}
	
	// 当按下BACK键已经关闭当前对话框时，以下方法会执行。
	public final void onCancel(DialogInterface dialog) {
		
		this.callback.stopAlarm();
	}

	/** 当事件点击时执行。 */
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			this.callback.stopAlarm();
			break;
		default:
			break;
		}
	}
}
