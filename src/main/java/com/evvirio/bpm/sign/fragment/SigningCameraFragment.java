/*
 * Sign-in submission screen: it shows the address from the fragment arguments, lets the user pick
 * a sign-in type from a list loaded through SigningServer, take up to three watermarked photos and
 * write a remark, then posts everything with SigningServer.singingSubmit. Replies arrive as
 * EventData in onEventMainThread: the work-info event fills the type list and the submit event
 * reports success or an error. Photos flow camera (request 101), then crop (102), then watermark
 * and save, after which the path fills the next slot and the photo strip is rebuilt. On success
 * the saved files are scheduled for deletion and the back stack is popped.
 */
package com.evvirio.bpm.sign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.utils.QRCodeUtil;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.sign.adapter.SigningAdapter;
import com.evvirio.bpm.sign.model.SigningDatil;
import com.evvirio.bpm.sign.server.SigningServer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 功能描述　:  签到提交
 *
 */
@EFragment(R.layout.bpm_signing_camrea)
public class SigningCameraFragment extends BaseFragment {

  /**
   * Work info id of the chosen type row; stays 0 until a row is clicked and is sent as workInfo on
   * commit.
   */
  private double wrokID;
  private SigningAdapter taskRecycleAdapter;
  private SigningAdapter cameraRecycleAdapter;
  /**
   * Arguments holding addrName, lat, lon, isRange and isGps, read in afterViews and commit.
   */
  @FragmentArg("key")
  public Bundle bundle;
  private boolean isRange;

  @ViewById(R.id.img_center) public ImageView img_center;

  @ViewById(R.id.taskRecyclerView) public RecyclerView taskRecyclerView;
  @ViewById(R.id.cameraRecyclerView) public RecyclerView cameraRecyclerView;

  @ViewById(R.id.edit_rmarks) public  EditText edit_rmarks;

  @ViewById(R.id.tx_contain) public RelativeLayout tx_contain; //地址所在的布局
  @ViewById(R.id.tv_location) public TextView tv_location;
  private double  lat,lon;
  private String  addrName;

  private Uri imageUri;
  private Uri croppedUri;
  private String imgPath1; //保存地址
  private String imgPath2;
  private String imgPath3;
  /**
   * Photo slot paths and their prompt markers: a slot shows the camera icon once its type name is
   * non-null, so typePath1 starts set and each saved photo sets the next slot's marker. typePath1
   * also serves as the non-empty marker for the selected type row.
   */
  private String typePath1="SIGN_TITL"; //提示的消息
  private String typePath2;
  private String typePath3;
  /**
   * Number of photos saved so far; picks which slot the next cropped photo fills.
   */
  private int index=0;
  private OperatorPopWindow popWindow;


