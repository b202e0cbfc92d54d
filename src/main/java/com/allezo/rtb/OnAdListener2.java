/*
 * Callback that delivers a list of Response objects in one call.
 */
package com.allezo.rtb;

import java.util.List;

public interface OnAdListener2{
    void onResponse(List<Response> responses);
}
