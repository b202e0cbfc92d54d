/*
 * Shares serial ports among callers by reference count, keyed by the MD5 hash of the device path
 * string. openSerialPort creates the SerialPort on the first request and only counts later ones,
 * closeSerialPort counts down and closes the port at zero, and release closes every port whatever
 * its count. Adding the first data listener to an opened port starts a read thread that reads up
 * to 64 bytes at a time and hands each chunk to all of that port's listeners. The open, close,
 * send and listener-removal methods lock the manager instance, and release locks the same
 * singleton. A path must be opened before sending to it or listening on it; otherwise sending does
 * nothing and adding a listener only logs.
 */
package android_serialport_api;

import android.text.TextUtils;

import com.zalvebex.util.MessageDigestUtils;
import com.zalvebex.util.VSLog;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 串口读写管理类
 */
public class SerialPortManger {

    /**
     * 已打开的串口，以设备路径的MD5值为键
     */
    private Map<String,SerialPortItem> mSerialPortItemMap = new HashMap<>();
    private static SerialPortManger sSerialPortManger;

    /**
     * Creates the shared manager on the first call and returns that same instance afterwards.
     */
    public static SerialPortManger getInstance(){
        if(sSerialPortManger == null){
            sSerialPortManger = new SerialPortManger();
        }
        return sSerialPortManger;
    }

    /**
     * 打开串口
     * @param path
     * @param baudrate
     * @return 打开的串口
     */
    public SerialPort openSerialPort(String path,int baudrate) throws SecurityException, IOException, InvalidParameterException {
        return openSerialPort(path,baudrate,0);
    }

    /**
     * 打开串口，已打开的串口只增加使用句柄
     * @param path
     * @param baudrate
     * @param flags
     * @return 打开的串口
     * @throws SecurityException
     * @throws IOException
     * @throws InvalidParameterException
     */
    public synchronized SerialPort openSerialPort(String path,int baudrate,int flags)
            throws SecurityException, IOException, InvalidParameterException {
        // An empty path or a baud rate below 1 is rejected before the map is touched, so bad input
        // is never counted.
        if(TextUtils.isEmpty(path) || baudrate < 1){
            throw new InvalidParameterException();
        }
        // Only the exact path string is matched, so two different strings naming one device would
        // get two separate entries.
        String key = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem item = mSerialPortItemMap.get(key);
        if(item == null){
            item = new SerialPortItem();
            // If the SerialPort constructor throws, the item is never put in the map and no use is
            // counted.
            item.mSerialPort = new SerialPort(new File(path),baudrate,flags);
            mSerialPortItemMap.put(key,item);
        }
        // Each successful call adds one use that needs a matching closeSerialPort; for example,
        // two opens of one path return the same SerialPort and leave the count at 2.
        item.mUseHandle++;
        return item.mSerialPort;
    }

    /**
     * 关闭串口，使用句柄减为0时才真正关闭
     * @param path
     */
    public synchronized void closeSerialPort(String path){
        if(TextUtils.isEmpty(path)){
            throw new NullPointerException("空字符");
        }
        String key = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem item = mSerialPortItemMap.get(key);
        if(item == null){
            return;
        }
        // With a count of 2, one close leaves 1 and returns; the second close reaches 0 and goes
        // on to shut the port down.
        item.mUseHandle--;
        if(item.mUseHandle > 0){
            return;
        }
        // The entry is removed before closing, so a later open of the same path builds a new
        // SerialPort.
        mSerialPortItemMap.remove(key);
        if(item.mReadThread != null){
            // The read thread checks isQuit at the top of each loop, and it is also interrupted
            // because it may be waiting in read.
            item.mReadThread.isQuit = true;
            item.mReadThread.interrupt();
        }
        item.mSerialPort.close();
    }

