/*
 * Maps network kinds to integer codes and back; getTypeByCode scans the constants in declaration
 * order and answers the first one whose code matches.
 */
package com.alipay.android.app.util;

/**
 * The kind of network the device is on. A mobile network's code is its subtype
 * (TelephonyManager.NETWORK_TYPE_*), so GPRS is 1, EDGE 2 and CDMA 4.
 */
public enum NetConnectionType {
    NONE(-1), GPRS(1), EDGE(2), UMTS(3), CDMA(4), EVDO_0(5), EVDO_A(6), RTT(7), HSDPA(8), HSUPA(9),
    HSPA(10), IDEN(11), EVDO_B(12), LTE(13), EHRPD(14), HSPAP(15), WIFI(100);

    private final int code;

    NetConnectionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type of a mobile subtype code; NONE for a code that names no known type.
     */
    public static NetConnectionType getTypeByCode(int code) {
        for (NetConnectionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Any unmatched code, such as 0 or 16, falls back to NONE rather than null, so callers
        // never get null here.
        return NONE;
    }
}
