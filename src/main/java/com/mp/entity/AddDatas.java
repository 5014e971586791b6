package com.mp.entity;

import java.util.ArrayList;

/**
 * 服务器回复中 "addDatas" 的结构: JSONhelper 按这里的字段名读取数组 "resultlist".
 */
public class AddDatas {
	/**
	 * The name is the JSON key, so renaming this field breaks reading of the reply.
	 */
	ArrayList<Object> resultlist;
}
