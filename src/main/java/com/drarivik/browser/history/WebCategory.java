/*
 * Names site categories by fixed integer codes; the codes have gaps, and Others (-1) serves as the
 * fallback.
 */
package com.drarivik.browser.history;

public enum WebCategory {

	Unknown(0),
	Porn(1),
	Violence(2),
	Drugs(3),
	Gambling(4),
	Diet(5),
	Medical_Male(7),
	Medical_Female(8),
	Medical_Reproduction(9),
	Shellshock(10),
	Advertisement(51),
	ShortLink(52),
	Navigation(53),
	Operator(54),
	DataReport(55),
	Download(56),
	CloudDrive(57),
	Social(101),
	Search(102),
	News(103),
	Video(104),
	Wiki(105),
	Knowledge(106),
	Weather(107),
	Shopping(108),
	Music(109),
	Mail(110),
	Novel(111),
	Forum(112),
	Comic(113),
	Sports(114),
	Medical(115),
	YellowPage(116),
	Entertainment(117),
	Picture(118),
	Library(119),
	Goverment(120),
	Bank(121),
	Others(-1);

	private final int code;

	private WebCategory(int code){
		this.code = code;
	}

	/**
	 * Scans every constant in turn; a code with no match, such as 6 or 50, returns Others, as does
	 * -1 itself.
	 */
	public static WebCategory fromCode(int code) {
		WebCategory[] categories = WebCategory.values();
		for(WebCategory category : categories){
			if(category.code == code)
				return category;
		}
		return WebCategory.Others;
	}
}
