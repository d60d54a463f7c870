/*
 * Static entry point to the LGCoreLiteAPI singleton that passes both lookup and creation straight
 * to LGCoreLite; call createInstance first, because other code in this package treats getInstance
 * as possibly null.
 */
package com.linecorp.lgcorelite;

import android.content.Context;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;

public class LGCoreLiteAPIFactory {
	/**
	 * 이미 생성된 LGCoreLite 싱글톤 객체를 반환합니다. NullPointerException 유의하시기
	 * 바랍니다.
	 */
	public static LGCoreLiteAPI getInstance() {
		return LGCoreLite.getInstance();
	}

	public static LGCoreLiteAPI createInstance(final Context context, final String appId, final String logLevel,
	                                           final String phase, final LGCoreLiteListener lgCoreLiteListener) {
		return LGCoreLite.createInstance(context, appId, logLevel, phase, lgCoreLiteListener);
	}
}
