/*
 * Collects analytics for one app process through a lazily created singleton: a getInstance
 * overload reads settings from the growthy.properties asset or from a GrowthyProperty, picks the
 * server address by phase, and records the user id and login type that go into the request
 * headers. start() and stop() bracket a play session: start reports a new account, the return
 * interval, the launch and install referrers and the advertising id, while stop reports play time,
 * saves the finish time in SharedPreferences and flushes the event queues. Custom, present-sent,
 * present-received and sequential events wait in four bounded queues until flushed, and a failed
 * batch is handed to a RetryTimer that resends the same list. A getInstance overload that takes a
 * Context must run before other instance methods, because only it sets mContext and builds the
 * headers.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.type.PresentType;
import com.linecorp.common.android.growthy.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructors are private, so instances come only from getInstance, which keeps one per
 * process in sInstance under sInstanceLock. The user id, login type, header map, play start time
 * and retry timer sets are read from the caller's thread, from the thread started in
 * sendAdvertisingID and from the ServerCommunicater listener callbacks.
 */
public class GrowthyManager {

    /** for debug. */
    private static final String TAG = GrowthyManager.class.getName();

    /** if request was success, receive http status code is 200. */
    private static final int HTTP_OK = 200;

    /** Max size of Custom Metrics and Sequential event queue. If over events, remove first event. */
    private static final int MAX_METRICS_SIZE = 1000;

    /** sequential event's name(initial). */
    public static final String SEQUENTIAL_EVENT_NAME_INITIAL = "_ini_";

    /** sequential event's name(game loop). */
    public static final String SEQUENTIAL_EVENT_NAME_GAMELOOP = "_gl_";

    /** sequential event's value(start splash). */
    public static final String SEQUENTIAL_EVENT_VALUE_SPLASH = "_spl_";

    /** sequential event's value(start before login). */
    public static final String SEQUENTIAL_EVENT_VALUE_BEFORE_LOGIN = "_bl_";

    /** sequential event's value(start after login). */
    public static final String SEQUENTIAL_EVENT_VALUE_AFTER_LOGIN = "_al_";

    /** sequential event's value(start game). */
    public static final String SEQUENTIAL_EVENT_VALUE_GAME_START = "_gs_";

    /** sequential event's value(finish game). */
    public static final String SEQUENTIAL_EVENT_VALUE_GAME_END = "_ge_";

    /** UserID before login. */
    public static final String BEFORE_LOGIN_USER_ID = "";

    /**
     * Holds settings given in code instead of growthy.properties. The second constructor copies
     * each field into a Properties under the keys the file uses (appId, log.level, phase,
     * market.code), so both paths go through the same getProperty checks. mAppID and mPhase must
     * be non-null, because Properties refuses null values and put would throw NullPointerException
     * before the missing-key check runs.
     */
    public static class GrowthyProperty {
        public String mAppID;
        public String mLogLevel;
        public String mPhase;
        public String mMarketCode;

        /**
         * Values are stored as given, with no checks; they are validated only when a manager is
         * built from this object.
         */
        public GrowthyProperty(String appID, String logLevel, String phase,
                String marketCode) {
            mAppID = appID;
            mLogLevel = logLevel;
            mPhase = phase;
            mMarketCode = marketCode;
        }
    }

    /**
     * Type of login indicates whether or not login was made using the game's login processing.
     */
    static public enum LoginType {
        /** LINE login. */
        LINE_LOGIN(0),
        /** Guest login. */
        GUEST_LOGIN(1),
        /** Other Login. */
        OTHER_LOGIN(2),

        /** Not logged in yet. */
        BEFORE_LOGIN(3);

        /**
         * The number given here is what getValue returns. The manager stores it in mLoginType and
         * passes it to DeviceInfos for the user-agent and the client info. The int-taking
         * getInstance overloads accept the same numbers directly: 0 for LINE_LOGIN up to 3 for
         * BEFORE_LOGIN.
         */
        private LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private int value;
    }

    /** Meta-data key in the app's manifest whose value replaces the phase's server address. */
    private static final String META_DATA_SERVER_URL = "com.linecorp.common.android.growthy.ServerUrl";

    /** Singleton instance variable that is returned by getInstance. */
    private static GrowthyManager sInstance = null;

    /** Mutex object of singleton. */
    private static final Object sInstanceLock = new Object();

    /** Application context. */
    private Context mContext;

    /** App ID. */
    private String mAppId;

    /** Phase. */
    private String mPhase;

    /** UserID. Empty before login. */
    private String mUserId = "";

    /**
     * Market code passed into the user-agent and the client info. Both constructors overwrite this
     * default from the settings, and then restore "gp" when the setting is null or empty.
     */
    private String mMarketCode = "gp";

    /** Login type. Default is BEFORE_LOGIN. */
    private int mLoginType = LoginType.BEFORE_LOGIN.getValue();

    /** Property. */
    private Properties mProperties;

    /** Custom Metrics Queue. */
    private final BlockingQueue<JSONObject>
            mEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** Present (send) event Queue. */
    private final BlockingQueue<JSONObject>
            mPresentSentEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** Present (receive) event Queue. */
    private final BlockingQueue<JSONObject>
            mPresentReceivedEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** Sequential event Queue. */
    private final BlockingQueue<JSONObject>
            mSequentialEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** HeartBeat scheduler. */
    private HBScheduler mHBScheduler;

    /** Retry timer of sending profile. */
    private RetryTimer mSendProfileRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

    /** Retry timer of sending custom events. */
    private Set<RetryTimer>
            mSendEventsRetryTimers = new HashSet<RetryTimer>();

    /** Retry timer of sending present(send) events. */
    private Set<RetryTimer>
            mSendPresentSentEventsRetryTimers = new HashSet<RetryTimer>();

    /** Retry timer of sending present(receive) events. */
    private Set<RetryTimer>
            mSendPresentReceivedEventsRetryTimers = new HashSet<RetryTimer>();

    /** Retry timer of sending sequential events. */
    private Set<RetryTimer>
            mSendSequentialEventsRetryTimers = new HashSet<RetryTimer>();

    /** This value is used to calculate PlayTime. Set current time at initialize. */
    private Calendar mPlayStartTime = null;

    /** <p>Server Communicater. </p>
     *
     *  It is used in
     *   -  SEND HeartBeat.
     *   -  SEND NewAccount
     *   -  SEND PlayTime
     *   -  SEND ReturnTime
     *   -  SEND LaunchReferrer
     *   -  SEND InstallReferrer
     *   -  SEND AdvertisingID
     *   -  SEND Profile.
     *   -  SEND Custom Events
     *   -  SEND Present sent events
     *   -  SEND Present received events
     *   -  SEND Sequential Events
     */
    private ServerCommunicater mServerCommunicater;

