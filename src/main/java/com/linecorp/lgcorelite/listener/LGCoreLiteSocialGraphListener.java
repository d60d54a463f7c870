/*
 * Callback contract for asynchronous social queries. Each of the seven methods reports one request
 * kind with the HTTP response code and an error detail string. Where the call yields a result, it
 * also passes a Profile, a Users list or a validity flag; onSendMessageAsyncComplete carries only
 * the status.
 */
package com.linecorp.lgcorelite.listener;

import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

public interface LGCoreLiteSocialGraphListener {

    void onGetMyProfileAsyncComplete(int httpResponseCode, String errorDetailMessage, Profile profile);

    void onGetMyFriendsAsyncComplete(int httpResponseCode, String errorDetailMessage, Users users);

    void onGetMyGameFriendsAsyncComplete(int httpResponseCode, String errorDetailMessage, Users users);

    void onGetMyNonGameFriendsAsyncComplete(int httpResponseCode, String errorDetailMessage, Users users);

    void onSendMessageAsyncComplete(int httpResponseCode, String errorDetailMessage);

    void onGetProfilesAsyncComplete(int httpResponseCode, String errorDetailMessage, Users users);

    void onIsAuthValidAsyncComplete(int httpResponseCode, String errorDetailMessage, boolean isValid);
}
