/*
 * Classifies the current process once from its name and answers which role it has. init sets one
 * flag from the process name, and the getters return those flags after checking that init has run;
 * isLocalConfigProcess and isServiceProcess both resolve to the DefendService check.
 */
package ks.cm.antivirus.main;

import com.alterel.security.util.Validate;

public class RuntimeCheck {

    /**
     * Set only by init; the getters use it as the marker that init has run.
     */
    private static Thread mainThread = null;
    private static boolean mainProcess = false;
    private static boolean defendServiceProcess = false;
    private static boolean scanServiceProcess = false;
    private static boolean appLockProcess = false;
    private static boolean crashReportProcess = false;
    private static boolean backupServiceProcess = false;
    private static boolean ssoLoginProcess = false;
    private static boolean lockerProcess = false;
    private static boolean privateWebViewProcess = false;
    private static boolean leakCanaryProcess = false;
    private static boolean webViewActProcess = false;
    private static boolean permsProcess = false;
    private static boolean marketProcess = false;
    private static boolean unsetFlagProcess = false; //not set flag process
    private static boolean wallPaperProcess = false;
    /**
     * Role suffix without its colon, for example "ScanService"; it stays empty for the main
     * process and for unmatched names.
     */
    private static String processName = "";
    private static boolean connectionWindowProcess = false;
    private static boolean workerProcess = false;

    /**
     * A name without a colon is the main process. Otherwise the suffixes are checked in the order
     * written with contains, and the first match sets its flag and processName; a name matching
     * none leaves every flag false. Flags are only set, never cleared.
     */
    public static void init(String processname){
        mainThread = Thread.currentThread();
        if (processname.indexOf(":") == -1) {
            mainProcess = true;
        } else if(processname.contains(":DefendService")) {
            defendServiceProcess = true;
            // For example "pkg:ScanService" does not match here, so it falls through to the next
            // branch, setting scanServiceProcess and processName "ScanService".
            processName = ":DefendService".replace(":", "");
        } else if(processname.contains(":ScanService")) {
            scanServiceProcess = true;
            processName = ":ScanService".replace(":", "");
        } else if (processname.contains(":CrashReport")) {
            crashReportProcess = true;
            processName = ":CrashReport".replace(":", "");
        } else if (processname.contains(":AppLock")) {
            appLockProcess = true;
            processName = ":AppLock".replace(":", "");
        } else if(processname.contains(":BackupService")){
            backupServiceProcess = true;
            processName = ":BackupService".replace(":", "");
        } else if(processname.contains(":ssologin")) {
            ssoLoginProcess = true;
            processName = ":ssologin".replace(":", "");
        } else if(processname.contains(":locker")) {
            lockerProcess = true;
            processName = ":locker".replace(":", "");
        } else if(processname.contains(":PrivateWebView")) {
            privateWebViewProcess = true;
            processName = ":PrivateWebView".replace(":", "");
        } else if(processname.contains(":leakcanary")) {
            leakCanaryProcess = true;
            processName = ":leakcanary".replace(":", "");
        } else if(processname.contains(":webviewact")) {
            webViewActProcess = true;
            processName = ":webviewact".replace(":", "");
        } else if(processname.contains(":perms")) {
            permsProcess = true;
            processName = ":perms".replace(":", "");
        } else if(processname.contains(":market")) {
            marketProcess = true;
            processName = ":market".replace(":", "");
        } else if(processname.contains(":WallPaperService")) {
            wallPaperProcess = true;
            processName = ":WallPaperService".replace(":","");
        } else if(processname.contains(":ConnectionWindowService")) {
            connectionWindowProcess = true;
            processName = ":ConnectionWindowService".replace(":","");
        } else if(processname.contains(":worker")) {
            workerProcess = true;
            processName = ":worker".replace(":","");
        }
    }
    
    /**
     * Each getter first validates that init has run, because before that every flag still holds
     * its false default and would look like a valid answer.
     */
    public static boolean isCrashReportProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return crashReportProcess;
    }

    public static boolean isMainProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return mainProcess;
    }

    public static boolean isDefendServiceProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return defendServiceProcess;
    }

    public static boolean isScanServiceProcess(){
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.") ;
        return scanServiceProcess;
    }
    
    public static boolean isAppLockProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return appLockProcess;
    }

    public static boolean isBackupServiceProcess(){
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return backupServiceProcess;
    }
    
    public static boolean isSsoLoginProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return ssoLoginProcess;
    }
    
    public static boolean isPrivateWebViewProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return privateWebViewProcess;
    }
    
    public static boolean isWebViewActProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return webViewActProcess;
    }

    public static boolean isPermsProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return permsProcess;
    }

    public static boolean isMarketProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return marketProcess;
    }

    public static boolean isUnsetFlagProcess() {
        Validate.checkNotNull(mainThread, "RuntimeCheck is not initialized.");
        return unsetFlagProcess;
    }

    public static boolean isConnectionWindowProcess(){
        Validate.checkNotNull(mainThread,"RuntimeCheck is not initialized.");
        return  connectionWindowProcess;
    }

    public static boolean isWorkerProcess(){
        Validate.checkNotNull(mainThread,"RuntimeCheck is not initialized.");
        return  workerProcess;
    }
    
    /** The process that hosts DubaConfigProvider and its store. */
    public static boolean isLocalConfigProcess() {
        // Delegates to isDefendServiceProcess, so it inherits that getter's check that init has
        // run.
        return isDefendServiceProcess();
    }

    /** The process that extracts the native libraries itself; the others ask it over IPC. */
    public static boolean isServiceProcess() {
        return isDefendServiceProcess();
    }

}
