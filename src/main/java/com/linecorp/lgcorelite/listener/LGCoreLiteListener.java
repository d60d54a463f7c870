/*
 * Callback contract for login. Implementers receive the outcome through onLoginResult, which
 * passes the state, login data and error response together, and a separate no-argument
 * onRetryLogin signal.
 */
package com.linecorp.lgcorelite.listener;

import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLoginState;

@SuppressWarnings("UnusedParameters")
public interface LGCoreLiteListener {

    void onLoginResult(
            LGLoginState state,
            LGLoginData loginData,
            LGErrorResponse errorResponse);

    void onRetryLogin();
}
