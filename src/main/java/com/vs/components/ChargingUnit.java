/*
 * Drives a charging-station display from frames received over a serial port and answers each
 * decoded frame on the same port. Received chunks are assembled into oneFrameData by addFrame
 * while holding a lock on the unit. A one-second handler loop in refreshView waits until no bytes
 * have arrived for over three seconds, then parses the buffered frame. analysisData checks a CRC
 * and decodes either frame type 1 (prices, status, QR text) or type 2 (charging progress) into
 * InfoItem fields. ChangeView updates the matching views, sends a reply, and posts the brightness
 * back to the handler, after which changeStatus shows the panel for the last decoded type.
 */
package com.vs.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.DisplayUtils;
import com.zalvebex.util.SerialPortUtils;
import com.zalvebex.util.Util;
import com.zalvebex.util.ZXingUtils;

public class ChargingUnit {
    private static ChargingUnit instance = null;
    private Context context;
    public View mRootView;
    private InfoItem item;
    RelativeLayout rl1;
    LinearLayout rl2;
    SerialPortUtils serialPortUtils = null;

    /**
     * Reassembly buffer for one frame; index is the count of valid bytes in it.
     */
    byte[] oneFrameData = new byte[1024];
    int index = 0;


    /**
     * Replaced with a new QR view on each type 1 frame while QR display is enabled.
     */
    QRCodeUnit imvQRCode = null;
    String lastbrightness = "";


    private Handler mHandler;
    private static final int REFRESH_VIEW = 2;
    private static final int REFRESH_brightness = 3;
    private String TAG = "ChargingUnit";

    private int currenttype = 0; //1:扫码画面；2:充电过程画面；

    public ChargingUnit(Context context, String com_path, int baudrate) {
        this.context = context;
        item = new InfoItem();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_VIEW:
                        refresh();
                        break;
                    case REFRESH_brightness:
                        String brightness = msg.getData().getString("brightness");
                        // Applies the brightness only when it differs from the last applied
                        // string; lastbrightness starts empty, so the first value is always
                        // applied.
                        if (!lastbrightness.equals(brightness)) {
                            lastbrightness = brightness;
                            DisplayUtils.changeAppBrightness(ChargingUnit.this.context, Integer.parseInt(brightness));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        init(com_path, baudrate);
        mHandler.obtainMessage(REFRESH_VIEW).sendToTarget();
    }

    /**
     * Port path and baud rate matter only on the first call; later calls return the existing
     * instance without opening anything.
     */
    public static ChargingUnit getInstance(Context context, String com_path, int baudrate) {
        if (instance == null) {
            instance = createInstance(context, com_path, baudrate);
        }
        return instance;
    }

    public static synchronized ChargingUnit createInstance(Context context, String com_path, int baudrate) {
        if (instance == null) {
            instance = new ChargingUnit(context, com_path, baudrate);
        }
        return instance;
    }

    /**
     * Removing pending refresh messages ends the one-second loop. The port is then closed and the
     * field cleared, so a second stop leaves the port alone.
     */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        if (serialPortUtils != null) {
            serialPortUtils.closeSerialPort();
            serialPortUtils = null;
        }
    }

    /**
     * lastRevTime is when the last chunk arrived, and analysis marks buffered data not yet parsed;
     * both are read and written under the lock on this unit.
     */
    private long lastRevTime = 0;
    private boolean analysis = false;

    // 帧头0xFF开始新的一帧，否则追加到当前帧末尾
    public byte[] addFrame(byte[] bytes, int size) {

        // If a chunk is empty or would run past the 1024-byte buffer, the check or copy throws and
        // index resets to 0, discarding the partial frame.
        try {
            if ((bytes[0] & 0xFF) == 0xFF) {
                System.arraycopy(bytes, 0, oneFrameData, 0, size);
                index = size;
            } else {
                System.arraycopy(bytes, 0, oneFrameData, index, size);
                index = index + size;
            }
        } catch (Exception e) {
            index = 0;
        }

        return null;
    }

