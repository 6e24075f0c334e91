/*
 * Step record whose start time, end time and step count are all held as strings, exposed both as
 * public fields and through getters and setters.
 */
package com.fentetia.watchme.gson;

public class StepModel {
	
	public String etime;//结束时间
	public String step; //步数上传数数据
	public String stime;//开始时间
	public String getEtime() {
		return etime;
	}
	public String getStep() {
		return step;
	}
	public String getStime() {
		return stime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
}
