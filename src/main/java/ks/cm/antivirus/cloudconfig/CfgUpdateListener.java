package ks.cm.antivirus.cloudconfig;

/** Told when a cloud-config update has finished. */
interface CfgUpdateListener {
    void onUpdated();
}