    private void init(String com_path, int baudrate) {
        serialPortUtils = new SerialPortUtils();
        serialPortUtils.openSerialPort(com_path, baudrate);
        serialPortUtils.setOnDataReceiveListener(new SerialPortUtils.OnDataReceiveListener() {
            @Override
            public void onDataReceive(byte[] buffer, int size) {
                Log.d(TAG, "进入数据监听事件中。。。" + Util.byteToHexString(buffer, size));
                // Takes the same lock as refreshView, so parsing does not run while a chunk is
                // being copied in.
                synchronized (ChargingUnit.this) {
                    analysis = true;
                    lastRevTime = System.currentTimeMillis();
                    addFrame(buffer, size);
                }
            }
        });

        mRootView = View.inflate(context, R.layout.charging_layout, null);
        rl1 = mRootView.findViewById(R.id.rl_charging_1);
        rl2 = mRootView.findViewById(R.id.rl_charging_2);

        // Stored on item because its ChangeView writes to these views.
        item.tv_net = (TextView) mRootView.findViewById(R.id.network_status_text_view);
        item.dev_info = (TextView) mRootView.findViewById(R.id.device_info);
        item.rl_qrcode = (RelativeLayout) mRootView.findViewById(R.id.qr_code_image_view);
        item.tv_prices_ser = (TextView) mRootView.findViewById(R.id.tv_prices_services);
        item.tv_prices_ect = (TextView) mRootView.findViewById(R.id.tv_prices_ectricity);
        item.tv_connect = (TextView) mRootView.findViewById(R.id.tv_connect);
        item.tv_charg = (TextView) mRootView.findViewById(R.id.charge_text_view);
        item.tv_end = (TextView) mRootView.findViewById(R.id.tv_end);
        item.tv_total = (TextView) mRootView.findViewById(R.id.tv_total);
        item.tv_services_total = (TextView) mRootView.findViewById(R.id.tv_services_total);
        item.tv_charg_total = (TextView) mRootView.findViewById(R.id.tv_charg_total);
        item.tv_charg_electricity = (TextView) mRootView.findViewById(R.id.tv_charg_electricity);
        item.tv_charg_ampere = (TextView) mRootView.findViewById(R.id.tv_charg_ampere);
        item.tv_charg_time = (TextView) mRootView.findViewById(R.id.tv_charg_time);
    }

    private void changeStatus(int type) {
        Log.d(TAG, "执行改变状态。。。" + type);
        // Switches on currenttype from the last successful parse; while it is still 0, neither
        // panel changes.
        switch (currenttype) {
            case 1:
                rl1.setVisibility(View.VISIBLE);
                rl2.setVisibility(View.GONE);
                break;
            case 2:
                rl2.setVisibility(View.VISIBLE);
                rl1.setVisibility(View.GONE);
                break;
        }
    }

    private void refresh() {
        item.refreshView();
    }

    private class InfoItem {
        TextView tv_net;
        TextView dev_info;
        RelativeLayout rl_qrcode;
        TextView tv_prices_ser;
        TextView tv_prices_ect;
        TextView tv_connect;
        TextView tv_charg;
        TextView tv_end;
        TextView tv_total;
        TextView tv_services_total;
        TextView tv_charg_total;
        TextView tv_charg_electricity;
        TextView tv_charg_ampere;
        TextView tv_charg_time;

        int chargingStatus = 1;  // 1-正常 2-异常
        int chargingNet = 2;  // 1-正常 2-异常
        float chargingelectricity = 0.1f;  // 电价
        float chargingservice = 0.1f;  // 服务费
        int qrcodelength = 0;
        String qrcode = "";

        int chargStatus = 0;
        int chargTimes = 0;
        float chargA = 0.1f;
        float chargquantity = 0.1f;
        float chargCountelectricity = 0.1f;
        float chargCountservice = 0.1f;
        float chargCount = 0.1f;
        int brightness = 0;

        public void refreshView() {
            // The 3000 ms quiet gap is what ends a frame. Chunks arriving closer together are
            // appended, and a frame is parsed between three and about four seconds after its last
            // chunk. Clearing analysis makes each buffered frame parse only once.
            mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
            synchronized (ChargingUnit.this) {
                if (analysis && System.currentTimeMillis() - lastRevTime > 3000) {
                    analysis = false;
                    analysisData(oneFrameData, index);
                    changeStatus(currenttype);
                }
            }
        }

        private void showQRCode(String qrcode, String sDec) {
            if (CommonData.isDisplayQRCode) {
                try {
                    // If building the bitmap throws, the container keeps its previous view and the
                    // error is logged.
                    Bitmap code = ZXingUtils.createQRImage(context, qrcode, 165, 165, false);
                    imvQRCode = new QRCodeUnit(context, code, sDec);
                    rl_qrcode.removeAllViews();
                    rl_qrcode.addView(imvQRCode.mRootView);
                } catch (Exception e) {
                    Log.d(TAG, "二维码出错。。。" + e.toString());
                }
            }
        }

