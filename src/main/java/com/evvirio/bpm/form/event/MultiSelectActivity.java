/*
 * Screen for a multi-select form field: it reads a MultiSelectColumn from the "column" extra,
 * lists its options with MultiSelectAdapter and toggles an option on each tap. Pressing back
 * returns the adapter's selected values as "values" with RESULT_OK, or RESULT_CANCELED when no
 * option was tapped.
 */
package com.evvirio.bpm.form.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.form.model.MultiSelectColumn;

public class MultiSelectActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, LBNavigatorTitle.MenuLeftClick
{
    private ListView listView;
    private MultiSelectAdapter adapter;
    private boolean change;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_multi_select);
        listView = (ListView) findViewById(R.id.listView);

        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);

        // Without a "column" extra no adapter is made and the list stays empty; the null check in
        // onItemClick then ignores taps.
        if(getIntent()!=null && getIntent().hasExtra("column")){
            MultiSelectColumn column = (MultiSelectColumn) getIntent().getParcelableExtra("column");
            mNavigatorTitle.setTitle(column.getTitle());//设置标题
            adapter = new MultiSelectAdapter(this,column);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row's tag is its option value, set by MultiSelectAdapterViewHolder.setData.
        if(view.getTag() instanceof  String && adapter!=null){
            change = true;
            adapter.setCheck((String)view.getTag());
        }

    }

    @Override
    public void onMenuLeftClick(View v)
    {
        // change records any tap, so tapping one option twice still returns RESULT_OK with the
        // original selection.
        if(change){
            Intent intent = new Intent();
            intent.putExtra("values",adapter.getSelectedValues());
            setResult(RESULT_OK,intent);
        }else{
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
