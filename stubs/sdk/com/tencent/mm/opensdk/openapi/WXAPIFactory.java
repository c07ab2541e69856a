// Stand-in for the WeChat open SDK, which no registry serves: billing; a payment comes back to the app's wxapi.WXPayEntryActivity unpaid (cancelled) unless a test set another answer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_payresp_errcode";
    private static int answer = -2;

    /** Test only: the errCode the next payments return, e.g. 0 (paid); -2 (cancelled) is the default. */
    public static void setAnswerForTest(int errCode) {
        answer = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null;
            }

            /** Acts as WeChat would: opens the app's pay entry screen with the payment's outcome. */
            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERR_CODE, answer));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
