/*
 * Shows one daily report passed in as the "model" argument: the author's photo and name, the
 * report time, the HTML content (read-only at first), the attachment count, and the comment and
 * praise counts. Praise and comment clicks call DailyServer without reading the result here. The
 * displayed counts change only when the matching EventData ops reach onEventMainThread. The title
 * bar's third right button unlocks the content, and the other right button saves it through
 * reportEdit, swapping the two buttons back on success. Back actions either pop the back stack or
 * finish the activity, depending on the "view" argument.
 */
package com.evvirio.bpm.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.daily.server.DailyServer;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.RetModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(resName = "bpm_daily_detail")
public class DailyDetailFragment extends BaseFragment {

	/**
	 * Running comment count shown on btnCommentNumber. It is seeded from model.getCount() in
	 * afterView, goes up by one on "comment_success", and goes down by commentCfg when request 911
	 * returns.
	 */
	private int commentNumber = 0;
	/**
	 * Seeded from model.getPraiseNum() in afterView and moved by exactly one on each
	 * "LIKECOMMENTOK" event.
	 */
	private int praiseCount=0;
	/**
	 * Both icons are loaded in initComment; the event handler swaps between them, so they must be
	 * loaded before any praise event arrives.
	 */
	private Drawable praiseRed=null;
	private Drawable praiseWhite=null;

	@ViewById(resName = "edit_content")
	public EditText edit_content;
	/**
	 * Required: afterView reads it directly to fill every view, build the avatar URL and parse the
	 * counts.
	 */
	@FragmentArg("model")
	public ReportModel model;
	/**
	 * True means back pops this fragment off the back stack; false means back finishes the host
	 * activity and afterView also hides the keyboard.
	 */
	@FragmentArg("view")
	public boolean isFrag;

	@ViewById(resName = "ivHeader")
	public SimpleDraweeView ivHeader;
	@ViewById(resName = "tx_user")
	public TextView tx_user;
	@ViewById(resName = "tvTime")
	public TextView tvTime;

	@ViewById(resName = "btnFollow")
	public TextView btnFollow;
	@ViewById(resName = "btnPraise")
	public TextView btnPraise;
	@ViewById(resName = "btnComment")
	public Button btnComment;
	@ViewById(resName = "btnCommentNumber")
	public TextView btnCommentNumber;
	@ViewById(resName = "sendBtn")
	public Button sendBtn;
	@ViewById(resName = "tvEdit")
	public EditText tvEdit;

	@ViewById(resName = "btnBack")
	public Button btnBack;

	@ViewById(resName = "commonLinear")
	public View commonLinear;
	@ViewById(resName = "linearLayout1")
	public View linearLayout1;

	/**
	 * Filled by openFileList and handed both to the MultiFileColumn and as the "values" extra of
	 * the attachment viewer.
	 */
	private ArrayList<MultiFileColumn.FileItem> fileitems;