    /**
     * Headers attached to every request: the plain app id and the encoded user-agent.
     * refreshHttpHeaders assigns a new map instead of editing this one, so a request that was
     * already given the old map never sees it change halfway.
     */
    private HashMap<String, String> mHttpHeaders;

    /**
     * <p>whether GrowthyManager run or stop. </p>
     *
     * <p> state of this instance. </p>
     *
     * <blockquote>
     * <p> true : GrowthyManager is STOP. (default state) </p>
     * <p> false : GrowthyManager run normally. </p>
     * </blockquote>
     */
    private boolean mIsForceStop = true;

    /**
     * Optional. When set, its getLGSDKVersion value goes into the user-agent and into
     * getGrowthyClientInfo's result; while null, the user-agent is built with a null version and
     * the client info field is left unset.
     */
    private GrowthyDelegate mGrowthyDelegate = null;

    private GrowthyManager(Context context) {
        // Settings come from the growthy.properties asset. loadProperties throws
        // IllegalStateException when the asset is missing, a required key is absent or the phase
        // is unknown, and because the exception leaves the constructor, getInstance never assigns
        // sInstance.
        Log.d(TAG, "is called.");

        NetworkReachability.initialize(context);

        // Created here but started only in start() and suspended only in stop().
        mHBScheduler = new HBScheduler();
        loadProperties(context);

        Log.d(TAG, "is finished.");
    }

    private GrowthyManager(Context context, GrowthyProperty growthyProperty ) {
        // Gives the same result as the file-based constructor, but from a GrowthyProperty.
        // Everything after the Properties setup repeats loadProperties step for step, so a change
        // to one must be copied to the other.
        Log.d(TAG, "is called.");
        String logLevel;

        NetworkReachability.initialize(context);

        mHBScheduler = new HBScheduler();

        mProperties = new Properties();
        // Properties extends Hashtable, which takes no null value: a null optional field is left
        // out, as if absent from the file.
        mProperties.put("appId", growthyProperty.mAppID);
        if (growthyProperty.mLogLevel != null) {
            mProperties.put("log.level", growthyProperty.mLogLevel);
        }
        mProperties.put("phase", growthyProperty.mPhase);
        if (growthyProperty.mMarketCode != null) {
            mProperties.put("market.code", growthyProperty.mMarketCode);
        }

        // appId and phase are required, and a missing one throws IllegalStateException; log.level
        // and market.code may come back null.
        mAppId = getProperty("appId", true);
        logLevel = getProperty("log.level", false);
        mPhase = getProperty("phase", true);
        mMarketCode = getProperty("market.code", false);

        // Applied before the Log.d calls below, so the level from the settings already decides
        // whether those lines print.
        setLogLevel(logLevel);

        Log.d(TAG, "appId : " + mAppId);
        Log.d(TAG, "log.level : " + logLevel);
        Log.d(TAG, "phase : " + mPhase);
        Log.d(TAG, "market.code : " + mMarketCode);

        String serverIP;
        // The phase is matched ignoring case, so "REAL" and "Real" both select the real host. Any
        // other value throws IllegalStateException and no instance is created.
        if ("sandbox".equalsIgnoreCase(mPhase)) {
            serverIP = "https://sandbox.analytics.example";
        } else if ("alpha".equalsIgnoreCase(mPhase)) {
            serverIP = "https://alpha.analytics.example";
        } else if ("real".equalsIgnoreCase(mPhase)) {
            serverIP = "https://real.analytics.example";
        } else {
            throw new IllegalStateException("Phase(growthy.properties) allows SANDBOX or ALPHA or REAL.");
        }
        // getServerUrl may replace the phase host with the address from the manifest meta-data.
        // The ServerCommunicater receives whichever address is chosen, together with the app id.
        mServerCommunicater = new ServerCommunicater(getServerUrl(context, serverIP), mAppId);

        // mMarketCode may still be null or empty at this point. The fallback runs after the log
        // lines above, so those lines show the raw setting.
        if(TextUtils.isEmpty(mMarketCode)) {
            Log.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = "gp";
        }

        Log.d(TAG, "is finished.");
    }

