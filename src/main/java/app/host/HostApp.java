/*
 * Bootstraps and holds the process-wide host: the application calls create, whose constructor
 * registers the singleton, sets global debug and edition flags, wires platform hooks, backends, a
 * screen on/off receiver and alarm start hooks, and, in the free edition, builds the ad owners.
 * Loading is a second phase: startLoad runs one HostLoadTask, and when it finishes onLoad uses the
 * HostModel that setModel must already have supplied to start remote config, the HTTP client,
 * billing, licensing, locations, widgets, notifications and background jobs. Save tasks for
 * options, the weather cache and location writes are gathered into one watcher CompositeTask, so
 * runWhenWorkFinished can run a callback on the main thread once pending writes end. Activity
 * counts, orientation and night mode are tracked here and published through Signals and listeners.
 */
package app.host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.deskclock.AlarmInitReceiver;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import adsetup.AdProviderFactory;

import ads.Ads;
import ads.InterstitialOwner;
import ads.NativeSplashOwner;
import ads.RewardedVideoOwner;

import advertising.AdManager;

import alarm.AlarmDebug;
import alarm.AlarmHost;
import alarm.HostStarter;

import app.wallpaper.WallpaperController;
import app.window.AppWindow;

import appwidget.WidgetUpdater;

import billing.BillingManager;

import cache.CacheStore;

import core.Analytics;
import common.AnalyticsBackend;
import common.CrashBackend;
import core.ErrorReporter;
import core.DebugFlags;
import common.Diagnostics;
import common.HostLoader;
import core.Log;

import consent.GdprController;

import debugtools.DebugTools;

import deskclock.ClockProvider;

import device.ConfigurationUtil;
import device.DeviceInfo;

import files.FileAccess;

import graphics.GraphicsDebug;
import graphics.TextureDebug;

import hostmodel.HostLoadTask;
import hostmodel.HostModel;

import images.ImageLoader;

import inspect.Inspector;

import intents.IntentLauncher;


import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import landscapes.NativeLandscapes;

import locationservice.LocationService;

import metrics.Metrics;

import nativelib.NativeLibrary;

import net.HttpClients;
import net.HttpTimeouts;
import net.ServerConfig;

import notification.NotificationHelper;

import org.json.JSONObject;

import platform.ActivityHostFactory;
import platform.PlatformConfig;
import platform.UriProvider;

import prefs.LocationServicePrefs;
import prefs.NotificationPrefs;
import prefs.OptionsLoadTask;
import prefs.Prefs;

import rain.RainAlarm;

import reminder.DailyReminder;

import remoteconfig.RemoteConfig;

import rs.lib.json.JsonUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.json.JsonFormat;
import rs.lib.mp.task.BaseTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;

import platform.Platform;

import session.SessionState;

import rs.lib.mp.event.Signal;

import startup.StartupInit;

import text.BoolText;
import text.TextUtil;

import threading.ThreadCheck;

import timing.Clock;
import clock.Timer;

import app.main.MainFragment;
import app.main.ShareController;

import uihost.ActivityHost;

import update.UpdateChecker;

import widget.WidgetController;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import androidx.work.WorkManager;

import yo.activity.MainActivity;
import yo.alarm.lib.AlarmService;
import promo.PromoInfo;
import yo.alarm.lib.AlarmStateManager;
import yo.host.YoWindowApplication;
import yo.host.service.OngoingNotificationService;
import yo.lib.mp.model.Edition;
import yo.lib.mp.model.Store;
import yo.lib.mp.model.Version;
import yo.lib.mp.model.YoAdvertisingModel;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeManager;
import yo.lib.mp.model.landscape.LoadShowcaseTask;
import yo.lib.mp.model.location.GeoLocationMonitor;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.repository.Options;
import yo.lib.mp.model.server.LocationServer;
import yo.lib.mp.model.weather.MomentWeather;
import yo.lib.mp.model.weather.WeatherManager;
import yo.notification.rain.WeatherUpdateWorker;

/**
 * Only one instance is reachable at a time, through the static instance field that the constructor
 * fills in.
 */
