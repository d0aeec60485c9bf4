/*
 * Limits an edit field to an unsigned decimal with at most maxIntegerDigits whole digits and
 * maxDecimalDigits decimals, five and two unless given.
 */
package com.mu.future.listener;

import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * 限制整数位数和小数位数；输入不符合时原数据保持不变
 */
public class DecimalInputFilter extends DigitsKeyListener {
	
	private int maxIntegerDigits = 5; //默认整数位数
	private int maxDecimalDigits = 2; //默认小数位数

	public DecimalInputFilter() {
		super(false, true);
	}
	
	public DecimalInputFilter(int maxIntegerDigits, int maxDecimalDigits) {
		super(false, true);
		this.maxIntegerDigits = maxIntegerDigits;
		this.maxDecimalDigits = maxDecimalDigits;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// Checks the text as it would read after the edit, not just the typed characters.
		StringBuilder tempDestText = new StringBuilder(dest);
		tempDestText = tempDestText.replace(dstart, dend, source
				.subSequence(start, end).toString());
		
		String tempDestTextStr = tempDestText.toString();
		// With the defaults, "12345.67" and ".5" pass, while "123456", "01" and "1.234" fail;
		// maxIntegerDigits must be at least 1 for the range to be valid.
		String regExp = "((([1-9]{1})([0-9]{0," + (maxIntegerDigits - 1)
				+ "})?)?|0)(\\.[0-9]{0," + maxDecimalDigits + "})?";
		
		if(tempDestTextStr.matches(regExp)) {
			return null;
		}
		// A null result accepts the edit. A rejected deletion returns the removed text so it
		// stays, and a rejected insertion is dropped.
		return (source.length() == 0) ? dest.subSequence(dstart, dend) : "";
	}

}
