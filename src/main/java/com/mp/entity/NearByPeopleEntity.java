package com.mp.entity;

/**
 * 附近的人 (NearBypeopleBiz 中使用)
 */
public class NearByPeopleEntity {
}
