/*
 * Orders MMEntity objects by distance scaled down by 1000 and rounded, so distances that reach the
 * same rounded value compare equal.
 */
package com.mp.biz;

import com.mp.entity.MMEntity;

import java.util.Comparator;

/**
 * ClassName: SortComparator <br/>
 * Function: 依据MMEntity距离属性排序的比较器. <br/>
 * 
 */
public class SortComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		int distance_lh = (int) Math.round(((MMEntity) lhs).getDistance()
				/ 1000);
		int distance_rh = (int) Math.round(((MMEntity) rhs).getDistance()
				/ 1000);
		return distance_lh - distance_rh;
	}

}
