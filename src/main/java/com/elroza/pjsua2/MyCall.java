/*
 * Handles callbacks for one call. Call state changes go straight to the owning Pjsua's listener.
 * Media state changes connect each audio stream of the call to the endpoint's default playback and
 * capture devices, so both sides hear each other.
 */
package com.elroza.pjsua2;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjmedia_type;

public class MyCall extends Call {
    private static final String TAG = "MyCall";
    private Pjsua pjsua;

    public MyCall(Account acc, int call_id, Pjsua pjsua) {
        super(acc, call_id);
        this.pjsua = pjsua;
    }

    /*******电话状态*******/
    @Override
    public void onCallState(OnCallStateParam prm) {
        if (pjsua.pjsuaStatus != null) {
            pjsua.pjsuaStatus.onCallState(prm);
        }
    }

    //接通时候的状态
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        try {
            CallInfo ci = getInfo();

            // Walks every media slot of the call and acts only on audio ones. The index l in the
            // call info is the same index passed to getMedia.
            for (int l = 0; l < ci.getMedia().size(); l++) {
                if (ci.getMedia().get(l).getType() ==
                        pjmedia_type.PJMEDIA_TYPE_AUDIO) {

                    Media media = getMedia(l);
                    AudioMedia audioMedia = AudioMedia.typecastFromMedia(media);

                    // 呼叫音频使用默认的设备
                    AudDevManager audDevManager = pjsua.ep.audDevManager();
                    // 让我们听到对方的声音
                    audioMedia.startTransmit(audDevManager.getPlaybackDevMedia());
                    //  再让对方听到我们的声音
                    audDevManager.getCaptureDevMedia().startTransmit(audioMedia);
                }
            }

        } catch (Exception e) {
            // Any failure while reading call info or connecting media is only printed, and the
            // call is left without audio links.
            e.printStackTrace();
        }
    }
    //onCallMediaState 接通后调用
}
