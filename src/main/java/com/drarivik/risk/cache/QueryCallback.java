/*
 * Receives query rows in batches, then either a total count or an error.
 */
package com.drarivik.risk.cache;

import java.util.List;

public interface QueryCallback {
	/**
	 * 批量回调
	 */
	public void onBatch(List<UrlRecord> data);

	/**
	 * 全部回调完畢
	 */
	public void onFinished(int totalCount);

	/**
	 * 錯誤回調
	 */
	public void onError(Exception e);
}
