/*
 * Four network state constants; Java enums are serializable even without the interface.
 */
package com.zalvolia.android.commons;

import java.io.Serializable;

public enum  WMNetworkState implements Serializable {
    UP,
    DOWN,
    WIFIAUTH,
    PARTIAL
}
