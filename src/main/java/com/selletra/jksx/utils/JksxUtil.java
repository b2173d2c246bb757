package com.selletra.jksx.utils;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import com.selletra.jksx.R;

public class JksxUtil {

	private Context context;

	public JksxUtil(Context context) {
		this.context = context;
	}

	/**
	 * selected is a comma-separated value list and type is "gender" or "hobby". Each value is
	 * found in type_values, and the label at the same index is taken. With values {"1","2","3"}
	 * and labels {"a","b","c"}, "1,3" gives "a、c". Unknown values are skipped; an empty selected
	 * gives "".
	 */
	public String findNames(String type, String selected) {
		String names = "";
		// 爱好
		String[] hobbynames;
		hobbynames = context.getResources().getStringArray(R.array.hobby);
		if (StringUtils.isNotEmpty(selected)) {
			String[] array = getCategory(type);
			String[] array_values = getCategory(type + "_values");
			// 截取逗号分开的各个值
			String[] split = selected.split(",");
			for (int i = 0; i < split.length; i++) {
				if (indexOf(array_values, split[i]) != -1) {
					names = names + array[indexOf(array_values, split[i])] + "、";
				}
			}
			// Removes the trailing "、" left after the last match.
			if (names.length() > 1) {
				names = names.substring(0, names.length() - 1);
			}
			return names;

		}
		return names;
	}

	/**
	 * 按类型获取字符串数组
	 * 
	 * @param type
	 * @return
	 */
	public String[] getCategory(String type) {
		if (type.equals("gender")) {
			return context.getResources().getStringArray(R.array.gender);
		} else if (type.equals("hobby")) {
			// 爱好
			return context.getResources().getStringArray(R.array.hobby);
		} else if (type.equals("gender_values")) {
			return context.getResources().getStringArray(R.array.gender_values);
		} else if (type.equals("hobby_values")) {
			// 爱好的值
			return context.getResources().getStringArray(R.array.hobby_values);
		}
		// Other types return null, so findNames accepts only "gender" and "hobby".
		return null;
	}

	/**
	 * Returns the first index equal to s, or -1; strs and its elements must not be null.
	 */
	public static int indexOf(String[] strs, String s) {
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}
}
