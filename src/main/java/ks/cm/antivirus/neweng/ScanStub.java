package ks.cm.antivirus.neweng;

/**
 * Declares no members, so it holds no state or behavior.
 */
public class ScanStub {
}
