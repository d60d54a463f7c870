/*
 * Acts as a single process-wide front end over a login SDK context. createInstance builds the
 * shared instance under a lock. init then checks the app id, the listener, the manifest
 * permissions and the SDK phase meta-data before it creates the LGLogin and LGSocialGraph helpers,
 * which the login and social-graph calls delegate to. Login requests hop to a cached thread pool
 * and back onto the UI thread, and results reach the caller through LGCoreLiteListener or a
 * per-call LGCoreLiteSocialGraphListener as status codes rather than exceptions. Static flags
 * shared by all calls tie login progress, an ACTION_CLOSE_SYSTEM_DIALOGS receiver and LGGrowthy
 * pause and resume together. Until init succeeds the helpers stay null, and the public calls
 * report INTERNAL_ERROR or return without acting.
 */
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.enums.LGLoginCmd;
import com.linecorp.lgcorelite.enums.LoginType;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.model.LGSendMessageModel;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.linecorp.lgcorelite.util.LGLocaleUtil;
import com.linecorp.lgcorelite.util.LGResourceUtil;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

/**
 * The constructor is private, so createInstance is the only way to obtain an instance, and
 * getInstance hands back that same object.
 */
public class LGCoreLite implements LGCoreLiteAPI {
    private static final String TAG = "LGCoreLite";

    /**
     * Guards creation and reading of instance only; the static flags and the receiver map are read
     * and written without this lock.
     */
    private static final Object sInstanceLock = new Object[0];

    /**
     * Assigned only in createInstance and never cleared here, so after the first creation every
     * createInstance and getInstance call returns the same object.
     */
    @Nullable
    private static LGCoreLite instance = null;

    /**
     * Assigned at the start of initLineSDK, before its permission and phase checks, so it can be
     * non-null even after init has returned FAIL.
     */
    @Nullable
    private LineSdkContext lineSdkContext = null;

    @Nullable
    private LGCoreLiteListener lgCoreLiteListener = null;

    @Nullable
    private String appId = null;

    @Nullable
    private String logLevel = null;

    /**
     * The constructor always overwrites this with its phase argument, so the "REAL" default never
     * survives construction; a null argument is stored as null.
     */
    private String phase = "REAL";

    /**
     * Created once by the first initLineSDK that passes its checks; later init calls keep this
     * object and the context it was built with.
     */
    @Nullable
    private LGLogin lgLogin = null;

    @Nullable
    private LGSocialGraph lgSocialGraph = null;
    
    /**
     * Set when a LINE_LOGIN request starts and cleared by setLoginDone or by the guest path of
     * login(LGLoginCmd); while it is true, internal_pause returns without pausing LGGrowthy.
     */
    @Nullable
    private static boolean isLoginActivated = false;
    
    /**
     * Holds the result of the last LGGrowthy.pause; internal_resume resumes only when this is true
     * and then clears it.
     */
    private static boolean isGrowthyPaused = false;
    
    /**
     * Set by the close-system-dialogs receiver and cleared by internal_pause; apart from that it
     * is only logged.
     */
    private static boolean isHomeKeyPressed = false;
    
    /**
     * Holds at most one receiver, under storeKey; whether the map is empty decides whether
     * registerBroadcastReceiverForHomeKey registers a new receiver.
     */
    private static Map<String, BroadcastReceiver> mapBroadcastReceiver = new HashMap<String, BroadcastReceiver>();

    private static final String storeKey = "homekeyReceiver";


    /**
     * Used only by login(Activity, int, String) to move the command off the calling thread before
     * it is posted back to the UI thread.
     */
    private ListeningExecutorService listeningExecutorService;

    /**
     * Returns null until createInstance has run.
     */
    public static LGCoreLite getInstance() {
        synchronized (sInstanceLock) {
            Log.d(TAG, "is called.");
            return instance;
        }
    }

