/*
 * Shows a list of life photos in a horizontally scrolling Gallery, starting at the photo the
 * caller chose. onCreate reads the start index and photo list from the intent extras. The extras
 * must therefore carry currentPage and a serializable photoList before initView builds the
 * adapter. The left and right arrows step through the gallery, each selection change is passed to
 * the adapter, and the back button opens HomeActivity.
 */
package com.mp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mp.adapter.GalleryAdapter;
import com.mp.entity.LifePhotoEntity;
import com.mp.haoyou.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ShowPhotoActivity extends Activity {
	private Gallery gallery;
	private ImageView left, right;
	private GalleryAdapter adapter;
	private MyActionBar action_Bar;
	private CircleImageView back;
	List<LifePhotoEntity> lifeList;
	int page;
	/**
	 * Distance used by the arrow buttons; each press scrolls one more than this, 81 pixels.
	 */
	private static final int SPACING = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Index of the photo to show first, applied by setSelection in initView.
		page = bundle.getInt("currentPage");
		lifeList = (List<LifePhotoEntity>) bundle.getSerializable("photoList");
		initView();
	}

	private void initView() {
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);

		action_Bar = (MyActionBar) findViewById(R.id.showphoto_ActionBar);
		action_Bar.setTitleText(R.string.lookphoto, R.color.white);
		action_Bar.hideLoadingProgessBar();
		action_Bar.hideActionButton();

		back = (CircleImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts HomeActivity; this activity is not finished here.
				Intent intent = new Intent(ShowPhotoActivity.this,
						HomeActivity.class);
				startActivity(intent);
			}
		});

		gallery = (Gallery) findViewById(R.id.myGallery);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls 81 pixels back, then simulates a D-pad left press so the gallery selects
				// the previous photo.
				gallery.onScroll(null, null, -SPACING - 1, 0);
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the left arrow but forward, 81 pixels and then a D-pad right press.
				gallery.onScroll(null, null, SPACING + 1, 0);
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		});
		adapter = new GalleryAdapter(this, lifeList);

		gallery.setAdapter(adapter);
		// Must come after setAdapter so the start index points at loaded items.
		gallery.setSelection(page);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the adapter told which position is currently selected.
				adapter.setSelectItem(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void setViews() {
	}

}
