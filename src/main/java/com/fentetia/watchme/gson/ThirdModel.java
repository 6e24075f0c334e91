/*
 * Holds one notification record that Gson serializes under the key "notify", with all fields
 * public and set once by the constructor.
 */
package com.fentetia.watchme.gson;

public class ThirdModel {
	
	public Nofity notify;
	
	public ThirdModel(Nofity notify){
		
		this.notify = notify;
		
	}

	public static class Nofity {
		
		public int type;
		public int priority;
		public int ID;
		public int atype;
		public String title;
		public String stitle;
		public String content;
		public int kevent;
		public String ticon;
		public String licon;
		public String ricon;
		
		public Nofity(int type,int priority,int ID,int atype,String title,String stitle,String content,int kevent,String ticon,String licon,String ricon){
			
			this.type = type;
			this.priority = priority;
			this.ID = ID;
			this.atype = atype;
			// Titles over 20 chars are cut to their first 18, while titles of 19 or 20 stay whole;
			// a null title throws NullPointerException here.
			if(title.length()>20){
				this.title = title.substring(0,18);
			}else{
				this.title= title;
			}
			
			this.stitle = stitle;
			this.content = content;
			this.kevent = kevent;
			this.ticon = ticon;
			this.licon = licon;
			this.ricon = ricon;
			
		}
	}
}
