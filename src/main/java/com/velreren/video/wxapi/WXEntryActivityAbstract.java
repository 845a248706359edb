/*
 * Receives WeChat SDK callbacks. Each incoming intent goes to a newly created IWXAPI, registered
 * with the app id from the passport client, which calls back onReq or onResp. An auth response
 * either forwards its code to a waiting listener or goes through handleAuthError and then a code
 * login that uses the subclass's callback. Other responses are passed to the passport client. Most
 * paths end by finishing the activity.
 */
package com.velreren.video.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyRequests;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public abstract class WXEntryActivityAbstract extends AccountBaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivityAbstract: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent is routed through the same handling as later intents.
        onNewIntent(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String weixinAppid = PassportManager.getClient().getAccountOps().getWeixinAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(this, weixinAppid, true);
        api.registerApp(weixinAppid);
        try {
            boolean b = api.handleIntent(this.getIntent(), this);
            // When the SDK does not handle the intent, or throws, the activity finishes because
            // there is nothing to show.
            if (!b) {
                finish();
            }  
        } catch (Exception e) {
            finish();
        }
    }
    
    protected abstract void handleAuthError(int errCode);
    
    @Override
    public void onReq(BaseReq baseReq) {
        // Type 4 is handled as a ShowMessageFromWX request. Every other request opens the welcome
        // route. Both cases then finish.
        switch (baseReq.getType()) {
            case 4:
                handleShowMessage((ShowMessageFromWX.Req)baseReq);
                break;
            default:
            	QYIntent qyRouterIntent = new QYIntent("iqiyi://router/welcome");
                ActivityRouter.getInstance().start(WXEntryActivityAbstract.this, qyRouterIntent);
                break;
        }
        finish();
    }
    
    private void handleShowMessage(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;  
        PassportManager.getClient().handleWxMessageExt(wxMsg.messageExt);
    }
    
    @Override
    public void onResp(BaseResp resp) {
        // 1: 授权登录的回调
        if (resp.getType() == 1) {
			handleAuthResponse(resp);
		} else {
			handleOtherResponse(resp);
		}
    }
    
    private void handleAuthResponse(BaseResp resp) {
        if (resp == null) {
            return ;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // When present, the code is logged as *** so its value never reaches the log buffer.
        LogBuffer.logFormat(TAG,
            "[errCode] = %s , [errStr] = %s , [state] = %s , [code] = %s , [openId] = %s,  [transaction] = %s , [type] = %s",
            authResp.errCode, authResp.errStr, authResp.state, authResp.code == null ? null : "***", authResp.openId,
            authResp.transaction, authResp.getType());
        // 获取过程中的code
        LoginFlow.WxLoginCall wxLoginCall = LoginFlow.getInstance().getWxLoginCall();
        // A type 2 pending call only needs the code. The code is broadcast and the activity
        // finishes, skipping handleAuthError and the login request.
        if (wxLoginCall != null && wxLoginCall.type == 2) {
            Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
            intent.putExtra("code", authResp.code);
            LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).sendBroadcast(intent);
            finish();
            return;
        }
        // The subclass shows the result toast and closes on failure before this point. Only ERR_OK
        // continues to the login request.
        handleAuthError(authResp.errCode);
        
        if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // onStart is called directly so loading shows before the request starts. Both calls to
            // exitToLogin must return the same callback.
            exitToLogin().onStart();
            ThirdpartyRequests.loginByWxCode(authResp.code, exitToLogin());
        }
    }

    private void handleOtherResponse(BaseResp resp) {
		if (resp == null) {
            return;
        }
		// Only the error code is forwarded for responses that are not auth responses.
		PassportManager.getClient().handleWxResp(resp.errCode);
		finish();
	}

	protected abstract ThirdpartyLoginCallback exitToLogin();


}
