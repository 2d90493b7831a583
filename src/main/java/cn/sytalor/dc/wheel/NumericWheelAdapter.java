/*
 * Items are the integers minValue to maxValue, e.g. 1 to 12 gives 12 items, with getItem(0)
 * returning "1"; an out-of-range index gives null.
 */
package cn.sytalor.dc.wheel;

/**
 * 数字滚轮适配器：依次显示 min 到 max（含两端）的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * 最长一项的字符数
	 */
	public int getMaximumLength() {
		// Compares printed lengths so a minus sign counts, e.g. -5 to 3 gives 2.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