    private void loadProperties(Context context) {
        // Reads growthy.properties from the app's assets. A failure while opening or parsing
        // becomes IllegalStateException with the same message either way, and the stream is closed
        // in finally however the load ends.
        Log.d(TAG, "is called.");
        String logLevel;
        InputStream is = null;
        try {
            is = context.getAssets().open("growthy.properties");
            mProperties = new Properties();
            mProperties.load(is);
        } catch (Exception e) {
            throw new IllegalStateException("Not Found growthy.properties");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // Same checks as in the GrowthyProperty constructor: appId and phase are required, while
        // log.level and market.code are optional.
        mAppId = getProperty("appId", true);
        logLevel = getProperty("log.level", false);
        mPhase = getProperty("phase", true);
        mMarketCode = getProperty("market.code", false);

        setLogLevel(logLevel);

        Log.d(TAG, "appId : " + mAppId);
        Log.d(TAG, "log.level : " + logLevel);
        Log.d(TAG, "phase : " + mPhase);
        Log.d(TAG, "market.code : " + mMarketCode);

        String serverIP;
        // Example: phase=alpha in the file selects the alpha host, while phase=staging throws
        // IllegalStateException before any ServerCommunicater is built.
        if ("sandbox".equalsIgnoreCase(mPhase)) {
            serverIP = "https://sandbox.analytics.example";
        } else if ("alpha".equalsIgnoreCase(mPhase)) {
            serverIP = "https://alpha.analytics.example";
        } else if ("real".equalsIgnoreCase(mPhase)) {
            serverIP = "https://real.analytics.example";
        } else {
            throw new IllegalStateException("Phase(growthy.properties) allows SANDBOX or ALPHA or REAL.");
        }
        mServerCommunicater = new ServerCommunicater(getServerUrl(context, serverIP), mAppId);

        if(TextUtils.isEmpty(mMarketCode)) {
            Log.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = "gp";
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * The server address: the app's manifest meta-data META_DATA_SERVER_URL when set, else the
     * phase's host.
     */
    private static String getServerUrl(Context context, String phaseUrl) {
        // A non-empty value under META_DATA_SERVER_URL wins over phaseUrl. A missing meta-data
        // bundle, a missing key or an empty string falls through to phaseUrl. If the package
        // lookup fails, the error is only logged and phaseUrl is returned.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && !TextUtils.isEmpty(ai.metaData.getString(META_DATA_SERVER_URL))) {
                return ai.metaData.getString(META_DATA_SERVER_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Not found application info.");
        }
        return phaseUrl;
    }

    private String getProperty(String key, boolean isNeeded) {
        // Returns null for an absent optional key and throws for an absent required one. Example:
        // a file with no "phase" line makes getProperty("phase", true) throw IllegalStateException
        // naming phase. A present but empty value such as "appId=" is not null, so it passes this
        // check.
        String value = mProperties.getProperty(key);
        if (isNeeded && value == null) {
            throw new IllegalStateException("Not Found \"" + key + "\" in growthy.properties");
        }
        return value;
    }

    /**
     * 工廠メソッド。初期化済みのインスタンスを返す。未初期化の場合はnullを返す。
     *
     * @return GrowthyManager instance
     */
    public static final GrowthyManager getInstance() {
        Log.d(TAG, "is called.");
        // Reads sInstance under the same lock that the other overloads write it with, so a caller
        // sees either null or a fully built instance.
        synchronized (sInstanceLock) {
            Log.d(TAG, "is finished.");
            return sInstance;
        }
    }

    /**
     * 工廠メソッド。
     * ログイン前の状態でSDKを使用する場合に使用する。
     *
     * @return GrowthyManager instance(before login)
     */
    public static final GrowthyManager getInstance(Context context) {
        // Passes an empty user id, the same value as BEFORE_LOGIN_USER_ID, so sendNewAccount skips
        // the new-account report until a later call supplies a real id.
        return GrowthyManager.getInstance(context, "", LoginType.BEFORE_LOGIN.getValue(), null);
    }

    /**
     * 工廠メソッド。
     * 現在ログインしている状態でSDKを使用する場合に使用する。
     *
     * @return GrowthyManager instance(after login)
     */
    public static final GrowthyManager getInstance(Context context, String userId, LoginType loginType) {
        // Enum form of the call. loginType must be non-null, because getValue is called on it
        // here.
        return GrowthyManager.getInstance(context, userId, loginType.getValue(), null);
    }

    public static final GrowthyManager getInstance(Context context, String userId, LoginType loginType, GrowthyProperty growthyProperty) {
        return GrowthyManager.getInstance(context, userId, loginType.getValue(), growthyProperty);
    }

    /**
     * 工廠メソッド。
     * loginTypeはLoginTypeの値を指定する。
     *
     * @return GrowthyManager instance(after login)
     */
    public static final GrowthyManager getInstance(Context context, String userId, int loginType) {
        return GrowthyManager.getInstance(context, userId, loginType, null);
    }

    public static final GrowthyManager getInstance(Context context, String userId, int loginType, GrowthyProperty growthyProperty) {
        // Once sInstance exists, later calls skip construction and ignore growthyProperty. They
        // only replace the context, user id and login type and rebuild the headers. Example: a
        // first call with an empty id and a later call with a real id and LINE_LOGIN keep the same
        // instance and switch its identity.
        Log.d(TAG, "is called.");
        Log.i(TAG, "version:" + Constants.getVersion());
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        if (userId == null) {
            throw new IllegalArgumentException("userID is null.");
        }
        // Only the application context is kept, so the singleton never holds on to the caller's
        // Activity or Service.
        context = context.getApplicationContext();

        // Creation and the info update run in one synchronized block, so two first calls from
        // different threads cannot each build an instance.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                if (growthyProperty == null) {
                    sInstance = new GrowthyManager(context);
                } else {
                    sInstance = new GrowthyManager(context, growthyProperty);
                }
            }
            sInstance.setGrowthyManagerInfo(context, userId, loginType);

            Log.d(TAG, "is finished.");
            return sInstance;
        }
    }

    /**
     * Whether the initialization has been completed.
     *
     * @return initialized
     */
    public boolean isInitialized() {
        // True only after a getInstance overload that takes a Context has both created the
        // singleton and stored a context; the no-argument getInstance sets neither.
        return (sInstance != null && sInstance.mContext != null);
    }

    /**
     * log level setter.
     */
    private void setLogLevel(String logLevel) {
        // A null level leaves logging as it is, as do unknown values, which only print a message.
        // NONE turns logging off.
        Log.d(TAG, "is called.");
        if (logLevel == null) {
            return;
        }

        // Printed through android.util.Log directly, so this line appears whatever level the SDK's
        // own Log currently has.
        android.util.Log.i(TAG, "Set logLevel : " + logLevel);
        // Matching is exact and case-sensitive: "HIGH" maps to Log.DEBUG, "MIDDLE" to Log.INFO and
        // "LOW" to Log.ERROR, while "high" falls through to the last branch.
        if ("HIGH".equals(logLevel)) {
            Log.setLoggingLevel(Log.DEBUG);
        } else if ("MIDDLE".equals(logLevel)) {
            Log.setLoggingLevel(Log.INFO);
        } else if ("LOW".equals(logLevel)) {
            Log.setLoggingLevel(Log.ERROR);
        } else if ("NONE".equals(logLevel)) {
            android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel : " + logLevel);
            Log.setLoggingLevel(Log.NONE);
        } else {
            android.util.Log.i(TAG, "Please set NONE ,LOW, MIDDLE or HIGH.");
        }
    }

    /**
     * Set GrowthyDelegate instance for creating HTTP User-Agent.
     * @param growthyDelegate GrowthyDelegate object.
     */
    public void setGrowthyDelegate(GrowthyDelegate growthyDelegate) {
        // The header rebuild reads mContext, which only a getInstance overload that takes a
        // Context sets. Passing null removes the SDK version from later headers.
        this.mGrowthyDelegate = growthyDelegate;
        refreshHttpHeaders();
    }

    private void setGrowthyManagerInfo(Context context, String userId, int loginType) {
        Log.d(TAG, "is called.");

        // All three fields feed the user-agent, so the headers are rebuilt right after them.
        // Requests already started keep the map they were given.
        mContext = context;
        mUserId = userId;

        mLoginType = loginType;
        refreshHttpHeaders();

        Log.d(TAG, "is finished.");
    }

    private void refreshHttpHeaders() {
        // The user-agent combines the app id, UUIDManager's id, the user id, the login type, the
        // market code and the delegate's SDK version when a delegate is set. It is then passed
        // through Encrypt.getEncrypt with the app id and stored as X-Growthy-UA next to the plain
        // X-Growthy-App-ID.
        String gyUa = null;
        // Set UA & HTTP header.
        if (mGrowthyDelegate != null) {
            gyUa = DeviceInfos.getGrowthyUa(
            mContext, mAppId, UUIDManager.get(mContext), mUserId, mLoginType,
            mMarketCode, mGrowthyDelegate.getLGSDKVersion());
        } else {
            gyUa = DeviceInfos.getGrowthyUa(
            mContext, mAppId, UUIDManager.get(mContext), mUserId, mLoginType,
            mMarketCode, null);
        }

        Log.d(TAG, "X-Growthy-UA : " + gyUa);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Growthy-App-ID", mAppId);
        headers.put("X-Growthy-UA", Encrypt.getEncrypt(mAppId, gyUa));
        mHttpHeaders = headers;
    }

