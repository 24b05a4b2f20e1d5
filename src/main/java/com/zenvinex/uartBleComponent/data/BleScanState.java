/*
 * Two scan states, each with an integer code read through getCode: -1 for idle and 1 for scanning.
 */
package com.zenvinex.uartBleComponent.data;

/**
 * 扫描状态枚举类
 */
public enum  BleScanState {

    /**
     * 空闲
     */
    STATE_IDLE(-1),

    /**
     * 扫描中
     */
    STATE_SCANNING(1);

    BleScanState(int code) {
        this.code = code;
    }

    private int code;

    public int getCode() {
        return code;
    }
}
