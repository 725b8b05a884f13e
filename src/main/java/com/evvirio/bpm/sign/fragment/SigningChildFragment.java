/*
 * Builds one page of the sign-in pager from its arguments: a list of SigningDatil records, a page
 * layout, a row layout and a single record. getInstance packs them into the argument bundle,
 * onCreate unpacks them, and onCreateView either shows the list through SigningAdapter or shows
 * one record's details.
 */
package com.evvirio.bpm.sign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.sign.adapter.SigningAdapter;
import com.evvirio.bpm.sign.model.SigningDatil;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class SigningChildFragment extends Fragment {
  private static final String RECYCLEVIEW_RESOURCE = "RECYCLEVIEW_RESOURCE"; //列表条目布局
  private static final String LAYOUT_RESOURCE   = "LAYOUT_RESOURCE"; //页面布局
  private static final String ARG_DATAS         = "ARG_DATAS"; //List
  private  static final  String ARG_DATIL     ="ARG_DATIL";
  private SigningDatil datil;
  private ArrayList<SigningDatil> signingDate;
  private int recycleView;
  private int resource;

  private RecyclerView mRecyclerView;
  private SigningAdapter mAdapter;


  /**
   * Passing values through the arguments bundle lets them be recovered when the system recreates
   * the fragment.
   */
  public static SigningChildFragment getInstance(  ArrayList<SigningDatil> datas,
                                                   int resource,int recycleView,SigningDatil datil) {
    SigningChildFragment fra = new SigningChildFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList(ARG_DATAS, datas);
      bundle.putParcelable(ARG_DATIL, datil);
    bundle.putInt(LAYOUT_RESOURCE, resource);

    bundle.putInt(RECYCLEVIEW_RESOURCE, recycleView);
    fra.setArguments(bundle);
    return fra;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    signingDate = bundle.getParcelableArrayList(ARG_DATAS);
    datil =  bundle.getParcelable(ARG_DATIL);
    resource = bundle.getInt(LAYOUT_RESOURCE);
    recycleView = bundle.getInt(RECYCLEVIEW_RESOURCE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v;
    TextView tv_workinfo;
    TextView tv_address;
    //考勤日历界面是一个列表
    if(resource==R.layout.bpm_signing_recycleview_first) {
       v = inflater.inflate(R.layout.bpm_signing_recycleview_first, container, false);
       mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
      // The adapter receives the argument list itself, so its setDatas and updateData change that
      // list in place.
      mRecyclerView.setAdapter(mAdapter = new SigningAdapter(mRecyclerView.getContext(),signingDate,recycleView ));
    }else{

      v = inflater.inflate(R.layout.bpm_sign_date_map_item, container, false);

      tv_workinfo= (TextView) v.findViewById(R.id.tv_workinfo);
      tv_address= (TextView) v.findViewById(R.id.tv_address);

      // The detail branch needs a non-null datil; the address line falls back to the signing type
      // name when the address is empty.
      tv_workinfo.setText(datil.getWorkInfoName());

      if(!StringUtils.isEmpty(datil.getAddrName())){

        tv_address.setText(datil.getAddrName());
      }else{
        tv_address.setText(datil.getSigningTypeName());
      }

    }


    return v;
  }
}
