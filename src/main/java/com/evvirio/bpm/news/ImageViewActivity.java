/*
 * Shows a news item's images as swipeable pages with captions, above a bar for liking and
 * commenting. onCreate needs its order: initModel copies the "key" bundle into a BpmNews model,
 * setContentView inflates the layout, findCommentView reads that model to set up the bar, findView
 * looks up the pager views, and init builds one ImageViewFragment for each record in the model's
 * imageRecords JSON. Likes and comments are sent through NewsServer, and their outcomes come back
 * as events that update the counts on screen. The comment count also opens CommentsActivity, and
 * the deletions it reports back are subtracted from the count shown.
 */
package com.evvirio.bpm.news;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.widget.ImageViewFragment;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.widget.GifTextView;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.server.NewsServer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ImageViewActivity extends BaseFragmentActivity {

	private View innerLayout;
	private ViewPager imageVp;
	private TextView currentTv, totalTv;
	private ArrayList<String> imageList;
	private int currentPage;
	private List<Fragment> fragList;

	private TextView menu_back;
	private Button btnComment;
	private TextView btnCommentNumber;
	private TextView btnFollow;
	private TextView btnPraise;
	private EditText tvEdit;
	private Button sendBtn;
	private NewsServer newsServer;
	private BpmNews model;
	private String id, token, atta;
	private int comm, like;
	private boolean isAnonymousComment, isExistsLike, isComment;
	private CheckBox common_checkBox;
	private View commonLinear;

	private int commentNumber = 0;
	private JSONArray array;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(this, getResources().getColor(R.color.bpm_menu_color));
		newsServer = new NewsServer();
		Bundle bundle = getIntent().getBundleExtra("key");
		initModel(bundle);

		setContentView(R.layout.bpm_img_news);
		findCommentView();
		findView();
		init();
	}
	/**
	 * Colors the status bar. The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
	 * is added because setStatusBarColor shows no color without them. The first child of the
	 * content view is then set not to fit system windows, and insets are requested again.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor(Activity activity, int statusColor) {
		Window window = activity.getWindow();

//		 取消状态栏半透明
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
//		 需要设置这个 flag 才能设置状态栏颜色
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

//		 设置状态栏颜色
		window.setStatusBarColor(statusColor);

//		 解决状态栏和布局重叠问题
		ViewGroup mContentView = (ViewGroup) window.findViewById(android.R.id.content);
		window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);
		View mChildView = mContentView.getChildAt(0);
		if (mChildView != null) {
			ViewCompat.setFitsSystemWindows(mChildView, false);
			ViewCompat.requestApplyInsets(mChildView);
		}
	}
	private void findCommentView() {
		btnComment = (Button) findViewById(R.id.btnComment);
		btnCommentNumber = (TextView) findViewById(R.id.btnCommentNumber);
		btnFollow = (TextView) findViewById(R.id.btnFollow);
		btnPraise = (TextView) findViewById(R.id.btnPraise);

		menu_back = (TextView) findViewById(R.id.menu_back);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		tvEdit = (EditText) findViewById(R.id.tvEdit);
		common_checkBox = (CheckBox) findViewById(R.id.common_checkBox);

		commonLinear = findViewById(R.id.commonLinear);

		// commentNumber starts from the count passed in and is then kept here: it goes up on each
		// comment_success event and down by the deletions that CommentsActivity reports.
		commentNumber = model.getComm();
		// The anonymous checkbox is made visible only when the item allows anonymous comments; its
		// checked state is read when a comment is sent.
		if (model.isAnonymousComment()) {
			common_checkBox.setVisibility(View.VISIBLE);
		}
		if (!model.isComment()){
			btnComment.setVisibility(View.GONE);
		}

		// An item already liked shows the red icon and gets no click listener. Otherwise the icon
		// turns red as soon as it is tapped, before the server answers, and the number changes
		// only when LIKECOMMENTOK arrives.
		if (model.isExistsLike()) {
			final Drawable drawable = getResources().getDrawable(R.drawable.svg_fav_red);
			btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		} else {
			final Drawable drawable = getResources().getDrawable(R.drawable.svg_fav_red);
			btnPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

					//点赞
					newsServer.likeComment(model.getId());
				}
			});
		}
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The input is trimmed, so text made only of whitespace counts as empty and is
				// rejected with an error instead of being sent.
				String comment = tvEdit.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					showError(getString(R.string.missing_comments));
				} else {
					// The box is cleared and the keyboard and input panel are hidden before the
					// request goes out; the shown count goes up only when the comment_success
					// event arrives.
					tvEdit.setText("");
					hideKeyBoard();
					commonLinear.setVisibility(View.GONE);
					boolean isAnonymous;
					if (common_checkBox.isChecked()) {
						isAnonymous = true;
					} else {
						isAnonymous = false;
					}
					newsServer.submitComment("", model.getId(),
							comment, isAnonymous);
				}
			}
		});

		btnCommentNumber.setText(commentNumber + "");
		btnCommentNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ImageViewActivity.this, CommentsActivity.class);
				intent.putExtra("ID", model.getId());
				// onActivityResult does not check this request code; it acts on the result code
				// and the commentCfg extra that CommentsActivity sets.
				startActivityForResult(intent, 911);
			}
		});

		btnPraise.setText(model.getLike() + "");
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commonLinear.setVisibility(View.VISIBLE);
			}
		});
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initModel(Bundle bundle) {
		// clickedIndex is the page shown first; init moves the pager to it and shows it one-based
		// in the counter.
		currentPage = bundle.getInt("clickedIndex");
		model = new BpmNews();
		imageList = new ArrayList<>();

		id = bundle.getString("id");
		token = bundle.getString("token");
		atta = bundle.getString("atta");
		comm = bundle.getInt("comm");
		like = bundle.getInt("like");
		isAnonymousComment = bundle.getBoolean("isAnonymousComment");
		isExistsLike = bundle.getBoolean("isExistsLike");
		isComment = bundle.getBoolean("isComment");

		model.setId(id);
		model.setToken(token);
		model.setLike(like);
		model.setComm(comm);
		model.setAtta(atta);
		model.setLike(like);
		model.setAnonymousComment(isAnonymousComment);
		model.setExistsLike(isExistsLike);
		model.setComment(isComment);
		model.setTitle(bundle.getString("title"));
		// imageRecords stays a JSON string here and is parsed in init.
		model.setImageRecords(bundle.getString("imageRecords"));
	}

	@Override
	public void onEventMainThread(EventData eventData) {
		super.onEventMainThread(eventData);

		if (eventData.getOp().equals("comment_success")) {
			AppSession.getInstance().getCurrentIm().setRender(true);
			commentNumber++;
			btnCommentNumber.setText(commentNumber + "");
			showMessage(getString(R.string.submit_successfully));
		} else if (eventData.getOp().equals("LIKECOMMENTOK")) {
			AppSession.getInstance().getCurrentIm().setRender(true);
			btnPraise.setClickable(false);
			// The model's like count is never raised, so the value shown is always the count
			// passed in plus one; making the button unclickable stops it from being pressed again
			// on this screen.
			int commentCount = (model.getLike() + 1);

			btnPraise.setText(commentCount + "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_CANCELED) {
			// commentCfg holds how many comments were deleted in CommentsActivity; for example, a
			// count of 5 with 2 deletions becomes 3. A value of 0 leaves both the count and the
			// render flag untouched.
			int newCommentCount = data.getIntExtra("commentCfg", 0);
			if (newCommentCount != 0) {
				AppSession.getInstance().getCurrentIm().setRender(true);
				commentNumber = commentNumber - newCommentCount;
				btnCommentNumber.setText(commentNumber + "");
			}
		}

	}

	private void hideKeyBoard() {
		// peekDecorView returns null while no decor view exists, and in that case there is no
		// window token to hide the keyboard from.
		View mv = getWindow().peekDecorView();
		if (mv != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
		}
	}

	private void init() {
		array = new JSONArray();
		array = JSON.parseArray(model.getImageRecords());
		imageList = new ArrayList<String>();
		// The total is the number of records, shown as "/N" next to the one-based current page in
		// currentTv.
		totalTv.setText("/" + array.size());
		fragList = new ArrayList<Fragment>();
		for (int i = 0; i < array.size(); i++) {
			ImageViewFragment imageVF = new ImageViewFragment();
			JSONObject js = (JSONObject) JSON.toJSON(array.get(i));
			// Each record is read as an object with "image" and "content"; the image path goes
			// through ImageUtils.getPictureUrl before it is given to the fragment.
			imageVF.setImageUrl(ImageUtils.getPictureUrl(js.getString("image")));
			imageVF.setContentText(js.getString("content"));
			// Tapping an image toggles its caption and also closes the comment panel and the
			// keyboard.
			imageVF.setImgClickListener(new ImageViewFragment.ImgClickListener() {
				@Override
				public void imgClick(@Nullable GifTextView tvContent) {

					if (tvContent.getVisibility() == View.VISIBLE) {
						tvContent.setVisibility(View.GONE);
					} else {
						tvContent.setVisibility(View.VISIBLE);
					}

					commonLinear.setVisibility(View.GONE);
					hideKeyBoard();
				}
			});
			fragList.add(imageVF);
		}
		imageVp.setOffscreenPageLimit(imageList.size());
		imageVp.setAdapter(new ImageViewFPAdapter(getSupportFragmentManager()));
		imageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The page being left is paused, then the selected one resumed if attached.
				fragList.get(currentPage).onPause();
				// currentPage has to follow the page on screen so that the next change pauses the
				// right fragment.
				currentPage = position;
				currentTv.setText((currentPage + 1) + "");

				if (fragList.get(position).isAdded()) {
					fragList.get(position).onResume();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		imageVp.setCurrentItem(currentPage);
		currentTv.setText((currentPage + 1) + "");
	}

	protected void findView() {
		innerLayout = findViewById(R.id.innerLayout);
		imageVp = (ViewPager) findViewById(R.id.images_vp);
		currentTv = (TextView) findViewById(R.id.imageView_current_tv);
		totalTv = (TextView) findViewById(R.id.imageView_total_tv);
	}

	/**
	 * Serves the fragments built in init, one for each image record and in record order, by
	 * position.
	 */
	class ImageViewFPAdapter extends FragmentPagerAdapter {
		protected FragmentManager fm;

		public ImageViewFPAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return fragList.get(position);
		}

		@Override
		public int getCount() {
			return fragList.size();
		}
	}
}
