package com.mp.biz;

import com.mp.entity.NearByPeopleEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * ClassName: NearBypeopleBiz <br/>
 * Function: 获取附近的人. <br/>
 * 
 */
public interface NearBypeopleBiz {

	/**
	 * 
	 * @param longitude
	 * @param distance
	 * @return
	 */
	public ArrayList<NearByPeopleEntity> getNearByGPRS(String longitude,Double distance);
	/**
	 * 
	 * @param u
	 */
	public void updateNearbyUser(NearByPeopleEntity u);
	/**
	 * 
	 * @param userName
	 */
	public void removeGPRS(String userName);
	
	/**
	 * 
	 * @param userName
	 * @param position
	 * @param params
	 */
	public void updateNearbyGPRS(String userName,String[] position,String params);
	/**
	 * 获取自己坐标保存到数据库中
	 * @param u
	 */
	public void saveNearBy(NearByPeopleEntity u);
	
	/**
	 * 上传照片接口
	 * @param userName
	 * @param f
	 */
	public  String upLoadPhotos(String userName,File f);
	
	/***
	 * 删除照片接口
	 */
	
	public   String removePhotos(String username,File f);
   
}
