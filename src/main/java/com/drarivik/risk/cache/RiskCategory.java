/*
 * Lists risk categories with integer codes; UrlHistoryHelper turns each into a filter, with ALL
 * meaning no filter.
 */
package com.drarivik.risk.cache;

public enum RiskCategory {
	/** 未定义 */
	NONE(0),

	XXX(1),

	FISHING(2),

	FINANCIAL(3),

	MEDICAL(4),

	SHELLSHOCK(5),

	ALL(100);

	private final int value;

	private RiskCategory(int value) {
		this.value = value;
	}
}
