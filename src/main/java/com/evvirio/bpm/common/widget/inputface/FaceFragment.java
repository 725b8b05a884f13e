/*
 * Shows one page of the face grid. newInstance stores the page index and the page size as
 * arguments, and onViewCreated reads them back and builds an adapter whose first face sits at page
 * times size. Tapping a cell posts an inputface event through EventHelper whose facevalue is the
 * drawable id held in that cell's tag.
 */
package com.evvirio.bpm.common.widget.inputface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;

/**
 * 表情的fragment
 */
public class FaceFragment extends Fragment implements AdapterView.OnItemClickListener {
    private int mPage;
    /**
     * Faces per page. It is read from the arguments before the adapter is built, because FaceData
     * uses it to size the page.
     */
    private int mNum = 0;
    private GridView mGvFace;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inputlayout_face, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGvFace = (GridView) view.findViewById(R.id.gvFace);
        mPage = getArguments().getInt("facestart");
        mNum = getArguments().getInt("num");

        //设置图片资源
        mGvFace.setAdapter(new FaceData(mPage * mNum));
        mGvFace.setOnItemClickListener(this);
    }

    public static FaceFragment newInstance(int page, int num) {
        FaceFragment f = new FaceFragment();

        Bundle args = new Bundle();
        args.putInt("facestart", page);
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //哪个表情被选中
        EventData event = new EventData("inputface");
        // The tag is the Integer resource id that getView set on this cell.
        event.put("facevalue", view.getTag());
        EventHelper.post(event);
    }

    //表情的适配器
    class FaceData extends BaseAdapter {
        private SparseArray<String> mFaceArray;
        private int mStart;
        private int mCount;

        /**
         * Covers the slice of the shared face table that belongs to one page.
         */
        public FaceData(int start) {
            mStart = start;
            int size = FaceConfig.getInstance().getSize();
            mFaceArray = FaceConfig.getInstance().getFaceArray();

            mCount = 0;
            // Full pages hold mNum faces and the last page holds the rest. With 45 faces and 21
            // per page, start 21 gives 21 faces because 42 < 45, and start 42 gives 45 - 42 = 3
            // faces.
            if(mStart + mNum < size) {
                mCount = mNum;
            } else {
                mCount = size - mStart;
            }
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = new ImageView(getActivity());
            }

            ImageView iv = (ImageView)convertView;
            // Position counts from the top of this page, so mStart is added to it to index the
            // shared, id-sorted array.
            int key = mFaceArray.keyAt(mStart + position);

            iv.setImageResource(key);
            iv.setTag(key);

            return convertView;
        }
    }
}