	/**
	 * Parses model.getDocuments() as a JSON array, but builds items and sets the click listener
	 * only when getFileNum() is above zero. With zero files the button just shows 0 and does
	 * nothing. Each element's "item" string becomes an int id, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private void openFileList() {
		fileitems = new ArrayList<>();
		JSONArray array = JSON.parseArray(model.getDocuments());
		// The number is turned into a String so setText treats it as text rather than as a string
		// resource id.
		btnFollow.setText(""+model.getFileNum());
		if (model.getFileNum() > 0) {
			// Loops over the parsed array's own size, so the number of items built can differ from
			// the count shown.
			for (int i = 0; i < array.size(); i++) {
				MultiFileColumn.FileItem fileItem = new MultiFileColumn.FileItem();
				JSONObject ob = (JSONObject) JSON.toJSON(array.get(i));
				fileItem.setState(0);
				fileItem.setId(Integer.parseInt(ob.getString("item")));
				fileItem.setFilename(ob.getString("title"));
				fileItem.setFileId(model.getId());
				fileitems.add(fileItem);
			}

			btnFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppSession session = AppSession.getInstance();
					// Fixed table and column download endpoint; the same string is sent as both
					// "url" and "downloadUrl".
					String downloadUrl = session.getServerUrl() + "UIProcessor?" +
							"Table=T_OA_WorkReport&Column=FAttachMent&Type=Download&operate=Download";

					// The column is disabled and "enable" is false, so the attachment list opens
					// read-only.
					MultiFileColumn col = new MultiFileColumn();
					col.setFileItems(fileitems);
					col.setEnabled(false);
					Intent f = new Intent(getContext(), ViewActivity_.class);
					f.putExtra("url", downloadUrl);
					f.putParcelableArrayListExtra("values", fileitems);
					f.putExtra("title", "附件");
					f.putExtra("enable", false);
					f.putExtra("downloadUrl", downloadUrl);
					f.putExtra("column", col);
					f.putExtra("actionUrl", "");
					f.putExtra("type", 1);
					f.putExtra("className", "com.evvirio.bpm.form.event.MultiFileFragment_");
					startActivity(f);
				}
			});
		}
	}

	@AfterViews
	public void afterView() {
		// The avatar comes from the picture servlet keyed by the author's uid, with
		// R.drawable.unknown shown if loading fails.
		String uri = AppSession.getInstance().getServerUrl() +
				"/BPMServlet?_SERVLET_TOKEN_=Picture&UID=" + model.getUid();
		ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, uri, R.drawable.unknown);

		tx_user.setText(model.getUser());

		tvTime.setText(model.getReportTime());
		// Both counts arrive as strings; a null or non-numeric value throws NumberFormatException
		// here and stops the rest of setup.
		commentNumber = Integer.parseInt(model.getCount());
		praiseCount= Integer.parseInt(model.getPraiseNum());
		edit_content.setText(Html.fromHtml(model.getContent()));
		edit_content.setEnabled(false);
		String user=AppSession.getInstance().getUser().getUid();
		String titleText="";
		// Compares the logged-in user's uid with the author's uid to pick the title: the author's
		// name plus a suffix, or a fixed own-report title.
		if(!user.equals(model.getUid())) {
			titleText=model.getUser()+"的日报";
		}else{
			titleText="我的日报";
		}
		mNavigatorTitle.setTitle(titleText);
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back,new LBNavigatorTitle.MenuLeftClick() {
			@Override
			public void onMenuLeftClick(View v) {
				if (isFrag) {
					getFragmentManager().popBackStack();
					ImUtils.hideKeyBoard(getActivity());
				} else {
					getActivity().finish();
				}
			}
		});
		/* 评论列表 */
		initComment();
		// Runs after initComment, so the attachment button is wired once the comment and praise
		// controls are set up.
		openFileList();
		// Starting state: the modify button (btn3) is visible and the submit button is hidden. The
		// modify handler reverses this, and a successful save restores it.
		mNavigatorTitle.showRightBtn3();
		mNavigatorTitle.hiddenRightBtn();
		mNavigatorTitle.setRightBtnText(R.string.allright,new LBNavigatorTitle.MenuRightClick() {
			@Override
			public void onMenuRightClick(View v) {
				// The rendered text is trimmed and sent as plain text, so HTML markup from the
				// original content is not sent back. The third argument is passed as null.
				String text= edit_content.getText().toString().trim();
				ImUtils.hideKeyBoard(getActivity());
				edit_content.clearFocus();
				DailyServer.getInstance().reportEdit(model.getId(),text,null)
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new BaseNetObserver<RetModel>() {
							@Override
							public void onCompleted() {}
							@Override
							public void onError(Throwable e) {
								super.onError(e);
							}
							@Override
							public void onNext(RetModel retModel) {
								// On failure the server's message is shown and the field stays
								// enabled, so the user can retry.
								if (!retModel.isSuccess()) {
									showMessage(retModel.getMessage());
									return;
								}
								edit_content.setEnabled(false);
								showMessage(getString(R.string.submit_successfully));
								mNavigatorTitle.showRightBtn3();
								mNavigatorTitle.hiddenRightBtn();
								// Announces the edit so other screens listening for "reportEdit"
								// can refresh.
								EventHelper.post(new EventData("reportEdit"));
							}
						});
			}
		});
		// Hides the keyboard only when this screen is not shown as an in-place fragment.
		if (!isFrag) {
			ImUtils.hideKeyBoard(getActivity());
		}
	}

	/**
	 * 初始化评论功能
	 */
	private void initComment() {
		praiseRed = getResources().getDrawable(R.drawable.svg_fav_red);
		praiseWhite = getResources().getDrawable(R.drawable.svg_fav_small);
		// The two branches differ only in the starting icon. Both click handlers disable the
		// button until "LIKECOMMENTOK" re-enables it, which blocks repeated taps while a request
		// is pending.
		if (model.isPraise()) {
			btnPraise.setCompoundDrawablesWithIntrinsicBounds(praiseRed , null, null, null);
			btnPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnPraise.setClickable(false);
					DailyServer.getInstance().reportPraise(model.getId());
				}
			});
		} else {
			btnPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					btnPraise.setClickable(false);
					DailyServer.getInstance().reportPraise(model.getId());
				}
			});
		}
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String text = tvEdit.getText().toString().trim();
				// Empty or whitespace-only input shows an error and leaves the panel open.
				// Otherwise the input is cleared and the panel hidden before sending; the count
				// rises only when "comment_success" arrives.
				if (TextUtils.isEmpty(text)) {
					showError(getResources().getString(R.string.missing_comments));
				} else {
					tvEdit.setText("");
					ImUtils.hideKeyBoard(getActivity());
					commonLinear.setVisibility(View.GONE);
					DailyServer.getInstance().reportComment(model.getId(),text);
				}
			}
		});
		// The initial count comes straight from the model; later updates use commentNumber.
		btnCommentNumber.setText(""+model.getCount());
		btnCommentNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens CommentsFragment over flBody with this report's id as "id". Adding it to
				// the back stack lets back return to this screen.
				BaseFragment frag = CommentsFragment_.builder()
						.arg("isalone", false).arg("backpress", true)
						.arg("id", model.getId())
						.build();
				if (frag != null) {
					getFragmentManager().beginTransaction()
							.add(R.id.flBody, frag)
							.addToBackStack(null).commitAllowingStateLoss();
				}
			}
		});

		btnPraise.setText(""+model.getPraiseNum());

		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				commonLinear.setVisibility(View.VISIBLE);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isFrag) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});

		// A touch on the main area closes the comment panel and keyboard. Returning false lets the
		// touch continue to other handlers.
		linearLayout1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				commonLinear.setVisibility(View.GONE);
				ImUtils.hideKeyBoard(getActivity());
				return false;
			}
		});

		// Unlocks the content for editing and swaps the modify button for the submit button.
		mNavigatorTitle.setRightBtnText3(getString(R.string.modify), new LBNavigatorTitle.MenuRightClick3() {
			@Override
			public void onMenuRightClick3(View v) {
				edit_content.setEnabled(true);
				mNavigatorTitle.hiddenRightBtn3();
				mNavigatorTitle.showRightBtn();
			}
		});
	}

	@Override
	public void onEventMainThread(EventData data) {
		super.onEventMainThread(data);
		// Each successful comment adds one; for example, 3 becomes 4.
		if (data.getOp().equals("comment_success")) {
			commentNumber++;
			btnCommentNumber.setText(""+commentNumber);
			showMessage(getString(R.string.submit_successfully));
		} else if (data.getOp().equals("LIKECOMMENTOK")) {
			// Toggles based on the current flag: a praised report with a count of 5 becomes
			// unpraised with 4 and a white icon, and a second event brings it back to 5.
			if (model.isPraise()) {
				model.setPraise(false);
				btnPraise.setCompoundDrawablesWithIntrinsicBounds(praiseWhite , null, null, null);
				praiseCount--;
			}
			else {
				model.setPraise(true);
				btnPraise.setCompoundDrawablesWithIntrinsicBounds(praiseRed , null, null, null);
				praiseCount++;
			}
			// Re-enables the button that the click handler disabled.
			btnPraise.setClickable(true);
			btnPraise.setText(""+ praiseCount);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 911 returning RESULT_CANCELED counts. commentCfg is the number subtracted:
		// for example, commentNumber 7 with commentCfg 2 shows 5. Zero changes nothing.
		if (requestCode == 911 && resultCode == Activity.RESULT_CANCELED) {
			int commentCfg = data.getIntExtra("commentCfg", 0);
			if (commentCfg != 0) {
				AppSession.getInstance().getCurrentIm().setRender(true);
				commentNumber-=commentCfg;
				btnCommentNumber.setText(""+commentNumber);
			}
		}
	}
}