  @AfterViews
  public void afterViews() {


    // 获取签到类型
    SigningServer.getInstance().singingWorkInfo();
    // When addrName is empty the address row stays hidden and commit treats the sign-in as a photo
    // sign-in.
    addrName = bundle.getString("addrName");

    if(!StringUtils.isEmpty(addrName)){

      tx_contain.setVisibility(View.VISIBLE);
      tv_location.setText(addrName);
    }

    mNavigatorTitle.setTitle("签到提交");
    // The progress dialog is shown before commit; commit hides it when it returns early on a
    // missing photo.
    mNavigatorTitle.setRightBtnText("确定", new LBNavigatorTitle.MenuRightClick() {
      @Override
      public void onMenuRightClick(View v) {
        showRXDialog(null);
        commit();
      }
    });

    mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
      @Override
      public void onMenuLeftClick(View v) {
        backSign();
      }
    });

    initCameraRecycleView();

  }


  /**拍照提示*/
  public void createUserPhotoOperator() {
    // The pop window is reused across calls, but its title and button views are inflated fresh
    // each time.
    if (popWindow == null)
      popWindow = new OperatorPopWindow(getContext());

    TextView tvTitle = (TextView) View.inflate(getContext(), R.layout.operator_list_default, null);
    tvTitle.setText("上传照片");

    Button btnCrame = (Button) View.inflate(getContext(), R.layout.operator_list_info, null);
    btnCrame.setText("拍照");
    btnCrame.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        getPictureFromCamera();
        popWindow.dismiss();
      }
    });
    popWindow.bindButton(tvTitle, btnCrame);
    popWindow.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The camera and crop target URIs are restored here so a result arriving after the fragment
    // was recreated can still find its files.
    if (savedInstanceState != null) {
      imageUri = savedInstanceState.getParcelable("imageUri");
      croppedUri = savedInstanceState.getParcelable("croppedUri");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("imageUri", imageUri);
    outState.putParcelable("croppedUri", croppedUri);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 101) {
      if (resultCode == Activity.RESULT_OK) {

        // The crop intent carries its own output URI, which is kept so the 102 result can read the
        // cropped file.
        Intent intent = AndroidUtil.pictureCrop(getContext(), imageUri);
        croppedUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        startActivityForResult(intent, 102);
      }
    } else if (requestCode == 102) {
      if (resultCode == Activity.RESULT_OK) {
        try {
          String filePath = FileUtil.getRealPath(croppedUri, getActivity());
          Bitmap bitmap = BitmapFactory.decodeFile(filePath);
          Bitmap bt = ImageUtils.drawTextToBitmap(getContext(), bitmap, watermark());
          File f = QRCodeUtil.saveBitmap(getContext(), bt, System.currentTimeMillis() + ".jpg");
          String fileCovey = f.getAbsolutePath();
          // Worked case: with index 0 the file becomes imgPath1 and typePath2 is set, so after the
          // rebuild slot one shows the photo, slot two the camera icon and slot three stays
          // hidden; index then reads 1.
          if (index == 0) {
            imgPath1 = fileCovey;
            typePath2 = "SIGN_TITL";
          }
          if (index == 1) {
            imgPath2 = fileCovey;
            typePath3 = "SIGN_TITL";
          }
          if (index == 2) {
            imgPath3 = fileCovey;
          }
          index ++;

          initCameraRecycleView();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  /**初始化上传照片的recycleview*/
  public void initCameraRecycleView() {
    // Rebuilds the three fixed photo slots from the current paths and markers, each path in
    // addrName and each marker in signingTypeName as SigningAdapter's camera layout expects, and
    // attaches a new adapter.
    ArrayList<SigningDatil> signingDate = new ArrayList<SigningDatil>();
    SigningDatil datil1 = new SigningDatil();
    SigningDatil datil2 = new SigningDatil();
    SigningDatil datil3 = new SigningDatil();

    datil1.setAddrName(imgPath1);  //路径
    datil1.setSigningTypeName(typePath1);//注释
    datil2.setSigningTypeName(typePath2);
    datil3.setSigningTypeName(typePath3);

    datil2.setAddrName(imgPath2);
    datil3.setAddrName(imgPath3);

    signingDate.add(datil1);
    signingDate.add(datil2);
    signingDate.add(datil3);

    LinearLayoutManager layoutManager = new LinearLayoutManager(cameraRecyclerView.getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    cameraRecyclerView.setLayoutManager(layoutManager);
    cameraRecyclerView.setAdapter(cameraRecycleAdapter = new SigningAdapter(cameraRecyclerView.getContext(), signingDate, R.layout.bpm_sign_camera_item));
    cameraRecycleAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {

        // Any enabled slot starts a new capture; the clicked position is not used because the
        // result fills the slot chosen by index.
        cameraRecyclerView.removeAllViews();
        getPictureFromCamera();
      }
    });

  }



  /**初始化签到类型RecycleView*/
  public void initTaskRecycleView(EventData eventData) {
    if (eventData != null) {
      // The list comes from the event under signDates and is the same list the adapter holds, so
      // the click handler below edits it directly.
      final ArrayList<SigningDatil> signingDate = (ArrayList<SigningDatil>) eventData.get("signDates");
      taskRecyclerView.setLayoutManager(new LinearLayoutManager(taskRecyclerView.getContext()));
      taskRecyclerView.setAdapter(taskRecycleAdapter = new SigningAdapter(taskRecyclerView.getContext(), signingDate, R.layout.bpm_sign_task_item));
      taskRecycleAdapter.notifyDataSetChanged();
      taskRecycleAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          final ArrayList<SigningDatil> signingDate = taskRecycleAdapter.getmDatas();
          wrokID = signingDate.get(position).getWorkInfoId();
          //获取单个项的数据
          SigningDatil item = new SigningDatil();
          // The clicked row gets the non-empty marker and every other row is cleared, then each
          // row is re-bound, so exactly one type is checked and only it loses its click listener.
          item = signingDate.get(position);
          item.setSignContainBg(typePath1);
          taskRecycleAdapter.notifyItemChanged(position, item);
          for (int i = 0; i < signingDate.size(); i++) {
            if (i != position) {

              item = new SigningDatil();
              item = signingDate.get(i);
              item.setSignContainBg(null);
              taskRecycleAdapter.notifyItemChanged(i, item);
            }
          }
        }
      });
    }
  }


  @Override
  public void onEventMainThread(EventData event) {
    super.onEventMainThread(event);
    // 获取签到类型
    if (event.getOp().equals("com.evvirio.bpm.app.sign.singingWorkInfo")) {
      initTaskRecycleView(event);
    }
    //签到提交
    if (event.getOp().equals("com.evvirio.bpm.app.sign.singingSubmit")) {
      // On success the three photo files are marked for deletion when the process exits and the
      // screen returns to the attendance page; on failure the message under SIGN_TITL is shown.
      // The progress dialog is hidden in both cases.
      boolean isSuccess = (Boolean) event.get("success");
      String msg = (String) event.get("SIGN_TITL");
      if (isSuccess) {
        try {
          showMessage(getString(R.string.submit_successfully));
          if (imgPath1 != null)
            FileUtils.forceDeleteOnExit(new File(imgPath1));

          if (imgPath2 != null)
            FileUtils.forceDeleteOnExit(new File(imgPath2));

          if (imgPath3 != null)
            FileUtils.forceDeleteOnExit(new File(imgPath3));

          backSign();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else
        showError(msg);
      hideRXDialog();
    }
  }

  /**
   * app签到(签到类型/照片/备注/经纬度)
   * 提交签到信息
   **/
  private void commit() {

    // Coordinates and flags are re-read from the arguments on each commit; photo slots are sent as
    // local file paths, null when empty.
    lat = bundle.getDouble("lat");
    lon = bundle.getDouble("lon");

    isRange = bundle.getBoolean("isRange");
    JSONObject params = new JSONObject();
    params.put("lat",lat);
    params.put("lon",lon);

    params.put("workInfo",wrokID);
    params.put("BpmComments", edit_rmarks.getText().toString().trim()); //备注
    params.put("isRange",isRange);

    params.put("baseImg1",imgPath1); //照片
    params.put("baseImg2",imgPath2);
    params.put("baseImg3",imgPath3);

    // Without an address this becomes a photo sign-in and needs at least the first photo; the
    // address placeholder is set only after that check passes.
    if (StringUtils.isEmpty(addrName)) {
      if (StringUtils.isEmpty(imgPath1)) {
        showError(getResources().getString(R.string.uploadPhoto));
        hideRXDialog();
        return;
      }
      addrName = "拍照签到";
    }
    params.put("addrName",addrName);

    params.put("isGps",bundle.getBoolean("isGps"));

    SigningServer.getInstance().singingSubmit(params);
  }


  /**调用系统相机拍照*/
  private void getPictureFromCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The capture is written to a timestamped file in the temp directory, and its URI is kept for
    // the crop step.
    File fPath = new File(FileUtil.getTempDirectoryPath(), System.currentTimeMillis() + ".Pic" + ".jpg");
    imageUri = Uri.fromFile(fPath);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    startActivityForResult(intent, 101); // 启动照相
  }



  //去考勤页面
  private void backSign() {
    // Returns to the attendance page this step replaced; it reloads its records when shown again.
    getFragmentManager().popBackStack();
  }

  /**
   * Builds the watermark text as today's date in yyyy-MM-dd, two spaces, 星期 followed by
   * CLJUtils.getWeek for today, two spaces and the logged-in user's name.
   */
  private String watermark() {
    Date nowDate = new Date();
    String strFormat = "yyyy-MM-dd";
    SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
    String tx_date_str = sdf.format(nowDate);
    tx_date_str += "  星期" + CLJUtils.getWeek(nowDate);
    tx_date_str += "  " + AppSession.getInstance().getUser().getUserName();
    return tx_date_str;
  }
}
