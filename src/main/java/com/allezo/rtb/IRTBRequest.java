/*
 * Declares how ad requests are posted to a URL: either on a work thread, with the result reported
 * through Callback, or synchronously through post2, which returns a String and may throw.
 */
package com.allezo.rtb;

import java.util.HashMap;

public interface IRTBRequest {

    /**
     * Milliseconds: 30 * 1000 is thirty seconds.
     */
    public int TIMEOUT = 30 * 1000;

    public interface Callback {
        public void onFinish(final Message message, final String ads);
    }
    public void postOnWorkThread(final String url, final HashMap<String, String> params, final Callback callback);
    public void postOnWorkThread(final String url, final Callback callback);
    public String post2(final String url, final HashMap<String, String> params) throws Exception;

    @Deprecated
    public String post(final String url, final HashMap<String, String> params);
}
