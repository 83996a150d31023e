/*
 * A plain holder for a parsed server reply; all fields are public and set directly.
 */
package com.evvanor.common.model;

/**
 * A server reply: code 0 is success, data is the decrypted payload and time its ts.
 */
public class ResultInfo {
    /**
     * 0 means success; SDKManager.dataOf rejects any other value before it reads data.
     */
    public int code;
    public String msg;
    public String data;
    public String time;

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg='" + msg + "', data='" + data + "', time='" + time + "'}";
    }
}
