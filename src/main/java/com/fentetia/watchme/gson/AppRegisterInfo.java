package com.fentetia.watchme.gson;

import unnamed.JsonKey;

public class AppRegisterInfo {
	public AppRegisterInfo() {
	}
	
	private String Id;
	
	@JsonKey("customer_id")
	public String CustomerID;
	@JsonKey("product_subid")
	public String ProductSubID;
	@JsonKey("chip_id")
	public String ChipID;
	@JsonKey("app_id")
	public String AppID;
	@JsonKey("device_model")
	public String DeviceModel;
	@JsonKey("device_imei")
	public String DeviceIMEI;
	@JsonKey("location_info")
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
