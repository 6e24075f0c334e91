/*
 * Holds an array of Provider entries, each with a type, priority, ID and text; the constructor
 * argument text is stored in the field ftext.
 */
package com.fentetia.watchme.gson;

public class PlainTextProvider {
	
	public Provider[] providers;
	
	public PlainTextProvider(Provider[] providers){
		this.providers = providers;
	}

	public static class Provider {

		public int type;
		public int priority;
		public int ID;
		public String ftext;
		
		public Provider(int type, int priority, int ID, String text){
			this.type     = type;
			this.priority = priority;
			this.ID       = ID;
			this.ftext    = text;
		}
		
	}

}
