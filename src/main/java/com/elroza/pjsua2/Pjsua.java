/*
 * Wraps one pjsua2 endpoint. The constructor creates, initialises and starts it with a UDP
 * transport on local port 5060. register builds the single SIP account, call places an outgoing
 * audio-only call, answer and hangup act on a given call, and exit tears everything down. The
 * listener passed to the constructor is kept in the public pjsuaStatus field, which MyAccount and
 * MyCall read to forward events. call does nothing until register has set myAccount, and exit
 * destroys the endpoint, so it has to come last.
 */
package com.elroza.pjsua2;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class Pjsua {


    public Endpoint ep = new Endpoint();  //内核
    private EpConfig epConfig = new EpConfig();
    private MyCall myCall;
    public MyAccount myAccount;
    private CallOpParam prm;
    public PjsuaStatus pjsuaStatus;


    //放在初始化的时候，也可以，这样的话，可以使得用静态快来执行这一块的动作。只执行一次
    static {
        System.loadLibrary("openh264");
        System.loadLibrary("pjsua2");
    }

    public Pjsua(PjsuaStatus pjsuaStatus) {  //初始化
        this.pjsuaStatus = pjsuaStatus;
        try {
            // These four steps must run in this order. An exception stops the sequence and is only
            // printed, which leaves the endpoint partly set up.
            ep.libCreate();
            ep.libInit(epConfig);
            TransportConfig sipTpConfig = new TransportConfig();
            sipTpConfig.setPort(5060);  //本地SIP端口


            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);  //UDP传输
            ep.libStart();
            //准备好了


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(String account, String pwd, String ip) {  //注册
        // Only one account is kept, so an earlier account is deleted before its replacement is
        // built.
        if (myAccount != null) {
            myAccount.delete();

        }
        AccountConfig acfg = new AccountConfig();
        acfg.setIdUri("sip:" + account + "@" + ip); //号码地址
        acfg.getRegConfig().setRegistrarUri("sip:" + ip);//注册地址
        // Digest credentials with realm "*" answer a challenge from any realm the registrar uses.
        AuthCredInfo cred = new AuthCredInfo("digest", "*", account, 0, pwd); //密码
        acfg.getSipConfig().getAuthCreds().add(cred);

        myAccount = new MyAccount(this);
        try {
            myAccount.create(acfg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void call(String number, String ip) {
        if (this.myAccount != null) {

            // Call id -1 creates a new outgoing call instead of binding to an existing session.
            myCall = new MyCall(this.myAccount, -1, this);
            prm = new CallOpParam();

            CallSetting opt = prm.getOpt();
            opt.setAudioCount(1);
            opt.setVideoCount(0);


            String dst_uri = "sip:" + number + "@" + ip;
            try {
                // 会调用onCallState或者onCallMediaState 进行回调数据
                myCall.makeCall(dst_uri, prm);
            } catch (Exception e) {
                myCall.delete();
            }

        }
    }


    public void exit() {
        if (myAccount != null) {
            myAccount.delete();
        }
        // 关闭library
        try {
            ep.libDestroy();
        } catch (Exception  e) {
            e.printStackTrace();
        }
        // 销毁底层的东西
        ep.delete();
    }

    public MyCall getMyCall() {
        return myCall;
    }

    public void hangup(Call call) {
        try {
            call.hangup(new CallOpParam());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //挂断得删除
        call.delete();
    }

    public void answer(Call call) {
        CallOpParam prm = new CallOpParam();

        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);

        try {
            call.answer(prm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
