/*
 * Callback that delivers a Message together with a list of RtbAD objects.
 */
package com.allezo.rtb;

import java.util.List;

public interface OnAdListener {
    void onAd(final Message message, final List<RtbAD> ads);
}
