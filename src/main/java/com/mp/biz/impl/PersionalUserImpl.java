package com.mp.biz.impl;

/**
 * ClassName: PersionalUserImpl <br/>
 * Function: 个人中心业务, 由 Factory.getPersionalUserImpl 返回. <br/>
 */
public class PersionalUserImpl {

}
