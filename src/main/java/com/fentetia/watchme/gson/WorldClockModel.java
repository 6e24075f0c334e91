/*
 * Serializable world-clock model: a wrapper whose "wClock" key holds one WorldClock, which has a
 * city, time, zone, DST flag and a list of other clocks under "oClock". Both classes can be built
 * through their constructors as well as filled by Gson.
 */
package com.fentetia.watchme.gson;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class WorldClockModel {

	/**
	 * The outer key is "wClock", while the inner field named wClock maps to "oClock"; the Java
	 * names and JSON keys cross over, so match on the keys.
	 */
	@SerializedName("wClock")
	public WorldClock worldClock;
	
	public WorldClockModel(WorldClock worldClock){
		this.worldClock = worldClock;
	}

	/**
	 * Static nested, so a WorldClock can be created without a WorldClockModel instance, as the
	 * constructor above needs.
	 */
	public static class WorldClock {
		
		public String cCity;
	    public String cTime;
	    public String cZone;
	    public int cDst;
	    
	    @SerializedName("oClock")
	    public ArrayList wClock;
	    
	    public WorldClock(String cCity,String cTime,String cZone,int cDst,ArrayList wClock){
	    	this.cCity = cCity;
	    	this.cTime = cTime;
	    	this.cZone = cZone;
	    	this.cDst = cDst;
	    	this.wClock = wClock;
	    }

		public ArrayList getwClock() {
			return wClock;
		}

		public void setwClock(ArrayList wClock) {
			this.wClock = wClock;
		}
	}
}
