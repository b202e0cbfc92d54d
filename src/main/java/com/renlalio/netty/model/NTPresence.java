package com.renlalio.netty.model;

/**
 * @description Presence-Entity
 * Whether a uin is online; mode holds a raw Mode value.
 */
public class NTPresence {

    /**
     * Wire codes for the presence mode byte.
     */
    public enum Mode {
        AVAILABLE(0),
        UNAVAILABLE(1);

        private byte mValue = 0;

        Mode(int value) {
            mValue = (byte) value;
        }

        public byte value() {
            return mValue;
        }

        /**
         * A byte with no matching mode yields null.
         */
        public static Mode valueOfRaw(byte value) {
            for (Mode mode : Mode.values()) {
                if (mode.value() == value) {
                    return mode;
                }
            }
            return null;
        }
    }

    private String uin;
    private byte mode;
    private String status;

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Presence[uin=" + uin + ", mode=" + mode + ", status=" + status + "]";
    }
}
