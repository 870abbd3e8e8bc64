/*
 * Pairs a registered callback with its priority; MonitorManager orders lists by the priority and
 * compares the callback by reference to reject duplicates.
 */
package ks.cm.antivirus.monitor;

class MonitorWrapper {
    public int                        priority;                         // 优先级

    public MonitorCallback            callback;
    
    public MonitorWrapper( MonitorCallback monitorCallback,int priority ) {
        this.priority = priority;
        this.callback = monitorCallback;
    }
}