    /**
     * On the first call this sets the log level, initializes LGResourceUtil and builds the
     * instance; later calls ignore the new appId, logLevel, phase and listener and only refresh
     * the activity, the locale and the receiver.
     */
    public static LGCoreLiteAPI createInstance(Context context, String appId,
                                               String logLevel, String phase, LGCoreLiteListener base_lgCoreLiteListener) {
        synchronized (sInstanceLock) {
            if (instance == null) {
                Log.setDebugLevel(TAG, logLevel);
                Log.d(TAG, "is called. [1st] context:" + context + ", appId:" + appId
                        + ", logLevel:" + logLevel + ", lgCoreLiteListener:" + base_lgCoreLiteListener);
                
                Log.d(TAG, "Set the target application's Context information.");
                // Must run before the constructor, because registerBroadcastReceiverForHomeKey
                // registers through LGResourceUtil.getContext().
                LGResourceUtil.initialize(context);
                
                instance = new LGCoreLite(context, appId, logLevel, phase, base_lgCoreLiteListener);
            } else{
                Log.d(TAG, "LGCoreLite is already created. RE-USE!");
                // Re-use path: the existing instance keeps its first appId, phase and listener.
                checkInternalFlags(context);
            }
            return instance;
        }
    }
    
    /**
     * Runs the same activity, locale and receiver setup as the constructor without rebuilding
     * anything; the receiver is registered again only if the map is empty.
     */
    private static void checkInternalFlags(Context context) {
        Log.d(TAG, "is called");
        
        Log.i(TAG, "isLoginActivated:" + isLoginActivated + ", isGrowthyPaused:" + isGrowthyPaused
                + ", isHomeKeyPressed:" + isHomeKeyPressed);
        Log.i(TAG, "broadcastReceiver. size:" + mapBroadcastReceiver.size());
        
        // activity 구성
        setActivityToResourceUtil(context);
        Log.i(TAG, "[-CHECK-]set broadcastReceiver ");

        // home key(background) 처리를 위해 사용
        registerBroadcastReceiverForHomeKey();
        
        Log.d(TAG, "is ended.");
    }

    private LGCoreLite(Context context, String appId,
                       String logLevel, String phase, LGCoreLiteListener lgCoreLiteListener) {
        Log.d(TAG, "is called");
        
        this.appId = appId;
        this.phase = phase;
        // Null or empty logLevel is stored as "NONE"; createInstance has already passed the raw
        // value to Log.setDebugLevel.
        this.logLevel = TextUtils.isEmpty(logLevel) == false ? logLevel : "NONE";
        this.lgCoreLiteListener = lgCoreLiteListener;

        // A cached pool starts threads on demand and reuses idle ones, so concurrent login
        // requests do not wait for one another.
        listeningExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

        // activity 구성
        setActivityToResourceUtil(context);
        Log.i(TAG, "[-CHECK-]set broadcastReceiver (1st time)");
        
        // home key(background) 처리를 위해 사용
        registerBroadcastReceiverForHomeKey();

        Log.d(TAG, "is ended.");
    }

