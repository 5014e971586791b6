/*
 * Declares three fetch operations, each taking an int load argument and a Handler.
 */
package com.mp.biz.vediobiz;

import android.os.Handler;

public interface SearchMMBiz 
{
	void getHotMM(int load,Handler handler);
	void getNewMM(int load,Handler handler);
	void getMMUser(String user,int load,Handler handler) ;
}
