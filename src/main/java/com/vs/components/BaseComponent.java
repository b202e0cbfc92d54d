/*
 * Base type for display units. It holds the unit's position, type and root view, with no-op or
 * default versions of the data, playback and id methods that subclasses override. hide and show
 * change the root view's visibility and then call pause or resume, so a subclass's playback
 * overrides follow visibility.
 */
package com.vs.components;

import android.view.View;

import com.renlalio.model.item.MixItem;
import com.renlalio.model.item.PriceTagItem;
import com.alibaba.fastjson.JSONArray;

public class BaseComponent {
    /**
     * 组件的位置信息
     */
    public int x, y, h, w;
    public int objtype;

    public View getmRootView() {
        return mRootView;
    }

    /**
     * 布景组件的方法
     *
     * @param json
     * @param runtime 播放时间
     */
    public void setdata(MixItem json, int runtime) {

    }

    /**
     * 新的布景组件的方法
     *
     * @param json
     * @param runtime
     * @param width
     * @param height
     */
    public void setdata(MixItem json, int runtime, long stime, int width, int height) {

    }

    public void setdata(MixItem json, int runtime, long stime, int width, int height, boolean isSubScreen) {
    }

    public void setdata(PriceTagItem json, double scale) {
    }

    /**
     * Defaults of -1 and null mean there is no current item or data for units that don't override
     * these.
     */
    public int getCurrent() {
        return -1;
    }

    public Object getCurrentData() {
        return null;
    }

    /**
     * 初始化
     *
     * @param delaytime
     */
    public void init(int delaytime) {

    }

    /**
     * 暂停
     */
    public void pause() {

    }

    /**
     * 停止播放
     */
    public void stop() {
    }

    public void hide() {
        // mRootView must be set by the subclass before hide or show is called, or this
        // dereferences null.
        mRootView.setVisibility(View.GONE);
        pause();
    }

    public void show() {

        mRootView.setVisibility(View.VISIBLE);
        resume();
    }

    /**
     * 设置音量
     *
     * @param volume
     */

    public void setVolume(Float volume) {

    }

    /**
     * 播放上一个
     */
    public void lastplay() {

    }

    /**
     * 播放下一个
     */
    public void nextplay() {

    }

    public void resume() {

    }

    /**
     * Each subclass sets this during construction or view setup; hide, show and getmRootView read
     * it.
     */
    public View mRootView;

    /**
     * 释放资源
     */
    public void rel() {

    }

    /**
     * 获取组件的唯一id
     *
     * @return
     */
    public String getSid() {
        // Units that don't keep their own id report "0".
        return "0";
    }

    /**
     * 设置组件的唯一id
     *
     * @param value
     */
    public void setSid(String value) {
    }

    /**
     * 用作触摸
     */

    public void setTouchdata(JSONArray touchdata) {

    }


}
