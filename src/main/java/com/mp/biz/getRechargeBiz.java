/*
 * An empty marker interface that declares no methods.
 */
package com.mp.biz;

public interface getRechargeBiz {
}
