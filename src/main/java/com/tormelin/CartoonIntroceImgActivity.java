/*
 * Shows up to three image URLs from the launching intent in a swipeable pager, opening on a
 * requested page, with a button that is given a separate read URL. onCreate reads the extras,
 * builds the URL array, sets the adapter and only then selects the starting page. The inner
 * adapter inflates one image layout per page and hands that page's URL to the shared image loader.
 */
package com.tormelin;

import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.view.NavigationBar;

/**
 * 漫画简介图片浏览页面
 */
public class CartoonIntroceImgActivity extends BaseActivity {

	/**
	 * 用于传递显示图片索引的intent extra key
	 */
	public static final String EXTRA_IMG_INDEX = "img_index";

	/**
	 * 用于传递图片1地址的intent extra key
	 */
	public static final String EXTRA_IMG_URL1 = "img_url1";

	/**
	 * 用于传递图片2地址的intent extra key
	 */
	public static final String EXTRA_IMG_URL2 = "img_url2";

	/**
	 * 用于传递图片3地址的intent extra key
	 */
	public static final String EXTRA_IMG_URL3 = "img_url3";
	

	/**
	 * 用于传递去阅读按钮网址的intent extra key
	 */
	public static final String EXTRA_READ_URL = "read_url";
	
	public static final String TAG = CartoonIntroceImgActivity.class.getName();

	private NavigationBar navigationBar;
	private ViewPager viewPager;
	private int imageIndex;

	private String imageUrl1;
	private String imageUrl2;
	private String imageUrl3;

	private Button readButton;

	/**
	 * 所有展示的图片集合
	 */
	private String[] imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_introce_img);
		disableFlingExit();
		
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitle(getString(R.string.picture_browsing));

		navigationBar.setUpLeftListener(new NavigationUpLeftListener(this));

		viewPager = (ViewPager) findViewById(R.id.view_pager);

		// Defaults to the first page when the extra is absent; ViewPager clamps an index beyond
		// the last image to the last page.
		imageIndex = getIntent().getIntExtra(EXTRA_IMG_INDEX, 0);
		imageUrl1 = getIntent().getStringExtra(EXTRA_IMG_URL1);
		imageUrl2 = getIntent().getStringExtra(EXTRA_IMG_URL2);
		imageUrl3 = getIntent().getStringExtra(EXTRA_IMG_URL3);
		final String readUrl = getIntent().getStringExtra(EXTRA_READ_URL);

		// URLs are taken in order and the array stops at the first missing one, so with URL1 and
		// URL3 set but URL2 null the array holds only URL1; no URL1 leaves the array null.
		if (this.imageUrl1 == null) {
			imageUrls = null;
		} else if (this.imageUrl2 == null) {
			imageUrls = new String[] { imageUrl1 };
		} else if (this.imageUrl3 == null) {
			imageUrls = new String[] { imageUrl1, imageUrl2 };
		} else {
			imageUrls = new String[] { imageUrl1, imageUrl2, imageUrl3 };
		}
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(imageIndex);

		readButton = (Button) findViewById(R.id.button_read);
		readButton.setOnClickListener(new ReadButtonClickListener(this, readUrl));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		/**
		 * Overwritten on every instantiateItem call, so it only ever refers to the most recently
		 * created page.
		 */
		private ImageView imageView;

		@Override
		public int getCount() {
			// A null or empty array both yield zero pages.
			return imageUrls != null && imageUrls.length > 0 ? imageUrls.length
					: 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = LayoutInflater
					.from(CartoonIntroceImgActivity.this);
			View imageLayout = inflater.inflate(R.layout.detail_show_image,
					container, false);
			imageView = (ImageView) imageLayout.findViewById(R.id.show_image);
			if (imageUrls != null) {
				// Position is below getCount, so it always indexes within the array.
				ImageLoader.getInstance().pullForImageView(imageUrls[position], imageView);
			}
			// The page is added here and the same view returned, because isViewFromObject matches
			// pages by identity.
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup containner, int position, Object object) {
			// Removes the view that instantiateItem returned for this position.
			containner.removeView((View) object);
		}
	}
}
