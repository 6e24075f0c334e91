/*
 * Static helpers convert between bytes, hex text, streams and strings, and build the world clock
 * JSON. Both JSON builders follow the same path. They format the current time through the shared
 * mCurrentFormat and collect TimeZoneModel entries, either from the selected-zone list or from the
 * two saved city names. They then write the default zone's current offset as ±hh:mm and serialize
 * a WorldClockModel with Gson. getTimeZoneText instead encodes an offset as sign, hour and minute
 * hex pairs built by toHexString.
 */
package com.fentetia.watchme.gson;

import com.fentetia.watchme.core.WatchMeApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.GsonBuilder;
import unnamed.SettingsStore;
import unnamed.Log2;

/**
 * 
 * File descripition:用来转换String的工具类
 *
 */

public class StringUtil {
	
	public static final String TAG = "StringUtil";

	/**
	 * Chunk size for each read() in the stream readers; any size works because the loops append
	 * whatever count read returns.
	 */
	static final int BUFFER_SIZE = 4096;
	
	/**
	 * This one instance is shared by both world clock builders, which set it to the phone's
	 * current zone before each use.
	 */
	private static SimpleDateFormat mCurrentFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Milliseconds in one hour (3,600,000); HOURS_1/60 is the 60,000 ms in one minute.
	 */
	private static final int HOURS_1 = 1000 * 60 * 60;

	/**
	 * Writes two uppercase hex digits per byte, left-padded with 0; masking with 0xFF turns
	 * negative bytes into 0..255, so {0x0A, (byte)0xFF} gives "0AFF".
	 */
	public static String Bytes2HexString(byte[] bytes) {
		String ret = "";
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Reverses Bytes2HexString: each pair of chars becomes one byte via uniteBytes, so "0AFF"
	 * gives {0x0A, (byte)0xFF}; with an odd length the last char is dropped because length/2
	 * rounds down.
	 */
	public static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < src.length() / 2; i++) {
			if (i * 2 > tmp.length - 1) {
				break;
			}
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	/**
	 * Each byte is one ASCII hex digit parsed by Byte.decode, and the first is shifted into the
	 * high nibble; since the nibbles share no bits the XOR acts as an OR, e.g. 'F','F' gives 0xF0
	 * ^ 0x0F = 0xFF. A non-hex char makes Byte.decode throw NumberFormatException.
	 */
	public static byte uniteBytes(byte src0, byte src1) {
		byte high = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		high = (byte) (high << 4);
		byte low = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		return (byte) (high ^ low);
	}

	/**
	 * Reads until read returns -1 and returns all bytes read; the stream is left open for the
	 * caller to close.
	 */
	public static byte[] InputStreamTOByte(InputStream in) throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
			outStream.write(data, 0, count);
		}

