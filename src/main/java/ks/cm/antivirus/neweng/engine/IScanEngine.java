package ks.cm.antivirus.neweng.engine;

import ks.cm.antivirus.scanevent.ScanListener;

/** A scan run for the scheduled scan: reports its events to the callback. */
public interface IScanEngine {
    void setCallback(ScanListener listener);

    void start();
}
