/*
 * Wraps the SDK's asynchronous ApiClient calls that read the current user's profile, two friend
 * lists and other users' profiles, and that post a templated event message to a set of users. Each
 * public method starts one request and returns at once. Later, an anonymous
 * ApiRequestFutureListener turns the future's status and any LineSdkApiException into a code and
 * message from LGCoreLiteError and LGCoreLiteErrorMsg, and passes them to the matching method of
 * the caller's LGCoreLiteSocialGraphListener. Failure results carry empty Profile or Users objects
 * instead of null. The context and its ApiClient are fixed at construction and shared by every
 * request, and an expired token makes a handler call logout through the context before the
 * listener is told.
 */
package com.linecorp.lgcorelite;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGSendMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.api.ApiClient;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.exception.LineSdkApiServerError;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

/**
 * LGSocialGraph class manages social-based features. <br>
 * This class issues requests to the LINE service APIs and reports the results to a listener.
 * <br>
 */
public class LGSocialGraph {

    /**
     * Tag for this class's log lines; the per-id logs in sendMessage and getProfiles use the
     * separate tag "eachUser" instead.
     */
    private static final String TAG = "LGSocialGraph";

    /**
     * After construction this is used only to reach getAuthManager(), so that the failure handlers
     * can log out when the SDK reports an expired access token.
     */
    private final LineSdkContext lineSdkContext;
    
    /**
     * Taken once from the context in the constructor; every request made by this instance goes
     * through this same client.
     */
    private final ApiClient apiClient;

    /**
     * Creates the LGSocialGraph instance using the API client of the given LINE SDK context.
     * @param lineSdkContext the initialized LINE SDK context
     */
    public LGSocialGraph(LineSdkContext lineSdkContext) {
    	// The context is kept as well as its client because the callbacks need it later for
    	// logout, not just the client.
    	this.lineSdkContext = lineSdkContext;
        // Read eagerly, so a null context fails here with NullPointerException rather than at the
        // first request.
        this.apiClient = lineSdkContext.getApiClient();
    }
    

