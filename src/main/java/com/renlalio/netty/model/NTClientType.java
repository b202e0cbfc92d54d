/*
 * Maps each client platform to a one-byte wire code, from -1 up to 13, and back. Each platform has
 * a plain code and a _SHARED code one higher.
 */
package com.renlalio.netty.model;

public enum NTClientType {

    UNKNOUWN(-1),
    WINDOWS(0),
    WINDOWS_SHARED(1),
    LINUX(2),
    LINUX_SHARED(3),
    ANDROID(4),
    ANDROID_SHARED(5),
    IOS(6),
    IOS_SHARED(7),
    WP(8),
    WP_SHARED(9),
    ROUTECLIENT(10),
    ROUTECLIENT_SHARED(11),
    WEBSERVER(12),
    WEBSERVER_SHARED(13);

    private byte mValue = 0;

    NTClientType(int value) {
        mValue = (byte) value;
    }

    public byte value() {
        return mValue;
    }

    /**
     * Scans the constants in order and returns the first whose code matches, so byte 4 gives
     * ANDROID; any code with no constant, such as 20, gives UNKNOUWN.
     */
    public static NTClientType valueOfRaw(byte value) {
        for (NTClientType type : NTClientType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        return NTClientType.UNKNOUWN;
    }
}
