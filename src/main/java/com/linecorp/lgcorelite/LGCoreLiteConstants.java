package com.linecorp.lgcorelite;

import com.linecorp.lgcorelite.util.LanguageUtil;

/**
 * The version fields below give getVersion its value, for example 2.5.0.24.
 */
public class LGCoreLiteConstants {
	public final static int MAJOR_VERSION = 2;
	public final static int MINOR_VERSION = 5;
	public final static int PATCH_VERSION = 0;
	public final static int BUILD_VERSION = 24;

	public final static String getVersion() {
		return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "." + BUILD_VERSION;
	}

	/**
	 * Read once when the class loads, so a later locale change is not picked up.
	 */
	public static String countryCode = LanguageUtil.getCountryCode();
	public static String languageCode = LanguageUtil.getLanguageCode();
	public static String toChannelId = "1341301715";
	public static String eventType = "137299299800026303";
	public static String defaultLanguageCode = "en";
	public static String defaultMarketCode = "googleplay";

	/** 조회 개수 */
	public static final long BOARD_LIST_SIZE = 20L;

	/** new 마크를 표시할 일수 */
	public static final int BOARD_NEW_MARK_TERM = 3;

	/** 목록을 조회할 때 본문을 같이 조회하는지 여부 */
	public static final boolean BOARD_INCLUDE_BODY = false;

	/** 운영툴 RichEditor로 작성한 게시글의 본문을 PC 버전의 HTML로 표시할지 여부 */
	public static final boolean BOARD_PC_VIEW = false;

	/** 캐쉬 히트시 가져온 결과의 시간 간격(분) */
	public static final long BOARD_CACHE_INTERVAL = 30L;

	/*** NELO log string definition START */
	public static final String NELO_SERVER_URL = "log-collector.example";
	public static final int NELO_SERVER_PORT = 10006;
	/*** NELO log string definition END */
}
