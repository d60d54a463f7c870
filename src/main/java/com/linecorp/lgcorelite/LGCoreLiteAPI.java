package com.linecorp.lgcorelite;

import android.app.Activity;
import android.content.Context;

import com.linecorp.lgcorelite.enums.LoginType;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGSendMessageModel;
import com.linecorp.lgcorelite.state.LGInitState;

/**
 * Contract for the SDK facade; the methods document the order init, then resume/pause from the
 * Activity lifecycle, then login and social graph calls.
 */
public interface LGCoreLiteAPI {
	/**
	 * LGCoreLite SDK 초기화 시 실행 함수입니다.
	 */
	public LGInitState init();

	/**
	 * Report Crash를 Nelo에 보낼 수 있도록 합니다.
	 */
	public void enableCrashReport();

	/**
	 * Growthy 동작을 위해 Activity의 onResume()를 처리해야 합니다.
	 * init 시 콜백받는 LGCoreLiteListener에서 initSuccess() 호출이 된 후
	 * Activity의 onResume()에서 호출하여야 합니다.
	 */
	public void resume(Context activity);

	/**
	 * Growthy 동작을 위해 Activity의 onPause()를 처리해야 합니다.
	 * init 시 콜백받는 LGCoreLiteListener에서 initSuccess() 호출이 된 후
	 * Activity의 onPause()에서 호출하여야 합니다.
	 */
	public void pause(Context activity);

	/**
	 * 지정된 로그인 방식(LoginType)으로 로그인 시도하고 결과를 LGCoreLiteListener를 통해 결과를 전달합니다.
	 * @param activity 현재 최상위 Activity
	 * @param loginType 로그인 타입 LoginType에 정의되어 있는 로그인 타입 중 하나
	 * @param keyHash 콜백 파라미터 값으로 그대로 전달 됨
	 */
	public void login(final Activity activity, final int loginType, final String keyHash);

	/**
	 * 지정된 로그인 방식(LoginType)으로 로그인 시도하고 결과를 LGCoreLiteListener를 통해 결과를 전달합니다.
	 * @param activity 현재 최상위 Activity
	 * @param loginType 로그인 타입 LoginType에 정의되어 있는 로그인 타입 중 하나
	 * @param keyHash 콜백 파라미터 값으로 그대로 전달 됨
	 */
	public void login(final Activity activity, final LoginType loginType, final String keyHash);

	/**
	 * 로그인 시도하고 결과를 LGCoreLiteListener를 통해 결과를 전달합니다.
	 * @param activity 현재 최상위 Activity
	 */
	public void login(final Activity activity);

	/**
	 * Takes no listener, so callers get no result or error report from this call.
	 */
	public void deleteAuthInfo();

	/**
	 * 내 프로필을 Json 포맷으로 리턴.
	 */
	public void getMyProfile(final LGCoreLiteSocialGraphListener listener);

	/**
	 * 내 친구 목록을 Json 포맷으로 리턴.
	 */
	public void getMyFriends(final LGGetFriendsRequestModel re, final LGCoreLiteSocialGraphListener listener);

	/**
	 * 내 게임 친구 목록만 리턴.
	 * @param re 친구 목록 요청 정보
	 */
	public void getMyGameFriends(final LGGetFriendsRequestModel re, final LGCoreLiteSocialGraphListener listener);

	/**
	 * 내 게임 친구가 아닌 목록을 리턴.
	 */
	public void getMyNonGameFriends(final LGCoreLiteSocialGraphListener listener);

	/*
	 * 특정 친구에게 메시지를 보냅니다.
	 */
	public void sendMessage(final LGSendMessageModel re, final LGCoreLiteSocialGraphListener listener);

	/*
	 * 요청 받은 uid 리스트에 해당하는 프로필 정보를 response로 전송합니다.
	 */
	public void getProfiles(final LGGetProfilesRequestModel re, final LGCoreLiteSocialGraphListener listener);

	/*
	 * 현재 저장된 인증정보가 유효한지 판단하여 그 결과를 반환합니다.
	 */
	public void isAuthValid(final LGCoreLiteSocialGraphListener listener);
}
