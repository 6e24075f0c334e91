/*
 * Converts text that contains Chinese characters into pinyin spellings using pinyin4j or
 * HanziToPinyin. In the two pinyin4j methods, every char above 128 is looked up as lowercase
 * pinyin without tones and its first reading is used, while other chars are copied unchanged. A
 * char that has no reading is dropped.
 */
package com.fentetia.watchme.gson;

import android.util.Log;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import unnamed.HanziToPinyin;

public class PinYin {

	
	public static String cn2FirstSpell(String chinese) {  
        StringBuffer pybf = new StringBuffer();  
        char[] arr = chinese.toCharArray();  
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        // Appends only the first letter of each reading; the result is then uppercased and
        // trimmed, so the ASCII input "ab c " gives "AB C".
        for (int i = 0; i < arr.length; i++) { 
        	Log.d("NEVER", String.valueOf(arr[i]));
        	if (arr[i] > 128) {  
        		try {  
        			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(  
        					arr[i], defaultFormat);  
        			if (pinyins != null && pinyins.length > 0) {  
        				pybf.append(pinyins[0].charAt(0));  
        			}  
        		} catch (BadHanyuPinyinOutputFormatCombination e) {  
        			e.printStackTrace();  
        		}  
        	} else {  
        		pybf.append(arr[i]);  
        	}  
        }  
        return pybf.toString().toUpperCase().trim();
	}
	
	
    public static String cn2Spell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 128) {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
					if (pinyins != null && pinyins.length > 0) {
						pybf.append(pinyins[0]);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		// Only the first letter of the whole result is capitalised, not each syllable, so ab gives
		// Ab; an empty result returns at once because substring(0, 1) would fail on it.
		if (pybf.length() == 0) {
			return "";
		}
		return pybf.substring(0, 1).toUpperCase() + pybf.substring(1);
	}
    
    /**
     * Unlike the other two methods, this one lowercases each pinyin token and then capitalises its
     * first letter, and it keeps non-pinyin tokens as their source text; a null or empty token
     * list yields an empty string.
     */
    public static String getPinYin(String wordStr) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(wordStr);
		
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				// type 2: token carries pinyin in target
				if (HanziToPinyin.Token.PINYIN == token.type) {
					System.out.println("token.target:" + token.target);
					String s = token.target.toLowerCase();
					sb.append(s.substring(0, 1).toUpperCase() + s.substring(1));
				} else {
					sb.append(token.source);
				}
			}
		}
	
		return sb.toString();
	}

}
