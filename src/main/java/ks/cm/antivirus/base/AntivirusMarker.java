/*
 * Empty marker interface; implementing it adds no behaviour.
 */
package ks.cm.antivirus.base;

public interface AntivirusMarker {
}
