/*
 * Runs the per-process startup for an Android app whose code is split across several processes.
 * The constructor stores the context, process name and version, and runStartup then preloads some
 * classes, does setup shared by every process, and branches on which process it is running in.
 * Each branch runs its own mix of SDK setup, cloud configuration, remote-command work on a
 * dedicated handler thread, and image-loader setup. Shared state is held mostly in the GlobalPref
 * singleton. Slower work is handed to CmsExecutors, KrcmdThread.handler or a new thread, so
 * runStartup returns without waiting for it.
 */
package ks.cm.antivirus.main;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alterel.DebugConfig;
import com.alterel.security.threading.CmsExecutors;
import com.alterel.security.util.DimenUtils;
import com.alterel.security.util.PackageInfoUtil;
import com.cmsdk.CmsSdk;
import com.drarivik.cloudconfig.api.ConfigProviderRegistry;
import com.drarivik.cloudconfig.core.CloudConfigManager;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigLoader;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.krcmd.env.KrcmdEnv;
import com.drarivik.krcmd.gaid.GaidFetcher;
import com.drarivik.krcmd.quickconfig.QuickConfigManager;
import com.drarivik.krcmd.report.KrcmdReporter;
import com.drarivik.krcmd.sharedprefs.KrcmdPrefs;
import com.drarivik.krcmd.util.KrcmdThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.Locale;

import ks.cm.antivirus.SecurityInitializer;
import ks.cm.antivirus.cloudconfig2.CloudConfigProvider;
import ks.cm.antivirus.common.ChannelConfig;
import ks.cm.antivirus.common.cloud.CloudMsgPuller;
import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.defend.DefendServiceController;
import ks.cm.antivirus.locale.AppLocale;
import ks.cm.antivirus.neweng.ApkResultStore;
import ks.cm.antivirus.qrcode.NativeClass;
import ks.cm.antivirus.update.UpdateManager;
import ks.cm.antivirus.utils.CMSContext;
import ks.cm.antivirus.utils.VersionUtils;

import org.apache.http.impl.client.DefaultHttpClient;

public class MobileDubaApplicationProxy {

    private static final String TAG = MobileDubaApplicationProxy.class.getSimpleName();

    /**
     * Used by runStartup and later by posted runnables such as the update check, the
     * remote-command setup and the scan-service thread, so it must stay valid after startup
     * returns.
     */
    final Context context;
    /**
     * Written as the intro-page flag when the version-change listener reports a new install or a
     * qualifying upgrade.
     */
    final int version;
    /**
     * Only passed on to setupProcess.
     */
    private final String processName;

