/*
 * Extracts resultStatus and result from a string of key={value};... pairs. Other keys are skipped,
 * and a null input leaves both values null.
 */
package com.torverex.qmlm.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回串：resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

	/**
	 * A value ends only at a } that is followed by ;key={ or by the end of the input, so
	 * result={a}b} yields a}b.
	 */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	/** "9000" 成功，"8000" 处理中，其余失败 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
