/*
 * Gson model of app registration data. Each public field has a SerializedName that maps it to a
 * snake_case JSON key, and every field has a plain getter and setter.
 */
package com.fentetia.watchme.gson;

import com.google.gson.annotations.SerializedName;

public class AppRegisterInfo {
	public AppRegisterInfo() {
	}
	
	/**
	 * Without an annotation, Gson uses the field name itself, so this value maps to the key Id;
	 * because the field is private, other code reaches it only through getId and setId.
	 */
	private String Id;
	
	@SerializedName("customer_id")
	public String CustomerID;
	@SerializedName("product_subid")
	public String ProductSubID;
	@SerializedName("chip_id")
	public String ChipID;
	@SerializedName("app_id")
	public String AppID;
	@SerializedName("device_model")
	public String DeviceModel;
	@SerializedName("device_imei")
	public String DeviceIMEI;
	@SerializedName("location_info")
	public String LocationInfo;
	public String getId() {
		return Id;
	}
	public String getCustomerID() {
		return CustomerID;
	}
	public String getProductSubID() {
		return ProductSubID;
	}
	public String getChipID() {
		return ChipID;
	}
	public String getAppID() {
		return AppID;
	}
	public String getDeviceModel() {
		return DeviceModel;
	}
	public String getDeviceIMEI() {
		return DeviceIMEI;
	}
	public String getLocationInfo() {
		return LocationInfo;
	}
	public void setId(String id) {
		Id = id;
	}
	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}
	public void setProductSubID(String productSubID) {
		ProductSubID = productSubID;
	}
	public void setChipID(String chipID) {
		ChipID = chipID;
	}
	public void setAppID(String appID) {
		AppID = appID;
	}
	public void setDeviceModel(String deviceModel) {
		DeviceModel = deviceModel;
	}
	public void setDeviceIMEI(String deviceIMEI) {
		DeviceIMEI = deviceIMEI;
	}
	public void setLocationInfo(String locationInfo) {
		LocationInfo = locationInfo;
	}
	
	
	
}
