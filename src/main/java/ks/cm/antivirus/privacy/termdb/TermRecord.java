/*
 * Plain holder for one STERM row, as filled by TermDatabase.lookupTerm.
 */
package ks.cm.antivirus.privacy.termdb;

public class TermRecord {
    
    public String term;
    public int    type;
    public int    i18n;
    public int    seqId;
}
