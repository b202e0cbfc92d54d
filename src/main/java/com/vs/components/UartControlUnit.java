/*
 * Reads six-byte command frames from a serial port and turns them into messages on the shared
 * CommonData.handler, answering some with fixed reply bytes. init opens the port and registers a
 * listener that passes each chunk to addFrame. addFrame collects bytes into oneFrameData and calls
 * analysisData on each complete frame. One instance is shared through getInstance.
 */
package com.vs.components;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zalvebex.util.CommonData;
import com.zalvebex.util.SerialPortUtils;
import com.zalvebex.util.Util;

public class UartControlUnit {
    public View mRootView;
    SerialPortUtils serialPortUtils = null;

    byte[] oneFrameData = new byte[6];
    int index = 0;
    private static final int Resume = 3;
    private static final int Pause = 2;
    private static final int Heart = 4;
    private static UartControlUnit instance = null;


    private String TAG = "ChargingUnit";
    private long lastRevTime = 0;
    private boolean analysis = false;

    public UartControlUnit(Context cx, String serialPortPath, int baudrate) {
        init(serialPortPath, baudrate);
    }


    /**
     * Only the first call's path and baud rate are used; later calls return the existing object
     * whatever they pass. createInstance checks again under its lock, so two racing first calls
     * still build one object.
     */
    public static UartControlUnit getInstance(Context cx, String serialPortPath, int baudrate) {
        if (instance == null) {
            instance = createInstance(cx, serialPortPath, baudrate);
        }
        return instance;
    }

    //创建并初始化对象的函数
    public static synchronized UartControlUnit createInstance(Context cx, String serialPortPath, int baudrate) {
        if (instance == null) {
            instance = new UartControlUnit(cx, serialPortPath, baudrate);
        }
        return instance;
    }


    /**
     * Closes the port but keeps the shared instance, so getInstance afterwards returns this same
     * object with no port open.
     */
    public void stop() {
        if (serialPortUtils != null) {
            serialPortUtils.closeSerialPort();
            serialPortUtils = null;
        }

    }


    //将收到的串口数据拼接到当前帧中，以0x21开头时重新开始一帧
    public void addFrame(byte[] data, int lenth) {
        try {
            // A chunk starting with 0x21 discards any partly built frame and starts a new one.
            if ((data[0] & 0xFF) == 0x21) {
                index = 0;
            }
            for (int i = 0; i < lenth; i++) {
                // While no frame is started, bytes are skipped until a 0x21 arrives. For example,
                // chunk 00 21 a b c d e skips 00 and completes a frame from the next six bytes.
                if (index == 0 && (data[i] & 0xFF) != 0x21) {
                    continue;
                }
                oneFrameData[index++] = data[i];
                if (index == 6) {
                    analysisData(oneFrameData, index);
                    index = 0;
                }
            }
        } catch (Exception e) {
            // Any failure, such as an empty chunk or lenth larger than the array, drops the
            // partial frame.
            index = 0;
        }
    }

    private void init(String serialPortPath, int baudrate) {
        serialPortUtils = new SerialPortUtils();
        serialPortUtils.openSerialPort(serialPortPath, baudrate);
        serialPortUtils.setOnDataReceiveListener(new SerialPortUtils.OnDataReceiveListener() {
            @Override
            public void onDataReceive(byte[] buffer, int size) {
                Log.d(TAG, "进入数据监听事件中。。。" + Util.byteToHexString(buffer, size));
                analysis = true;
                lastRevTime = System.currentTimeMillis();
                addFrame(buffer, size);
                // addFrame always leaves index between 0 and 5, so here analysisData only logs the
                // bytes buffered so far.
                analysisData(oneFrameData, index);

            }
        });
    }


    private void analysisData(byte[] oneFrameData, int index) {
        try {
            Log.d(TAG, "数据帧解析。。。" + Util.byteToHexString(oneFrameData, index));
            // Only complete frames starting with 0x21 are acted on. The command is byte 2; bytes
            // 1, 3, 4 and 5 are not checked. Command 0x08 only posts a message, 0x09 only replies,
            // and other values are ignored. Nothing is sent back while CommonData.handler is null.
            if (index == 6) {
                if ((oneFrameData[0] & 0xFF) == 0x21) {
                    if ((oneFrameData[2] & 0xFF) == 0x01) {
                        if (CommonData.handler != null) {
                            CommonData.handler.sendEmptyMessage(162);
                            serialPortUtils.sendSerialPort(Util.hexStringToBytes("23 80 01 01 d0"));//发送应答指令
                        }
                    } else if ((oneFrameData[2] & 0xFF) == 0x02) {
                        if (CommonData.handler != null) {
                            CommonData.handler.sendEmptyMessage(161);
                            serialPortUtils.sendSerialPort(Util.hexStringToBytes("23 80 01 02 d0"));//发送应答指令
                        }
                    } else if ((oneFrameData[2] & 0xFF) == 0x08) {
                        if (CommonData.handler != null) {
                            CommonData.handler.sendEmptyMessage(149);
                        }
                    } else if ((oneFrameData[2] & 0xFF) == 0x09) {
                        if (CommonData.handler != null) {
                            serialPortUtils.sendSerialPort(Util.hexStringToBytes("23 80 01 09 d0"));//心跳指令
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "数据帧解析错误。。。" + Util.byteToHexString(oneFrameData, index));
        }

    }
}