public class HostApp {
    /**
     * Created on the first startLoad call and reused by every later call; its finish event drives
     * onLoad.
     */
    private HostLoadTask loadTask;
    private boolean busy;
    /**
     * Stays 0 until decrementActive is called with suspended set to true.
     */
    private long lastSuspendTime;
    /**
     * A HashSet, so adding the same listener twice still gives one notification per orientation
     * change.
     */
    private Set<OrientationListener> orientationListeners = new HashSet<>();
    private NotificationHelper weatherNotifier;
    private boolean ready;
    /**
     * Last Configuration.orientation seen; 1 is portrait and is also the fallback when no
     * configuration is available.
     */
    private int orientation;
    /**
     * Last uiMode seen; only its night bits are compared in onConfigurationChanged.
     */
    private int uiMode;
    private SessionState sessionState;
    private AppLifecycle appLifecycle;
    private DataLoader dataLoader;
    /**
     * Location service id currently applied to the geo location monitor, kept so a new service is
     * built only when the id changes.
     */
    private String locationKey;
    private HostModel model;
    private ActivityTracker lifecycleCallbacks;
    private HostController hostController;
    private RainAlarm rainAlarm;
    private DailyReminder dailyReminder;
    private UpdateChecker updateChecker;
    private AdManager adManager;
    private WidgetUpdater widgetUpdater;
    private RemoteConfig remoteConfig;
    private WidgetController widgetController;
    private BillingManager billingManager;
    private LandscapeManager landscapeManager;
    private ConfigHandler configHandler;
    private HomeScreenController homeScreen;
    /**
     * Watcher-mode CompositeTask that collects running save tasks; it is created in onLoad, so the
     * save listeners and awaitWorkFinished depend on loading having finished.
     */
    private CompositeTask workWatcher;
    /**
     * Debounce timer for home screen refreshes, created on the first finished options save.
     */
    private Timer delayTimer;
    private BroadcastReceiver screenReceiver;
    /**
     * Last known screen state, so screenOnSignal and screenOffSignal fire only on a real change.
     */
    private boolean screenOn;
    private EventListener remoteConfigChangeListener;
    private EventListener optionsChangeListener;
    private EventListener weatherCacheSaveListener;
    private EventListener optionsSaveListener;
    private boolean traceInit;
    private EventListener<Event> writeTransactionStartListener;
    private EventListener saveFinishListener;
    private EventListener emptyListener;
    /**
     * Wall-clock ms at which constructor init began; the end of init logs the elapsed time from
     * it.
     */
    public static long startTime;
    public CrashBackend crashBackend;
    public HostLoader hostLoader;
    /**
     * Dispatched when activeCount moves from 0 to 1 or from 1 to 0.
     */
    public Signal sleepStateSignal;
    public Signal screenOnSignal;
    public Signal screenOffSignal;
    public Signal nightModeSignal;
    private final YoWindowApplication application;
    public AppFactory appFactory;
    private boolean traceLoad;
    public AnalyticsBackend analyticsBackend;
    public AdProviderFactory adProviderFactory;
    public boolean initialized;
    /** Makes the in-app review service of a screen. */
    public HostServices reviewServices;
    /** The ongoing-notification location permission was asked for in this process. */
    public boolean ongoingPermissionRequested;
    /** Moments that widgets and the wallpaper share, by location id. */
    public final MomentCollection momentCollection = new MomentCollection();
    private AlarmService alarmService;
    private PromoInfo promoInfo;
    /**
     * Set by the constructor; getInstance throws while it is null.
     */
    private static HostApp instance;
    /**
     * Non-null only when checkNaNSupport fails, in which case most of the constructor's setup is
     * skipped.
     */
    public Exception initError;
    /**
     * Counts incrementActive calls minus decrementActive calls; the two must be paired for
     * isActive and the sleep signal to stay right.
     */
    private int activeCount;

    public interface OrientationListener {
        void onOrientationChanged(boolean portrait);
    }

    /**
     * Called from onLoad in debug builds only.
     */
    private void setupDebugWeather() {
        createDebugWeather();
    }

    /**
     * Installs a fresh, empty MomentWeather as the global debug weather.
     */
    private void createDebugWeather() {
        MomentWeather weather = new MomentWeather();
        YoModel model = YoModel.INSTANCE;
        YoModel.debugWeather = weather;
    }

