/*
 * Listener that the SIP wrapper notifies of call state changes, incoming calls and registration
 * state.
 */
package com.elroza.pjsua2;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnRegStateParam;

public interface PjsuaStatus {

    public void onCallState(OnCallStateParam prm);

    public void onIncomingCall(Call call);  //来电话

    public void onRegState(OnRegStateParam prm);

}
