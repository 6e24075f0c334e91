/*
 * Mirrors the nested query.results.channel weather JSON, with an item for the current condition,
 * the forecasts and the position, plus a location. Each level is a non-static inner class whose
 * toString prints its fields and nests the next level. Every field carries @Expose, but that only
 * limits binding when a Gson is built to exclude fields without it; createGson in Utils does not
 * do so. pubDate is a Date, so its text must match the date pattern of the Gson that reads it.
 * Counts, coordinates and temperatures stay as strings.
 */
package com.fentetia.watchme.gson;

import java.util.Arrays;
import java.util.Date;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Weather {
	@Expose
	public Query query;

	@Override
	public String toString() {
		// super.toString() adds Object's class-name@hash text to the output.
		return "Weather" + super.toString() + " [query=" + query + "]";
	}

	public class Query {
		@Expose
		public String count;
		@Expose
		public Results results;

		@Override
		public String toString() {
			return "Query [count=" + count + ", results=" + results + "]";
		}

		public class Results {
			@Expose
			public Channel channel;

			@Override
			public String toString() {
				return "Results [channel=" + channel + "]";
			}

			public class Channel {
				@Expose
				public Item item;
				@Expose
				public Location location;

				@Override
				public String toString() {
					return "Channel [item=" + item + ", location=" + location + "]";
				}

				public class Location {
					@Expose
					public String city;
					@Expose
					public String country;
					@Expose
					public String region;

					@Override
					public String toString() {
						return "Location [city=" + city + ", country=" + country + ", region="
								+ region + "]";
					}
				}

				public class Item {
					@Expose
					public Condition condition;
					@Expose
					@SerializedName("forecast")
					public ForecastWeather[] forecasts;
					@Expose
					public String lat;
					@Expose
					@SerializedName("long")
					public String lon;
					@Expose
					public String title;
					
					/**
					 * Parsed as a Date rather than kept as text, so a mismatch with the Gson date
					 * pattern fails the whole parse.
					 */
					@Expose
					public Date pubDate;

					@Override
					public String toString() {
						return "Item [condition=" + condition + ", forecasts="
								+ Arrays.toString(forecasts) + ", lat=" + lat + ", lon=" + lon
								+ ", title=" + title + ", pubDate=" + pubDate + "]";
					}

					public class Condition {
						@Expose
						public String code;
						@Expose
						public String date;
						@Expose
						public String temp;
						@Expose
						public String text;

						@Override
						public String toString() {
							return "Condition [code=" + code + ", date=" + date + ", text="
									+ text + ", temp=" + temp + "]";
						}	
					}

					public class ForecastWeather {
						@Expose
						public String code;
						@Expose
						public String high;
						@Expose
						public String low;
						@Expose
						public String text;
						
						@Override
						public String toString() {
							return "ForecastWeather [code=" + code + ", high=" + high + ", low="
									+ low + ", text=" + text + "]";
						}
					}
				}
			}
		}
	}
}