    /**
     * Throws IllegalStateException if create has not run yet, so callers must not reach this
     * before the application creates the host.
     */
    public static HostApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ourInstance is null");
        }
        return instance;
    }

    /**
     * Used for beta builds, where it switches the ongoing notification service into debug mode.
     */
    private void enableOngoingNotification() {
        OngoingNotificationService.debugMode = true;
    }

    /**
     * Runs when the build is not debug: strict mode, console logging and timestamps are turned off
     * while remote logging stays on.
     */
    private void applyReleaseFlags() {
        DebugFlags.strictMode = false;
        Log.consoleEnabled = false;
        Log.timestampsEnabled = false;
        RemoteConfig.debugLogging = false;
        Log.remoteEnabled = true;
    }

    /**
     * Run only on first launch: empties the default cache store and invalidates the writable
     * options so they are saved again.
     */
    private void clearCachedOptions() {
        CacheStore.clear(CacheStore.getDefault());
        Options.getWrite().invalidate();
    }

    /**
     * Must run before the debug flags are computed, since isDebug and isBeta read Version.RELEASE
     * and the store value left here.
     */
    private void configureEdition() {
        YoModel.edition = Edition.UNLIMITED;
        Version.RELEASE = true;
        YoModel.store = Store.PLAY_STORE;
        YoModel.store = Store.BETA;
        // Native landscape infos are loaded only when the landscape repository calls this hook,
        // not during construction.
        YoModel.landscapeRepo.loadNativeLandscapeInfos = new kotlin.jvm.functions.Function0<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                NativeLandscapes.Companion.load();
                return null;
            }
        };
    }

    /**
     * The constructor itself assigns the singleton, so the new object needs no reference kept
     * here; a second call would replace the instance.
     */
    public static void create(YoWindowApplication yoWindowApplication) {
        new HostApp(yoWindowApplication);
    }

    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * Listeners are built first because the later setup and onLoad register them; the singleton is
     * assigned before any hook that calls getInstance can run.
     */
    private HostApp(YoWindowApplication yoWindowApplication) {
        this.remoteConfigChangeListener = event -> onSettingsSignal(event);
        // On SCREEN_ON the real screen state is queried again instead of trusting the broadcast,
        // and a signal fires only when it differs from screenOn; a SCREEN_OFF while already off is
        // ignored, so duplicate broadcasts dispatch nothing.
        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    boolean isOn = DeviceInfo.isScreenOn(HostApp.this.getContext());
                    if (HostApp.this.screenOn != isOn) {
                        HostApp.this.screenOn = isOn;
                        if (isOn) {
                            HostApp.this.screenOnSignal.dispatch();
                        } else {
                            HostApp.this.screenOffSignal.dispatch();
                        }
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action) && HostApp.this.screenOn) {
                    HostApp.this.screenOn = false;
                    HostApp.this.screenOffSignal.dispatch();
                }
            }
        };
        // Below API 31 every options change refreshes all widgets; the location service is rebuilt
        // only when the stored service id differs from locationKey, e.g. switching ids creates a
        // new LocationService through appFactory and hands it to the geo location monitor.
        this.optionsChangeListener = new EventListener() {
            @Override
            public void onEvent(Object obj) {
                if (Build.VERSION.SDK_INT < 31) {
                    HostApp.this.widgetUpdater.updateAll();
                }
                String serviceId = LocationServicePrefs.getServiceId();
                if (!TextUtil.same(HostApp.this.locationKey, serviceId)) {
                    HostApp.this.locationKey = serviceId;
                    GeoLocationMonitor geoLocationMonitor = HostApp.getInstance().getModel().getLocationManager().getGeoLocationMonitor();
                    HostApp hostApp = HostApp.this;
                    geoLocationMonitor.setLocationService(hostApp.appFactory.createLocationService(hostApp.application, HostApp.this.locationKey));
                }
            }
        };
        // Weather cache saves join the watcher so runWhenWorkFinished waits for them.
        this.weatherCacheSaveListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                HostApp.this.workWatcher.add(((TaskEvent) event).getTask());
            }
        };
        // Option saves are both watched and debounced. Each save task triggers saveFinishListener
        // once when it ends.
        this.optionsSaveListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                BaseTask task = ((TaskEvent) event).getTask();
                HostApp.this.workWatcher.add(task);
                task.onFinishSignal.once(HostApp.this.saveFinishListener);
            }
        };
        // Location repository write transactions also join the watcher, so pending location writes
        // delay runWhenWorkFinished callbacks.
        this.writeTransactionStartListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                HostApp.this.workWatcher.add(((TaskEvent) event).getTask());
            }
        };
        // Debounces home screen updates: each finished options save stops and restarts one 20000
        // ms timer, so saves ending at 0 s and 5 s give a single refresh near 25 s.
        this.saveFinishListener = new EventListener<Event>() {
            private void refreshHomeScreen(Event event) {
                HostApp.this.homeScreen.update();
            }

            @Override
            public void onEvent(Event event) {
                if (HostApp.this.delayTimer == null) {
                    HostApp.this.delayTimer = new Timer(20000L, 1);
                    HostApp.this.delayTimer.onTick.add(tick -> refreshHomeScreen(tick));
                }
                HostApp.this.delayTimer.stop();
                HostApp.this.delayTimer.start();
            }
        };
        this.emptyListener = (EventListener<Object>) event -> onEmptyEvent(event);
        // Lets other modules query load state and trigger startLoad through the singleton without
        // depending on this class directly.
        this.hostLoader = new HostLoader() {
            @Override
            public boolean isLoaded() {
                return HostApp.getInstance().isLoadFinished();
            }

            @Override
            public void load(Runnable callback) {
                HostApp.getInstance().startLoad(callback);
            }
        };
        new Signal();
        this.sleepStateSignal = new Signal();
        this.screenOnSignal = new Signal();
        this.screenOffSignal = new Signal();
        this.nightModeSignal = new Signal();
        this.appFactory = new AppFactory();
        this.reviewServices = new HostServices();
        this.adProviderFactory = new AdProviderFactory();
        this.activeCount = 0;
        this.busy = false;
        this.lastSuspendTime = 0;
        this.ready = false;
        this.traceInit = false;
        this.traceLoad = false;
        this.initialized = false;
        // Assigned before the backends and platform hooks are set up, so code they call can use
        // getInstance.
        instance = this;
        this.application = yoWindowApplication;
        DebugFlags.isTest = false;
        // Backends are set before anything else so the ErrorReporter.report calls further down
        // already have somewhere to go.
        Analytics.setBackend(this.analyticsBackend = this.appFactory.createAnalyticsBackend());
        ErrorReporter.setBackend(this.crashBackend = this.appFactory.createCrashBackend());
        Platform.init(yoWindowApplication);
        configureEdition();
        startTime = System.currentTimeMillis();
        if (this.traceInit) {
            Debug.startMethodTracing("/sdcard/host_start.trace", 83886080);
        }
        // All of the setup in the following block runs only when the NaN check passes.
        this.initError = checkNaNSupport();
        if (this.initError == null) {
            Configuration configuration;
            // If resources or configuration are missing, the error is reported and init goes on
            // with portrait orientation and a zero uiMode.
            this.orientation = 1;
            Resources resources = yoWindowApplication.getResources();
            if (resources != null) {
                configuration = resources.getConfiguration();
                if (configuration != null) {
                    this.orientation = configuration.orientation;
                    this.uiMode = resources.getConfiguration().uiMode;
                } else {
                    ErrorReporter.report(new IllegalStateException("myApplication.getResources().getConfiguration() is null"));
                }
            } else {
                ErrorReporter.report(new IllegalStateException("myApplication.getResources() is null"));
            }
            // isDebug is the negation of Version.RELEASE; isBeta is true for the BETA store or any
            // non-release build.
            DebugFlags.isDebug = Version.RELEASE ^ true;
            DebugFlags.isBeta = YoModel.store == Store.BETA || !Version.RELEASE;
            MainFragment.DEBUG = !DebugFlags.isTest;
            GraphicsDebug.showStats = !DebugFlags.isTest;
            TextureDebug.logLoads = !DebugFlags.isTest;
            AppWindow.debug = DebugFlags.isTest;
            WallpaperController.debugEnabled = true;
            AlarmDebug.enabled = true;
            Metrics.enabled = true;
            if (!DebugFlags.isDebug) {
                applyReleaseFlags();
            }
            if (DebugFlags.isBeta) {
                Diagnostics.enabled = true;
            }
            // The hook goes through getInstance at call time, so activity hosts always come from
            // the current appFactory.
            PlatformConfig.activityHostFactory = new ActivityHostFactory() {
                @Override
                public ActivityHost create(Activity activity) {
                    return HostApp.getInstance().appFactory.createActivityHost(activity);
                }
            };
            PlatformConfig.uriProvider = new UriProvider() {
                @Override
                public Task<Uri> getUriAsync(String str) {
                    return ShareController.Companion.getUriAsync(str);
                }
            };
            PlatformConfig.fileProviderAuthority = "yo.app.fileprovider";
            // Scoped storage is used from API 29 on.
            PlatformConfig.useScopedStorage = Build.VERSION.SDK_INT >= 29;
            if (DebugFlags.isBeta) {
                Log.logFormat("Host", "init: using scoped storage %b", Boolean.valueOf(PlatformConfig.useScopedStorage));
            }
            PlatformConfig.fileAccess = new FileAccess(yoWindowApplication);
            PlatformConfig.imageLoader = new ImageLoader(yoWindowApplication);
            Inspector.INSTANCE.setEnabled(!DebugFlags.isDebug ? DebugFlags.isTest : true);
            if (DebugFlags.isBeta) {
                enableOngoingNotification();
            }
            Log.getOnMessage().add(this.emptyListener);
            LoadShowcaseTask.ourShowcaseIntroductionVersionCode = 644;
            this.configHandler = new ConfigHandler();
            if (YoModel.isFree()) {
                this.billingManager = new BillingManager();
            }
            // Options are backed by options.json in the app's files directory and loaded by
            // OptionsLoadTask.
            Options.instantiate(getContext().getFilesDir().getAbsolutePath() + "/options.json").loadTask = new OptionsLoadTask();
            Ads.provider = this.adProviderFactory.createProvider();
            // Memory is converted from bytes to MB by dividing by 1048576, e.g. 268435456 bytes is
            // logged as 256MB.
            String startMessage = "Host.onCreate(), manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL
                    + ", Android: " + Build.VERSION.SDK_INT + ", total memory: " + Runtime.getRuntime().maxMemory() / 1048576L
                    + "MB, memory consumed: " + Runtime.getRuntime().totalMemory() / 1048576L + "MB, flavor: unlimitedBeta";
            if (!DebugFlags.isTest) {
                Log.log(startMessage + ", arch: " + System.getProperty("os.arch"));
            }
            PlatformConfig.appInfo = this.appFactory.createAppInfo();
            this.landscapeManager = new LandscapeManager();
            YoModel.landscapeManager = this.landscapeManager;
            YoModel.randomLandscapeController = this.landscapeManager.getRandomController();
            this.remoteConfig = new RemoteConfig(this.appFactory.createRemoteConfigSource());
            YoModel.remoteConfig = this.remoteConfig;
            YoModel.options = OptionsLoadTask.createModelOptions();
            PlatformConfig.options = OptionsLoadTask.createPlatformOptions();
            PlatformConfig.intentLauncher = new IntentLauncher();
            // The activity tracker is registered here so isFinishing can count live activities.
            this.lifecycleCallbacks = new ActivityTracker();
            yoWindowApplication.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
            this.widgetUpdater = new WidgetUpdater();
            PlatformConfig.widgetUpdater = this.widgetUpdater;
            this.appLifecycle = new AppLifecycle();
            this.appLifecycle.start();
            // The screen state is read before the receiver is registered, so the first broadcast
            // compares against the real state.
            this.screenOn = DeviceInfo.isScreenOn(yoWindowApplication.getApplicationContext());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            yoWindowApplication.getApplicationContext().registerReceiver(this.screenReceiver, intentFilter);
            // Alarm components that run without the UI start host loading through this, which goes
            // to the same startLoad as everything else.
            HostStarter hostStarter = new HostStarter() {
                @Override
                public void start(Runnable callback) {
                    HostApp.this.startLoad(callback);
                }
            };
            AlarmService.debug = DebugFlags.isDebug;
            AlarmService.hostStarter = hostStarter;
            AlarmInitReceiver.hostStarter = hostStarter;
            AlarmStateManager.hostStarter = hostStarter;
            AlarmStateManager.debug = DebugFlags.isDebug;
            // Alarm events are forwarded to analytics as category plus an action and label map.
            AlarmStateManager.eventLogger = (category, action, label) -> logAnalyticsEvent(category, action, label);
            AlarmHost.setMainActivity(MainActivity.class);
            ClockProvider.setAuthority("yo.app.deskclock.provider");
            if (this.traceInit) {
                Debug.stopMethodTracing();
            }
            // The first missing resource name is stored in Platform.failedResource; onLoad then
            // tolerates a load error and onAllWorkFinished skips starting widgets and the session.
            String checkIconResources = checkIconResources();
            if (checkIconResources != null) {
                Platform.failedResource = checkIconResources;
                Log.logWithTag("Host", "init: failedToLoadResources!");
            }
            StartupInit.init(yoWindowApplication);
            boolean betaBuild = DebugFlags.isBeta;
            Picasso.Builder builder = new Picasso.Builder(yoWindowApplication);
            boolean debugBuild = DebugFlags.isDebug;
            // Picasso allows the singleton to be set only once per process, so this must stay the
            // only place it is set.
            Picasso.setSingletonInstance(builder.build());
            Log.log("Host.init(), ms=" + (System.currentTimeMillis() - startTime));
        }
        // Ad setup runs even when the NaN check failed, and only for the free edition; all three
        // owners share the same GDPR controller.
        if (YoModel.isFree()) {
            GdprController gdprController = Ads.provider.getGdprController();
            YoAdvertisingModel yoAdvertisingModel = YoModel.ad;
            yoAdvertisingModel.gdprController = gdprController;
            // Rewarded unit: the default id, replaced by a test id when isTest, and replaced again
            // by a store-specific id when the store is HUAWEI.
            String adUnitId = "YOUR_ADMOB_REWARDED_UNIT_ID";
            if (DebugFlags.isTest) {
                adUnitId = "ca-app-pub-3940256099942544/5224354917";
            }
            if (YoModel.store == Store.HUAWEI) {
                adUnitId = DebugFlags.isTest ? "testx9dtjwj8hp" : "YOUR_HUAWEI_REWARDED_AD_ID";
            }
            yoAdvertisingModel.rewardedVideoOwner = new RewardedVideoOwner(adUnitId, gdprController);
            // Interstitial unit: the HUAWEI store keeps its own id unless isTest swaps in a test
            // id; every other store takes the other id.
            adUnitId = "YOUR_HUAWEI_INTERSTITIAL_AD_ID";
            if (YoModel.store == Store.HUAWEI) {
                if (DebugFlags.isTest) {
                    adUnitId = "testb4znbuh3n2";
                }
            } else {
                adUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
            }
            yoAdvertisingModel.interstitialOwner = new InterstitialOwner(adUnitId, gdprController);
            // Native splash unit follows the same store and test choice as the interstitial.
            adUnitId = "YOUR_HUAWEI_NATIVE_AD_ID";
            if (YoModel.store == Store.HUAWEI) {
                adUnitId = DebugFlags.isTest ? "testy63txaom86" : adUnitId;
            } else {
                adUnitId = "YOUR_ADMOB_NATIVE_UNIT_ID";
            }
            yoAdvertisingModel.nativeSplashOwner = new NativeSplashOwner(adUnitId, gdprController);
        }
    }

    /**
     * Sends OkHttp logging output to the app log under the OkHttp tag.
     */
    private static void logOkHttp(String message) {
        Log.debug("OkHttp", message);
    }

    /**
     * Used by AlarmStateManager; the action and label go into a parameter map logged under the
     * category as the event name.
     */
    private static void logAnalyticsEvent(String category, String action, String label) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("label", label);
        Analytics.logEvent(category, params);
    }

    /**
     * Runs on each remote config change so new values are applied right away.
     */
    private void onSettingsSignal(Object obj) {
        applySettings();
    }

    /**
     * Supplies the stored client id for location server requests.
     */
    private static String getClientId() {
        return Prefs.getString("client_id");
    }

    /**
     * Token failures are logged as errors except during test runs.
     */
    private static void onFirebaseTokenResult(Task<String> task) {
        if (task.isSuccessful()) {
            Log.log("Firebase token received");
        } else if (!DeviceInfo.isTestRun()) {
            Log.error("Firebase.getInstanceId failed", task.getException());
        }
    }

    /**
     * Posted at the end of onLoad; when a resource check failed it starts nothing, otherwise it
     * starts widget updates and the session. It returns null to satisfy the Kotlin Unit return
     * type.
     */
    private kotlin.Unit onAllWorkFinished() {
        if (Platform.failedResource != null) {
            return null;
        }
        this.widgetUpdater.start();
        this.sessionState.start();
        return null;
    }

    private void onLoadFinished(TaskEvent taskEvent) {
        onLoad(taskEvent.getTask());
    }

    /**
     * Adapts a plain Runnable to the load task's finish signal.
     */
    private static void runOnFinish(Runnable callback, Event event) {
        callback.run();
    }

    /**
     * Posts the callback to the main thread, since the watcher's finish signal may fire from
     * elsewhere.
     */
    private static void notifyWorkFinished(kotlin.jvm.functions.Function0 callback, Event event) {
        Log.log("myWorkWatcher.onFinishSignal()");
        Platform.getInstance().getMainThread().post(callback);
    }

    /**
     * If the watcher is already idle the callback is posted at once; otherwise it is posted once
     * after the watcher's next finish. workWatcher must already exist, which means onLoad has run.
     */
    private kotlin.Unit awaitWorkFinished(kotlin.jvm.functions.Function0 callback) {
        Log.log("myWorkWatcher.isFinished()=" + this.workWatcher.isFinished());
        if (this.workWatcher.isFinished()) {
            Platform.getInstance().getMainThread().post(callback);
        } else {
            this.workWatcher.onFinishSignal.once(event -> notifyWorkFinished(callback, event));
        }
        return null;
    }

    /**
     * Runs on every license change: the license state is written into a map, encoded to a kotlinx
     * JsonObject, converted to org.json, and replaces the license key in the writable options;
     * invalidate then schedules a save.
     */
    private void saveLicenseJson() {
        HashMap<String, JsonElement> hashMap = new HashMap<>();
        YoModel.INSTANCE.getLicenseManager().writeJson(hashMap);
        JSONObject license = JsonUtil.toJsonObject(JsonFormat.encode(new JsonObject(hashMap)));
        Options write = Options.getWrite();
        JsonUtil.removeKey(write.getJson(), "license");
        JsonUtil.putJson(write.getJson(), "license", license);
        write.invalidate();
    }

    /**
     * A failed load throws unless a resource check already failed, in which case it returns
     * quietly; a successful load requires setModel to have been called, otherwise it throws.
     */
    private void onLoad(BaseTask task) {
        BaseTask finishedTask = (HostLoadTask) task;
        if (finishedTask.getError() != null) {
            if (Platform.failedResource == null) {
                throw new IllegalStateException(finishedTask.getError().toString());
            }
        } else {
            Log.log("Host.onLoad(), launchCount=" + Prefs.getLaunchCount() + ", this=" + this);
            ThreadCheck.assertMainThread();
            if (this.model != null) {
                if (this.traceLoad) {
                    Debug.startMethodTracing("/sdcard/host_start.trace", 83886080);
                }
                System.currentTimeMillis();
                Clock.setTimeOffset(Prefs.getTimeOffset());
                if (this.billingManager != null) {
                    YoModel.INSTANCE.getLicenseManager().billingModel = this.billingManager.createBillingModel();
                }
                // Version tracking example: stored 100 and current 101 saves 100 as the previous
                // version, stores 101 and tells RemoteConfig the app was updated; a first run
                // (stored -1) only stores the current code.
                int versionCode = DeviceInfo.getVersionCode(this.application);
                int lastVersionCode = Prefs.getInt("last_version_code", -1);
                if (!(versionCode == -1 || lastVersionCode == -1 || versionCode == lastVersionCode)) {
                    Prefs.setPreviousVersionCode(lastVersionCode);
                    Prefs.setInt("last_version_code", versionCode);
                    RemoteConfig.onAppUpdated();
                }
                if (lastVersionCode == -1) Prefs.setInt("last_version_code", versionCode);
                // The watcher must exist before the save listeners below are registered, since
                // they add tasks to it.
                this.workWatcher = new CompositeTask();
                this.workWatcher.setWatcher(true);
                LocationServer.paramsProvider = () -> getClientId();
                // The shared HTTP client is built here and also handed to StartupInit.
                HttpClients.client = buildOkHttpClient();
                StartupInit.setHttpClient(this.application.getApplicationContext(), HttpClients.client);
                if (DebugFlags.isDebug) {
                    DebugTools.install(this.application);
                }
                if (DebugFlags.isDebug && YoModel.store != Store.HUAWEI) {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenTask -> onFirebaseTokenResult(tokenTask));
                }
                // A failure while reading the subscription state is reported and does not stop
                // loading.
                try {
                    Analytics.setProperty("subscription_powered", BoolText.toText(YoModel.INSTANCE.getLicenseManager().isSubscriptionPowered()));
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                // The native library is turned off for one manufacturer on devices below API 21.
                boolean isNativeCrashDevice = Build.VERSION.SDK_INT < 21 && "MOTOROLA".equalsIgnoreCase(Build.MANUFACTURER);
                Log.log("isNativeCrashDevice=" + isNativeCrashDevice);
                NativeLibrary.enabled = !isNativeCrashDevice;
                // The current values are applied once by applySettings, because the change
                // listener only covers later changes.
                this.remoteConfig.start();
                this.remoteConfig.onChange.add(this.remoteConfigChangeListener);
                applySettings();
                // Same condition under which the constructor created billingManager, so it is
                // non-null here.
                if (YoModel.isFree()) {
                    this.billingManager.start();
                }
                this.hostController = new HostController();
                this.hostController.start();
                // The change listener is added before the license manager starts, so changes from
                // its start are saved too.
                YoModel.INSTANCE.getLicenseManager().onChange.add(new EventListener<Object>() {
                    @Override
                    public void onEvent(Object obj) {
                        HostApp.this.saveLicenseJson();
                    }
                });
                YoModel.INSTANCE.getLicenseManager().start();
                WeatherManager.getCache().onSaveTaskLaunch.add(this.weatherCacheSaveListener);
                LocationManager locationManager = this.model.getLocationManager();
                this.homeScreen = new HomeScreenController();
                this.dataLoader = new DataLoader();
                this.dataLoader.start();
                // From here on, options changes rebuild widgets or the location service, and
                // options, location and weather saves feed the watcher.
                Options.getRead().onChange.add(this.optionsChangeListener);
                Options.getRead().onSaveTaskLaunch.add(this.optionsSaveListener);
                locationManager.repository.getWriteTransactionTask().onStartSignal.add(this.writeTransactionStartListener);
                this.locationKey = LocationServicePrefs.getServiceId();
                LocationService locationService = this.appFactory.createLocationService(this.application, this.locationKey);
                locationManager.getGeoLocationMonitor().setLocationService(locationService);
                // An install version code of -1 marks the first launch: the current version is
                // recorded, caches are cleared and a first-launch event is logged.
                DebugFlags.installVersionCode = Prefs.getInstallVersionCode();
                if (DebugFlags.installVersionCode == -1) {
                    if (versionCode != -1) {
                        Prefs.setInstallVersionCode(versionCode);
                        LoadShowcaseTask.ourInstallVersionCode = versionCode;
                    }
                    clearCachedOptions();
                    Analytics.logEvent("host_first_launch", null);
                }
                // Counts as displayed only when the notification pref, its temperature pref and
                // system notification permission are all on.
                boolean temperatureNotificationDisplayed = NotificationPrefs.isEnabled() && NotificationPrefs.isTemperatureEnabled()
                        && NotificationManagerCompat.from(Platform.getInstance().getContext()).areNotificationsEnabled();
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("displayed", BoolText.toText(temperatureNotificationDisplayed));
                Analytics.logEvent("temperature_notification", hashMap);
                // The home location is selected before the global model and the host model start.
                locationManager.selectLocation("#home", true);
                this.sessionState = new SessionState();
                YoModel.start();
                this.model.start();
                this.landscapeManager.start();
                if (DebugFlags.isDebug) {
                    setupDebugWeather();
                }
                this.widgetController = new WidgetController();
                getNotificationHelper().start();
                this.rainAlarm = new RainAlarm(this.application);
                // On restricted devices the rain alarm is not started, the daily reminder is
                // replaced by enqueuing WeatherUpdateWorker, and the temperature check work is
                // cancelled instead of starting the update checker.
                if (!DeviceInfo.isRestricted) {
                    this.rainAlarm.start();
                }
                this.adManager = new AdManager();
                this.dailyReminder = new DailyReminder(this.application);
                if (DeviceInfo.isRestricted) {
                    WeatherUpdateWorker.enqueue(this.application);
                } else {
                    this.dailyReminder.start();
                }
                this.updateChecker = new UpdateChecker(this.application);
                if (DeviceInfo.isRestricted) {
                    WorkManager.getInstance(this.application).cancelUniqueWork("temperature_change_check");
                } else {
                    this.updateChecker.start();
                }
                // Posted so widgets and the session start after the current main-thread step
                // finishes.
                Platform.getInstance().getMainThread().post(() -> onAllWorkFinished());
                if (this.traceLoad) {
                    Debug.stopMethodTracing();
                }
            } else {
                throw new IllegalStateException("myModel is null");
            }
        }
    }

    /**
     * Applies three remote values: the transient weather radius, server parameters and whether the
     * first home weather provider is the default; it needs the model, so it only runs after onLoad
     * has checked it.
     */
    private void applySettings() {
        this.model.getLocationManager().setTransientWeatherRadiusMeters(this.remoteConfig.getNumberParameter("transient_weather_radius_meters"));
        ServerConfig.apply(this.remoteConfig.getServerParams());
        WeatherManager.firstHomeProviderIsDefault = this.remoteConfig.getBooleanParameter("first_home_weather_provider_is_default");
    }

    /**
     * Returns an exception when Float.isNaN does not recognise NaN, otherwise null.
     */
    private Exception checkNaNSupport() {
        if (!Float.isNaN(Float.NaN)) {
            return new RuntimeException("NaN test failed");
        }
        return null;
    }

    /**
     * At API 21 and below, a missing Internet permission is only logged and reported; the client
     * is still built.
     */
    private OkHttpClient buildOkHttpClient() {
        if (Build.VERSION.SDK_INT <= 21) {
            boolean hasInternetPermission = ContextCompat.checkSelfPermission(this.application, "android.permission.INTERNET") == 0;
            Log.logFormat("Host", "buildOkHttpClient: hasInternetPermission=%b", hasInternetPermission);
            if (!hasInternetPermission) {
                ErrorReporter.report(new IllegalStateException("Internet permission missing"));
            }
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> logOkHttp(message));
        // Body logging in debug builds, headers in beta builds, none otherwise.
        loggingInterceptor.setLevel(DebugFlags.isDebug ? HttpLoggingInterceptor.Level.BODY : DebugFlags.isBeta ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(new Interceptor() {
            public boolean debugEnabled;
            private HttpLoggingInterceptor headerLogging = new HttpLoggingInterceptor();

            {
                this.debugEnabled = DebugFlags.isDebug;
                this.headerLogging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            }

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // In debug builds, POST uploads to the sky mask endpoint, other than the final
                // done call, are logged with headers only; all other requests use the shared
                // logging level.
                if (this.debugEnabled) {
                    // Sky mask uploads are logged with headers only
                    String url = chain.request().url().toString();
                    if (url.startsWith("https://ml.skyapp.example/q_sky_mask") && !url.endsWith("done")
                            && chain.request().method().equals("POST")) {
                        return this.headerLogging.intercept(chain);
                    }
                    return loggingInterceptor.intercept(chain);
                }
                return loggingInterceptor.intercept(chain);
            }
        });
        long connectTimeout = HttpTimeouts.connectTimeoutMs;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // All three timeouts come from HttpTimeouts and are in milliseconds.
        clientBuilder.connectTimeout(connectTimeout, timeUnit).readTimeout(HttpTimeouts.readTimeoutMs, timeUnit).writeTimeout(HttpTimeouts.writeTimeoutMs, timeUnit);
        return clientBuilder.build();
    }

    /**
     * Checks four drawables in a fixed order and returns the name of the first missing one, or the
     * one being loaded when an exception is thrown; it then checks the raw UI atlas, and returns
     * null only when everything is present.
     */
    private String checkIconResources() {
        String resourceName = "settings";
        try {
            if (ContextCompat.getDrawable(this.application, yo.app.R.drawable.ic_settings_grey600_24dp) == null) {
                return resourceName;
            }
            resourceName = "ic_yowindow";
            if (ContextCompat.getDrawable(this.application, yo.app.R.drawable.ic_yowindow) == null) {
                return resourceName;
            }
            resourceName = "weatherIcon";
            if (ContextCompat.getDrawable(this.application, yo.app.R.drawable.weather_icons_color_large_01) == null) {
                return resourceName;
            }
            resourceName = "temperatureIcon";
            if (ContextCompat.getDrawable(this.application, yo.app.R.drawable.t0) == null) {
                return resourceName;
            }
        } catch (Exception unused) {
            return resourceName;
        }
        if (getContext().getResources().getIdentifier("xhdpi_ui_bin", "raw", getContext().getPackageName()) == 0) {
            return "uiAtlas";
        }
        return null;
    }

    public void setBusy() {
        if (!this.busy) {
            this.busy = true;
        }
    }

    public ActivityTracker getLifecycleCallbacks() {
        return this.lifecycleCallbacks;
    }

    public AdManager getAdManager() {
        return this.adManager;
    }

    public AppLifecycle getAppLifecycle() {
        return this.appLifecycle;
    }

    public BillingManager getBillingManager() {
        return this.billingManager;
    }

    public Context getContext() {
        return this.application;
    }

    public SessionState getSessionState() {
        return this.sessionState;
    }

    public LandscapeManager getLandscapeManager() {
        return this.landscapeManager;
    }

    public ConfigHandler getConfigHandler() {
        return this.configHandler;
    }

    public HostModel getModel() {
        return this.model;
    }

    public WidgetUpdater getWidgetUpdater() {
        return this.widgetUpdater;
    }

    public DailyReminder getDailyReminder() {
        return this.dailyReminder;
    }

    public RemoteConfig getRemoteConfig() {
        return this.remoteConfig;
    }

    public UpdateChecker getUpdateChecker() {
        return this.updateChecker;
    }

    public long getLastSuspendTime() {
        return this.lastSuspendTime;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public NotificationHelper getNotificationHelper() {
        if (this.weatherNotifier == null) {
            this.weatherNotifier = new NotificationHelper(this.application);
        }
        return this.weatherNotifier;
    }

    public WidgetController getWidgetController() {
        return this.widgetController;
    }

    /**
     * May be set only once; a second call throws. It must happen before loading finishes, since
     * onLoad throws when the model is null.
     */
    public void setModel(HostModel hostModel) {
        Log.log("Host.init()");
        if (this.model == null) {
            this.model = hostModel;
            Log.log("Host.init(), myModel=" + this.model + ", this=" + this);
            return;
        }
        throw new IllegalStateException("myModel is already assigned");
    }

    /**
     * False before startLoad has ever run.
     */
    public boolean isLoadFinished() {
        BaseTask task = this.loadTask;
        return task != null && task.isFinished();
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * True while at least one incrementActive call is unmatched.
     */
    public boolean isActive() {
        return this.activeCount != 0;
    }

    /**
     * True when no activity of the app is alive any more (the process is winding down).
     */
    public boolean isFinishing() {
        // Also false before the tracker is registered, e.g. when the NaN check failed.
        return this.lifecycleCallbacks != null && this.lifecycleCallbacks.getActivityCount() == 0;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public AlarmService getAlarmService() {
        if (this.alarmService == null) {
            this.alarmService = new AlarmService();
        }
        return this.alarmService;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public PromoInfo getPromoInfo() {
        if (this.promoInfo == null) {
            this.promoInfo = new PromoInfo();
        }
        return this.promoInfo;
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * The config handler sees every change first; orientation listeners are called only when
     * orientation changes, with portrait true for orientation 1.
     */
    public void onConfigurationChanged(Configuration configuration) {
        Log.logWithTag("Host", "onConfigurationChanged");
        this.configHandler.onConfigurationChanged(configuration);
        int newOrientation = configuration.orientation;
        if (newOrientation != this.orientation) {
            this.orientation = newOrientation;
            for (OrientationListener listener : this.orientationListeners) {
                boolean portrait = true;
                if (configuration.orientation != 1) {
                    portrait = false;
                }
                listener.onOrientationChanged(portrait);
            }
        }
        // Android keeps night mode in uiMode bits 48, where 32 means night: uiMode 33 gives 33 &
        // 48 = 32, so night. uiMode is stored only when night mode flips, and then the
        // notification is refreshed and nightModeSignal fires.
        boolean wasNightMode = (this.uiMode & 48) == 32;
        if (wasNightMode != ConfigurationUtil.isNightMode(configuration)) {
            Log.logFormat("Host", "nightModeChanged: %b", Boolean.valueOf(!wasNightMode));
            this.uiMode = configuration.uiMode;
            getNotificationHelper().refresh();
            this.nightModeSignal.dispatch();
        }
    }

    public void removeOrientationListener(OrientationListener orientationListener) {
        this.orientationListeners.remove(orientationListener);
    }

    /**
     * Must run on the main thread; every call shares one HostLoadTask. A finished task runs the
     * callback at once, and an unfinished one runs it once at finish.
     */
    public HostLoadTask startLoad(Runnable callback) {
        ThreadCheck.assertMainThread();
        HostLoadTask task;
        if (this.loadTask == null) {
            this.loadTask = new HostLoadTask();
            this.loadTask.onFinishCallback = event -> onLoadFinished(event);
            this.loadTask.start();
        }
        if (this.loadTask.isFinished()) {
            if (callback != null) {
                callback.run();
            }
            return this.loadTask;
        }
        if (callback != null) {
            this.loadTask.onFinishSignal.once(event -> runOnFinish(callback, event));
        }
        if (!this.loadTask.isStarted()) {
            task = this.loadTask;
            task.start();
        } else {
            task = this.loadTask;
        }
        return task;
    }

    /**
     * Posts first so the watcher check and the callback both happen on the main thread.
     */
    public void runWhenWorkFinished(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        Platform.getInstance().getMainThread().post(() -> awaitWorkFinished(callback));
    }

    public void addOrientationListener(OrientationListener orientationListener) {
        this.orientationListeners.add(orientationListener);
    }

    /**
     * Must pair with incrementActive; when the count reaches 0 the sleep signal fires, and
     * suspended also records the suspend time.
     */
    public void decrementActive(boolean suspended) {
        if (suspended) {
            this.lastSuspendTime = Clock.now();
        }
        this.activeCount--;
        if (this.activeCount == 0) {
            this.sleepStateSignal.dispatchWith(null);
        }
    }

    /**
     * Fires the sleep signal only on the move from 0 to 1 active.
     */
    public void incrementActive() {
        this.activeCount++;
        if (this.activeCount == 1) {
            this.sleepStateSignal.dispatchWith(null);
        }
    }

    public void clearBusy() {
        if (this.busy) {
            this.busy = false;
        }
    }

    /**
     * Does nothing; it is the listener attached to log messages in the constructor.
     */
    private static void onEmptyEvent(Object event) {
    }
}
