/*
 * Runs the Bluetooth connection screen. It builds the view and an overflow menu, shows the shared
 * BtConnectionManager.connState as a progress image, an indicator animation and status text, and
 * starts connections through WatchmeService. State changes reach refreshState through a
 * ConnectingStateReceiver, which is registered in onCreateView and unregistered in onDestroyView.
 * A connection starts automatically when Bluetooth is already on and the state is idle, or later
 * from the connect button, from the enable-Bluetooth result in onActivityResult, or from a device
 * picked in ChooseBtDialogFragment. The saved MAC in AppConfig.btMac decides between connecting
 * directly and opening the search dialog with auto search.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchmeService;
import com.fentetia.watchme.gson.Utils;

/**
 * 连接界面的Fragment。
 */
public class ConnectingFragment extends BaseFragment implements View.OnClickListener, BtMacListener {

	/**
	 * Holds the still progress image, or the frame animation while connecting; that animation's
	 * drawable is kept in connectAnimation.
	 */
	private ImageView progressImage = null;
	
	private ImageView progressIndicator = null;
	
	/**
	 * Set only in the connecting branch of refreshState, so it stays null until a connection first
	 * starts; refreshState and resetProgress stop it before replacing the image.
	 */
	private AnimationDrawable connectAnimation = null;
	
	private Animation indicatorAnimation;

	/**
	 * Null until onCreateView runs, which is why setStateText checks it.
	 */
	private TextView stateText = null;
	
	/**
	 * see: {@link ConnectingStateReceiver}
	 */
	private BroadcastReceiver connStateReceiver = new ConnectingStateReceiver(this);
	
	/**
	 * The popup menu anchor point.
	 */
	private View popupAnchor = null;
	
	/**
	 * The more menu, see: {@link PopupWindow}
	 */
	private PopupWindow moreMenuPopup;
	
	/** 选择设备进度框 */
	private ChooseBtDialogFragment searchDialog;

	/** 创建视图，并对加载相应的数据。 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so the view is returned without being added to container.
		View contextView = inflater.inflate(R.layout.fragment_connecting, container, false);
		
		this.progressImage = (ImageView) contextView.findViewById(R.id.progress_img);
		
		this.progressIndicator = (ImageView) contextView.findViewById(R.id.progress_indicator_img);
		
        this.indicatorAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.connect_progress_indicator);
		
		this.stateText = (TextView) contextView.findViewById(R.id.connect_state);
		
		contextView.findViewById(R.id.connecting_btn).setOnClickListener(this);
		
		contextView.findViewById(R.id.nav_overflow_connect_ui).setOnClickListener(this);
		
		this.popupAnchor = contextView.findViewById(R.id.popup_anchor);
        
        // The menu is built again for each new view; the transparent background, focusable and
        // outside-touchable settings let a touch outside or Back close it, and its size comes from
        // dimension resources.
        this.moreMenuPopup = new PopupWindow(this.activity);
        View moreMenuContent = LayoutInflater.from(this.activity).inflate(R.layout.list_more_menu1, null);
        moreMenuContent.findViewById(R.id.about).setOnClickListener(this);
        moreMenuContent.findViewById(R.id.exit).setOnClickListener(this);
        this.moreMenuPopup.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
        this.moreMenuPopup.setContentView(moreMenuContent);
        this.moreMenuPopup.setFocusable(true);
        this.moreMenuPopup.setOutsideTouchable(true);
        this.moreMenuPopup.setWidth((int) this.getResources().getDimension(R.dimen.list_more_menu_1_width));
        this.moreMenuPopup.setHeight((int) this.getResources().getDimension(R.dimen.list_more_menu_1_height));
		
        // Draws the current shared state before the receiver is registered, so the screen is
        // correct even if no broadcast follows.
        this.refreshState();
        
        IntentFilter filter = new IntentFilter();
        /** 连接状态 */
        filter.addAction("com.fentetia.watchme.update_conn_state");
        // Registered on the activity, so onDestroyView must unregister it; each new view registers
        // it again.
        this.activity.registerReceiver(this.connStateReceiver, filter);
        
		/** 未保持连接时，将连接状态置为空闲 */
    	if(!BtConnectionManager.keepConnecting) {
    		// When keepConnecting is false, any earlier state is forced to idle, so the check
    		// below can start a fresh connection.
    		BtConnectionManager.setConnState(1);
    	}       
    	
    	/** 检查蓝牙是否已开启，不发起开启请求 */
    	if(this.checkBluetooth(2, false)) {
    		
        	/** 如果BT: Idle，并且启动了蓝牙，则 启动连接会话 */
        	if(BtConnectionManager.connState == 1) {
        		// Reached only if Bluetooth is already on, because no enable prompt is raised
        		// here, and the state is idle. For example, with keepConnecting false the state
        		// becomes 1, so an enabled adapter leads straight to a connect attempt.
        		this.connectSavedDevice();
        	}
        }
		
