/*
 * Handles pjsua2 account callbacks. Each incoming call is wrapped in a MyCall tied to the owning
 * Pjsua, sent a ringing response, and then passed to that Pjsua's listener. Registration state
 * changes are logged and forwarded to the same listener, and instant messages are printed to
 * standard output. The listener field is read on every callback, so it may be null or replaced at
 * any time.
 */
package com.elroza.pjsua2;

import android.util.Log;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class MyAccount extends Account {
    private static final String TAG = "MyAccount";
    /**
     * Owning wrapper. Every callback reads its pjsuaStatus field, so this reference must be
     * non-null.
     */
    private Pjsua pjsua;

    public MyAccount(Pjsua pjsua) {
        this.pjsua = pjsua;
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        super.onIncomingCall(prm);
        // The library's call id binds the new MyCall to the incoming session. The Pjsua reference
        // lets its media callback reach the endpoint's audio devices.
        MyCall call = new MyCall(this, prm.getCallId(), pjsua);

        CallOpParam param = new CallOpParam();
        param.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);  //振铃
        // If answering fails, the error is only printed and the listener below is still told about
        // the call.
        try {
            call.answer(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pjsua.pjsuaStatus != null) {
            pjsua.pjsuaStatus.onIncomingCall(call);
        }

    }

    //SIP的注册状态
    @Override
    public void onRegState(OnRegStateParam prm) {
        Log.d(TAG, "onRegState: 注册状态" + prm.getCode().swigValue());
        if (pjsua.pjsuaStatus != null) {
            pjsua.pjsuaStatus.onRegState(prm);
        }

    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        System.out.println("======== Incoming pager ======== ");
        System.out.println("From \t\t: " + prm.getFromUri());
        System.out.println("To\t\t\t: " + prm.getToUri());
        System.out.println("Contact\t\t: " + prm.getContactUri());
        System.out.println("Mimetype\t: " + prm.getContentType());
        System.out.println("Body\t\t: " + prm.getMsgBody());
    }
}
