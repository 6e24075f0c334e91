/*
 * Models a places lookup response: a "places" object with count, start and total and a "place"
 * array. Each Place pairs a name for the country and for each admin and locality level with an
 * Attrs object read from the key of the same name plus " attrs". None of the fields use @Expose,
 * so a Gson set to exclude unannotated fields would leave everything null.
 */
package com.fentetia.watchme.gson;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class Woeid {
	/**
	 * The JSON key "places" is bound to this single object, not to an array.
	 */
	@SerializedName("places")
	public PlaceInfo placeInfo;

	@Override
	public String toString() {
		return "Woeid [placeInfo=" + placeInfo + "]";
	}

	public class PlaceInfo {
		/**
		 * These counters are read straight from the response and are not checked against the
		 * length of places.
		 */
		public int count;
		public int start;
		public int total;
		
		@SerializedName("place")
		public Place[] places;
		
		@Override
		public String toString() {
			return "PlaceInfo [places=" + Arrays.toString(places) + ", start="
					+ start + ", count=" + count + ", total=" + total + "]";
		}

		public class Place {
			/**
			 * woeid is kept as a String here and in Attrs, so no numeric conversion takes place.
			 */
			public String woeid;
			public String country;
			/**
			 * These keys contain a space, which no Java identifier can hold, so each is mapped by
			 * SerializedName.
			 */
			@SerializedName("country attrs")
			public Attrs countryAttrs;
			
			public String admin1;
			@SerializedName("admin1 attrs")
			public Attrs admin1Attrs;
			
			public String admin2;
			@SerializedName("admin2 attrs")
			public Attrs admin2Attrs;
			
			public String admin3;
			@SerializedName("admin3 attrs")
			public Attrs admin3Attrs;
			
			public String locality1;
			@SerializedName("locality1 attrs")
			public Attrs locality1Attrs;
			
			public String locality2;
			@SerializedName("locality2 attrs")
			public Attrs locality2Attrs;
			
			@Override
			public String toString() {
				return "Place [woeid=" + woeid + ", country=" + country
						+ ", countryAttrs=" + countryAttrs + ", admin1=" + admin1
						+ ", admin1Attrs=" + admin1Attrs + ", admin2=" + admin2
						+ ", admin2Attrs=" + admin2Attrs + ", admin3=" + admin3
						+ ", admin3Attrs=" + admin3Attrs + ", locality1=" + locality1
						+ ", locality1Attrs=" + locality1Attrs + ", locality2="
						+ locality2 + ", locality2Attrs=" + locality2Attrs + "]";
			}

			/**
			 * Shared shape for every "... attrs" object: a type, a code and its own woeid.
			 */
			public class Attrs {
				public String type;
				public String code;
				public String woeid;
				
				@Override
				public String toString() {
					return "Attrs [type=" + type + ", code=" + code + ", woeid=" + woeid
							+ "]";
				}
			}
		}
	}
}
