/*
 * Supplies LifePhotoEntity pictures to a gallery-style AdapterView, one gallery_item view per
 * entry holding the image and a text line with its address. Each image comes from the local cache
 * under Consts.IMAGE_PATH when a file with the same name exists, and from the server otherwise.
 * setSelectItem stores the chosen position and triggers a rebind, and getView compares each
 * position with it to decide whether the text is focusable.
 */
package com.mp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.entity.LifePhotoEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<LifePhotoEntity> list;
	/**
	 * Starts at 0, so the first entry counts as selected until setSelectItem is called.
	 */
	private int selectItem;
	
	public GalleryAdapter(Context context,List<LifePhotoEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no entries instead of throwing.
		return list != null ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectItem(int selectItem) {  
        // Rebinds only when the position really changes, so selecting the same item again redraws
        // nothing.
        if (this.selectItem != selectItem) {  
            this.selectItem = selectItem;  
            notifyDataSetChanged();  
        }  
    }  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView=LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		// Child views are looked up on every bind, recycled or not, and written into the holder
		// before use.
		hold.mImageView = (ImageView) convertView.findViewById(R.id.gallery_imageview);
		hold.mTextView = (TextView) convertView.findViewById(R.id.gallery_text);
		String netAddress = list.get(position).getPicture();
		if (netAddress != null) {
			// Text after the last slash becomes the cache file name and the rest the server
			// directory; a path without a slash is used whole as the file name.
			int index = netAddress.lastIndexOf("/")+1;
			String newSubStr = netAddress.substring(index);
			String address = netAddress.substring(0, index);
			File cacheFile = new File(Consts.IMAGE_PATH, newSubStr);
			if (!cacheFile.exists()) {
				try {
					File filepath = new File(Consts.IMAGE_PATH);
					if (!filepath.exists()) {
						filepath.mkdirs();
					}
					ImageLoadUtil.disPlayNetworkImage(hold.mImageView.getContext(),  
							TApplication.address+address+"image"+newSubStr, hold.mImageView);
				} catch (Exception e) {
					hold.mImageView.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}
			}else {
				ImageLoadUtil.disPlaySdcardImage(hold.mImageView.getContext(),
						Consts.IMAGE_PATH+"/"+newSubStr, hold.mImageView);
			}
		}else {
			// With no picture the drawable is cleared, so a recycled view doesn't keep the
			// previous entry's image.
			hold.mImageView.setImageDrawable(null);
		}
		// The text line shows the raw picture address.
		hold.mTextView.setText(list.get(position).getPicture());
		
		// Both branches give the image the full phone width and half the phone height at text size
		// 10; only the text's focusability differs between the selected and other positions.
		if (selectItem == position ) {  
			hold.mImageView.setLayoutParams(new LinearLayout.LayoutParams
					(TApplication.Phonewidth, TApplication.Phoneheight/2));
			hold.mTextView.setTextSize(10);  
			hold.mTextView.setFocusable(true);
        }else {  
        	hold.mImageView.setLayoutParams(new LinearLayout.LayoutParams
        			(TApplication.Phonewidth, TApplication.Phoneheight/2));
			hold.mTextView.setTextSize(10);  
			hold.mTextView.setFocusable(false);
        }  
		return convertView;
	}
		static class ViewHold{
		private  ImageView mImageView;
		public  TextView mTextView;
	}

}
