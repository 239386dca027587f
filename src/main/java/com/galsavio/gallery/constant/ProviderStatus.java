/*
 * Result codes for data loading: SUCCESS is the only positive value, and every failure kind is
 * negative.
 */
package com.galsavio.gallery.constant;

public interface ProviderStatus {

    /**
     * 成功
     */
    int SUCCESS = 1;

    /**
     * 没有网络
     */
    int NO_NETWORK = -1;

    /**
     * 网络超时
     */
    int NETWORK_TIMEOUT = -2;

    /**
     * 返回值为空
     */
    int NULL_RESULT = -3;

    /**
     * 抛出异常
     */
    int EXCEPTION = -10;
}
