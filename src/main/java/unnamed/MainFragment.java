/*
 * Runs the main screen. It shows the shared connection state as an icon that connects or
 * disconnects when tapped, and offers an overflow menu for about, update check, an SMS test and
 * disconnect-and-exit. On creation it may post a delayed update check, registers a
 * MainStateReceiver that calls updateStateIcon on each state broadcast, and replaces
 * content_fragment with a SettingsFragment. The receiver is unregistered in onDestroyView, and
 * checkUpdate checks the network again before it calls UpdateManager.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.AboutActivity;
import com.fentetia.watchme.core.WatchmeService;
import com.fentetia.watchme.gson.Utils;

import java.util.Date;
import java.util.Random;

/**
 * 主界面Fragment，显示连接状态和更多菜单。
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Starts with the connecting animation resource, then updateStateIcon sets it; it also serves
	 * as the connect and disconnect button.
	 */
	private ImageView connectStateImage = null;
	
	private ImageButton moreMenuButton = null;
	
	/**
	 * Anchor for the overflow menu's drop-down position.
	 */
	private View topView = null;
	
	/**
	 * Set only in the connecting case from the icon's drawable; stopped before every later state
	 * is drawn.
	 */
	private AnimationDrawable connectAnimation = null;
	
	/**
	 * see: {@link MainFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup)}
	 */
	private BroadcastReceiver connStateReceiver = new MainStateReceiver(this);
	
	/**
	 * The more menu, see: {@link PopupWindow}
	 */
	private PopupWindow moreMenuPopup;
	
	/**
	 * Static; filled in onCreateView from the display width in pixels and used for the menu's x
	 * offset.
	 */
	private static int screenWidth;
	
	/** 是否检查网络并自动检查更新 */
	private static boolean checkNetwork = true;
	
	private Random random = new Random();
	
	private String []names = new String[]{"UserA","UserB","UserC","UserD","UserE",
			"UserF","UserG","UserH","UserI"};
	private String [] secretarys = new String[]{"Hi~~~~","Ni hao","Thank you~","Hello !","International Big Mouth",
			"Say you la la","Work Happy!!!","Did good job!!!"};
	
	/** 创建视图，并对加载相应的数据。 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {

		// When online, the update check is posted through DelayedUpdateCheckTask 1000 ms later on a
		// Handler for the current thread. When offline, only a toast is shown.
		if(checkNetwork) {
			if(!Utils.getInstance().checkConnection()) {
				
				/** 提示网络连接失败 */
				Utils.showToast(this.activity.getString(R.string.txt_no_network_tips));
				
			} else {
							
				/** 自动检查更新 */
				new Handler().postDelayed(new DelayedUpdateCheckTask(this), 1000);
			}
		}
		
		View contextView = inflater.inflate(R.layout.fragment_main, container, false);
		
		this.connectStateImage = (ImageView) contextView.findViewById(R.id.main_connect_state);
		this.connectStateImage.setOnClickListener(this);
		
		// For state values other than 1, 2 or 3, this image stays, but its animation is not
		// started.
		this.connectStateImage.setImageResource(R.drawable.nav_connect_anim);
		this.moreMenuButton = (ImageButton) contextView.findViewById(R.id.more_menu_btn);
		this.moreMenuButton.setOnClickListener(this);
		
		// Draws the current state before the receiver is registered, so the icon is right even
		// without a broadcast.
		this.updateStateIcon();
		
        IntentFilter filter = new IntentFilter();
        /** 连接状态 */
        filter.addAction("com.fentetia.watchme.update_conn_state");
        // Registered on the activity; onDestroyView must unregister it.
        this.activity.registerReceiver(this.connStateReceiver, filter);
        
        
        this.topView = contextView.findViewById(R.id.main_top);
        
        // Built again for each view; the transparent background with focusable and
        // outside-touchable settings lets a touch outside close it.
        this.moreMenuPopup = new PopupWindow(this.activity);
        View moreMenuContent = LayoutInflater.from(this.activity).inflate(R.layout.list_more_menu2, null);
        moreMenuContent.findViewById(R.id.about).setOnClickListener(this);
        moreMenuContent.findViewById(R.id.update).setOnClickListener(this);
        moreMenuContent.findViewById(R.id.ping).setOnClickListener(this);
        moreMenuContent.findViewById(R.id.disconnect_exit).setOnClickListener(this);
        this.moreMenuPopup.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
        this.moreMenuPopup.setContentView(moreMenuContent);
        this.moreMenuPopup.setFocusable(true);
        this.moreMenuPopup.setOutsideTouchable(true);
        this.moreMenuPopup.setWidth((int) this.getResources().getDimension(R.dimen.list_more_menu_2_width));
        this.moreMenuPopup.setHeight((int) this.getResources().getDimension(R.dimen.list_more_menu_2_height));
        
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Written each time the view is created; for example 1080 on a display 1080 pixels wide.
        screenWidth = outMetrics.widthPixels;		
        
		/** 进入设置界面 */
			FragmentTransaction transaction = this.fragmentManager.getTransaction();
			// Each new view puts a fresh SettingsFragment, with no arguments, into
			// content_fragment.
			transaction.replace(R.id.content_fragment, BaseFragment.instantiate(this.activity, SettingsFragment.class.getName(), null));
			transaction.commitAllowingStateLoss();
		
		return contextView;
	}
	
	/** 根据连接状态更新图标（1: 空闲，2: 连接中，3: 已连接） */
	final void updateStateIcon() {
		
        // Cases 3 and 1 show still images and only case 2 starts an animation. Cases 3 and 1 use
        // connectStateImage without a null check, so they need onCreateView to have run.
        switch(BtConnectionManager.connState) {
        case 3:
        	
        	if(this.connectAnimation != null) {
        		this.connectAnimation.stop();
        	}
        	this.connectStateImage.setImageResource(R.drawable.nav_idle);
        	break;
        case 2:
        	if(this.connectAnimation != null) {
        		this.connectAnimation.stop();
        	}
        	if(this.connectStateImage != null) {
        	   	this.connectStateImage.setImageResource(R.drawable.nav_connect_anim);
        	   	// The cast holds only if nav_connect_anim is an animation-list drawable.
        	   	this.connectAnimation = (AnimationDrawable) this.connectStateImage.getDrawable();
        	   	this.connectAnimation.start();
           	}
        	break;
        case 1:
        	
        	if(this.connectAnimation != null) {
        		this.connectAnimation.stop();
        	}        
            this.connectStateImage.setImageResource(R.drawable.nav_sleep);
        	break;
        default:
        	break;
        }
	}
	
	/** 单选组选择变化时调用，不做处理。 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/** 当事件点击时执行。 */
	public void onClick(View v) {
		switch (v.getId()) {
		/** 根据连接状态连接或断开蓝牙 */
		case R.id.main_connect_state:
			// A tap while connected or connecting tears the link down. While idle, it asks
			// WatchmeService to connect to AppConfig.btMac with do_what 1, and the address is sent
			// as it is.
			switch(BtConnectionManager.connState) {
	        case 3:
	        	BtConnectionManager.destroyBt2();
	        	
	        	break;
	        case 2:
	        	BtConnectionManager.destroyBt2();
	        	break;
	        case 1:
	        	String mac = AppConfig.btMac;
	        	Intent intent = new Intent();
			   	intent.setClass(this.activity, WatchmeService.class);
			   	intent.putExtra("bt_mac", mac);
			   	intent.putExtra("do_what", 1);
			   	this.activity.startService(intent);
	        	break;
	        default:
	        	break;
	        }
			break;
		// x equals screen width minus menu width minus right margin, measured from topView's left
		// edge; for example 1080 − 300 − 16 = 764, which puts the menu's right edge 16 pixels in
		// from a full-width top view's right side.
		case R.id.more_menu_btn:
			
			/** 显示更多 */
            this.moreMenuPopup.showAsDropDown(this.topView,
            		MainFragment.screenWidth - this.moreMenuPopup.getWidth() - (int) this.getResources().getDimension(R.dimen.list_more_menu_2_margin_right),
            		(int) this.getResources().getDimension(R.dimen.list_more_menu_2_margin_top));
			break;
		case R.id.about:
			this.dismissMoreMenu();
			this.startActivity(new Intent(this.activity, AboutActivity.class));
			break;
		case R.id.update:
			this.dismissMoreMenu();
			
			// This is a manual check with a hint; when checkNetwork is off, only a not-supported
			// toast appears.
			if(checkNetwork) {
				this.checkUpdate(this.activity, true, true);
			} else {
				Utils.showToast(this.activity.getString(R.string.not_surport_update));
			}
			break;
		case R.id.ping:
			this.dismissMoreMenu();
			
			String title = this.getString(R.string.bt_connect_text);
			String sms = this.getString(R.string.bt_connect_success);
			pingCount = (++pingCount) % 2;
			
			// The test message is built from two string resources and the current time; with SMS
			// turned off in AppConfig, only a toast appears.
			if(AppConfig.smsEnabled) {
				
				ProtocolHelper.sendSMS("110", title, sms, new Date());
			} else {
				
				Utils.showToast("SMS Info is closed");
			}
			break;
		case R.id.disconnect_exit:
			this.dismissMoreMenu();
			// The dialog gets this fragment so its Disconnect button can stop the service and
			// finish this activity.
			MainDisconnectDialog dialog = new MainDisconnectDialog(this, this.activity);
	        dialog.create().show();
			break;
		default:
			break;
		}
	}
	
	private void dismissMoreMenu()
    {
    	if(this.moreMenuPopup != null && this.moreMenuPopup.isShowing()) {
    		this.moreMenuPopup.dismiss();
    	}		
    }
	
	/**
	 * ping点击计数，在0和1之间交替。
	 */
	private int pingCount = 0;
	
	@Override
	public final void onDestroyView() {

		// Hides the menu first so the popup does not outlive its anchor view.
		this.dismissMoreMenu();
		/** 反注册连接状态广播 */
		this.activity.unregisterReceiver(this.connStateReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Checks connectivity again when called, because the delayed task runs later than the first
	 * check. manual and hint are passed straight to UpdateManager.checkUpdate.
	 */
	public final void checkUpdate(Context context, boolean manual, boolean hint) {
		// Offline, only a toast appears; online, manual and hint go unchanged to the UpdateManager
		// instance for the given context.
		if(!Utils.getInstance().checkConnection()) {
			
			/** 提示网络连接失败 */
			Utils.showToast(this.activity.getString(R.string.txt_no_network_tips));
			
		} else {
			/** 获取升级管理实例 */
			UpdateManager updateManager = UpdateManager.getInstance(context);
			
			/** 检查升级更新 */
			updateManager.checkUpdate(manual, hint);
		}
	}
}
