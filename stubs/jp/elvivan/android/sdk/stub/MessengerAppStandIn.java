// Stand-in for the messenger app that app-to-app login opens (tests and the example only): it takes the login
// Intent, signs in as one of ApiServerStandIn's users by getting a request token for the Intent's
// OTP, and answers with the Intent that opens the login's callback Uri. A test can make it answer
// cancel (1) or an error code instead.
package jp.elvivan.android.sdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public final class MessengerAppStandIn {

    /** The action of the login Intent that this app answers. */
    public static final String ACTION_LOGIN = "jp.elvivan.android.action.A2A_LOGIN";

    private final String mid;
    private int resultCode;

    /** The app is signed in as mid, a user of ApiServerStandIn. */
    public MessengerAppStandIn(String mid) {
        this.mid = mid;
    }

    /** Plays the device: installs this app, so that the login Intent resolves. */
    public static void install(Context context) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "messenger.standin";
        info.activityInfo.name = "messenger.standin.LoginActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_LOGIN), info);
    }

    /** 0 (the default) signs in; 1 is the user's cancel; others are errors. */
    public void answerWith(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent answer(Intent login) {
        String otpId = login.getStringExtra("otpId");
        Uri.Builder callback = new Uri.Builder().scheme(login.getStringExtra("authScheme")).authority("a2a")
                .appendQueryParameter("otpId", otpId)
                .appendQueryParameter("resultCode", String.valueOf(resultCode));
        if (resultCode == 0) {
            callback.appendQueryParameter("token", ApiServerStandIn.requestToken(otpId, login.getStringExtra("otp"), mid));
        }
        return new Intent(Intent.ACTION_VIEW, callback.build());
    }
}
