/*
 * Contract for a term lookup: call open, then lookupTerm, then close, as TermDatabase implements
 * it.
 */
package ks.cm.antivirus.privacy.termdb;

public interface TermStore {
    
    public void open();
    
    public void close();
    
    public TermRecord lookupTerm(String term, int i18n);
}
