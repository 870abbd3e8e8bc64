/*
 * Carries a level and counters that RuleEntry.fromRecord turns into match flags.
 */
package ks.cm.antivirus.adware.rule;

public class AdRuleRecord {

	public int level;
	public int total;
	public int used;
	public int skipped;

}