		return outStream.toByteArray();
	}

	/**
	 * Same read loop, then decodes the collected bytes as UTF-8.
	 */
	public static String InputStreamTOString(InputStream in) throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);

		return new String(outStream.toByteArray(), "UTF-8");
	}

	/**
	 * Same as the UTF-8 version but decodes with the named charset; an unknown name throws
	 * UnsupportedEncodingException, which is an IOException.
	 */
	public static String InputStreamTOString(InputStream in, String encoding)
			throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);

		return new String(outStream.toByteArray(), encoding);
	}

	/**
	 * Encodes one byte per char as ISO-8859-1, so chars above U+00FF become '?';
	 * InputStreamTOString reads it back as UTF-8, so only ASCII text comes back unchanged.
	 */
	public static InputStream StringTOInputStream(String in)
			throws UnsupportedEncodingException {

		return new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
	}
	
	public static InputStream byteTOInputStream(byte[] stream){
		
		return new ByteArrayInputStream(stream);
	}
	
	public static String byteTOString(byte[] in) throws IOException{
		// Wraps the array in a stream only to reuse the UTF-8 read loop.
		return InputStreamTOString(byteTOInputStream(in));
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default time zone into epoch milliseconds; text that fails
	 * to parse prints a stack trace and returns 0, which callers cannot tell apart from the epoch
	 * itself.
	 */
	public static long changeStringTimeToLong(String time) {

		long timeLong = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date = sdf.parse(time);
			timeLong = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeLong;
	}
	
	public static String defaultCountry(){
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Builds a fixed nine-char "GMT±hh:mm" from a millisecond offset: 19,800,000 ms is 330
	 * minutes, giving "GMT+05:30". Hours get exactly two digit slots, so the offset must be under
	 * 100 hours.
	 */
	@Deprecated
    private static char[] formatOffset(int offset) {
        offset = offset / 1000 / 60;
        char[] buf = new char[9];
        buf[0] = 'G';
        buf[1] = 'M';
        buf[2] = 'T';

        if (offset < 0) {
            buf[3] = '-';
            offset = -offset;
        } else {
            buf[3] = '+';
        }

        int hours = offset / 60;
        int minutes = offset % 60;

        buf[4] = (char) ('0' + hours / 10);
        buf[5] = (char) ('0' + hours % 10);

        buf[6] = ':';

        buf[7] = (char) ('0' + minutes / 10);
        buf[8] = (char) ('0' + minutes % 10);

        return buf;
    }
	
	/**
	 * Encodes a millisecond offset as three hex pairs: "00" if negative, else "01", then hours and
	 * minutes through toHexString. For +5:30 the 330 minutes give "01" + "05" + "1E" = "01051E";
	 * for -5:00 the result is "000500".
	 */
	private static String formatOffsetJiankun(int offset) {
		offset = offset / 1000 / 60;
		StringBuilder sb = new StringBuilder();
		if (offset < 0) {
			sb.append(toHexString(0));
			offset = -offset;
		} else {
			sb.append(toHexString(1));
		}
		Log2.log(TAG, "off:"+offset);

		int hours = offset / 60;
		Log2.log(TAG, "hours:"+hours);
		int minutes = offset % 60;
		Log2.log(TAG, "minutes:"+minutes);

		String hexHours = toHexString(hours);
		String hexMinutes = toHexString(minutes);
		sb.append(hexHours).append(hexMinutes);
		return sb.toString();
	}
	
	/**
	 * Uses the zone's offset at the current instant: raw offset plus DST savings while daylight
	 * time is in effect, else the raw offset alone; the lines after the append only log.
	 */
	public static String getTimeZoneText(TimeZone tz) {
        boolean daylight = tz.inDaylightTime(new Date());
        Log2.log(TAG, "夏令时："+daylight);
        StringBuilder sb = new StringBuilder();

        sb.append(formatOffsetJiankun(daylight ? tz.getRawOffset()
                + tz.getDSTSavings() : tz.getRawOffset()));

        Log2.log(TAG, "tz.getRawOffset():"+tz.getRawOffset());
        Log2.log(TAG, "tz.getDSTSavings():"+tz.getDSTSavings());
        Log2.log(TAG, "tz.getDisplayName():"+tz.getDisplayName(daylight, TimeZone.LONG));
        Log2.log(TAG, "-48转化为hex"+toHexString(-48));
        return sb.toString();
	}
	
	/**
	 * 生成世界时钟JSON，城市列表取自应用的时区列表
	 */
	public static String makeWorldClockJson(){
		String jsonBack = "";
		// The shared formatter is reset to the default zone on every call, so a change of the
		// device zone shows up in the next JSON.
		mCurrentFormat.setTimeZone(TimeZone.getDefault());
		// After stripping separators, the time is 14 digits, yyyyMMddHHmmss.
		String time = mCurrentFormat.format(new Date())
				.replace("-", "").replace(" ", "").replace(":", "");
		
		// The loop below only logs the zones; the list goes into the JSON unchanged.
		ArrayList<TimeZoneModel> zoneList = WatchMeApplication.worldClockDb.getSelectedZones();
		for(TimeZoneModel zone:zoneList){
			Log2.log(TAG, "getZoneDisplayName"+zone.getZoneDisplayName());
			Log2.log(TAG, "getZoneOffSet"+zone.getZoneOffSet());
			Log2.log(TAG, "getDaylight"+zone.getDaylight());
		}
		
		//时区系统判断
		TimeZone mTimeZone = TimeZone.getDefault();
		// DST state at this instant picks both the long display name variant and the isDST flag (1
		// or 0) written to the JSON.
		boolean isInDaylightTime = mTimeZone.inDaylightTime(new Date());
		String strCurrentPlace = mTimeZone.getDisplayName(isInDaylightTime, TimeZone.LONG,Locale.CHINA);
		int isDST = isInDaylightTime ? 1 : 0;

		Log2.log(TAG, "城市名：" + strCurrentPlace);
        Log2.log(TAG, "夏令时："+mTimeZone.inDaylightTime(new Date()));
        Log2.log(TAG, "DST："+mTimeZone.getDSTSavings());
        
        // 为了取的时区(转成时分格式UTC±hh:mm)
        int offset = mTimeZone.getOffset(Calendar.getInstance().getTimeInMillis());
        // getOffset already includes DST for now; the absolute value lets the sign be written
        // apart, e.g. -9,000,000 ms gives "-", hour 2 and minute 150 % 60 = 30, so "-02:30".
        int absOffset = Math.abs(offset);
        StringBuilder tzTimeStr = new StringBuilder();
        if(offset<0){
        	tzTimeStr.append('-');
        }else{
        	tzTimeStr.append('+');
        }
        int hour = absOffset/HOURS_1;
        if(hour<10){
        	tzTimeStr.append('0');
        }
        tzTimeStr.append(hour);
        tzTimeStr.append(':');
        // Total minutes modulo 60 keeps only the part below a full hour.
        int minute = (absOffset/(HOURS_1/60))%60;
        if(minute<10){
        	tzTimeStr.append('0');
        }
        tzTimeStr.append(minute);
        Log2.log(TAG, "当前时区：" + tzTimeStr.toString());
		
		WorldClockModel.WorldClock worldclock = new WorldClockModel.WorldClock(strCurrentPlace, time, tzTimeStr.toString(), isDST, zoneList);
		WorldClockModel worldClockModel = new  WorldClockModel(worldclock);
		// Gson writes the TimeZoneModel entries with their @SerializedName names and leaves out
		// the transient zoneSelected.
		GsonBuilder build = new GsonBuilder();
		build.enableComplexMapKeySerialization();
		jsonBack = build.create().toJson(worldClockModel);
		Log2.log(TAG, "worldClockJson:"+jsonBack);
		return jsonBack;
	}
	
	/**
	 * 生成世界时钟JSON，城市取自本地保存的两个世界时钟城市
	 */
	public static String makeWorldClockJsonFromSharedPreferences(){
		// Same output as makeWorldClockJson, but the list holds only the two saved cities. A name
		// that findZone cannot resolve is skipped, so the list has 0 to 2 entries.
		String jsonBack = "";
		mCurrentFormat.setTimeZone(TimeZone.getDefault());
		String time = mCurrentFormat.format(new Date())
				.replace("-", "").replace(" ", "").replace(":", "");
		
		ArrayList<TimeZoneModel> zoneList = new ArrayList<TimeZoneModel>();
		// City one is added before city two, so their order in the JSON follows the saved slots.
		String timeZoneSet = SettingsStore.getInstance().getString("world_clock_city_one_name");
        String timeZoneSet2 = SettingsStore.getInstance().getString("world_clock_city_two_name");
        
		TimeZoneModel zone1 = WatchMeApplication.worldClockDb.findZone(timeZoneSet);
        TimeZoneModel zone2 = WatchMeApplication.worldClockDb.findZone(timeZoneSet2);
        
        if(zone1!=null){
        	zoneList.add(zone1);
        }
        
        if(zone2!=null){
        	zoneList.add(zone2);
        }
		for(TimeZoneModel zone:zoneList){
			Log2.log(TAG, "getZoneDisplayName"+zone.getZoneDisplayName());
			Log2.log(TAG, "getZoneOffSet"+zone.getZoneOffSet());
			Log2.log(TAG, "getDaylight"+zone.getDaylight());
		}
		
		//时区系统判断
		TimeZone mTimeZone = TimeZone.getDefault();
		// The DST, name and offset steps from here on repeat makeWorldClockJson, and the two must
		// stay alike to give the same header fields.
		boolean isInDaylightTime = mTimeZone.inDaylightTime(new Date());
		String strCurrentPlace = mTimeZone.getDisplayName(isInDaylightTime, TimeZone.LONG,Locale.CHINA);
		int isDST = isInDaylightTime ? 1 : 0;

		Log2.log(TAG, "城市名：" + strCurrentPlace);
        Log2.log(TAG, "夏令时："+mTimeZone.inDaylightTime(new Date()));
        Log2.log(TAG, "DST："+mTimeZone.getDSTSavings());
        
        // 为了取的时区(转成时分格式UTC±hh:mm)
        int offset = mTimeZone.getOffset(Calendar.getInstance().getTimeInMillis());
        int absOffset = Math.abs(offset);
        StringBuilder tzTimeStr = new StringBuilder();
        if(offset<0){
        	tzTimeStr.append('-');
        }else{
        	tzTimeStr.append('+');
        }
        int hour = absOffset/HOURS_1;
        if(hour<10){
        	tzTimeStr.append('0');
        }
        tzTimeStr.append(hour);
        tzTimeStr.append(':');
        int minute = (absOffset/(HOURS_1/60))%60;
        if(minute<10){
        	tzTimeStr.append('0');
        }
        tzTimeStr.append(minute);
        Log2.log(TAG, "当前时区：" + tzTimeStr.toString());
		
		WorldClockModel.WorldClock worldclock = new WorldClockModel.WorldClock(strCurrentPlace, time, tzTimeStr.toString(), isDST, zoneList);
		WorldClockModel worldClockModel = new  WorldClockModel(worldclock);
		GsonBuilder build = new GsonBuilder();
		build.enableComplexMapKeySerialization();
		jsonBack = build.create().toJson(worldClockModel);
		Log2.log(TAG, "worldClockJson:"+jsonBack);
		return jsonBack;
	}
	
    // 功能：给定一个字符串自动分割
    //参数：String content所要分割的字符串
    //		int	   split_bytes每个包的byte长度
    //返回：String[]分割好的字符串
    public static String[] split(String content,int split_bytes) {
        // Pieces hold split_bytes-1 chars and the last takes the remainder: for length 10 and
        // split_bytes 4, 10/3 = 3, and 10 > 9 makes it 4 pieces of 3, 3, 3 and 1 chars. Lengths
        // count chars, not bytes.
        int len = content.length();
        String[] split_content = null;
 
        // Content no longer than split_bytes is returned whole, so a length of exactly split_bytes
        // gives one piece of split_bytes chars rather than two.
        if(len > split_bytes) {
            //每段split_bytes-1个字符时的整段数
        	int pieceCount = len / (split_bytes-1);
            //实际要分割成的internalCount
            pieceCount = len <= pieceCount * (split_bytes-1) ? pieceCount : pieceCount + 1;
            split_content = new String[pieceCount];
            
            int begin = 0;
            int every_num = split_bytes - 1;
            for(int i = 0;i < split_content.length;i++) {
                //最后一段取剩余部分
            	if(i == split_content.length - 1) {
                    // The remainder is at most split_bytes-1 because pieceCount was rounded up.
                    every_num = len - begin;
                }
            	split_content[i] = content.substring(begin,begin + every_num);
                begin += every_num;
            }
        } else {
        	split_content = new String[1];
        	split_content[0] = content;
        }
        return split_content;
 
    }

    
    /*功能：数字转化为16进制字符串
     * 参数： int number遍历的int数字
     * 返回：String 16进制字符串
     */
    public static String toHexString(int number){
    	// Pads to an even number of digits so each byte takes two chars: 330 gives "14a", padded
    	// and uppercased to "014A"; negatives come out in two's complement, so -48 gives
    	// "FFFFFFD0".
    	String string =Integer.toHexString(number);
    	int odd = string.length()%2;
    	if(odd!=0){
    		return '0'+string.toUpperCase();
    	}else{
    		return string.toUpperCase();
    	}
    }
}
