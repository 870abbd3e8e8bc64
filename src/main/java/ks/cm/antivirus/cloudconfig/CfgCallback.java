package ks.cm.antivirus.cloudconfig;

/**
 * Result of one cloud-config step. msg 1/4: main config fetched (arg1 = CfgFile); 2: fetch the
 * item named arg1; 5: all done; 6: item result (arg2 = item name).
 */
interface CfgCallback {
    void onResult(int msg, boolean succ, Object arg1, Object arg2);
}