    /**
     * 向串口发送消息
     * @param path
     * @param message
     */
    public synchronized void sendMessage(String path,byte[] message){
        if(TextUtils.isEmpty(path)){
            throw new NullPointerException("空字符");
        }
        SerialPortItem item = mSerialPortItemMap.get(MessageDigestUtils.getHashKeyByMD5(path));
        if(item != null){
            try {
                // The message goes out in one write followed by a flush; an IOException is printed
                // and swallowed, so the caller sees no error, and an unopened path is ignored
                // without notice.
                item.mSerialPort.getOutputStream().write(message);
                item.mSerialPort.getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭全部已打开串口
     */
    public static void release(){
        // Requires getInstance to have run first, since synchronizing on a null instance throws
        // NullPointerException; every port is closed regardless of its use count and every read
        // thread is stopped before the map is cleared.
        synchronized (sSerialPortManger) {
        Iterator<Map.Entry<String,SerialPortItem>> iterator = sSerialPortManger.mSerialPortItemMap.entrySet().iterator();
        while(iterator.hasNext()){
            SerialPortItem item = iterator.next().getValue();
            if(item != null){
                if(item.mReadThread != null){
                    item.mReadThread.isQuit = true;
                    item.mReadThread.interrupt();
                }
                item.mSerialPort.close();
            }
        }
        sSerialPortManger.mSerialPortItemMap.clear();
        }
    }

    /**
     * 添加数据接受事件回调
     * @param path
     */
    public void addOnDataReceivedListener(String path,OnDataReceivedListener l){
        if(TextUtils.isEmpty(path)){
            throw new NullPointerException("空字符");
        }
        // Unlike removeOnDataReceivedListener, this method does not lock the manager.
        SerialPortItem item = mSerialPortItemMap.get(MessageDigestUtils.getHashKeyByMD5(path));
        if(item != null){
            item.addOnDataReceivedListener(l);
        }else{
            VSLog.writeLog("未创建串口设备:"+path);
        }
    }

    /**
     * 删除数据接受事件回调
     * @param path
     */
    public synchronized void removeOnDataReceivedListener(String path,OnDataReceivedListener l){
        if(TextUtils.isEmpty(path)){
            throw new NullPointerException("空字符");
        }
        SerialPortItem item = mSerialPortItemMap.get(MessageDigestUtils.getHashKeyByMD5(path));
        if(item != null){
            item.removeOnDataReceivedListener(l);
        }else{
            VSLog.writeLog("未创建串口设备:"+path);
        }
    }

    /**
     * 接受串口数据事件
     */
    public interface OnDataReceivedListener{
        /**
         * Only the first byteCount bytes of buffer hold data; the array is 64 bytes long and a new
         * one is passed for each read.
         */
        void onDataReceived(byte[] buffer, int byteCount);
    }

    /**
     * Holds one opened port with its use count, its listeners and at most one read thread.
     */
    private class SerialPortItem{

        SerialPort mSerialPort;
        /**
         * 该串口的使用句柄
         */
        int mUseHandle;
        /**
         * Copy-on-write lets the read thread iterate a snapshot while other threads add or remove
         * listeners without a ConcurrentModificationException.
         */
        List<OnDataReceivedListener> mOnDataReceivedListenerList = new CopyOnWriteArrayList<>();
        ReadThread mReadThread;

        /**
         * 添加数据接受事件的回调
         * @param listener
         */
        public void addOnDataReceivedListener(OnDataReceivedListener listener){
            // Only the first listener starts the thread; later listeners share it.
            if(mReadThread == null){
                mReadThread = new ReadThread();
                mReadThread.start();
            }
            mOnDataReceivedListenerList.add(listener);
        }

        /**
         * 删除数据接受事件的回调
         * @param listener
         */
        public void removeOnDataReceivedListener(OnDataReceivedListener listener){
            mOnDataReceivedListenerList.remove(listener);
            // Once the last listener is removed the thread is told to quit and forgotten, so a
            // later add starts a fresh thread; the old one is not interrupted here and leaves only
            // after its current read returns.
            if(mOnDataReceivedListenerList.size() <= 0 && mReadThread != null){
                mReadThread.isQuit = true;
                mReadThread = null;
            }
        }

        /**
         * 读线程
         */
        private class ReadThread extends Thread{

            private boolean isQuit = false;
            @Override
            public void run() {
                super.run();
                boolean isExit = false;
                while (isQuit == false) {
                    // A fresh buffer per read means a listener that keeps the array does not see
                    // it overwritten by the next read.
                    byte[] buffer = new byte[64];
                    int byteCount = 0;
                    try {
                        // A null port ends the thread at once.
                        if(mSerialPort == null){
                            isExit = true;
                            break;
                        }
                        byteCount = mSerialPort.getInputStream().read(buffer);
                        // Reads that return zero or less are skipped and the loop reads again.
                        if (byteCount > 0) {
                            Iterator<OnDataReceivedListener> iterator = mOnDataReceivedListenerList.iterator();
                            while(iterator.hasNext()){
                                OnDataReceivedListener listener = iterator.next();
                                listener.onDataReceived(buffer,byteCount);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any IOException from the port ends the thread, and mReadThread stays
                        // set, so no new thread starts until the listener list empties and a
                        // listener is added again.
                        isExit = true;
                    }
                    if(isExit){
                        break;
                    }
                }
            }
        }


    }
}
