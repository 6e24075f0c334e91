package com.fentetia.watchme.gson;

import java.util.Arrays;
import java.util.Date;

import unnamed.JsonName;
import unnamed.Persisted;

/**
 * Mirrors the nested JSON query.results.channel. The nested classes are inner (non-static), so
 * creating one outside the parser needs an enclosing instance.
 */
public class Weather {
	@Persisted
	public Query query;

	@Override
	public String toString() {
		return "Weather" + super.toString() + " [query=" + query + "]";
	}

	public class Query {
		@Persisted
		public String count;
		@Persisted
		public Results results;

		@Override
		public String toString() {
			return "Query [count=" + count + ", results=" + results + "]";
		}

		public class Results {
			@Persisted
			public Channel channel;

			@Override
			public String toString() {
				return "Results [channel=" + channel + "]";
			}

			public class Channel {
				@Persisted
				public Item item;
				@Persisted
				public Location location;

				@Override
				public String toString() {
					return "Channel [item=" + item + ", location=" + location + "]";
				}

				public class Location {
					@Persisted
					public String city;
					@Persisted
					public String country;
					@Persisted
					public String region;

					@Override
					public String toString() {
						return "Location [city=" + city + ", country=" + country + ", region="
								+ region + "]";
					}
				}

				public class Item {
					@Persisted
					public Condition condition;
					/**
					 * The JSON key "forecast" holds an array of entries.
					 */
					@Persisted
					@JsonName(value = "forecast")
					public ForecastWeather[] forecasts;
					@Persisted
					public String lat;
					/**
					 * "long" is a Java keyword, so the field is named lon and mapped explicitly.
					 */
					@Persisted
					@JsonName(value = "long")
					public String lon;
					@Persisted
					public String title;
					
					/**
					 * The only Date field. Every other value, including temperatures and
					 * coordinates, stays a string.
					 */
					@Persisted
					public Date pubDate;

					@Override
					public String toString() {
						return "Item [condition=" + condition + ", forecasts="
								+ Arrays.toString(forecasts) + ", lat=" + lat + ", lon=" + lon
								+ ", title=" + title + ", pubDate=" + pubDate + "]";
					}

					public class Condition {
						@Persisted
						public String code;
						@Persisted
						public String date;
						@Persisted
						public String temp;
						@Persisted
						public String text;

						@Override
						public String toString() {
							return "Condition [code=" + code + ", date=" + date + ", text="
									+ text + ", temp=" + temp + "]";
						}	
					}

					public class ForecastWeather {
						@Persisted
						public String code;
						@Persisted
						public String high;
						@Persisted
						public String low;
						@Persisted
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
