/*
 * Handles the two broadcasts of a step sync. A sync request makes it send a step query through
 * ProtocolHelper, and a sync result of 0 clears every row of the local step table, so stored steps
 * are removed only after a reported success.
 */
package com.fentetia.watchme.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import unnamed.Log2;
import unnamed.ProtocolHelper;
import unnamed.StepDataHelper;

/*
 * 步数同步接收类
 */
public class StepSyncReceiver extends BroadcastReceiver{
	
	// 封装详细的计步数据
	public static String startTimeKey = "start_time";
	/**
	 * onReceive reads none of these keys or the reply action; it uses only the sync_result extra.
	 */
	public static String stepValueKey = "step_value";
	public static String endTimeKey   = "end_time";
	public static String stepItemsKey = "step_items";
	
	//计步同步请求(sync step)
	private static String syncStepAction = "yulong.android.CWatch.ACTION.SYNC_STEP";
	//计步同步确认（reply step）
	public static String replyStepAction = "yulong.android.CWatch.ACTION.REPLY_STEP";
	
	
	//计步同步结果（sync result）
	private static String syncStepResultAction = "yulong.android.CWatch.ACTION.SYNC_STEP_RESULT";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 接收广播
		
		if(intent.getAction().equals(syncStepAction)){
			//收到计步同步请求，则发送计步同步命令
			
			Log2.log("StepSyncReceiver", "开始同步计步数据");
			
			ProtocolHelper.sendStepQuery();
		}
		
		else if(intent.getAction().equals(syncStepResultAction)){
			//收到计步同步结果
			int syncResult = intent.getIntExtra("sync_result", -1);
			Log2.log("StepSyncReceiver", "返回结果" + syncResult);
			if(syncResult == 0){//同步结果为成功
				StepDataHelper stepDbHelper = StepDataHelper.getInstance(context);
				
				SQLiteDatabase db = stepDbHelper.getReadableDatabase();
				
				db.delete("step", null, null);
				
				db.close();
				
				Log2.log("StepSyncReceiver", "同步成功，清楚数据库中的数据");
			}
		}
	}

}