        private void ChangeView(int type) {
            // Icon and status switches ignore values outside their listed cases, leaving those
            // views as they were. Both branches send a 5-byte reply that starts with 0xFF and the
            // frame type. Any other type sends nothing but still posts the brightness.
            byte[] sendbuf = new byte[5];
            switch (type) {
                case 1:
                    switch (chargingNet) {
                        case 1:
                            tv_net.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.network_normal), null, null);
                            tv_net.setText(R.string.network_normal);
                            break;
                        case 2:
                            tv_net.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.network_failure), null, null);
                            tv_net.setText(R.string.network_err);
                            break;
                    }
                    switch (chargingStatus) {
                        case 1:
                            dev_info.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.equipment_normal), null, null);
                            dev_info.setText(R.string.device_normal);
                            break;
                        case 2:
                            dev_info.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.equipment_failure), null, null);
                            dev_info.setText(R.string.device_err);
                            break;
                    }
                    showQRCode(qrcode, "充电，请扫码！");
                    tv_prices_ect.setText(chargingelectricity + "元/度");
                    tv_prices_ser.setText(chargingservice + "元/度");
                    sendbuf[0] = (byte) 0xFF;
                    sendbuf[1] = 1;
                    sendbuf[2] = (byte) 0x55;
                    sendbuf[3] = (byte) 0x80;
                    sendbuf[4] = (byte) 0x5F;
                    serialPortUtils.sendSerialPort(sendbuf);
                    break;
                case 2:
                    // Lights exactly one of the connect, charge and end icons in green for states
                    // 1 to 3.
                    switch (chargStatus) {  // 1-未充电 2-充电 3-结束充电
                        case 1:
                            tv_connect.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.connect_green), null, null);
                            tv_charg.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.charge_white), null, null);
                            tv_end.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.end_white), null, null);
                            break;
                        case 2:
                            tv_connect.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.connect_white), null, null);
                            tv_charg.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.charge_green), null, null);
                            tv_end.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.end_white), null, null);
                            break;
                        case 3:
                            tv_connect.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.connect_white), null, null);
                            tv_charg.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.charge_white), null, null);
                            tv_end.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.end_green), null, null);
                            break;
                    }
                    // chargTimes is in seconds, so 125 displays as "2分5秒".
                    tv_charg_time.setText(chargTimes / 60 + "分" + chargTimes % 60 + "秒");
                    tv_charg_ampere.setText(chargA + "安");
                    tv_charg_electricity.setText(chargquantity + "度");
                    tv_charg_total.setText(chargCountelectricity + "元");
                    tv_services_total.setText(chargCountservice + "元");
                    tv_total.setText(chargCount + "元");
                    sendbuf[0] = (byte) 0xFF;
                    sendbuf[1] = 2;
                    sendbuf[2] = (byte) 0x55;
                    sendbuf[3] = (byte) 0x80;
                    sendbuf[4] = (byte) 0xAF;
                    serialPortUtils.sendSerialPort(sendbuf);
                    break;
            }
            // Posts the brightness as a message instead of applying it here, so handleMessage can
            // skip unchanged values.
            Message message = Message.obtain();
            message.what = REFRESH_brightness;
            Bundle data = new Bundle();
            data.putString("brightness", "" + brightness);

            message.setData(data);
            ChargingUnit.this.mHandler.sendMessage(message);
        }

        private void analysisData(byte[] buffer, int size) {
            try {
                Log.d(TAG, "数据帧解析。。。" + Util.byteToHexString(buffer, size));
                // Byte 0 is the 0xFF header and byte 1 the type. The last two bytes are the CRC
                // over everything before them, and the byte just before the CRC holds the
                // brightness. Frames without the header or with another type are ignored.
                if ((buffer[0] & 0xFF) == 0xFF) {
                    if ((buffer[1] & 0xFF) == 1) {
                        // Type 1 frames shorter than 15 bytes are ignored. Byte 12 gives the QR
                        // text length, and the text starts at byte 13.
                        if (size >= 15) {
                            int qrcodelength = buffer[12] & 0xFF;
                            byte[] qrcodebuf = new byte[qrcodelength];
                            int crclength = size - 2;
                            byte[] checkbuf = new byte[crclength];
                            byte[] crcbuf = new byte[2];
                            System.arraycopy(buffer, 0, checkbuf, 0, crclength);
                            System.arraycopy(buffer, crclength, crcbuf, 0, 2);

                            Log.d(TAG, "二维码数据。。。" + qrcode);

                            String crcStr = Util.getCRC3(checkbuf);
                            String revCrcStr = Util.byteToHexString2(crcbuf, 2);
                            // The computed CRC string must equal the hex string of the two
                            // received bytes. On a mismatch no field changes and currenttype stays
                            // as it was.
                            if (crcStr.equals(revCrcStr)) {
                                currenttype = 1;
                                chargingNet = buffer[3] & 0xFF;
                                chargingStatus = buffer[2] & 0xFF;
                                // Prices are 4-byte big-endian integers scaled by 10000, so bytes
                                // 00 00 1F 40 give 8000, shown as 0.8.
                                chargingelectricity = ((int) ((buffer[4] & 0xFF) << 24) + (int) ((buffer[5] & 0xFF) << 16) + (int) ((buffer[6] & 0xFF) << 8) + (int) (buffer[7] & 0xFF)) / 10000f;
                                chargingservice = ((int) ((buffer[8] & 0xFF) << 24) + (int) ((buffer[9] & 0xFF) << 16) + (int) ((buffer[10] & 0xFF) << 8) + (int) (buffer[11] & 0xFF)) / 10000f;
                                System.arraycopy(buffer, 13, qrcodebuf, 0, qrcodelength);
                                qrcode = new String(qrcodebuf, "UTF-8");
                                brightness = buffer[size - 3] & 0xFF;
                                ChangeView(currenttype);
                                Log.d(TAG, "校验成功。。。" + crcStr + "----接收码数据:" + revCrcStr);
                            }
                        }
                    } else if ((buffer[1] & 0xFF) == 2) {
                        byte[] checkbuf = new byte[size - 2];
                        System.arraycopy(buffer, 0, checkbuf, 0, size - 2);
                        String crcStr = Util.getCRC3(checkbuf);

                        byte[] crcbuf = new byte[2];
                        System.arraycopy(buffer, size - 2, crcbuf, 0, 2);

                        String revCrcStr = Util.byteToHexString2(crcbuf, 2);
                        // As with type 1, a CRC mismatch leaves every field and currenttype
                        // unchanged.
                        if (crcStr.equals(revCrcStr)) {
                            currenttype = 2;
                            chargStatus = buffer[2] & 0xFF;
                            // Progress fields are 4-byte big-endian integers at offsets 3, 7, 11,
                            // 15, 19 and 23. Time is in whole seconds, and the rest are divided by
                            // 100, so 00 00 01 F4 gives 500, shown as 5.0.
                            chargTimes = ((int) ((buffer[3] & 0xFF) << 24) + (int) ((buffer[4] & 0xFF) << 16) + (int) ((buffer[5] & 0xFF) << 8) + (int) (buffer[6] & 0xFF));
                            chargA = ((int) ((buffer[7] & 0xFF) << 24) + (int) ((buffer[8] & 0xFF) << 16) + (int) ((buffer[9] & 0xFF) << 8) + (int) (buffer[10] & 0xFF)) / 100f;
                            chargquantity = ((int) ((buffer[11] & 0xFF) << 24) + (int) ((buffer[12] & 0xFF) << 16) + (int) ((buffer[13] & 0xFF) << 8) + (int) (buffer[14] & 0xFF)) / 100f;
                            chargCountelectricity = ((int) ((buffer[15] & 0xFF) << 24) + (int) ((buffer[16] & 0xFF) << 16) + (int) ((buffer[17] & 0xFF) << 8) + (int) (buffer[18] & 0xFF)) / 100f;
                            chargCountservice = ((int) ((buffer[19] & 0xFF) << 24) + (int) ((buffer[20] & 0xFF) << 16) + (int) ((buffer[21] & 0xFF) << 8) + (int) (buffer[22] & 0xFF)) / 100f;
                            chargCount = ((int) ((buffer[23] & 0xFF) << 24) + (int) ((buffer[24] & 0xFF) << 16) + (int) ((buffer[25] & 0xFF) << 8) + (int) (buffer[26] & 0xFF)) / 100f;
                            brightness = buffer[size - 3] & 0xFF;
                            ChangeView(currenttype);
                        }
                    }
                }
            } catch (Exception e) {
                // Logs the raw frame and skips the rest of it; fields assigned before the
                // exception keep their new values.
                Log.d(TAG, "数据帧解析错误。。。" + Util.byteToHexString(buffer, size));
            }


        }

    }
}