    static {
        // Below API 21 the native library is loaded when the class is first used. The error is
        // caught because an UnsatisfiedLinkError escaping a static initializer would leave the
        // class unusable, and later uses would throw NoClassDefFoundError.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                System.loadLibrary("uninstall-jni");
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the defend service, then registers this package with it on a background executor, so
     * the caller is not blocked. Up to five tries are made. A state of 1 registers the package and
     * stops, a state of 2 stops, and any other state or a RemoteException waits 500 ms and
     * retries. The worst case is five tries with about 2.5 s of sleeping. It uses the application
     * singleton's context, not an instance field, because the method is static.
     */
    public static void initBackground() {
        DefendServiceController.getInstance().startService(MobileDubaApplication.getInstance().getApplicationContext());

        CmsExecutors.defaultExecutor().execute(new Runnable() {
            public void run() {
                for (int i = 0; i < 5; ++i) {
                    try {
                        String pkgName = PackageInfoUtil.getPackageNameOrDefault(MobileDubaApplication.getInstance().getApplicationContext());
                        int state = DefendServiceController.getInstance().connectIpc().getPackageState(pkgName);
                        if (1 == state) {
                            DefendServiceController.getInstance().connectIpc().registerPackage(pkgName);
                            break;
                        } else if (2 == state) {
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // Also reached after a RemoteException, so failed IPC calls are retried at the
                    // same pace as unknown states.
                    SystemClock.sleep(500);
                }

                // In the main process, analytics is set up only here, after the registration loop.
                // runStartup sets it up synchronously for the other processes.
                if (RuntimeCheck.isMainProcess()) {
                    KInfocClient.init(MobileDubaApplication.getInstance().getApplicationContext(), MobileDubaApplication.NEW_BUILD_NUM);
                }
            }
        });
    }

    public MobileDubaApplicationProxy(final Context context, final String processName,
            final int version) {
        this.context = context;
        this.processName = processName;
        this.version = version;
    }

    /**
     * Forces early loading of the AsyncTask and Apache HTTP client classes.
     */
    private void preloadClasses() {
        // Class.forName runs AsyncTask's static initialization on the calling thread. Any
        // Throwable is ignored so that preloading can never stop startup.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (final Throwable ignored) {
        }

        // The instance is thrown away; building it only makes the HTTP client classes load now.
        new DefaultHttpClient();
    }

    /**
     * Call once after construction. The order is class preloading, the early return, setup common
     * to all processes, then exactly one process-specific branch.
     */
    public void runStartup() {
        preloadClasses();

        // This process gets only the class preloading and skips everything else, including the
        // debug-mode setting.
        if (RuntimeCheck.isUnsetFlagProcess()) {
            return;
        }

        // Debug mode is forced off before any module below is set up.
        DebugConfig.setDebugMode(false);

        if (ANRChecker.ENABLED) {
            ANRChecker.getInstance().setListener(new ANRWatchDogImpl());
        }

        CloudConfigManager.init(context);
        UpdateManager.getInstance().init(context);
        // Runs in every process that reaches this point, but it does its work only once, guarded
        // by a GlobalPref flag.
        initFirstRunFlags();
        DimenUtils.initialize(context);

        // Non-main processes set up analytics synchronously here. The main process does it later
        // in the background task started by initBackground.
        if (!RuntimeCheck.isMainProcess()) {
            KInfocClient.init(context, MobileDubaApplication.NEW_BUILD_NUM);
        }

        // Uses the same API-level condition as the native library load in the static block.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            new NativeClass().init();
        }

        if (RuntimeCheck.isMainProcess()) {

            setupProcess(context, this.processName);

            // The stored locale is applied before the SDK and preference defaults are set up.
            DeviceInfo.applyStoredLocale();
            initCmsSdk();
            GlobalPref.getInstance().applyDefaults();
            initBackground();

            // Create global configuration and initialize ImageLoader with this configuration
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.imageDownloader(new BaseImageDownloader(context));
            // LIFO makes the most recently queued image loads run first.
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            ImageLoader.getInstance().init(config.build());

            setupModules();
            setupDelegate(context);

            // scheduleKrcmd only posts work to the remote-command thread and returns at once.
            // configureCloud runs synchronously on this thread.
            scheduleKrcmd(true, false);
            configureCloud(true, false);

            setupStats();

            setupTasks();
            setupReceivers();

            // A failure here is swallowed so that setupLate still runs.
            try {
                SecurityInitializer.getInstance().start();
            } catch (Exception e) {
                // Ignore
            }
            setupLate();

        } else if (RuntimeCheck.isDefendServiceProcess()) {
            // The four service counters are cleared only when DeviceInfo.isWithinPercent(6)
            // returns true.
            if (DeviceInfo.isWithinPercent(6)) {
                GlobalPref.getInstance().clearServiceRestartCount();
                GlobalPref.getInstance().clearServiceStartTime();
                GlobalPref.getInstance().clearServiceStopTime();
                GlobalPref.getInstance().clearServiceCrashCount();
            }
            // Callbacks for a new install or an upgrade, registered before asyncSaveVersionCode is
            // called. Both callbacks store the formatted version name and finish by calling
            // onVersionChecked.
            GlobalPref.getInstance().setOnVersionChangedListener(new GlobalPref.OnVersionChangedListener() {
                @Override
                public void onNewInstall(int newVersion) {
                    // A fresh install records the install info and marks the intro page for this
                    // build's version.
                    GlobalPref.getInstance().initInstallInfo();
                    GlobalPref.getInstance().setVersionName(VersionUtils.formatVersion(newVersion));
                    GlobalPref.getInstance().setIntroPageFlag(version);
                    onVersionChecked();
                }

                @Override
                public void onUpgrade(int oldVersion, int newVersion) {
                    GlobalPref.getInstance().setVersionName(VersionUtils.formatVersion(newVersion));

                    // Integer division extracts fields from the version code. For example, old
                    // 31234567 gives build 3123 and major 3, and new 31244567 gives build 3124.
                    // The intro page is then reset to unshown only if version is also above the
                    // stored flag. A move from 31234567 to 31239999 keeps build 3123, so the intro
                    // is not shown again.
                    final int oldBuildNo = oldVersion / 10000;
                    final int newBuildNo = newVersion / 10000;

                    final int oldMajorNo = oldVersion / 10000000;
                    if (newBuildNo > oldBuildNo
                            && version > GlobalPref.getInstance().getIntroPageFlag()) {
                        GlobalPref.getInstance().setIntroPageFlag(version);
                        GlobalPref.getInstance().setIntroPageShowed(false);
                    }

                    // For example, an upgrade from 29999999 gives oldMajorNo 2, so the anti-scan
                    // state is reset.
                    if (oldMajorNo < 3) {
                        GlobalPref.getInstance().resetAntiScan();
                    }

                    // Cleared on every upgrade, whatever the version numbers.
                    GlobalPref.getInstance().setUpgradeChecked(false);
                    onVersionChecked();
                }
            });
            GlobalPref.getInstance().asyncSaveVersionCode(context);

            setupProcess(context, this.processName);
            initCmsSdk();
            // With the defend flag set, scheduleKrcmd also pulls quick config and starts the
            // reporter, and configureCloud schedules a deep cloud pull.
            scheduleKrcmd(false, true);
            configureCloud(false, true);
            if (GlobalPref.getInstance().shouldPullCloudMsg()) {
                CloudMsgPuller.getInstance().pullIfStale();
            }
            setupReceivers();
            setupStats();

            // Runs in order on the executor: the update check, an analytics report of type 14,
            // then the onInfocReported hook.
            CmsExecutors.defaultExecutor().execute(new Runnable() {
                public void run() {
                    UpdateManager.getInstance().checkForUpdate();
                    KInfocClient client = KInfocClient.getInstance(context);
                    client.setReportType(14L);
                    client.report();
                    onInfocReported();
                }
            });

            // Create global configuration and initialize ImageLoader with this configuration
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.imageDownloader(new BaseImageDownloader(context));
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            ImageLoader.getInstance().init(config.build());

        } else if (RuntimeCheck.isScanServiceProcess()) {
            // Work is moved off the startup thread onto a named thread. The result store is
            // created before the cloud configuration, which runs with the main-process flag, so no
            // deep cloud pull is scheduled here.
            Thread daemonThread = new Thread(new Runnable() {
                public void run() {
                    ApkResultStore.getInstance(context);
                    configureCloud(true, false);
                }
            });
            daemonThread.setName("MobileDubaApplication:onCreate");
            daemonThread.start();
        } else if (RuntimeCheck.isSsoLoginProcess()) {
            setupProcess(context, this.processName);
            setupContext(context);
        } else if (RuntimeCheck.isBackupServiceProcess()) {
            setupProcess(context, this.processName);
            setupReceivers();
        } else if (RuntimeCheck.isAppLockProcess()) {
        } else if (RuntimeCheck.isPrivateWebViewProcess()) {
        } else if (RuntimeCheck.isWebViewActProcess()) {
        } else if (RuntimeCheck.isPermsProcess()) {
        } else if (RuntimeCheck.isMarketProcess()) {
        } else if (RuntimeCheck.isConnectionWindowProcess()) {
        } else if (RuntimeCheck.isWorkerProcess()) {
            // Repeats CloudConfigManager.init, which already ran above. It then sets up cloud
            // config and remote commands with the main-process flag, but it does not call
            // initBackground.
            DeviceInfo.applyStoredLocale();
            CloudConfigManager.init(context);
            configureCloud(true, false);
            scheduleKrcmd(true, false);
            initCmsSdk();

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.imageDownloader(new BaseImageDownloader(context));
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            ImageLoader.getInstance().init(config.build());
        }
    }

    /**
     * The argument is used only when automatic language is on; its language and country become an
     * AppLocale. Otherwise the stored locale is reapplied and the argument is ignored.
     */
    public void applyLocale(Locale locale) {
        if (GlobalPref.getInstance().isAutoSetLanguage()) {
            DeviceInfo.applyLocale(new AppLocale(MobileDubaApplication.getInstance().getApplicationContext(),
                    locale.getLanguage(), locale.getCountry()), MobileDubaApplication.getInstance().getApplicationContext());
        } else {
            DeviceInfo.applyStoredLocale();
        }
    }

    /**
     * Records once whether an account is stored. The guard flag is set last, so later calls skip
     * this. TextUtils.isEmpty treats a null account as empty, which stores false.
     */
    private void initFirstRunFlags() {
        if (!GlobalPref.getInstance().isFirstRunInitialized()) { //初始化_首次运行_标志
            // record whether an account is stored
            boolean curLoginState = !TextUtils.isEmpty(GlobalPref.getInstance().getLoginAccount());
            GlobalPref.getInstance().setLoggedIn(curLoginState);

            GlobalPref.getInstance().setFirstRunInitialized();
        }

    }

    private void setupContext(Context mainContext) {
    }

    private void setupLate() {
    }

    private void setupTasks() {
    }

    private void setupReceivers() {
    }

    private void setupProcess(Context mainContext, String processName) {
    }

    private void setupModules() {
    }

    private void setupDelegate(Context mainContext) {
    }

    /**
     * Order matters here: the manager is configured, deep config is set up for the given process
     * role, and the provider is registered. Then the defend process schedules a pull, and the main
     * process loads deep config if it is not yet synced. Refresh runs last, after all of these.
     */
    private void configureCloud(boolean isMainProcess, boolean isDefendProcess) {
        CloudConfigManager.configure(ChannelConfig.getChannelId(), "cmsecurity", false, true);
        DeepCloudConfigManager.getInstance().init(isMainProcess, isDefendProcess);
        ConfigProviderRegistry.register(new CloudConfigProvider());
        if (isDefendProcess) {
            DeepCloudConfigManager.getInstance().schedulePull();
        }
        if (isMainProcess && !GlobalPref.getInstance().isDeepCloudSynced()) {
            DeepCloudConfigLoader.getInstance().load();
        }
        CloudConfigManager.refresh();
    }

    /**
     * Everything runs on KrcmdThread.handler. If both flags are false the posted runnable does
     * nothing. The environment is set before preferences, quick config and start.
     */
    private void scheduleKrcmd(final boolean isMainProcess, final boolean isDefendProcess) {
        KrcmdThread.handler.post(new Runnable() {
            public void run() {
                if (isMainProcess || isDefendProcess) {
                    /*KRCMD begin*/
                    KrcmdEnv.setContext(context);
                    KrcmdEnv.setModuleId(4);
                    KrcmdEnv.setReportEnabled(true);
                    KrcmdEnv.setChannelId(ChannelConfig.getChannelId());

                    KrcmdPrefs.getInstance().init(isDefendProcess, false, false);
                    QuickConfigManager.getInstance().init(isMainProcess, isDefendProcess, 4);

                    // Only the defend process pulls quick config and starts the reporter, and both
                    // happen before KrcmdEnv.start.
                    if (isDefendProcess) {
                        QuickConfigManager.getInstance().pullConfig();
                        KrcmdReporter.getInstance().start();
                    }
                    KrcmdEnv.start();

                    if (isMainProcess || isDefendProcess) {
                        GaidFetcher.getInstance().fetch();

                        // read the fetched id again after a delay
                        KrcmdThread.handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Read 10 s after fetch starts. An empty or null result is not
                                // stored, so any GAID saved earlier is kept.
                                String gaid = GaidFetcher.getInstance().getGaid();
                                if (!TextUtils.isEmpty(gaid)) {
                                    GlobalPref.getInstance().setClientGaid(gaid);
                                }
                            }
                        }, 10000);
                    }
                }
            }
        });
    }

    /**
     * Used by the main, defend and worker processes. Exceptions are printed and ignored so that a
     * failed SDK setup does not stop the rest of startup.
     */
    private void initCmsSdk() {
        try {
            CmsSdk.getInstance().init(new CMSContext(context), "205", ChannelConfig.getChannelId(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupStats() {
    }

    final void onInfocReported() {
    }

    final void onVersionChecked() {
    }

}