    /**
     * Gets the profile of the current user and reports it to the listener asynchronously.
     * @param lgSocialGraphListener the callback of the caller to handle the result
     */
    public void getMyProfile(final LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        Log.d(TAG, "is called.");
        // The call returns immediately and this method returns nothing, so the listener passed in
        // is the only way the caller learns the result.
        apiClient.getMyProfile(new ApiRequestFutureListener<Profile>() {
            @Override
            public void requestComplete(ApiRequestFuture<Profile> future) {
                // SUCCESS forwards the SDK's Profile, while CANCELED and FAILED share one branch
                // that inspects the cause; the later cases depend on the fall-through order
                // written below.
                switch (future.getStatus()) {
                    case SUCCESS:
                        Log.d(TAG, "get profile." + future.getResponseObject().toString());
                        // On success the response object is handed over as is, paired with the
                        // NONE code and the NONE message.
                        lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg(), future.getResponseObject());
                        break;
                    // This case has no statements of its own, so a cancelled request takes exactly
                    // the same path as a failed one.
                    case CANCELED:
                    case FAILED:
                        // Only a LineSdkApiException carries the apiError, httpStatusCode and
                        // serverError fields read below; any other Throwable, or a null cause,
                        // fails the instanceof test and falls through to the default case.
                        Throwable cause = future.getCause();
                        if (cause instanceof LineSdkApiException) {
                            LineSdkApiException apiException = (LineSdkApiException) cause;

                            // Expiry is tested before the apiError switch, so it takes precedence
                            // over whatever apiError holds for the same exception.
                            if (apiException.isAccessTokenExpired()) {
                                Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token.");
                                // Logout is requested before the listener is called, so the
                                // callback always runs after the logout call in this path.
                                lineSdkContext.getAuthManager().logout();
                                // Every failure path passes a Profile built from four empty
                                // strings rather than null, so the listener always receives an
                                // object.
                                lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(),
                                		LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg(),
                                		new Profile("","","",""));
                                // Ends the callback here, so the apiError switch and the default
                                // case below are not reached and the listener hears of this
                                // failure once.
                                return;
                            }

                            // The HTTP status code and the localized message are only logged; the
                            // listener gets a code from LGCoreLiteError and a message chosen per
                            // apiError below.
                            LineSdkApiError error = apiException.apiError;
                            int httpStatusCode = apiException.httpStatusCode;
                            Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);
                            Log.d(TAG, "profile apiException("+apiException.getMessage()+"):" + apiException.getLocalizedMessage());

                            // NOT_FOUND_ACCESS_TOKEN maps to NOT_EXIST_ACCESS_TOKEN with a fixed
                            // message, while ILLEGAL_RESPONSE, SERVER_ERROR and UNKNOWN all map to
                            // CHANNEL_API_FAIL and differ only in where the message text comes
                            // from.
                            switch (error) {
                            case NOT_FOUND_ACCESS_TOKEN: {
                                // Access token not found.
                                Log.e(TAG, "Access token not found.");
                                // Unlike the later cases, the message here is the fixed
                                // NOT_EXIST_ACCESSTOKEN text, not the exception's own message.
                                lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.NOT_EXIST_ACCESS_TOKEN.getCode(),
                                		LGCoreLiteErrorMsg.NOT_EXIST_ACCESSTOKEN.getMsg(),
                                		new Profile("","","",""));

                                break;
                            }
                            case ILLEGAL_RESPONSE:
                                Log.e(TAG, "A format of the response was unusual.");
                                // The exception's message becomes the listener's message, so the
                                // SDK's wording reaches the caller unchanged.
                                lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                		apiException.getMessage(),
                                		new Profile("","","",""));
                                break;
                            case SERVER_ERROR:
                                // serverError is read only in this case and may be null, so the
                                // branch below chooses between the server's statusMessage and the
                                // exception message.
                                LineSdkApiServerError serverError = apiException.serverError;

                                if (null != serverError) {
                                    // A server reply with a status code and a status message
                                    // yields CHANNEL_API_FAIL plus that status message; the status
                                    // code itself is only logged and never passed on.
                                    int statusCode = serverError.statusCode;
                                    String statusMessage = serverError.statusMessage;
                                    Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
                                    lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                    		statusMessage,
                                    		new Profile("","","",""));

                                } else {
                                    // Without server details the handler falls back to the
                                    // exception message, as the ILLEGAL_RESPONSE case does.
                                    Log.e(TAG, "serverError is empty");
                                    lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                    		apiException.getMessage(),
                                    		new Profile("","","",""));

                                }
                                break;
                            case UNKNOWN:
                                Log.e(TAG, "Unexpected error occurred.");
                                // An UNKNOWN apiError still reports CHANNEL_API_FAIL;
                                // LGCoreLiteError.UNKNOWN is used only by the outer default below.
                                lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                		apiException.getMessage(),
                                		new Profile("","","",""));
                                break;
                            default:
                                // No-op.
                            }

                            // Leaves the outer switch so that a handled LineSdkApiException does
                            // not fall into the default case; without it the listener would be
                            // called a second time with the UNKNOWN code.
                            break;
                        }
                        // Any other cause is reported as an unexpected error.
                    default:
                        // Also reached by any status value not named above; it reports
                        // LGCoreLiteError.UNKNOWN with the fixed UNKNOWN_ERROR message.
                        Log.e(TAG, "Uncatched Error.");
                        lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.UNKNOWN.getCode(),
                        		LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg(),
                        		new Profile("","","",""));
                        break;
                }
            }

        });
    }
    
    /**
     * Gets the friends of the current user and reports them to the listener asynchronously.
     * 
     * @param lgGetFriendsRequestModel  the start index and display count of the request
     * @param lgSocialGraphListener   The callback function of the caller to handle the result
     */
    public void getMyFriends(final LGGetFriendsRequestModel lgGetFriendsRequestModel, final LGCoreLiteSocialGraphListener lgSocialGraphListener) {
        Log.d(TAG, "is called.");
        
        // start() and display() are read from the model once, when the request is issued, and are
        // passed as the paging arguments of getFriends.
        apiClient.getFriends(lgGetFriendsRequestModel.start(), lgGetFriendsRequestModel.display(),
                new ApiRequestFutureListener<Users>() {

                    @Override
                    public void requestComplete(ApiRequestFuture<Users> future) {
                        // Same status and error mapping as getMyProfile, but every outcome goes to
                        // onGetMyFriendsAsyncComplete and failures carry a Users object instead of
                        // a Profile.
                        switch (future.getStatus()) {
                            case SUCCESS:
                                Log.d(TAG, "get friends." + future.getResponseObject().toString());
                                // On success the SDK's Users object is passed through unchanged
                                // with the NONE code and message.
                                lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg(), future.getResponseObject());                                  
                                break;
                            case CANCELED:
                            case FAILED:
                                Throwable cause = future.getCause();
                                if (cause instanceof LineSdkApiException) {
                                    LineSdkApiException apiException = (LineSdkApiException) cause;

                                    if (apiException.isAccessTokenExpired()) {
                                        Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token.");
                                        // As in getMyProfile, the expired token leads to logout
                                        // before the listener call and an early return.
                                        lineSdkContext.getAuthManager().logout();
                                        // The failure payload is a Users built from four zero
                                        // arguments and a new empty ArrayList of Profile, so a
                                        // listener that walks the list sees no entries instead of
                                        // a null.
                                        lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(),
                                        		LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg(),
                                        		new Users(0,0,0,0,new ArrayList<Profile>()));
                                        return;
                                    }

                                    LineSdkApiError error = apiException.apiError;
                                    int httpStatusCode = apiException.httpStatusCode;
                                    Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);
                                    Log.d(TAG, "profile apiException("+apiException.getMessage()+"):" + apiException.getLocalizedMessage());

                                    // NOT_FOUND_ACCESS_TOKEN gets its own code, and the other
                                    // three named values share CHANNEL_API_FAIL, as in
                                    // getMyProfile.
                                    switch (error) {
                                    case NOT_FOUND_ACCESS_TOKEN: {
                                        // Access token not found.
                                        Log.e(TAG, "Access token not found.");
                                        lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.NOT_EXIST_ACCESS_TOKEN.getCode(),
                                        		LGCoreLiteErrorMsg.NOT_EXIST_ACCESSTOKEN.getMsg(),
                                        		new Users(0,0,0,0,new ArrayList<Profile>()));

                                        break;
                                    }
                                    case ILLEGAL_RESPONSE:
                                        Log.e(TAG, "A format of the response was unusual.");
                                        lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                        		apiException.getMessage(),
                                        		new Users(0,0,0,0,new ArrayList<Profile>()));
                                        break;
                                    case SERVER_ERROR:
                                        // A null serverError selects the exception-message branch;
                                        // otherwise the server's statusMessage is sent and its
                                        // statusCode is only logged.
                                        LineSdkApiServerError serverError = apiException.serverError;

                                        if (null != serverError) {
                                            int statusCode = serverError.statusCode;
                                            String statusMessage = serverError.statusMessage;
                                            Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
                                            lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                            		statusMessage,
                                            		new Users(0,0,0,0,new ArrayList<Profile>()));

                                        } else {
                                            Log.e(TAG, "serverError is empty");
                                            lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                            		apiException.getMessage(),
                                            		new Users(0,0,0,0,new ArrayList<Profile>()));

                                        }
                                        break;
                                    case UNKNOWN:
                                        Log.e(TAG, "Unexpected error occurred.");
                                        // UNKNOWN here still means CHANNEL_API_FAIL for the
                                        // caller, not LGCoreLiteError.UNKNOWN.
                                        lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                        		apiException.getMessage(),
                                        		new Users(0,0,0,0,new ArrayList<Profile>()));
                                        break;
                                    default:
                                        // No-op.
                                    }

                                    // Keeps a handled API exception out of the default case below,
                                    // so the listener is not called twice.
                                    break;
                                }
                                // Any other cause is reported as an unexpected error.
                            default:
                                // Reached for a cause that is not a LineSdkApiException and for
                                // status values not listed above.
                                Log.e(TAG, "Uncatched Error.");
                                lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.UNKNOWN.getCode(),
                                		LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg(),
                                		new Users(0,0,0,0,new ArrayList<Profile>()));
                                break;
                        }
                    }

                });
        
    }
    
    /**
     * Gets the friends of the current user who use the same channel and reports them to the listener asynchronously.
     * 
     * @param lgGetFriendsRequestModel  the start index and display count of the request
     * @param lgSocialGraphListener   The callback function of the caller to handle the result
     */
    @SuppressWarnings("unchecked")
    public void getMyGameFriends(final LGGetFriendsRequestModel lgGetFriendsRequestModel, final LGCoreLiteSocialGraphListener lgSocialGraphListener) {
    	Log.d(TAG, "is called.");
        
    	// Calls getSameChannelFriend with the same two paging values; apart from that call and the
    	// listener method, onGetMyGameFriendsAsyncComplete, the handling matches getMyFriends.
    	apiClient.getSameChannelFriend(lgGetFriendsRequestModel.start(), lgGetFriendsRequestModel.display(),
                new ApiRequestFutureListener<Users>() {

				@Override
				public void requestComplete(ApiRequestFuture<Users> future) {
					// SUCCESS passes the Users through, and CANCELED and FAILED share the cause
					// inspection below.
					switch (future.getStatus()) {
	                    case SUCCESS:
	                        Log.d(TAG, "get gameFriends." + future.getResponseObject().toString());
	                        lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg(), future.getResponseObject());                                  
	                        break;
	                    case CANCELED:
	                    case FAILED:
	                        // A cause of another type, or none at all, skips this block and falls
	                        // through to the default case.
	                        Throwable cause = future.getCause();
	                        if (cause instanceof LineSdkApiException) {
	                            LineSdkApiException apiException = (LineSdkApiException) cause;

	                            if (apiException.isAccessTokenExpired()) {
	                                Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token.");
	                                // The logout is requested first, then the listener gets the
	                                // EXPIRED_ACCESS_TOKEN code, and the return keeps the rest of
	                                // the handler from running.
	                                lineSdkContext.getAuthManager().logout();
	                                lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(),
	                                		LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                return;
	                            }

	                            LineSdkApiError error = apiException.apiError;
	                            int httpStatusCode = apiException.httpStatusCode;
	                            Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);
	                            Log.d(TAG, "profile apiException("+apiException.getMessage()+"):" + apiException.getLocalizedMessage());

	                            // Maps the apiError the same way as the other requests: one code
	                            // for the missing token, CHANNEL_API_FAIL for the other three
	                            // named values.
	                            switch (error) {
	                            case NOT_FOUND_ACCESS_TOKEN: {
	                                // Access token not found.
	                                Log.e(TAG, "Access token not found.");
	                                lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.NOT_EXIST_ACCESS_TOKEN.getCode(),
	                                		LGCoreLiteErrorMsg.NOT_EXIST_ACCESSTOKEN.getMsg(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));

	                                break;
	                            }
	                            case ILLEGAL_RESPONSE:
	                                Log.e(TAG, "A format of the response was unusual.");
	                                lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                		apiException.getMessage(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                break;
	                            case SERVER_ERROR:
	                                // Uses the server's statusMessage when the SDK supplies a
	                                // serverError, and the exception message when it does not.
	                                LineSdkApiServerError serverError = apiException.serverError;

	                                if (null != serverError) {
	                                    int statusCode = serverError.statusCode;
	                                    String statusMessage = serverError.statusMessage;
	                                    Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
	                                    lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                    		statusMessage,
	                                    		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                } else {
	                                    Log.e(TAG, "serverError is empty");
	                                    lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                    		apiException.getMessage(),
	                                    		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                }
	                                break;
	                            case UNKNOWN:
	                                Log.e(TAG, "Unexpected error occurred.");
	                                // As in the other handlers, UNKNOWN reports CHANNEL_API_FAIL
	                                // with the exception message.
	                                lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                		apiException.getMessage(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                break;
	                            // An empty default ends the inner switch without a listener call;
	                            // the break that follows then leaves the outer switch.
	                            default:
	                            }
	                            break;
	                        }
	                        // Any other cause is reported as an unexpected error.
	                    default:
	                        // The UNKNOWN code and fixed message are used only here, for causes
	                        // and statuses that the cases above do not handle.
	                        Log.e(TAG, "Uncatched Error.");
	                        lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.UNKNOWN.getCode(),
	                        		LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg(),
	                        		new Users(0,0,0,0,new ArrayList<Profile>()));
	                        break;
	                }
				}
            });
    }
    
    
    /**
     * Copies the recipient ids into an array, builds a template content map and posts it as one
     * event through apiClient.postEvent; the outcome reaches onSendMessageAsyncComplete as a code
     * and message only, with no result object. The array, the map and the channel id are prepared
     * on the calling thread before the request is sent, so exceptions there reach the caller
     * directly and the listener is not called.
     */
    public void sendMessage(final LGSendMessageModel lgSendMessageModel, final LGCoreLiteSocialGraphListener lgSocialGraphListener){
    	Log.d(TAG, "is called.");
    	
    	String[] friendsMidArray = null;
    	// Each element of userIds is read as a String, so a non-String element throws
    	// ClassCastException before any request is sent. An empty list produces a zero-length
    	// recipient array.
    	int userIdsSize = lgSendMessageModel.userIds().size();

    	// The array length equals the list size: three ids give a String[3] filled in list order
    	// at indexes 0 to 2.
    	friendsMidArray = new String[userIdsSize];
    	
    	for(int i = 0; i < userIdsSize; i++){
    		// userIds() is called again on each pass, so the loop relies on it returning a list at
    		// least userIdsSize long every time.
    		String eachUser = lgSendMessageModel.userIds().get(i);
    		
    		// Each id is logged under the "eachUser" tag rather than TAG.
    		Log.d("eachUser", eachUser);
    		
    		friendsMidArray[i] = eachUser;
    	}
    	

        // This value is later passed through Integer.parseInt, so it must hold a decimal int;
        // otherwise NumberFormatException is thrown from sendMessage before any request is made.
        final String toChannelId = LGCoreLiteConstants.toChannelId;

        // Passed unchanged to postEvent as the event type.
        final String eventType = LGCoreLiteConstants.eventType;

        // 問いかけメッセージを設定(Templateの種類に応じた内容)
    	Map<String,Object> content = new HashMap<String,Object>();
    	// These five keys are always added, even when the model returns null for them, since
    	// HashMap accepts null values.
    	content.put("templateId", lgSendMessageModel.templateId());
    	content.put("textParams", lgSendMessageModel.msg());
    	content.put("subTextParams", lgSendMessageModel.subMsg());
    	content.put("altTextParams", lgSendMessageModel.altMsg());
    	content.put("linkTextParams", lgSendMessageModel.linkMsg());
        
    	// The three link URI keys are added only when non-null, so an absent one is left out of
    	// the map rather than stored with a null value.
    	if(lgSendMessageModel.aLinkUriParams() != null){
    		content.put("aLinkUriParams", lgSendMessageModel.aLinkUriParams());
    	}
    	if(lgSendMessageModel.iLinkUriParams() != null){
    		content.put("iLinkUriParams", lgSendMessageModel.iLinkUriParams());
    	}
    	if(lgSendMessageModel.linkUriParams() != null){
    		content.put("linkUriParams", lgSendMessageModel.linkUriParams());
    	}
        // Arguments in order: the recipient array, the parsed channel id, the event type, the
        // content map, null for the next parameter, and the completion listener.
        apiClient.postEvent(
                friendsMidArray,
                Integer.parseInt(toChannelId),
                eventType,
                content,
                null,
                new ApiRequestFutureListener<PostEventResult>() {
                    @Override
                    public void requestComplete(ApiRequestFuture<PostEventResult> future) {
                    	// The future is logged before its status is checked, so every outcome,
                    	// success or not, leaves this log line.
                    	Log.d(TAG, "Check:"+ future.toString());
                        // Same status and error mapping as the read requests, except that the
                        // listener receives only a code and a message.
                        switch (future.getStatus()) {
                            case SUCCESS:
                                Log.d(TAG, "sendMessage" + future.getResponseObject().toString());
                                // The PostEventResult is only logged; the caller learns of success
                                // from the NONE code alone.
                                lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg());

                                break;
                            case CANCELED:
                            case FAILED:
                                // As in the other handlers, only a LineSdkApiException is
                                // inspected further; anything else falls through to the default
                                // case.
                                Throwable cause = future.getCause();
                                if (cause instanceof LineSdkApiException) {
                                    LineSdkApiException apiException = (LineSdkApiException) cause;

                                    if (apiException.isAccessTokenExpired()) {
                                        Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token.");
                                        // Logout comes before the EXPIRED_ACCESS_TOKEN report, and
                                        // the return ends the callback so no second report
                                        // follows.
                                        lineSdkContext.getAuthManager().logout();
                                        lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(),
                                        		LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg());
                                        return;
                                    }

                                    LineSdkApiError error = apiException.apiError;
                                    int httpStatusCode = apiException.httpStatusCode;
                                    Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);
                                    Log.d(TAG, "profile apiException("+apiException.getMessage()+"):" + apiException.getLocalizedMessage());

                                    // The same four apiError values are handled here, each with
                                    // one listener call and no payload.
                                    switch (error) {
                                    case NOT_FOUND_ACCESS_TOKEN: {
                                        // Access token not found.
                                        Log.e(TAG, "Access token not found.");
                                        lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.NOT_EXIST_ACCESS_TOKEN.getCode(),
                                        		LGCoreLiteErrorMsg.NOT_EXIST_ACCESSTOKEN.getMsg());
                                        break;
                                    }
                                    case ILLEGAL_RESPONSE:
                                        Log.e(TAG, "A format of the response was unusual.");
                                        lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                        		apiException.getMessage());
                                        break;
                                    case SERVER_ERROR:
                                        // The server's statusMessage is preferred as the message
                                        // text when a serverError is present; otherwise the
                                        // exception message is used.
                                        LineSdkApiServerError serverError = apiException.serverError;

                                        if (null != serverError) {
                                            int statusCode = serverError.statusCode;
                                            String statusMessage = serverError.statusMessage;
                                            Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
                                            lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                            		statusMessage);
                                        } else {
                                            Log.e(TAG, "serverError is empty");
                                            lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                            		apiException.getMessage());
                                        }
                                        break;
                                    case UNKNOWN:
                                        Log.e(TAG, "Unexpected error occurred.");
                                        // UNKNOWN reports CHANNEL_API_FAIL with the exception
                                        // message, as in the other requests.
                                        lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
                                        		apiException.getMessage());
                                        break;
                                    default:
                                        // No-op.
                                    }
                                    // Leaves the outer switch so that a handled API exception is
                                    // not reported again by the default case.
                                    break;
                                }
                                // Any other cause is reported as an unexpected error.
                            default:
                                // Covers causes of other types and status values not named above,
                                // with the UNKNOWN code and fixed message.
                                Log.e(TAG, "Uncatched Error.");
                                lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.UNKNOWN.getCode(),
                                		LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg());
                                break;
                        }
                    }

                });
    }
    
    /**
     * Gets the profiles of the given users and reports them to the listener asynchronously.
     * 
     * @param lgGetProfilesRequestModel  the user ids whose profiles are requested
     * @param lgSocialGraphListener   The callback function of the caller to handle the result
     */
    public void getProfiles(final LGGetProfilesRequestModel lgGetProfilesRequestModel, final LGCoreLiteSocialGraphListener lgSocialGraphListener){
    	Log.d(TAG, "is called.");
        
    	String[] mids = null;
    	// Each element of mids is read as a String, so a non-String element throws
    	// ClassCastException before any request is made. An empty list produces a zero-length
    	// array.
    	int userIdsSize = lgGetProfilesRequestModel.mids().size();

    	// Sized from mids().size(), read once above; an empty list yields a zero-length array that
    	// is still sent.
    	mids = new String[userIdsSize];
    	
    	for(int i = 0; i < userIdsSize; i++){
    		// mids() is called again on each pass, so it must keep returning a list at least as
    		// long as the size read above.
    		String eachUser = lgGetProfilesRequestModel.mids().get(i);
    		
    		Log.d("eachUser", eachUser);
    		
    		mids[i] = eachUser;
    	}
    	    	
    	// Uses the getFriends overload that takes an id array instead of paging values; its reply
    	// type is Users, the same as the friend lists, and it is reported through
    	// onGetProfilesAsyncComplete.
    	apiClient.getFriends(mids, new ApiRequestFutureListener<Users>() {

				@Override
				public void requestComplete(ApiRequestFuture<Users> future) {
					// SUCCESS forwards the Users, and CANCELED and FAILED go through the shared
					// cause inspection below.
					switch (future.getStatus()) {
	                    case SUCCESS:
	                        Log.d(TAG, "get profiles." + future.getResponseObject().toString());
	                        // The returned Users is passed through unchanged with the NONE code
	                        // and message.
	                        lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg(), future.getResponseObject());                                  
	                        break;
	                    case CANCELED:
	                    case FAILED:
	                        Throwable cause = future.getCause();
	                        if (cause instanceof LineSdkApiException) {
	                            LineSdkApiException apiException = (LineSdkApiException) cause;

	                            if (apiException.isAccessTokenExpired()) {
	                                Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token.");
	                                // After the logout request the listener gets
	                                // EXPIRED_ACCESS_TOKEN with an empty Users, and the return
	                                // ends the handler.
	                                lineSdkContext.getAuthManager().logout();
	                                lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(),
	                                		LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                return;
	                            }

	                            LineSdkApiError error = apiException.apiError;
	                            int httpStatusCode = apiException.httpStatusCode;
	                            Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);
	                            Log.d(TAG, "profile apiException("+apiException.getMessage()+"):" + apiException.getLocalizedMessage());

	                            // The apiError mapping matches the other handlers: a distinct code
	                            // for the missing token and CHANNEL_API_FAIL for the other three
	                            // named values.
	                            switch (error) {
	                            case NOT_FOUND_ACCESS_TOKEN: {
	                                // Access token not found.
	                                Log.e(TAG, "Access token not found.");
	                                lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.NOT_EXIST_ACCESS_TOKEN.getCode(),
	                                		LGCoreLiteErrorMsg.NOT_EXIST_ACCESSTOKEN.getMsg(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));

	                                break;
	                            }
	                            case ILLEGAL_RESPONSE:
	                                Log.e(TAG, "A format of the response was unusual.");
	                                lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                		apiException.getMessage(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                break;
	                            case SERVER_ERROR:
	                                // The server's statusMessage is sent when serverError exists,
	                                // and the exception message is sent otherwise.
	                                LineSdkApiServerError serverError = apiException.serverError;

	                                if (null != serverError) {
	                                    int statusCode = serverError.statusCode;
	                                    String statusMessage = serverError.statusMessage;
	                                    Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
	                                    lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                    		statusMessage,
	                                    		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                } else {
	                                    Log.e(TAG, "serverError is empty");
	                                    lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                    		apiException.getMessage(),
	                                    		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                }
	                                break;
	                            // UNKNOWN still yields CHANNEL_API_FAIL here, not
	                            // LGCoreLiteError.UNKNOWN.
	                            case UNKNOWN:
	                                Log.e(TAG, "Unexpected error occurred.");
	                                lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.CHANNEL_API_FAIL.getCode(),
	                                		apiException.getMessage(),
	                                		new Users(0,0,0,0,new ArrayList<Profile>()));
	                                break;
	                            default:
	                            }
	                            // Stops a handled API exception from falling into the default case
	                            // and producing a second listener call.
	                            break;
	                        }
	                        // Any other cause is reported as an unexpected error.
	                    default:
	                        // Handles causes that are not LineSdkApiException and status values
	                        // not named above, with an empty Users payload.
	                        Log.e(TAG, "Uncatched Error.");
	                        lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.UNKNOWN.getCode(),
	                        		LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg(),
	                        		new Users(0,0,0,0,new ArrayList<Profile>()));
	                        break;
	                }
				}

            });
    }
}
