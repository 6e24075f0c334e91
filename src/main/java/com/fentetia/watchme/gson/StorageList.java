/*
 * Looks up storage volumes by calling StorageManager methods by name through reflection. The
 * constructor resolves getVolumePaths, getVolumeList and getVolumeState once, and the instance
 * methods invoke them on the activity's StorageManager. Each wrapper prints any reflection failure
 * and returns null, and getSdcardPath and hasExtSdcard are built on the volume list.
 */
package com.fentetia.watchme.gson;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.Log2;

public class StorageList {
	public static final String TAG = "StorageList";
	private Activity mActivity;
	private StorageManager mStorageManager;

	private Method mMethodGetList;
	private Method mMethodGetPaths;
	private Method mGetVolumeState;
	
	public static final int INTERNAL_SDCARD = 0;
	public static final int EXTERNAL_SDCARD = 1;

	public StorageList(Activity activity) {
		mActivity = activity;
		// With a null activity, the manager and all three Method fields stay null.
		if (mActivity != null) {
			mStorageManager = (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);
			try {
				mMethodGetPaths = mStorageManager.getClass().getMethod(
						"getVolumePaths");
				mMethodGetList = mStorageManager.getClass().getMethod(
						"getVolumeList");
				mGetVolumeState = mStorageManager.getClass().getMethod(
						"getVolumeState", new Class[] { String.class });

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index 0 is taken as internal storage and 1 as external, matching INTERNAL_SDCARD and
	 * EXTERNAL_SDCARD. A type of 2 or more, or an index past the volume count, gives null, so
	 * asking for 1 when there is only one volume returns null.
	 */
	public String getSdcardPath(int sdcardType) {
		StorageVolume[] volumes = getVolumeList();
		String path = null;
		if (null != volumes && 0 < volumes.length) {
			if(sdcardType < 2 && sdcardType < volumes.length){
				path = volumes[sdcardType].getPath();
			}	
		}
		return path;
	}

	public StorageVolume[] getVolumeList() {
		StorageVolume[] volumeList = null;
		try {
			volumeList = (StorageVolume[]) mMethodGetList
					.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return volumeList;
	}

	public String[] getVolumePaths() {
		String[] paths = null;
		try{
			paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paths;
	}

	public String getVolumeState(String path) {
		String state = null;
		try {
			state = (String) mGetVolumeState.invoke(mStorageManager, path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Returns true at the first volume that is removable and whose state is MEDIA_MOUNTED; both
	 * the logging and the loop stop there.
	 */
	public boolean hasExtSdcard(){
		boolean rc = false;
		StorageVolume[] volumeList = getVolumeList();
		for(int i = 0; i < volumeList.length; i++){
			String volumePath = volumeList[i].getPath();
			boolean removable = volumeList[i].isRemovable();
			String state = getVolumeState(volumePath);
			if(removable && Environment.MEDIA_MOUNTED.equals(state)){
				rc = true;
				Log2.log(TAG, "volumePath---:" + volumePath);
				Log2.log(TAG, "removable---:" + removable);
				Log2.log(TAG, "state---" + state);
				break;
			}
		}
		return rc;		
	}
	
	
}
