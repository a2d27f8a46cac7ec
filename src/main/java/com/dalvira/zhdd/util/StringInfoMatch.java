/*
 * Validates height and weight text: it must be one to three digits with at most one decimal digit,
 * and the parsed value must lie in an inclusive range.
 */
package com.dalvira.zhdd.util;

/**
 * 检查宝宝身高（厘米）和体重（公斤）的填写格式：正数，最多一位小数，在合理范围内
 */
public class StringInfoMatch {
	private static final String NUMBER = "\\d{1,3}(\\.\\d)?";

	/** 身高 30 到 200 厘米 */
	public boolean ifMatchHeightFormat(String height) {
		return inRange(height, 30, 200);
	}

	/** 体重 1 到 100 公斤 */
	public boolean ifMatchWeightFormat(String weight) {
		return inRange(weight, 1, 100);
	}

	private boolean inRange(String text, double min, double max) {
		// The regex check first guarantees parseDouble cannot throw; e.g. "75.5" passes, while
		// "75.55", "-3" and " 75" fail.
		if (text == null || !text.matches(NUMBER)) {
			return false;
		}
		double value = Double.parseDouble(text);
		return value >= min && value <= max;
	}
}