    /*package*/ Context getContext() {
        return mContext;
    }

    /**
     * 状態取得.
     * 現在のGrowthyManagerの状態(起動中、停止中)を取得する.
     *
     * @return GrowthyManager is stop(true) or run(false)
     */
    public boolean isForceStop() {
        return mIsForceStop;
    }

    /**
     * HeartBeat送信.
     */
    private void sendHeartbeat() {
        Log.d(TAG, "is called.");
        // The result is only logged. A failed heartbeat is not retried and is not queued.
        mServerCommunicater.sendHeartbeat(mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream is, int responseCode, Exception ex) {

                if (responseCode == HTTP_OK) {
                    Log.i(TAG, "sendHeartbeat OK");
                } else {
                    Log.e(TAG, "sendHeartbeat NG");
                }
            }
        });
        Log.d(TAG, "is finished.");
    }

    /**
     * Scheduled HB.
     * Request to send HB.
     */
    /* package */
    void expireHeartBeat() {
        Log.d(TAG, "is called.");

        // Package-private hook that sends one heartbeat per call. It does not check mIsForceStop.
        sendHeartbeat();

        Log.d(TAG, "is finished.");
    }

    /**
     * NewAccountの送信. 前回送信したuidと異なる場合のみ送信する.
     */
    private void sendNewAccount() {
        Log.d(TAG, "is called.");

        // Before login mUserId is empty, so no account is reported and the last stored account
        // stays as it was.
        if (TextUtils.isEmpty(mUserId)) {
            Log.d(TAG, "Not Loginned.");
            Log.d(TAG, "Don't Send NewAccount request.");
            return;
        }

        // SCC_New_Account holds the last user id that the server accepted. Example: if "u1" is
        // stored and the current id is "u1", the method returns here; if the current id is "u2",
        // it goes on and reports "u2".
        SharedPreferences oldPref = mContext
                .getSharedPreferences("SCC_New_Account", Context.MODE_PRIVATE);
        String oldAccount = oldPref.getString("SCC_Account", "");
        if (mUserId.equals(oldAccount)) {
            Log.d(TAG, "Account is same as the previous account. old:" + oldAccount + ", now:"
                    + mUserId);
            Log.d(TAG, "Don't Send NewAccount request.");
            return;
        }

        Log.d(TAG, "Account is changed. old : " + oldAccount + ", now " + mUserId);
        Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
        // Clearing the finish time on an account change means that the sendReturnTime call which
        // start() makes next finds no previous finish and reports 0, so the return interval is not
        // carried from the old account to the new one.
        reset2LocalCachedFinishTime(); // リセット

        mServerCommunicater.sendNewAccount(mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream is, int responseCode, Exception ex) {

                if (responseCode == HTTP_OK) {
                    Log.i(TAG, "sendNewAccount OK");
                    Log.i(TAG, "sendNewAccount mUserId:" + mUserId);
                    // The id is stored only on HTTP 200, so after a failure the next start()
                    // compares against the older id and sends again. The callback reads mUserId
                    // when it runs, so if getInstance changes the id before the answer arrives,
                    // the newer id is stored.
                    SharedPreferences pref = mContext.getSharedPreferences("SCC_New_Account",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("SCC_Account", mUserId);
                    edit.commit();
                } else {
                    Log.e(TAG, "sendNewAccount NG");
                }
            }
        });

        Log.d(TAG, "is finished.");
    }

    /**
     * PlayTimeの送信.
     */
    private void sendPlayTime() {
        Log.d(TAG, "is called.");

        // mPlayStartTime is set only in sendReturnTime, which start() calls. While it is still
        // null, nothing is sent and no finish time is saved.
        if (mPlayStartTime == null) {
            Log.d(TAG, "There isn't any saved playTime instance.");
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date()); // 現在時刻取得

        // Elapsed milliseconds since setPlayStartTime are divided by Constants.OneSecMillis with
        // integer division, so any fraction is cut off. A negative result, for example after the
        // device clock is set back, is reported as 0.
        long playtime = cal.getTimeInMillis() - mPlayStartTime.getTimeInMillis();// プレイ時間（ミリ秒）
        playtime = playtime / Constants.OneSecMillis;// プレイ時間（秒）

        Log.d(TAG, "PlayTime is " + playtime + "!!!!");

        if (playtime <= 0) {
            Log.d(TAG, "PlayTime is not under 0 seconds. playtime:" + playtime);
            playtime = 0;
        }

        // PlayTime送信処理
        Log.d(TAG, ">>> PlayTime:" + playtime);

        mServerCommunicater.sendPlayTime(playtime, mHttpHeaders,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode, Exception ex) {
                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendPlayTime OK");
                        } else {
                            Log.e(TAG, "sendPlayTime NG");
                        }
                    }
                });
        // The finish time is saved right after the request is handed off, whatever its result, and
        // the next sendReturnTime measures the gap from this value.
        saveFinishTimeToLocalCache();

        Log.d(TAG, "is finished.");
    }

    /**
     * ReturnTimeの送信.
     */
    private void sendReturnTime() {
        Log.d(TAG, "is called.");

        // Stays 0 on a first play, after an account change, after a start that was not preceded by
        // a stop() saving a finish time, and when the stored value cannot be parsed. In every
        // other case it ends up at least 1.
        long returnTimeMin = 0;
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date()); // 現在時刻取得

        SharedPreferences pref = mContext
                .getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        String finishTime = pref.getString("SCC_FinishTime", null);

        Log.d(TAG, "Stored prevFinishTime : " + finishTime);
        if (finishTime == null) {
            Log.d(TAG, "prevFinishTime is null. First Time Play!");
        } else {
            try {
                // This line and saveFinishTimeToLocalCache both add the zone offset to the UTC
                // milliseconds, so the difference below is the elapsed seconds as long as the
                // offset has not changed between the two readings.
                int currentLocalSeconds = (int) ((currentCal.getTimeInMillis() +
                        currentCal.getTimeZone().getOffset(currentCal.getTimeInMillis())) / Constants.OneSecMillis);

                // 前回ホーム画面から終了してから、今回のホーム画面に復帰するまでの時間の差分計算
                int returnTime = currentLocalSeconds - Integer.parseInt(finishTime);
                // Integer division rounds down to whole minutes. Example: stored 1000 and now 1150
                // gives 150 seconds, and 150 / 60 = 2 minutes; a 30-second gap gives 0, which the
                // check below raises to 1.
                returnTimeMin = returnTime / 60;
                Log.d(TAG, "returnTime(min) : " + returnTimeMin);

                if (returnTimeMin <= 0) {
                    returnTimeMin = 1;
                }
            } catch (Exception e) {
                // A stored value that fails to parse is removed so later starts do not hit it
                // again. returnTimeMin keeps 0 for this send.
                SharedPreferences.Editor edit = pref.edit();
                edit.remove("SCC_FinishTime");
                edit.commit();
            }
        }

        mServerCommunicater.sendReturnTime(returnTimeMin, mHttpHeaders,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode, Exception ex) {
                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendReturnTime OK");
                        } else {
                            Log.e(TAG, "sendReturnTime NG");
                        }
                    }
                });

        // Starting a new play period here gives sendPlayTime its starting point. Clearing the
        // finish time afterwards keeps the same gap from being reported on a later start, unless
        // stop() saves a new finish time first.
        setPlayStartTime();
        reset2LocalCachedFinishTime();

        Log.d(TAG, "is finished.");
    }

    private void setPlayStartTime() {

        // One Calendar is reused: it is created on the first call and moved to the current time on
        // every call.
        if (mPlayStartTime == null) {
            mPlayStartTime = Calendar.getInstance();
        }
        Date now = new Date();

        mPlayStartTime.setTime(now); // 現在時刻の設定

        Log.d(TAG, "mStartTime :" + mPlayStartTime.getTimeInMillis() + ", "
                + "date:" + new Date(mPlayStartTime.getTimeInMillis()));
    }

    private void saveFinishTimeToLocalCache() {
        // Stores the local seconds as a decimal string under SCC_FinishTime in SCC_Play, which
        // sendReturnTime reads back with Integer.parseInt. commit writes synchronously, so the
        // value is in place before stop() continues.
        Log.d(TAG, "is called.");
        SharedPreferences pref = mContext
                .getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = pref.edit();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int currentLocalSeconds = (int) ((cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / Constants.OneSecMillis);

        DateFormat df = DateFormat.getInstance();
        edit.putString("SCC_FinishTime", String.valueOf(currentLocalSeconds));
        Log.d(TAG, "save finish time : " + currentLocalSeconds + ", formatted:" + df.format(cal.getTime()));
        edit.commit();

        Log.d(TAG, "save finish time : " + df.format(cal.getTime()));
        Log.d(TAG, "is finished.");
    }

    private void reset2LocalCachedFinishTime()
    {
        Log.d(TAG, "is called.");
        SharedPreferences pref = mContext
                .getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // On a SharedPreferences editor, putString with null removes the key, so getString then
        // returns its default and sendReturnTime treats the next start as a first play.
        edit.putString("SCC_FinishTime", null);
        edit.commit();
        Log.d(TAG, "is finished.");
    }

    /**
     * InstallReferrer送信処理.
     */
    private void sendInstallReferrer() {
        Log.d(TAG, "is called.");
        // SCC_PrefName holds both the pending install referrer and the launch URI; this method
        // only reads and clears the install referrer.
        final SharedPreferences pref = mContext
                .getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        String installReferrer = pref.getString("InstallReferrer", null);
        // A missing or empty referrer means there is nothing to report, and no request is made.
        if (TextUtils.isEmpty(installReferrer)) {
            Log.d(TAG, "Install Referrer does not exist.");
            return;
        }

        mServerCommunicater.sendInstallReferrer(installReferrer, mHttpHeaders,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode, Exception ex) {
                        // The referrer is cleared only on HTTP 200, so a failed send is tried
                        // again on the next start().
                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendInstallReferrer OK");

                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("InstallReferrer", null);
                            edit.commit();
                        } else {
                            Log.e(TAG, "sendInstallReferrer NG");
                        }
                    }
                });

        Log.d(TAG, "is finished.");
    }

    /**
     * AdvertisingID送信処理.
     */
    private void sendAdvertisingID() {
        Log.d(TAG, "is called.");

        // バックグラウンドで行う
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The identifier lookup and the send run on a new thread, so start() returns
                // without waiting for them. The result is only logged and not retried.
                String advertisingID = AdvertisingIdHelper.getASIdentifier(mContext);
                boolean isLimitAdTracking =
                        AdvertisingIdHelper.getASIdentifierEnabled(mContext);

                mServerCommunicater.sendAdvertisingID(advertisingID, isLimitAdTracking,
                        mHttpHeaders,
                        new ServerCommunicater.Listener() {
                            @Override
                            public void onResultServer(InputStream is, int responseCode,
                                    Exception ex) {
                                if (responseCode == HTTP_OK) {
                                    Log.i(TAG, "sendAdvertisingID OK");
                                } else {
                                    Log.e(TAG, "sendAdvertisingID NG");
                                }
                            }
                        });
            }
        };
        thread.start();

        Log.d(TAG, "is finished.");
    }

    /**
     * LaunchReferrer送信処理.
     */
    private void sendLaunchReferrer() {
        Log.d(TAG, "is called.");
        final SharedPreferences pref = mContext
                .getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        // A launch URI saved by saveLaunchUri is handled once. It is cleared when it lacks the
        // tracking parameters or after a successful send, and kept only when the send fails, so
        // the next start() tries again.
        String launchUriStr = pref.getString("LaunchURI", null);
        if (TextUtils.isEmpty(launchUriStr)) {
            Log.d(TAG, "Launch Uri does not exist.");
            return;
        }

        Uri launchUri = Uri.parse(launchUriStr);
        if (launchUri == null) {
            Log.d(TAG, "Launch Uri is null.");
            resetLaunchUri(mContext);
            return;
        }

        String query = launchUri.getQuery();
        Map<String, String> paramMap = queryToMap(query);
        // Both trtype and trid must be present and non-empty. Example: the query
        // "trtype=ad&trid=42" is sent, while "trtype=ad" alone clears the stored URI without
        // sending anything.
        String trackType = paramMap.get("trtype");
        String trackId = paramMap.get("trid");

        if (TextUtils.isEmpty(trackType) || TextUtils.isEmpty(trackId)) {
            Log.d(TAG, "Launch Uri get-query is not for Growthy.");
            resetLaunchUri(mContext);
            return;
        }
        Log.d(TAG, "track type : " + trackType);
        Log.d(TAG, "track id : " + trackId);

        mServerCommunicater.sendLaunchReferrer(trackType, trackId, mHttpHeaders,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode, Exception ex) {

                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendLaunchReferrer OK");

                            Log.d(TAG, "Reset Launch Uri.");
                            resetLaunchUri(mContext);
                        } else {
                            Log.e(TAG, "sendLaunchReferrer NG");
                        }
                    }
                });

        Log.d(TAG, "is finished.");
    }

    /**
     * launchReferrerのuriクエストをマッピングする.
     *
     * @param query
     * @return uriクエストのマッピング
     */
    private Map<String, String> queryToMap(String query) {
        // Splits on & and then on =, keeping the first two parts of each pair. Example:
        // "a=1&b&c=2=3&d=" gives a→1 and c→2. "b" and "d=" yield a single part and are skipped,
        // and a repeated key keeps its last value. A null query gives an empty map, so the
        // caller's lookups return null.
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String param : query.split("&")) {
                String[] pair = param.split("=");
                if (pair.length > 1) {
                    String key = pair[0];
                    String value = pair[1];
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * サーバーから受信したInputStreamの中身をStringとして受け取る
     *
     * @param is
     * @return InputStreamの中身（String）
     */
    private String inputStream2String(InputStream is) {
        // Lines are joined with no separator, so a multi-line body comes back as one line. A null
        // stream or a read error both give the empty string, and closing the reader also closes
        // the stream.
        String line = "";
        String result = "";

        if (is == null) {
            return result;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            // 読み込みに失敗した場合は空文字を返す
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // close失敗は無視する
            }
        }
        return result;
    }

    /**
     * 起動.
     */
    public void start() {
        Log.d(TAG, "is called.");

        // Runs only from the stopped state, which is also the initial one, so repeated start()
        // calls send nothing until stop() has run.
        if (mIsForceStop == false) {
            Log.d(TAG, "GrowthyManager is not stopeed.");
            return;
        }
        mIsForceStop = false;

        if (mHBScheduler != null) {
            mHBScheduler.start(mContext);
        }

        // The order matters. sendNewAccount may clear the stored finish time before sendReturnTime
        // reads it, and sendReturnTime sets the mPlayStartTime that a later stop() measures play
        // time from.
        sendNewAccount();
        sendReturnTime();
        sendLaunchReferrer();
        sendInstallReferrer();
        sendAdvertisingID();

        Log.i(TAG, "is finished.");
    }

    /**
     * 停止.
     */
    public void stop() {
        Log.d(TAG, "is called.");

        // The flag is set before the sends, so a second stop() made while they are still running
        // returns at once.
        if (mIsForceStop == true) {
            Log.d(TAG, "GrowthyManager is already stoped.");
            return;
        }
        mIsForceStop = true;

        // sendPlayTime also saves the finish time that the next start() turns into a return
        // interval. flushAllEvents then hands every queued event to the server.
        sendPlayTime();
        flushAllEvents();

        if (mHBScheduler != null) {
            mHBScheduler.suspend(mContext);
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * Sending  Profile.
     * @param jsonStr Profile (Json format String)
     * @param isOverride If set true, override it overwrites existing data.
     */
    public void sendProfile(String jsonStr, boolean isOverride) {
        JSONObject payload;

        // An empty or null string sends an empty profile object. A string that is not valid JSON
        // is logged and nothing is sent, and the shared retry timer is not cancelled in that case.
        if (TextUtils.isEmpty(jsonStr)) {
            payload = new JSONObject();
        } else {
            try {
                payload = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // 引数の文字列がjsonの形式ではないとき
                e.printStackTrace();
                Log.e(TAG, "JSON exception.", e);
                return;
            }
        }
        // One retry timer serves all profile sends, and it is cancelled before each new send.
        cancelSendProfileRetryTimer();
        sendProfileExecute(payload, isOverride);
    }

    /**
     * Sending  Profile.
     * @param payload Profile (Json format)
     * @param isOverride If set true, override it overwrites existing data.
     */
    public void sendProfile(JSONObject payload, boolean isOverride) {

        // A null payload is replaced with an empty object, the same as an empty string in the
        // other overload.
        if (payload == null) {
            payload = new JSONObject();
        }
        cancelSendProfileRetryTimer();
        sendProfileExecute(payload, isOverride);
    }

    private void sendProfileExecute(final JSONObject payload, final boolean isOverride) {
        // On a non-200 answer the error body is logged, and a task that calls this method again
        // with the same payload and isOverride is handed to the shared mSendProfileRetryTimer. A
        // success does not touch the timer.
        mServerCommunicater.sendProfile(payload, mHttpHeaders, isOverride,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode,
                            Exception ex) {

                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendProfile OK");
                        } else {
                            Log.e(TAG, "sendProfile NG");
                            String errorStr = inputStream2String(is);
                            Log.e(TAG, "sendProfile error response : " + errorStr);
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendProfile start");
                                    sendProfileExecute(payload, isOverride);
                                }
                            };// wrapping anonymous class within timer task
                            mSendProfileRetryTimer.setRetryTask(task);
                        }
                    }
                });
    }

    private void cancelSendProfileRetryTimer() {
        if (mSendProfileRetryTimer != null) {
            mSendProfileRetryTimer.cancel();
        }
    }

    /**
     * When the queue is full, the oldest entry is dropped to make room, so the queue keeps the
     * newest MAX_METRICS_SIZE events. Example: with 1000 events queued, the 1001st removes the
     * first and is then appended.
     */
    private void addQueue(BlockingQueue<JSONObject> queue, JSONObject eventJson) {
        // Under the queue's lock, as the flush takes its snapshot and clears, so no event falls
        // between the two.
        synchronized (queue) {
            if (queue.remainingCapacity() == 0) {
                // 1件取り出し降ろす
                try {
                    Log.d(TAG, "Queue is full. So take queue.");
                    // take() finds an element at once here, because the queue was just seen full
                    // under the same lock that the flush methods use to clear it.
                    queue.take();
                } catch (Exception e) {
                    Log.d(TAG, "Exception occurred when you take the queue.");
                }
            }

            // offer is used instead of put, so a failed insert is logged instead of blocking the
            // caller.
            boolean isSuccess = queue.offer(eventJson);

            if (!isSuccess) {
                Log.d(TAG, "Failed to add the Queue.");
            }
        }
    }

    /**
     * Custom Eventをキューに追加
     *
     * @param eventName Custom event name
     * @param paramsStr Custom event parameters
     */
    public void trackCustomEvent(String eventName, String paramsStr) {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("eventName", eventName);

            // An empty or null string becomes an empty params object. A string that is not valid
            // JSON throws JSONException, and the event is logged and not queued.
            if (TextUtils.isEmpty(paramsStr)) {
                eventJson.put("params", new JSONObject());
            } else {
                eventJson.put("params", new JSONObject(paramsStr));
            }
            addQueue(mEvents, eventJson);
        } catch (JSONException e) {
            // 引数の文字列がjsonの形式ではないとき
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Custom Eventをキューに追加
     *
     * @param eventName Custom event name
     * @param paramsJson Custom event parameters (Json format)
     */
    public void trackCustomEvent(String eventName, JSONObject paramsJson) {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("eventName", eventName);
            // The caller's object is stored by reference, so changing it before the flush changes
            // what is sent.
            if (paramsJson == null) {
                eventJson.put("params", new JSONObject());
            } else {
                eventJson.put("params", paramsJson);
            }
            addQueue(mEvents, eventJson);
        } catch (JSONException e) {
            // 引数の文字列がjsonの形式ではないとき
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Flush custom event queue that is the event has been clear.
     */
    public void flushCustomEvents() {
        List<JSONObject> sendEvents;
        // The copy and the clear happen under the queue's lock, the same one addQueue takes, so no
        // event lands in two batches or slips in between the copy and the clear. The send runs
        // outside the lock.
        synchronized (mEvents) {
            sendEvents = new ArrayList<JSONObject>(mEvents);
            mEvents.clear();
        }
        // An empty queue sends nothing and creates no retry timer.
        if (sendEvents.size() == 0) {
            Log.d(TAG, "No event to send.");
            return;
        }
        sendCustomEvents(sendEvents, null);
    }

    /**
     * sending Custom events.
     * @param sendEvents Custom event
     */
    private void sendCustomEvents(final List<JSONObject> sendEvents,
            final RetryTimer retryTimer) {
        // A retry passes its own timer back in. The timer is taken out of mSendEventsRetryTimers
        // while the request runs and is put back only if the request fails again.
        if (retryTimer != null) {
            mSendEventsRetryTimers.remove(retryTimer);
        }
        mServerCommunicater.sendEvents(sendEvents, mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream is, int responseCode,
                    Exception ex) {

                if (responseCode == HTTP_OK) {
                    Log.i(TAG, "sendEvents OK");
                    // A success ends the retry cycle for this batch by cancelling its timer; a
                    // first send that succeeds has no timer to cancel.
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                } else {
                    Log.e(TAG, "sendEvents NG");
                    String errorStr = inputStream2String(is);
                    Log.e(TAG, "sendEvents error response : " + errorStr);

                    RetryTimer newRetryTimer;
                    if (retryTimer != null) {
                        // A retry that fails again reuses its timer, so one batch keeps one timer
                        // across attempts. A first failure creates a new timer with the same
                        // settings as the profile timer.
                        newRetryTimer = retryTimer; // 再利用
                    } else {
                        newRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                    }
                    // The task resends the same list object, so a batch is retried as a whole and
                    // never merged with events queued later.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendEvents start");
                            sendCustomEvents(sendEvents, newRetryTimer);
                        }
                    };// wrapping anonymous class within timer task
                    newRetryTimer.setRetryTask(task);
                    mSendEventsRetryTimers.add(newRetryTimer);
                    Log.i(TAG, "size of mSendEventsRetryTimers is "
                            + mSendEventsRetryTimers.size());
                }
            }
        });
    }

    /**
     * Present Event(send) をキューに追加
     *
     * @param toMid ユーザID of present receiver
     * @param content Present content
     * @param tag Present tag
     */
    public void trackPresentSentEvent(String toMid, String content, String tag) {
        try {
            JSONObject eventJson = new JSONObject();
            // fromMid is the current user id at the moment of tracking, so an event recorded
            // before login carries an empty sender.
            eventJson.put("fromMid", mUserId);
            eventJson.put("toMid", toMid);
            eventJson.put("type", PresentType.USER.getValue());
            eventJson.put("content", content);
            eventJson.put("tag", tag);
            addQueue(mPresentSentEvents, eventJson);
        } catch (JSONException e) {
            // 引数の文字列がjsonの形式ではないとき
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Flush Present Event(send) queue.
     */
    public void flushPresentSentEvents() {
        List<JSONObject> sendEvents;
        // Same snapshot-and-clear pattern as flushCustomEvents, applied to the present-sent queue.
        synchronized (mPresentSentEvents) {
            sendEvents = new ArrayList<JSONObject>(mPresentSentEvents);
            mPresentSentEvents.clear();
        }
        if (sendEvents.size() == 0) {
            Log.d(TAG, "No presentSentEvent to send.");
            return;
        }
        sendPresentSentEvents(sendEvents, null);
    }

    /**
     * sending Present Event(send)
     * @param sendEvents Present event
     */
    private void sendPresentSentEvents(final List<JSONObject> sendEvents,
            final RetryTimer retryTimer) {
        // Same retry cycle as sendCustomEvents, tracked in its own timer set.
        if (retryTimer != null) {
            mSendPresentSentEventsRetryTimers.remove(retryTimer);
        }
        mServerCommunicater.sendPresentSentEvents(sendEvents, mHttpHeaders,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode,
                            Exception ex) {

                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendPresentSentEvents OK");
                            if (retryTimer != null) {
                                retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendPresentSentEvents NG");
                            String errorStr = inputStream2String(is);
                            Log.e(TAG, "sendPresentSentEvents error response : " + errorStr);

                            RetryTimer newRetryTimer;
                            if (retryTimer != null) {
                                newRetryTimer = retryTimer; // 再利用
                            } else {
                                newRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                            }
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendPresentSentEvents start");
                                    sendPresentSentEvents(sendEvents, newRetryTimer);
                                }
                            };// wrapping anonymous class within timer task
                            newRetryTimer.setRetryTask(task);
                            mSendPresentSentEventsRetryTimers.add(newRetryTimer);
                            Log.i(TAG, "size of mSendPresentSentEventsRetryTimers is "
                                    + mSendPresentSentEventsRetryTimers.size());
                        }
                    }
                });
    }

    /**
     * Present Event(receive) をキューに追加
     *
     * @param fromMid ユーザID of present sender
     * @param content Present content
     * @param tag Present tag
     */
    public void trackPresentReceivedEventFromUser(String fromMid, String content, String tag) {
        try {
            JSONObject eventJson = new JSONObject();
            // toMid is the current user id at the moment of tracking, the mirror of
            // trackPresentSentEvent.
            eventJson.put("fromMid", fromMid);
            eventJson.put("toMid", mUserId);
            eventJson.put("type", PresentType.USER.getValue());
            eventJson.put("content", content);
            eventJson.put("tag", tag);
            addQueue(mPresentReceivedEvents, eventJson);
        } catch (JSONException e) {
            // 引数の文字列がjsonの形式ではないとき
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Present Event(receive-Admin) をキューに追加
     *
     * @param content Present content
     * @param tag Present tag
     */
    public void trackPresentReceivedEventFromAdmin(String content, String tag) {
        try {
            JSONObject eventJson = new JSONObject();
            // Admin presents use the fixed sender "admin" and PresentType.ADMIN, and go to the
            // same queue as presents from users.
            eventJson.put("fromMid", "admin");
            eventJson.put("toMid", mUserId);
            eventJson.put("type", PresentType.ADMIN.getValue());
            eventJson.put("content", content);
            eventJson.put("tag", tag);
            addQueue(mPresentReceivedEvents, eventJson);
        } catch (JSONException e) {
            // 引数の文字列がjsonの形式ではないとき
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Flush Present Event(receive) queue.
     */
    public void flushPresentReceivedEvents() {
        List<JSONObject> sendEvents;
        synchronized (mPresentReceivedEvents) {
            // Both received-present track methods feed this queue, so user and admin presents go
            // out together in one batch.
            sendEvents = new ArrayList<JSONObject>(mPresentReceivedEvents);
            mPresentReceivedEvents.clear();
        }
        if (sendEvents.size() == 0) {
            Log.d(TAG, "No presentReceivedEvents to send.");
            return;
        }
        sendPresentReceivedEvents(sendEvents, null);
    }

    /**
     * sending Present Event(receive)
     * @param sendEvents Present event
     */
    private void sendPresentReceivedEvents(final List<JSONObject> sendEvents,
            final RetryTimer retryTimer) {
        // Same retry cycle as sendCustomEvents, tracked in its own timer set.
        if (retryTimer != null) {
            mSendPresentReceivedEventsRetryTimers.remove(retryTimer);
        }
        mServerCommunicater.sendPresentReceivedEvents(sendEvents, mHttpHeaders,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode,
                            Exception ex) {

                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendPresentReceivedEvents OK");
                            if (retryTimer != null) {
                                retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendPresentReceivedEvents NG");
                            String errorStr = inputStream2String(is);
                            Log.e(TAG, "sendPresentReceivedEvents error response : " + errorStr);

                            RetryTimer newRetryTimer;
                            if (retryTimer != null) {
                                newRetryTimer = retryTimer; // 再利用
                            } else {
                                newRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                            }
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendPresentReceivedEvents start");
                                    sendPresentReceivedEvents(sendEvents, newRetryTimer);
                                }
                            };// wrapping anonymous class within timer task
                            newRetryTimer.setRetryTask(task);
                            mSendPresentReceivedEventsRetryTimers.add(newRetryTimer);
                            Log.i(TAG, "size of mSendPresentReceivedEventsRetryTimers is "
                                    + mSendPresentReceivedEventsRetryTimers.size());
                        }
                    }
                });
    }

    /**
     * Sequential Event をキューに追加
     *
     * @param seqName Sequential event name
     * @param seqValue Sequential event value
     */
    public void trackSequentialEvent(String seqName, String seqValue) {
        try {
            JSONObject eventJson = new JSONObject();
            // Name and value are stored as given. The SEQUENTIAL_EVENT_ constants are the
            // predefined names and values, but any string is accepted.
            eventJson.put("seqName", seqName);
            eventJson.put("seqValue", seqValue);
            addQueue(mSequentialEvents, eventJson);
        } catch (JSONException e) {
            // 引数の文字列がjsonの形式ではないとき
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Flush Sequential Event queue.
     */
    public void flushSequentialEvents() {
        List<JSONObject> sendEvents;
        // Same snapshot-and-clear pattern as flushCustomEvents, applied to the sequential queue.
        synchronized (mSequentialEvents) {
            sendEvents = new ArrayList<JSONObject>(mSequentialEvents);
            mSequentialEvents.clear();
        }
        if (sendEvents.size() == 0) {
            Log.d(TAG, "No presentReceivedEvents to send.");
            return;
        }
        sendSequentialEvents(sendEvents, null);
    }

    /**
     * sending Sequential events.
     * @param sendEvents Sequential events
     */
    private void sendSequentialEvents(final List<JSONObject> sendEvents,
            final RetryTimer retryTimer) {
        // Same retry cycle as sendCustomEvents, tracked in its own timer set.
        if (retryTimer != null) {
            mSendSequentialEventsRetryTimers.remove(retryTimer);
        }
        mServerCommunicater.sendSequentialEvents(sendEvents, mHttpHeaders,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int responseCode,
                            Exception ex) {

                        if (responseCode == HTTP_OK) {
                            Log.i(TAG, "sendSequentialEvents OK");
                            if (retryTimer != null) {
                                retryTimer.cancel();
                            }

                        } else {
                            Log.e(TAG, "sendSequentialEvents NG");
                            String errorStr = inputStream2String(is);
                            Log.e(TAG, "sendSequentialEvents error response : " + errorStr);

                            RetryTimer newRetryTimer;
                            if (retryTimer != null) {
                                newRetryTimer = retryTimer; // 再利用
                            } else {
                                newRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                            }
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendSequentialEvents start");
                                    sendSequentialEvents(sendEvents, newRetryTimer);
                                }
                            };// wrapping anonymous class within timer task
                            newRetryTimer.setRetryTask(task);
                            mSendSequentialEventsRetryTimers.add(newRetryTimer);
                            Log.i(TAG, "size of mSendSequentialEventsRetryTimers is "
                                    + mSendSequentialEventsRetryTimers.size());
                        }
                    }
                });
    }

    /**
     * 全イベントのフラッシュ.
     */
    public void flushAllEvents() {
        // Each queue is flushed on its own, so a failed batch in one does not hold back the
        // others. An empty queue only logs.
        flushCustomEvents();
        flushPresentSentEvents();
        flushPresentReceivedEvents();
        flushSequentialEvents();
    }

    /**
     * launchReferrerをストアに保存する。
     */
    public static void saveLaunchUri(Context context, Uri launchUri) {
        Log.d(TAG, "is called.");

        // A null URI stores nothing and leaves any earlier saved URI in place.
        if (launchUri == null) {
            Log.d(TAG, "Uri is null.");
            return;
        }

        // Static, so it works before getInstance has been called. The saved URI is reported by
        // sendLaunchReferrer on the next start(), and saving again overwrites one that has not
        // been sent yet.
        SharedPreferences pref = context.getSharedPreferences("SCC_PrefName",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("LaunchURI", launchUri.toString());
        edit.commit();

        Log.d(TAG, "Save launch uri in SharedPreferences");
        Log.d(TAG, "is finished.");
    }

    /**
     * launchReferrerのリセット
     */
    private static void resetLaunchUri(Context context) {
        Log.d(TAG, "is called.");
        SharedPreferences pref = context.getSharedPreferences("SCC_PrefName",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // A null value removes the key, so the next sendLaunchReferrer finds nothing and returns
        // early.
        edit.putString("LaunchURI", null);
        edit.commit();
        Log.d(TAG, "is finished.");
    }

    public GrowthyClientInfo getGrowthyClientInfo() {
        Log.d(TAG, "getGrowthyClientInfo.");

        // Built from the same fields as the user-agent in refreshHttpHeaders, so both reflect the
        // latest getInstance call. The SDK version field is filled only when a delegate is set.
        GrowthyClientInfo info = DeviceInfos.getClientInfo(mContext, mAppId,
                UUIDManager.get(mContext),
                mUserId, mLoginType, mMarketCode);
        if (mGrowthyDelegate != null) {
            info.lineGameSdkVersion = mGrowthyDelegate.getLGSDKVersion();
        }

        return info;
    }

}
