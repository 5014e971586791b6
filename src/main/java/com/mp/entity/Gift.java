package com.mp.entity;

/**
 * 礼物 (GiftBiz 中使用)
 */
public class Gift {
}