    /**
     * Unregisters the home-key receiver when the instance is collected; dispose itself only logs.
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        releaseBroadcastReceiverForHomeKey();
        super.finalize();
    }
    
    /**
     * Static, because both the constructor and checkInternalFlags call it; the isEmpty guard keeps
     * repeated calls from registering a second receiver.
     */
    private static void registerBroadcastReceiverForHomeKey() {
        Log.i(TAG, "create a new broadcastReceiver. Registered receiver size:" + mapBroadcastReceiver.size());
        if (mapBroadcastReceiver.isEmpty()) {
            // background 처리를 위해 system dialog를 받는 용도로 사용한다.
            BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "systemDialogReceiver.onReceive) context:" + context);
                    
                    String strAction = intent.getAction();
                    Log.i(TAG, "systemDialogReceiver.onReceive) strAction:" + strAction);
                    
                    isHomeKeyPressed = true;
                    Log.i(TAG, "systemDialogReceiver.onReceive) assumed isHomeKeyPressed:" + isHomeKeyPressed);
                }
            };

            // HOME 또는 recent 버튼을 눌러서 다른 앱으로 이동할 것이라는 신호를 전달받음
            LGResourceUtil.getContext().registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            
            // The receiver is stored right after registration, so the next call sees a non-empty
            // map and skips registration.
            mapBroadcastReceiver.put(storeKey, systemDialogReceiver);
            Log.i(TAG, "[put]mapBroadcastReceiver- size:" + mapBroadcastReceiver.size());
            Log.i(TAG, "is called. conext:" + LGResourceUtil.getContext() + ", systemDialogReceiver:" + systemDialogReceiver);
        } else {
            // 이미 생성되었으므로 새로 생성하지 않는다.
            Log.i(TAG, "creation is skipped. size:" + mapBroadcastReceiver.size());
        }
    }
    
    /**
     * Unregisters and forgets the stored receiver; it does nothing when the map is empty.
     */
    private void releaseBroadcastReceiverForHomeKey() {
        boolean mapEmpty = true;
        
        if (mapBroadcastReceiver.isEmpty()) {
            mapEmpty = true;
            Log.i(TAG, "is empty.");
        } else {
            mapEmpty = false;
            Log.i(TAG, "is not empty.");
        }
        
        if (mapEmpty) {
            return;
        } else {
            BroadcastReceiver registeredReceiver = mapBroadcastReceiver.get(storeKey);
            if (registeredReceiver != null) {
                Log.i(TAG, "[-CHECK-]registeredReceiver:"+registeredReceiver);
                
                try {
                    // Note: 해당 receiver가 등록되지 않은 상태에서 요청시 exception이 발생한다.
                    LGResourceUtil.getContext().unregisterReceiver(registeredReceiver);
                    Log.i(TAG, "[-CHECK-]releaseBroadcastReceiverForHomeKey: unregistered.");
                } catch (Exception e) {
                    Log.e(TAG, "releaseBroadcastReceiverForHomeKey().");
                }
                
                // Removed even if unregisterReceiver threw, so a later
                // registerBroadcastReceiverForHomeKey starts over with a fresh receiver.
                mapBroadcastReceiver.remove(storeKey);
                Log.i(TAG, "[remove]mapBroadcastReceiver- size:" + mapBroadcastReceiver.size());
            } else {
                Log.e(TAG, "registeredReceiver is :" + registeredReceiver);
            }
        }
    }
    
    /**
     * Stores the context in LGResourceUtil only when it is an Activity, which later runOnUiThread
     * and login calls rely on; a plain Context leaves the previous activity in place.
     */
    private static void setActivityToResourceUtil(Context context) {
        Log.d(TAG, "is called");
        
        if (context instanceof Activity) {
            Log.d(TAG, "Context from Activity. setActivity!");
            LGResourceUtil.setActivity((Activity) context);
        }
        
        // Country and language codes are recomputed on every call, so they follow locale changes
        // between resume and login calls.
        LGCoreLiteConstants.countryCode = LGLocaleUtil.getCountryCode(context);
        LGCoreLiteConstants.languageCode = LGLocaleUtil.getLanguageCode(context);
        
        Log.d(TAG, "countryCode:" + LGCoreLiteConstants.countryCode + ", languageCode:" + LGCoreLiteConstants.languageCode);
        Log.d(TAG, "is ended.");
    }

    /**
     * Checks run in order and stop at the first failure; every failure returns FAIL except
     * initLitmus, which returns LITMUS_FAIL.
     */
    @Override
    public LGInitState init() {
        Log.d(TAG, "is called.");

        if (instance == null) {
            Log.e(TAG, "LGCoreLite instance is null.");
            return LGInitState.FAIL;
        }

        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "appId is empty.");
            return LGInitState.FAIL;
        }

        if (lgCoreLiteListener == null) {
            Log.e(TAG, "lgCoreLiteListener is null.");
            return LGInitState.FAIL;
        }

        // On failure here lineSdkContext may already be set while lgLogin and lgSocialGraph stay
        // null, so the login and social-graph calls still report INTERNAL_ERROR.
        if (initLineSDK() == false) {
            Log.e(TAG, "login module init fail.");
            return LGInitState.FAIL;
        }

        if (initLitmus() == false) {
            Log.e(TAG, "litmus init fail.");
            return LGInitState.LITMUS_FAIL;
        }

        Log.d(TAG, "is done.");
        return LGInitState.SUCCESS;
    }

    /*
    NELO(crash report)를 사용할 수 있도록 해준다.
    */
    @Override
    public void enableCrashReport() {
    	// Every failure, including a null phase or an unparsable port, is caught and logged, and
    	// NeloLog is then left uninitialized.
    	try {
            String appVersion = LGResourceUtil.getAppVersion();
            String projectName = appId;
            // Phase is matched case-insensitively: appId "game" with phase "alpha" gives
            // "game-Client-test", while "sandbox" shares the "-Client-dev" suffix; any other phase
            // leaves the project name as the bare appId.
            if (phase.equalsIgnoreCase("dev")) {
            	projectName += "-Client-dev";
            } else if (phase.equalsIgnoreCase("alpha")) {
            	projectName += "-Client-test";
            } else if (phase.equalsIgnoreCase("real")) {
            	projectName += "-Client-real";
            } else if (phase.equalsIgnoreCase("sandbox")) {
            	projectName += "-Client-dev";
            }

            // The collector's address is the app's meta-data where it sets one, else the constants.
            String serverUrl = LGResourceUtil.getMetaDataWithKey("com.linecorp.lgcorelite.NeloServerUrl");
            String serverPort = LGResourceUtil.getMetaDataWithKey("com.linecorp.lgcorelite.NeloServerPort");
            // A port meta-data value such as "80a" makes Integer.parseInt throw
            // NumberFormatException before NeloLog.init runs.
            NeloLog.init(LGResourceUtil.getApplication(),
                    isMetaDataSet(serverUrl) ? serverUrl : LGCoreLiteConstants.NELO_SERVER_URL,
                    isMetaDataSet(serverPort) ? Integer.parseInt(serverPort) : LGCoreLiteConstants.NELO_SERVER_PORT,
                    projectName,
                    appVersion);


            Log.d(TAG, "NELO enabled");
        } catch (Exception e) {
            Log.e(TAG, "NELO enable failed: " + e.toString());
        }
    }

    /** getMetaDataWithKey answers "" or "null" for a key the manifest does not set. */
    private static boolean isMetaDataSet(String value) {
        return !value.isEmpty() && !value.equals("null");
    }

    /**
     * Only logs and returns true, so init never fails at this step.
     */
    private boolean initLitmus() {
        Log.d(TAG, "is called.");

        Log.d(TAG, "initialization[connected] is successed.");
        return true;
    }

    /**
     * Succeeds only when the permissions pass, the phase meta-data is "REAL" and the SDK context
     * exists, in that order.
     */
    private boolean initLineSDK() {
        Log.d(TAG, "is called.");

        lineSdkContext = LineSdkContextManager.getSdkContext();

        if (checkManifestPermission() == false) {
            Log.e(TAG, "init Line SDK fail(Check your permissions on AndroidManifest.xml).");
            return false;
        }

        if (checkAuthSchemeAndPhase() == false) {
            Log.e(TAG, "init Line SDK fail(Check your phase setting on AndroidManifest.xml).");
            return false;
        }

        if (lineSdkContext == null) {
            Log.e(TAG, "init Line SDK fail(Can not get LineSdkContext).");
            return false;
        }

        // Both helpers are built once with the context fetched on that call; later successful init
        // calls reuse them even if getSdkContext returns another object.
        if (lgLogin == null) {
            lgLogin = new LGLogin(lineSdkContext, lgCoreLiteListener);
        }

        if (lgSocialGraph == null) {
            lgSocialGraph = new LGSocialGraph(lineSdkContext);
        }

        return true;
    }

    /**
     * The four permission names are passed together to LGResourceUtil.checkPermissions, and its
     * boolean result decides this check.
     */
    private boolean checkManifestPermission() {
        List<String> permissions = new ArrayList<String>();
        permissions.add("android.permission.INTERNET");
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.ACCESS_NETWORK_STATE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

        if (LGResourceUtil.checkPermissions(permissions)) {
            Log.i(TAG, "Permissions are correct.");
            return true;
        }

        Log.e(TAG, "Permissions setting does not correct.");
        return false;
    }

    /**
     * Only the phase value decides the result: it must equal "REAL" exactly, with matching case,
     * and the AuthScheme value is just logged.
     */
    private boolean checkAuthSchemeAndPhase() {
        String lineAuthScheme = LGResourceUtil.getMetaDataWithKey("jp.elvivan.sdk.AuthScheme");
        String lineAuthPhase = LGResourceUtil.getMetaDataWithKey("jp.elvivan.sdk.Phase");

        Log.d(TAG, "check AuthScheme:"+lineAuthScheme);
        Log.d(TAG, "check LineSDKPhase:"+lineAuthPhase);

        if ("REAL".equals(lineAuthPhase)) {
            return true;
        }

        return false;
    }

    public String getAppId() {
        Log.i(TAG, "LGCoreLite appId:"+appId);
        return appId;
    }

    public String getPhase() {
        return phase;
    }

	/**
	 * Clears the login-in-progress flag so that internal_pause pauses LGGrowthy again.
	 */
	public void setLoginDone() {
		Log.i(TAG, "LOGIN IS DONE");
		isLoginActivated = false;
	}

    /**
     * The public entry returns early on API 14 and above, so internal_resume runs from here only
     * on older devices.
     */
    @Override
    public void resume(Context context) {
        // ICE_CREAM_SANDWICH(API 14) 이상에서는 growthy resume을 실행시키지 않는다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        
        internal_resume(context);
    }
    
    /**
     * Refreshes the activity and the receiver first, then resumes LGGrowthy only if an earlier
     * internal_pause recorded a successful pause.
     */
    void internal_resume(Context context) {
    	Log.d(TAG, "is called. context:" + context);
        Log.d(TAG, "is called. context:" + LGResourceUtil.getContext()
        		+ ", isGrowthyPaused:" + isGrowthyPaused
        		+ ", isLoginActivated:" + isLoginActivated
        		+ ", isHomeKeyPressed:" + isHomeKeyPressed);
        
        // activity 구성
        setActivityToResourceUtil(context);
        
        // user가 home key를 누른 상태일 수도 있다.
        registerBroadcastReceiverForHomeKey();
        
        // pause 상태일 때만 growthy resume을 실행한다.
        if (isGrowthyPaused) {
            Log.i(TAG, "NoThread) Growthy resume start.");
            
            boolean resumeSuccessed;
            resumeSuccessed = LGGrowthy.resume();
            // Cleared whatever resume returned, so a failed resume is not retried on the next
            // call.
            isGrowthyPaused = false;
            Log.i(TAG, "NoThread) Growthy resume. current GrowthyPaused(" 
                    + isGrowthyPaused + "), resumeSuccessed:" + resumeSuccessed);
        }
    }

    /**
     * Like resume, the public entry does nothing on API 14 and above.
     */
    @Override
    public void pause(Context context) {
        // ICE_CREAM_SANDWICH(API 14) 이상에서는 growthy pause를 실행시키지 않는다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        
        internal_pause();
    }
    
    /**
     * Skips pausing while a LINE_LOGIN is in progress; otherwise it pauses LGGrowthy, records the
     * result and clears the home-key flag.
     */
    void internal_pause() {
    	Log.d(TAG, "is called. context:" + LGResourceUtil.getContext()
        		+ ", isGrowthyPaused:" + isGrowthyPaused
        		+ ", isLoginActivated:" + isLoginActivated
        		+ ", isHomeKeyPressed:" + isHomeKeyPressed);
    	
    	// 라인 로그인 진행 중에는 growthy pause를 하지 않기 위해 early return한다.
    	if (isLoginActivated) {
    		Log.d(TAG, "------------ isLoginActivated:" + isLoginActivated);
    		return;
    	}
    	
    	boolean pauseSuccessed;
    	pauseSuccessed = LGGrowthy.pause();
    	Log.d(TAG, "Thread) Growthy pause. isGrowthyPaused:" + isGrowthyPaused
    			+ ", pauseSuccessed:" + pauseSuccessed);
    	// A failed pause leaves the flag false, so the next internal_resume skips
    	// LGGrowthy.resume.
    	isGrowthyPaused = pauseSuccessed;
    	
    	if (isHomeKeyPressed == true) {
    		Log.i(TAG, "user home key is catched. reset homeKeyPressed flag.");
    		isHomeKeyPressed = false;
    	}
    }


    /**
     * Shorthand for a LINE_LOGIN with an empty login ID.
     */
    @Override
    public void login(Activity activity) {
        login(activity, LoginType.LINE_LOGIN, "");
    }
    /**
     * The null checks report FAIL with an empty LGLoginData and INTERNAL_ERROR through the
     * listener; on success the actual login runs later on the UI thread through login(LGLoginCmd).
     */
    @Override
    public void login(Activity activity, int loginType, String loginID) {
        Log.d(TAG, "is called.");
        
        if (lineSdkContext == null) {
            Log.e(TAG, "error! lineSdkContext is null.");
            lgCoreLiteListener.onLoginResult(LGLoginState.FAIL,
                    LGLoginData.create("", "", new Profile("", "", "", "")),
                    LGErrorResponse.create(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                            LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg()));
            return;
        }

        // Before a successful init both checks fail, so the caller gets the same FAIL result
        // either way.
        if (lgLogin == null) {
            Log.e(TAG, "error! lgLogin instance is empty.");
            lgCoreLiteListener.onLoginResult(LGLoginState.FAIL,
                    LGLoginData.create("", "", new Profile("", "", "", "")),
                    LGErrorResponse.create(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                            LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg()));
            return;
        }
        
        // activity 구성 - login activity object를 변경해 주어야 한다.
        setActivityToResourceUtil(activity);
        
        // login type이 0일 때만 로그인 진행 중으로 표시한다.
        if (loginType == LoginType.LINE_LOGIN.getCode()) {
            // Only LINE_LOGIN marks the login as in progress; for other types login(LGLoginCmd)
            // clears the flag and reports success at once.
            isLoginActivated = true;
        }
        
        // The background task only builds the command and posts it back to the UI thread; the
        // result arrives through lgCoreLiteListener, not through this method.
        listeningExecutorService.execute(new Runnable() {
            public void run() {
                Log.d(TAG, "Thread. check Litmus ");

                final LGLoginCmd litmusCmd = new LGLoginCmd();
                litmusCmd.mIntParam = loginType;
                litmusCmd.mStringParam = loginID;
                // Posts to the activity held in LGResourceUtil, which this call has just set from
                // its activity argument.
                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login(litmusCmd);
                    }
                });
            }
        });
        
        
        Log.d(TAG, "is ended.");
    }

    /**
     * Converts the enum to its int code, so all login overloads end up in the int version.
     */
    @Override
    public void login(Activity activity, LoginType loginType, String loginID) {
        login(activity, loginType.getCode(), loginID);
    }

    /**
     * Logs out through lgLogin; before a successful init it returns without a callback.
     */
    @Override
    public void deleteAuthInfo() {
        Log.d(TAG, "is called.");

        if (lineSdkContext == null) {
            Log.e(TAG, "error! lineSdkContext is null.");
            return;
        }

        if (lgLogin == null) {
            Log.e(TAG, "error! lgLogin instance is empty.");
            return;
        }

        lgLogin.logout();
        Log.d(TAG, "is ended.");
    }

    /**
     * A null listener makes the call return silently, since there is nowhere to report the error.
     */
    @Override
    public void getMyProfile(LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        Log.d(TAG, "is called. lgSocialGraphListener:" + lgSocialGraphListener);
        
        if (lgSocialGraphListener == null) {
            Log.e(TAG, "error! lgSocialGraphListener is null.");
            return;
        }
        
        if (lgSocialGraph == null) {
            Log.e(TAG, "error! lgSocialGraph is empty.");
            lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                    LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(),
                    new Profile("", "", "", ""));
            return;
        }

        // The profile result arrives asynchronously through onGetMyProfileAsyncComplete.
        lgSocialGraph.getMyProfile(lgSocialGraphListener);

        Log.d(TAG, "is ended.");
    }

    /**
     * Checks run in order: null listener (silent return), null model, range, then helper; each
     * failure reports an empty Users built with zeros.
     */
    @Override
    public void getMyFriends(LGGetFriendsRequestModel lgGetFriendsRequestModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        Log.d(TAG, "is called. lgGetFriendsRequestModel:" + lgGetFriendsRequestModel + ", lgSocialGraphListener:" + lgSocialGraphListener);
        
        if (lgSocialGraphListener == null) {
            Log.e(TAG, "error! lgSocialGraphListener is null.");
            return;
        }
        
        if (lgGetFriendsRequestModel == null) {
            Log.e(TAG, "error! lgGetFriendsRequestModel is null.");
            lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(),
                    LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }

        // Both values must be at least 1: start 0 or display 0 is rejected with
        // INVALID_INPUT_PARAM, while start 1 and display 20 pass to lgSocialGraph.
        if (lgGetFriendsRequestModel.start() <= 0 || lgGetFriendsRequestModel.display() <= 0) {
            lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(),
                    LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }
        

        if (lgSocialGraph == null) {
            Log.e(TAG, "error! lgSocialGraph is empty.");
            lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                    LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }

        lgSocialGraph.getMyFriends(lgGetFriendsRequestModel, lgSocialGraphListener);

        Log.d(TAG, "is ended.");
    }

    /**
     * Applies the same checks and error results as getMyFriends, but reports through
     * onGetMyGameFriendsAsyncComplete.
     */
    @Override
    public void getMyGameFriends(LGGetFriendsRequestModel lgGetFriendsRequestModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        Log.d(TAG, "is called. lgGetFriendsRequestModel:"
                + lgGetFriendsRequestModel + ", lgSocialGraphListener:" + lgSocialGraphListener);

        if (lgSocialGraphListener == null) {
            Log.e(TAG, "error! lgSocialGraphListener is null.");
            return;
        }

        if (lgGetFriendsRequestModel == null) {
            Log.e(TAG, "error! lgGetFriendsRequestModel is null.");
            lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(),
                    LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }

        if (lgGetFriendsRequestModel.start() <= 0 || lgGetFriendsRequestModel.display() <= 0) {
            lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(),
                    LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }


        if (lgSocialGraph == null) {
            Log.e(TAG, "error! lgSocialGraph is empty.");
            lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                    LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }

        lgSocialGraph.getMyGameFriends(lgGetFriendsRequestModel, lgSocialGraphListener);

        Log.d(TAG, "is ended.");
    }

    /**
     * Only null checks are made here; the fields of the message model go to lgSocialGraph without
     * being checked.
     */
    @Override
    public void sendMessage(LGSendMessageModel lgSendMessageModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        Log.d(TAG, "is called. lgSendMessageModel:" + lgSendMessageModel + ", lgSocialGraphListener:" + lgSocialGraphListener);

        if (lgSocialGraphListener == null) {
            Log.e(TAG, "error! lgSocialGraphListener is null.");
            return;
        }

        if (lgSendMessageModel == null) {
            Log.e(TAG, "error! lgSendMessageModel is null.");
            lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(),
                    LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg());
            return;
        }


        if (lgSocialGraph == null) {
            Log.e(TAG, "error! lgSocialGraph is empty.");
            lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                    LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg());
            return;
        }

        lgSocialGraph.sendMessage(lgSendMessageModel, lgSocialGraphListener);

        Log.d(TAG, "is ended.");
    }

    /**
     * A null model gives INVALID_INPUT_PARAM; unlike the friend queries, there is no range check.
     */
    @Override
    public void getProfiles(LGGetProfilesRequestModel lgGetProfilesRequestModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        Log.d(TAG, "is called. lgGetProfilesRequestModel:"
                + lgGetProfilesRequestModel
                + ", lgSocialGraphListener:"
                + lgSocialGraphListener);

        if (lgSocialGraphListener == null) {
            Log.e(TAG, "error! lgSocialGraphListener is null.");
            return;
        }

        if (lgGetProfilesRequestModel == null) {
            Log.e(TAG, "error! lgGetProfilesRequestModel is null.");
            lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(),
                    LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }

        if (lgSocialGraph == null) {
            Log.e(TAG, "error! lgSocialGraph is empty.");
            lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                    LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }

        lgSocialGraph.getProfiles(lgGetProfilesRequestModel, lgSocialGraphListener);

        Log.d(TAG, "is ended.");
    }

    /**
     * Three results come back: no stored access token gives NONE and false without a network call;
     * otherwise a profile request decides validity.
     */
    @Override
    public void isAuthValid(final LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        if (lgSocialGraph == null) {
            lgSocialGraphListener.onIsAuthValidAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                    LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(),
                    false);
            return;
        }
        
        // lineSdkContext is not null-checked here; a non-null lgSocialGraph means initLineSDK got
        // past its context check, which sets this field.
        LineAuthManager authMgr = lineSdkContext.getAuthManager();
        if (authMgr.getAccessToken() == null) {
            lgSocialGraphListener.onIsAuthValidAsyncComplete(LGCoreLiteError.NONE.getCode(),
                    LGCoreLiteErrorMsg.NONE.getMsg(),
                    false);
            return;
        }
        

        // access token이 존재하므로 profile 조회를 통해 access token이 유효한지 여부를 확인한다.
        lgSocialGraph.getMyProfile(new LGCoreLiteSocialGraphListener() {

            // Success maps to valid; an expired or missing token maps to status NONE with false;
            // any other status is passed through with false, e.g. a network error keeps its code.
            @Override
            public void onGetMyProfileAsyncComplete(int status, String statusMessage,
                    Profile myProfile) {
                if (status == LGCoreLiteError.NONE.getCode()) {
                    lgSocialGraphListener.onIsAuthValidAsyncComplete(LGCoreLiteError.NONE.getCode(),
                            LGCoreLiteErrorMsg.NONE.getMsg(),
                            true);
                } else if (status == LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode()
                        || status == LGCoreLiteError.NOT_EXIST_ACCESS_TOKEN.getCode()) {
                    // invalid accessToken (no profile info matched with the accessToken)
                    lgSocialGraphListener.onIsAuthValidAsyncComplete(LGCoreLiteError.NONE.getCode(),
                            LGCoreLiteErrorMsg.NONE.getMsg(),
                            false);
                } else {
                    // Note: access token이 유효 또는 유효하지 않더라도, 그 외의 exception이 발생한 경우
                    lgSocialGraphListener.onIsAuthValidAsyncComplete(status,
                            statusMessage,
                            false);
                }
            }

            // Only the profile callback is used by this wrapper, so the remaining callbacks are
            // empty.
            @Override
            public void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users friendsList) { }

            @Override
            public void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users friendsList) { }

            @Override
            public void onGetMyNonGameFriendsAsyncComplete(int status, String statusMessage, Users friendsList) { }

            @Override
            public void onSendMessageAsyncComplete(int status, String statusMessage) { }

            @Override
            public void onGetProfilesAsyncComplete(int status, String statusMessage, Users profilesList) { }

            @Override
            public void onIsAuthValidAsyncComplete(int status, String statusMessage,
                    boolean isValid) { }

        });
    }

    /**
     * Reports INTERNAL_ERROR only when lineSdkContext is null; the work itself is queued on the
     * APITasks executor.
     */
    @Override
    public void getMyNonGameFriends(final LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        if (lineSdkContext == null) {
            lgSocialGraphListener.onGetMyNonGameFriendsAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(),
                    LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(),
                    new Users(0, 0, 0, 0, new ArrayList<Profile>()));
            return;
        }
        // GetNonGameFriendBatchTask receives a friend batch task and a game-friend batch task,
        // each built with a null listener, and only it receives the caller's listener.
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        APITasks.getAPITaskExecutor().execute(
                                new APITasks.GetNonGameFriendBatchTask(
                                        lineSdkContext,
                                        new APITasks.GetMyFriendBatchTask(lineSdkContext, null),
                                        new APITasks.GetMyGameFriendBatchTask(lineSdkContext, null),
                                        lgSocialGraphListener)
                        );
                    }
                });
    }

    /**
     * Only logs; finalize calls it before releasing the receiver.
     */
    private void dispose() {
        Log.d(TAG, "is called.");
        
        Log.d(TAG, "is ended.");
    }


    /**
     * Runs on the UI thread; LINE_LOGIN starts the SDK login on the stored activity, and any other
     * type is treated as a guest login.
     */
    private void login(final LGLoginCmd command) {
        if (command.mIntParam == LoginType.LINE_LOGIN.getCode()) {
            Log.i(TAG, "doLogin!");

            // The result of this path is reported by LGLogin through the listener it was built
            // with, not here.
            lgLogin.login(LGResourceUtil.getActivity());
        } else {
            Log.d(TAG, "Guest login growthy");

            Log.i(TAG, "LOGIN IS DONE");
    		// Clears the flag and logs out any stored LINE auth before the guest session starts
    		// LGGrowthy.
    		isLoginActivated = false;
        	deleteAuthInfo();
            
            // This method already runs on the UI thread, and Activity.runOnUiThread then runs the
            // action at once, so LGGrowthy is created and started before the success callback
            // below.
            LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "runOnUiThread. Growthy start");
                        LGGrowthy.create(LGCoreLite.getInstance().getAppId(), command.mStringParam, command.mIntParam, LGCoreLite.getInstance().getPhase());
                        LGGrowthy.start();
                    }
                });

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg());
            // Guest success passes null login data, so listeners must handle a null LGLoginData
            // for non-LINE login types.
            lgCoreLiteListener.onLoginResult(LGLoginState.SUCCESS, null, lgErrorResponse);
        }
    }
}