		return contextView;
	}

	/**
	 * 响应用户的事件的发生。
	 */
	public void onClick(View v) {
		// Dispatches by view id. The overflow menu drops from popupAnchor with x offset equal to
		// minus its width minus a right margin, so its right edge sits that margin to the left of
		// the anchor's left edge.
		switch (v.getId()) {
		/** 连接设备的点击事件 */
		case R.id.connecting_btn:
			// With request true, checkBluetooth may launch the enable prompt and return false; the
			// answer then arrives in onActivityResult with code 2.
			if(this.checkBluetooth(2, true)) {
				if(BtConnectionManager.connState == 1) {
					// Unlike connectSavedDevice, the button always opens the dialog, even when an
					// address is saved.
					if(this.hasSavedMac()) {
						this.showSearchDialog(false);	// 显示进度对话框，不自动搜索
					}
					else {
						this.showSearchDialog(true);	// 显示进度搜索对话框，并自动搜索
					}
				}
				else if(BtConnectionManager.connState == 2) {
					// While connecting, the button tears the link down; in state 3 it does
					// nothing.
					BtConnectionManager.destroyBt2();		// 销毁连接
				}
			}
			break;
		/** 更多菜单按钮 */
		case R.id.nav_overflow_connect_ui:
			/** 显示菜单 */
			this.moreMenuPopup.showAsDropDown(this.popupAnchor,
            		-this.moreMenuPopup.getWidth() - (int) this.getResources().getDimension(R.dimen.list_more_menu_1_margin_right),
            		(int) this.getResources().getDimension(R.dimen.list_more_menu_1_margin_top));
			break;
		/** 关于 */
		case R.id.about:
			// The menu is hidden before acting, so it does not stay over the next screen.
			this.dismissMoreMenu();
			Utils.getInstance().showAbout();
            break;
		/** 退出 */
		case R.id.exit:
			this.dismissMoreMenu();
			// Exit stops the service, clears the stored success flag and finishes the activity;
			// System.exit then ends the whole process, so the break is never reached.
			this.activity.stopService(new Intent(this.activity,WatchmeService.class));
			SettingsStore.getInstance().putBoolean("conn_successful", false);
			this.activity.finish();
			System.exit(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查蓝牙是否开启
	 * @param requestCode 请求码
	 * @param request 是否发起请求标志
	 * @return 蓝牙已开启时为true
	 */
	private boolean checkBluetooth(int requestCode, boolean request) {
		
		// Stays false for a missing adapter and for a disabled one, whether or not the enable
		// prompt is launched. The adapter found is also stored in BtConnectionManager.adapter for
		// shared use.
		boolean enable = false;
		
		/** 获取本地蓝牙实例 */
		BtConnectionManager.adapter = BluetoothAdapter.getDefaultAdapter();
		
		/** 设备是否不支持蓝牙 */
		if(null == BtConnectionManager.adapter) {
			Utils.showToast(R.string.bt_not_support);
		}
		/** 设备支持蓝牙，则判断是否开启了蓝牙 */
		else {
			/** 开启 */
			if(BtConnectionManager.adapter.isEnabled()) { 
				
				enable = true;
			}
			else {
				
				/** 发起请求 */
				if(request) {					
					// The prompt is started for a result, so its outcome comes back later to
					// onActivityResult with the given request code.
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivityForResult(intent, requestCode);
				}
			}
		}
		return enable;
	}
	
	/** 关闭更多窗口 */
	private void dismissMoreMenu() {
		// Does nothing if the menu was never built or is already hidden.
		if(moreMenuPopup != null && this.moreMenuPopup.isShowing()) {
			this.moreMenuPopup.dismiss();
		}		
	}
	
	/**
	 * 设置状态文字
	 * @param resId 字符串资源ID
	 */
	private void setStateText(int resId) {
		
		if(this.stateText != null) {
			this.stateText.setText(resId);
		}
	}
	
	/** 处理请求开启蓝牙的返回结果 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		/** requestCode 与请求时所带的值相同 */
		switch (requestCode) {
		// Only code 2, the one checkBluetooth is given, is handled here; a declined prompt changes
		// nothing.
		case 2:
			/** When the request to enable Bluetooth returns */
			if (resultCode == Activity.RESULT_OK) {
				// Called whatever connState is, unlike the idle check in onCreateView.
				this.connectSavedDevice();
			}
		}
			
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 是否有记录上次连接蓝牙设备的“mac地址”
	 * @return true: 表示上次记录过已连接的设备的mac，否则为false
	 */
	private static boolean hasSavedMac() {
		
		// Null and the empty string both count as no saved device.
		return 	!TextUtils.isEmpty(AppConfig.btMac);
	}
	
	/**
	 * 尝试连接上次保存的设备
	 */
	private void connectSavedDevice() {
		
		/** 有存储上次连接的设备 */
		if(hasSavedMac()) {
			
			Log2.log("ConnectingFragment", "AppSetting.Preferences.btMac:" + AppConfig.btMac);
			
			/** 尝试连接保存过的mac地址 */
			this.connectDevice(AppConfig.btMac);
		}
		else {
			
			this.showSearchDialog(true);	// 显示进度搜索对话框，并自动搜索
		}
	}
	
	/**
	 * 根据mac地址，启动一个连接蓝牙设备的服务。
	 * @param mac mac地址
	 */
	private void connectDevice(String mac) {
		
		// The service gets the address under bt_mac and the action code 1 under do_what.
		// startService delivers the intent whether or not the service is already running.
		Intent intent = new Intent();
	   	intent.setClass(this.activity, WatchmeService.class);
	   	intent.putExtra("bt_mac", mac);
	   	intent.putExtra("do_what", 1);
	   	this.activity.startService(intent);
	}
	
	/**
	 * 选择设备后，连接该mac地址的设备。
	 */
	public final void onMacChanged(String mac) {
		
		// Reached through the BtMacListener reference that showSearchDialog hands to the dialog.
		this.connectDevice(mac);
	}
	
	/** 根据连接状态刷新界面（1: 空闲，2: 连接中，3: 已连接） */
	final void refreshState() {
		
        // Called once from onCreateView and then by ConnectingStateReceiver on each broadcast; any
        // value other than 1, 2 or 3 leaves the screen as it is.
        switch(BtConnectionManager.connState) {
        case 3:
        	this.resetProgress();
        	this.setStateText(R.string.connect_bt_status_connected);
        	break;
        case 2:
        	
        	// Any running animation is stopped first, then a fresh AnimationDrawable is taken from
        	// the new image and started, so repeated connecting broadcasts restart the animation
        	// rather than run two.
        	if(this.connectAnimation != null) {
        		this.connectAnimation.stop();
        	}
        	if(this.progressImage != null) {
        	   	this.progressImage.setImageResource(R.drawable.progress_indeterminate);
        	   	// The cast holds only if progress_indeterminate is an animation-list drawable.
        	   	this.connectAnimation = (AnimationDrawable) this.progressImage.getDrawable();
        	   	this.connectAnimation.start();
           	}
        	if(this.progressIndicator != null) {
        		this.progressIndicator.setImageResource(R.drawable.indicator_hint);
        		this.progressIndicator.startAnimation(this.indicatorAnimation);
        	}
        	this.setStateText(R.string.connect_bt_status_connecting);
        	break;
        case 1:
        	this.resetProgress();
        	this.setStateText(R.string.connect_bt_status_connect);
        	break;
        default:
        	break;
        }
	}
	
	/**
	 * Each resume checks Bluetooth and prompts if it is off; the return value is ignored, and an
	 * accepted prompt is handled in onActivityResult.
	 */
	@Override
	public final void onResume() {
		/** 检查蓝牙，未开启时请求开启 */
		this.checkBluetooth(2, true);
		
		/** 调用基类设置 */
		super.onResume();
	}
	
	/**
	 * Hides the menu so it does not stay open over the paused screen.
	 */
	@Override
	public final void onPause() {
		/** 关闭更多菜单 */
		this.dismissMoreMenu();
		super.onPause();
	}
	
	/**
	 * 连接过程动画复位
	 */
	private void resetProgress() {
		
		// Shared by the idle and connected states: it stops the frame animation, clears the
		// indicator animation and restores both still images.
		if(this.connectAnimation != null) {
    		this.connectAnimation.stop();
    	}
    	if(this.progressImage != null) {
    	   	this.progressImage.setImageResource(R.drawable.progress);
    	}
    	if(this.progressIndicator != null) {
    		this.progressIndicator.clearAnimation();
    		this.progressIndicator.setImageResource(R.drawable.indicator);
    	}
	}
	
	/**
	 * Pairs with the registration in onCreateView; without it the activity would keep a receiver
	 * pointing at a fragment whose view is gone.
	 */
	@Override
	public final void onDestroyView() {
		
		/** 反注册连接状态广播 */
		this.activity.unregisterReceiver(this.connStateReceiver);
		super.onDestroyView();
	}
	
	/**
	 * 显示进度对话框
	 * @param autoSearch 是否自动搜索蓝牙
	 */
	private void showSearchDialog(boolean autoSearch) {
		
		/** 绑定参数 */
		Bundle bundle = new Bundle();
		// The same bundle goes to instantiate and to arguments below, so a reused dialog still
		// gets the current autoSearch value.
		bundle.putBoolean("autoSearch", autoSearch);
		
		// The dialog fragment is created once and reused by later calls.
		if(this.searchDialog == null) {
			
			this.searchDialog = (ChooseBtDialogFragment) BaseFragment.instantiate(this.activity, ChooseBtDialogFragment.class.getName(), bundle);
	        
		}
		
		this.searchDialog.listener = this;
        
        /** 对话框尚未添加时才显示 */
        if(!(this.searchDialog.activity != null && this.searchDialog.added)) {
        	// Reached only when the dialog is not both attached to an activity and added, so a
        	// second tap while it shows adds nothing; the flags are reset before each fresh add.
        	this.searchDialog.dismissed = false;
        	this.searchDialog.shownByMe = true;
        	this.searchDialog.arguments = bundle;
        	FragmentTransaction transaction = this.fragmentManager.getTransaction();
        	transaction.add(this.searchDialog, "dialog");
        	transaction.commit();
        }
	}
}
