/*
 * Turns WeChat SDK callbacks into app events. onCreate and onNewIntent hand the delivering intent
 * to the SDK, which calls back onReq or onResp. Requests are dropped, responses become a sticky
 * FirstEvent, and the activity finishes either way.
 */
package com.velsarix.nofold.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velsarix.nofold.entity.FirstEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat's answers (pay answers come through the WXPayEntryActivity alias) and posts
 * them as a sticky FirstEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** The app's id at WeChat's open platform; replace it with the registered one. */
    public static final String WX_APP_ID = "wx0000000000000000";
    /**
     * Created in onCreate and reused by onNewIntent, so a reused instance handles later intents
     * with the same object.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK becomes "success" and any other code becomes "fail". The event is sticky, so a
        // subscriber that registers later still gets it.
        EventBus.getDefault().postSticky(new FirstEvent(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail"));
        finish();
    }
}
