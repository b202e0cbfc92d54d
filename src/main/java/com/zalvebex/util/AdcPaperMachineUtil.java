package com.zalvebex.util;

/**
 * One-byte command codes and result codes. Each command value must stay distinct, because a single
 * byte selects the command.
 */
public class AdcPaperMachineUtil {
    public static final byte MPM_CMD_KEEP_ALIVE         = 0x01;          // KEEP ALIVE
    public static final byte MPM_CMD_LOGIN              = 0x02;          // LOGIN
    public static final byte MPM_CMD_OUT_PAPER          = 0x03;          // OUT PAPER
    public static final byte MPM_CMD_EXEC_CODE          = 0x04;          // EXEC CODE
    public static final byte MPM_CMD_ADD_PAPER          = 0x05;          // ADD PAPER
    public static final byte MPM_CMD_KICKOFF            = 0x06;          // KICKOFF
    public static final byte MPM_CMD_ACK_OUT_PAPER      = 0x07;          // ACK OUT PAPER
    public static final byte MPM_CMD_LOST_SERVER_ALIVE = (byte)0x08;          // Lost control server alive
    /**
     * Result codes are a separate set of values, so 0x01 here means failure, not keep alive.
     */
    public static final byte MPM_CODE_ERRCODE_SUCCESS          = 0x00;
    public static final byte MPM_CODE_ERRCODE_FAILED          = 0x01;
    }
