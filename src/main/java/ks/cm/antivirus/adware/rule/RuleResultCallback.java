/*
 * Declares no fields or methods, so instances carry no state.
 */
package ks.cm.antivirus.adware.rule;

public class RuleResultCallback {
}
