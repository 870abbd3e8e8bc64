/*
 * Summarises an AdRuleRecord as a level plus two match flags and flattens the result into a list
 * of strings.
 */
package ks.cm.antivirus.adware.rule;

import java.util.ArrayList;

public class RuleEntry {
	private int level = 0;
	private boolean isTotalMatch = false;
	private boolean isPartialMatch = false;
	private String pkgName = null;
	private String extInfo = null;
	private String signMd5 = null;

	public ArrayList<String> toStringList() {
		ArrayList<String> lst = new ArrayList<String>();
		// Order is fixed: level, total flag, package, ext info, digest, partial flag; entries
		// built by fromRecord put three nulls here.
		lst.add(String.valueOf(level));
		lst.add(String.valueOf(isTotalMatch));
		lst.add(pkgName);
		lst.add(extInfo);
		lst.add(signMd5);
		lst.add(String.valueOf(isPartialMatch));
		return lst;
	}

	static RuleEntry fromRecord(AdRuleRecord record) {
		if (record == null) {
			return null;
		}

		RuleEntry entry = new RuleEntry();
		entry.level = record.level;

		// Total match needs a positive total fully used, partial match needs it fully skipped:
		// total 5, used 5, skipped 2 gives true and false.
		if (record.total > 0) {
			entry.isTotalMatch = (record.total - record.used == 0);
		} else {
			entry.isTotalMatch = false;
		}

		if (record.total > 0) {
			entry.isPartialMatch = ((record.total - record.skipped) == 0);
		} else {
			entry.isPartialMatch = false;
		}

		entry.pkgName = null;
		entry.extInfo = null;
		entry.signMd5 = null;
		return entry;
	}
}
