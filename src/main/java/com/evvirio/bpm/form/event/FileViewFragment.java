/*
 * Shows one file column of a form and lets the user download, open, replace, delete or restore its
 * file. column.getFileState() drives the screen: updateViews hides the file block at state 3,
 * strikes the name through and offers restore at state 2, and offers the delete menu only at state
 * 0 on an enabled column. Delete and restore call actionUrl with an EVENT_SOURCE value and post
 * the parsed reply as an EventData. onEventMainThread then changes the state on the main thread.
 * Leaving hands the column, possibly changed, back with RESULT_OK.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.common.utils.SmartDownloadProgressListener;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.custom.Interface.OnRemoteSuccessListener;
import com.evvirio.bpm.custom.rxtools.remote.RemoteUtil;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.model.FileColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.UploadFile;

import java.io.File;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

@EFragment(resName = "event_file")
public class FileViewFragment extends BaseFragment implements
		LBNavigatorTitle.MenuRightClick, View.OnClickListener, SmartDownloadProgressListener {

	@FragmentArg("column")
	public FileColumn column;

	@FragmentArg("actionUrl")
	public String actionUrl;
	// 是否显示添加按钮
	@FragmentArg("isAdd")
	public boolean isAdd = true;

	@ViewById(resName = "ivFile")
	public ImageView ivFile;

	@ViewById(resName = "tvFilename")
	public TextView tvFilename;

	@ViewById(resName = "ibAdd")
	public ImageButton ibAdd;

	@ViewById(resName = "btnDownload")
	public Button btnDownload;

	@ViewById(resName = "btnOpen")
	public Button btnOpen;

	@ViewById(resName = "lyFile")
	public ViewGroup lyFile;

	private boolean hasDownload;
	/**
	 * Local path of the last downloaded file; btnOpen is made visible only after it is set.
	 */
	private String mFilePath;

	@AfterViews
	public void afterViews() {
		mNavigatorTitle.setTitle(column.getTitle());
		btnDownload.setOnClickListener(this);
		btnOpen.setOnClickListener(this);
		// The add button shows only when the column is editable and the caller allowed adding
		// through isAdd, which defaults to true.
		ibAdd.setVisibility((column.isEnabled() && isAdd) ? View.VISIBLE : View.GONE);
		ibAdd.setOnClickListener(this);
		updateViews();
	}

	private void updateViews() {
		// State 3 hides the file row entirely; any other state shows it.
		lyFile.setVisibility(column.getFileState() == 3 ? View.GONE : View.VISIBLE);
		tvFilename.setText(StringUtils.defaultString(column.getFilename()));
		if (isDeleted()) {
			// setFlags replaces all paint flags, so the setFlags(0) below removes the
			// strike-through again once a file is restored.
			tvFilename.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			btnDownload.setText("恢复原文件");
		} else {
			tvFilename.getPaint().setFlags(0);
			tvFilename.setText(column.getFilename());
			btnDownload.setText("下载原文件");
		}
		// Deleting is offered only for a file in state 0 on an enabled column; a deleted file in
		// state 2 gets the restore button instead.
		if (column.isEnabled() && column.getFileState() == 0) {
			mNavigatorTitle.setRightBtnDrawable(android.R.drawable.ic_menu_delete, this);
			mNavigatorTitle.showRightBtn();
		} else {
			mNavigatorTitle.hiddenRightBtn();
		}
		ivFile.setImageDrawable(ContextCompat.getDrawable(getContext(), getFileImageResId()));
	}

	private int getFileImageResId() {
		// getExtension returns the text after the last dot, e.g. "plan.v2.PDF" gives "PDF". The
		// switch is case-sensitive, so that name gets the unknown icon. A name with no dot, or a
		// null name, also falls to the unknown icon.
		String extension = FilenameUtils.getExtension(column.getFilename());
		if (StringUtils.isNotEmpty(extension)) {

			switch (extension) {
				case "txt":
					return R.drawable.icon_file_txt;
				case "ppt":
				case "pptx":
					return R.drawable.icon_file_ppt;
				case "doc":
				case "docx":
					return R.drawable.icon_file_doc;
				case "xls":
				case "xlsx":
					return R.drawable.icon_file_xls;
				case "pdf":
					return R.drawable.icon_file_pdf;
				case "zip":
				case "rar":
					return R.drawable.icon_file_zip;
				case "apk":
					return R.drawable.icon_file_apk;
				default:
					return R.drawable.icon_file_unknown;
			}
		} else {
			return R.drawable.icon_file_unknown;
		}
	}

	@Override
	public void onMenuRightClick(View v) {
		// The pop-up holds a title row and one warning-styled button. The window is dismissed as
		// soon as the delete request is sent, before its answer arrives.
		final OperatorPopWindow popWindow = new OperatorPopWindow(getContext());
		TextView tvTitle = (TextView) View.inflate(getContext(), R.layout.operator_list_default, null);
		tvTitle.setText("删除文件");
		Button buttonDelete = (Button) View.inflate(getContext(), R.layout.operator_list_warning, null);
		buttonDelete.setText("从服务器删除");
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteFileFromServer();
				popWindow.dismiss();
			}
		});
		popWindow.bindButton(tvTitle, buttonDelete);
		popWindow.show();
	}

	@Override
	public void onClick(View v) {
		if (btnDownload == v) {
			// One button serves both actions, matching the label that updateViews set for the
			// current state.
			if (isDeleted()) {
				unDeleteAttach();
			} else {
				downloadFile();
			}
		} else if (btnOpen == v) {
			openFile();
		} else if (ibAdd == v) {
			uploadFile();
		}
	}

	/**
	 * 上传文件
	 */
	private void uploadFile() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		// Any MIME type is offered; CATEGORY_OPENABLE limits the chooser to content that can be
		// opened as a stream.
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, "文件选择"), FormContext.REQUEST_FILECHOOSER);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// REQUEST_FILECHOOSER is the request code used by uploadFile; a null intent is ignored.
		if (requestCode == FormContext.REQUEST_FILECHOOSER && resultCode == Activity.RESULT_OK && intent != null) {
			Uri uri = intent.getData();
			String path = AndroidUtil.getFilePathFromUri(uri, getContext());
			// A URI that cannot be turned into a file path stops here with a warning, since the
			// upload needs a File.
			if (StringUtils.isEmpty(path)) {
				RxToast.warning("无法获取文件路径，请重新选择文件!");
				return;
			}
			File file = new File(path);
			// 检测文件大小是否超过3M
			if (F.getFileSize(file.length(), "m") > 3.0) {
				RxToast.warning("请选择3M以内的文件大小!");
				return;
			}
			// Parameters are appended with &, so actionUrl must already carry a query string. For
			// example, "x?a=1" with key "K" gives "x?a=1&Column=K&EVENT_SOURCE=SwfUpload".
			String url = String.format("%s&Column=%s&EVENT_SOURCE=%s", actionUrl, column.getKey(), "SwfUpload");
			showRXDialog(null);
			// The upload answer is picked up in onEventMainThread from an event named "uploadfile"
			// plus the column key.
			new DataServer().uploadFile(url, file, column.getKey());
		}
	}

	private void unDeleteAttach() {
		showRXDialog(null);
		String url = String.format("%s&Column=%s&EVENT_SOURCE=%s", actionUrl, column.getKey(), "SwfUnDeleteAttach");
		AppSession.getInstance().getHttpServer().get(url, new BaseResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String responseString) {
				EventData data = new EventData("UnDeleteAttach");
				// Only a body that fails to parse marks success false. The server's own "success"
				// flag inside the JSON is checked later, on the main thread.
				try {
					JSONObject json = JSON.parseObject(responseString);
					data.put("data", json);
					data.put("success", true);
				} catch (Exception e) {
					data.put("success", false);
				}
				EventHelper.post(data);
			}
		});
	}

	@Override
	public void onEventMainThread(EventData event) {
		super.onEventMainThread(event);
		hideRXDialog();
		String op = event.getOp();
		if ("DeleteAttach".equals(op)) {
			// Two checks: success false means the body did not parse, while the JSON's own flag
			// carries the server's verdict. Either failure shows the same toast.
			boolean success = (Boolean) event.get("success");
			if (success) {
				JSONObject json = (JSONObject) event.get("data");
				if (json.getBooleanValue("success")) {
					// State 2 marks the file deleted, and the screen closes at once so the caller
					// receives the changed column.
					column.setFileState(2);
					close();
				} else {
					RxToast.error("删除失败");
				}
			} else {
				RxToast.error("删除失败");
			}
		} else if ("UnDeleteAttach".equals(event.getOp())) {
			boolean success = (Boolean) event.get("success");
			if (success) {
				JSONObject json = (JSONObject) event.get("data");
				if (json.getBooleanValue("success")) {
					// Restoring sets state 0, which brings back the normal name, the download
					// label and the delete menu.
					column.setFileState(0);
					updateViews();
				} else {
					RxToast.error("恢复文件失败");
				}
			} else {
				RxToast.error("恢复文件失败");
			}
		} else if (op.equals("uploadfile" + column.getKey())) {
			showResult((DataRetModel) event.get("result"));
		}
	}

	private void showResult(DataRetModel<UploadFile> model) {
		if (model.isSuccess()) {
			RxToast.success(model.getMessage());
		} else {
			RxToast.error(model.getMessage());
		}
		if (model.isSuccess()) {
			// Only a successful upload changes the column: the uploaded file's name becomes its
			// filename and its state becomes 0.
			column.setFilename(model.getData().getName());
			column.setFileState(0);
			updateViews();
		}
	}

	// 从服务器删除
	private void deleteFileFromServer() {
		showRXDialog(null);
		String url = String.format("%s&Column=%s&EVENT_SOURCE=%s", actionUrl, column.getKey(), "SwfDeleteAttach");
		AppSession.getInstance().getHttpServer().get(url, new BaseResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String responseString) {
				EventData data = new EventData("DeleteAttach");
				try {
					JSONObject json = JSON.parseObject(responseString);
					data.put("data", json);
					data.put("success", true);
				} catch (Exception e) {
					data.put("success", false);
				}
				EventHelper.post(data);
			}
		});
	}

	/**
	 * Replaces each match of name= plus the text up to the next & with name=accessToken, e.g.
	 * ("a?t=1&x=2", "t", "9") gives "a?t=9&x=2". A blank url or token returns url unchanged. name
	 * is used as regex text, so regex characters in it change what matches.
	 */
	public static String replaceAccessTokenReg(String url, String name, String accessToken) {
		if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(accessToken))
			return url.replaceAll("(" + name + "=[^&]*)", name + "=" + accessToken);
		else
			return url;
	}

	/**
	 * 打开文件
	 */
	private void openFile() {
		// mFilePath is set by a finished download, and btnOpen only becomes visible after that.
		File file = new File(mFilePath);
		AndroidUtil.openFile(getContext(), file.getPath());
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		String url = AppSession.getInstance().getHttpServer().getFullUrl(column.getFileUrl());
		// The download callback stores the local path, reveals btnOpen and opens the file straight
		// away.
		RemoteUtil.downRemote(getActivity(), url, null, new OnRemoteSuccessListener() {

			@Override
			public void onRemoteSuccess(String result) {
				hasDownload = true;
				mFilePath = result;
				btnOpen.setVisibility(View.VISIBLE);
				openFile();
			}
		});
	}

	@Override
	public void onDownloadSize(int fileSize, int downloadedSize) {

	}

	@Override
	public void onFinished(String filepath) {
		hideRXDialog();
		hasDownload = true;
		mFilePath = filepath;
		btnOpen.setVisibility(View.VISIBLE);

		File file = new File(filepath);
		AndroidUtil.openFile(getContext(), file.getPath());
	}

	@Override
	public void onDownloadError(Exception error) {
		hideRXDialog();
		RxToast.error("下载失败");
	}

	@Override
	public void onMenuLeftClick(View v) {
		close();
	}

	private void close() {
		// Every exit here, including the left menu and a successful delete, returns the column as
		// extra "column" with RESULT_OK, so the caller sees its new state and name.
		Intent intent = new Intent();
		intent.putExtra("column", column);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	public boolean isDeleted() {
		return column.getFileState() == 2;
	}
}
