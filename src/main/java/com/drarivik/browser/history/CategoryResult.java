/*
 * Holds one classification result with a label, a score and a category code, resolved through
 * WebCategory.fromCode so that unmatched codes become Others.
 */
package com.drarivik.browser.history;

public class CategoryResult {
	
	
	private int categoryId = 0;
	private WebCategory category = WebCategory.Others;
	
	private String label;
	
	private int score;
	
	public CategoryResult(String label, int categoryId, int score){
		this.categoryId = categoryId;
		this.category = WebCategory.fromCode(categoryId);
		this.label = label;
		this.score = score;
	}

	public WebCategory getCategory() {
		return category;
	}

	public int getScore() {
		return score;
	}
}
