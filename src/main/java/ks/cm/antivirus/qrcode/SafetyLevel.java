/*
 * Link verdicts; Timeout marks a failed check and offers a re-check.
 */
package ks.cm.antivirus.qrcode;

public enum SafetyLevel {
	Safe,
	Financial,
	Porn,
	Medical,
	Danger,
	Timeout,
	Other
}
