/*
 * Shows the attachments of one multi-file form field as a list, lets the user open each in a
 * viewer activity and, when the field is enabled, pick and upload new files. afterViews builds the
 * adapter from column. An upload goes through mDataServer and its result comes back as an event,
 * which appends the new file to column and refreshes the adapter. Tapping a row remembers the item
 * in mSelectFileItem so the viewer's reply can update its state. The back button returns column's
 * whole file list to the calling activity as "values".
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.common.utils.SmartFileDownloader;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.model.FileColumn;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.UploadFile;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.event_multifile)
public class MultiFileFragment extends BaseFragment implements AdapterView.OnItemClickListener,
                                                LBNavigatorTitle.MenuRightClick
{

    @ViewById(R.id.lvList)
    public ListView lvList;

    @FragmentArg(value = "url")
    public String url;

    @FragmentArg(value = "downloadUrl")
    public String downloadUrl;

    @FragmentArg(value = "title")
    public String title;

    @FragmentArg(value = "values")
    public ArrayList<MultiFileColumn.FileItem> fileitems;

    @FragmentArg(value = "column")
    public MultiFileColumn column;

    @FragmentArg(value = "actionUrl")
    public String actionUrl;


    /**
     * Item whose row was tapped last; it is kept across the viewer round trip so onActivityResult
     * can apply the returned state to it.
     */
    private MultiFileColumn.FileItem mSelectFileItem;

    private MultiFileAdatper mAdapter;

    private DataServer mDataServer;

    private SmartFileDownloader mDownloader;
    private File mDownloadFile;

    @AfterViews
    public void afterViews()
    {
        mDataServer = new DataServer();

        showTitle();

        mAdapter = new MultiFileAdatper(column);

        lvList.setAdapter(mAdapter);

        lvList.setOnItemClickListener(this);

        // The add button, and so the file picker, is offered only for an enabled field.
        if(column.isEnabled()) {
            mNavigatorTitle.setRightBtnDrawable(R.drawable.clj_add, this);
        }
    }

    private void showTitle() {
        mNavigatorTitle.setTitle(title);

    }

    @Override
    public void onEventMainThread(EventData event)
    {
        super.onEventMainThread(event);


        // Closes the progress dialog that showDialogFragment(WrapDialogFragment.LOADING) opened before an upload, on every
        // event this fragment receives.
        dismissDialogFragment(WrapDialogFragment.LOADING);

        final String op = event.getOp();

        if(op.equals("delfileclick"))
        {
        }

        else if (op.equals("delfile"))
        {
        }

        else if(op.equals("getFileName"))
        {
        }

        else if(op.equals("uploadfile" + column.getKey()))
        {
            // The op carries this column's key, the same key passed to uploadFile, so only upload
            // results for this field reach here; the cast assumes the event's "result" holds a
            // DataRetModel of UploadFile.
            DataRetModel<UploadFile> model = (DataRetModel<UploadFile>) event.get("result");
            showResult(model);
        }

    }



    private void showResult(DataRetModel<UploadFile> model)
    {
        // The server message is shown as a toast whether the upload succeeded or not.
        if (model.isSuccess())
        {
            RxToast.success(model.getMessage());
        } else
        {
            RxToast.error(model.getMessage());
        }

        if (model.isSuccess())
        {

            UploadFile uploadFile = model.getData();

            // On success the uploaded file is appended to column, the list this screen returns,
            // and the adapter reloads its rows from it; getData is expected to be non-null here.
            column.addFileItem(uploadFile.getId(), uploadFile.getName());
            mAdapter.update(column);

        }
    }

    @Override
    public void onMenuLeftClick(View v)
    {

        Intent intent = new Intent();

        // Returns every item column holds, including uploads and state changes made on this
        // screen, under "values" with RESULT_OK.
        intent.putParcelableArrayListExtra("values", column.getFileItems());

        getActivity().setResult(Activity.RESULT_OK, intent);

        getActivity().finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // Each row view carries its FileItem as its tag, set in MultiFileAdatper.getView.
        mSelectFileItem = (MultiFileColumn.FileItem) view.getTag();

        String url = null;
        // 273: file not yet uploaded, open its local link
        if(mSelectFileItem.getState() == 273)
        {
            url = mSelectFileItem.getLink();
        }
        else
        {
            // Uploaded files are fetched by id: a downloadUrl ending in ?a=1 and id 42 give
            // ?a=1&fileid=42, so downloadUrl must already hold a query string.
            url = String.format("%s&fileid=%s", downloadUrl, mSelectFileItem.getId());

        }

        // The viewer works on a single FileColumn, so one is built that mirrors the tapped item
        // and carries the chosen url.
        FileColumn fileColumn = new FileColumn();

        fileColumn.setEnabled(column.isEnabled());
        fileColumn.setKey(column.getKey());
        fileColumn.setFilename(mSelectFileItem.getFilename());
        fileColumn.setFileState(mSelectFileItem.getState());
        fileColumn.setFileUrl(url);

        final Intent intent = new Intent(getActivity(), ViewActivity_.class);

        intent.putExtra("column", (Parcelable)fileColumn);

        intent.putExtra("title", fileColumn.getTitle());
        intent.putExtra("actionUrl", url);
        intent.putExtra("isAdd", false);
        //单个数据
        intent.putExtra("single", true);
        //类型 1 为附件
        intent.putExtra("type", 1);
        intent.putExtra("className", "com.evvirio.bpm.form.event.FileViewFragment_");

        // REQUEST_VIEWFILE marks the viewer's reply; onActivityResult reads back the file state it returns.
        startActivityForResult(intent, FormContext.REQUEST_VIEWFILE);


    }

    @Override
    public void onMenuRightClick(View v)
    {
        // Any MIME type is accepted; the size is checked only after the pick returns.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // REQUEST_FILECHOOSER marks the file picker's reply in onActivityResult.
        startActivityForResult(Intent.createChooser(i, "文件选择"),FormContext.REQUEST_FILECHOOSER);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent d)
    {
        super.onActivityResult(requestCode, resultCode, d);

        // A cancelled pick or viewer that returns no Intent ends here, before either branch runs.
        if(d==null){
            return;
        }

        if(requestCode == FormContext.REQUEST_FILECHOOSER && resultCode  == Activity.RESULT_OK){
            Uri uri = d.getData();
            // The content Uri is resolved to a file path so the file's size can be read and the
            // file uploaded.
            String path = AndroidUtil.getFilePathFromUri(uri,getContext());
            File file = new File(path);

            // Files over 3 as measured by F.getFileSize in "m" units are refused with a warning,
            // and nothing is uploaded.
            if(F.getFileSize(file.length(),"m") > 3){
                RxToast.warning("请选择3M以内的文件大小!");
            }
            else {

                // The upload endpoint is actionUrl with the column key and event source appended;
                // for example, key attach gives actionUrl&Column=attach&EVENT_SOURCE=SwfUpload.
                String url = String.format("%s&Column=%s&EVENT_SOURCE=%s", actionUrl, column.getKey(), "SwfUpload");

                // The loading dialog stays up until the result event arrives in onEventMainThread.
                showDialogFragment(WrapDialogFragment.LOADING);
                mDataServer.uploadFile(url, file, column.getKey());

            }

        }

        // The viewer's reply is read whatever its resultCode, as long as it sends back a column.
        if(requestCode == FormContext.REQUEST_VIEWFILE && d.hasExtra("column")){

            if(mSelectFileItem != null)
            {
                FileColumn fColumn = (FileColumn) d.getParcelableExtra("column");
                // The tapped item is changed and the list redrawn only when the returned state
                // differs from the item's current one.
                if(fColumn.getFileState() != mSelectFileItem.getState())
                {
                    mSelectFileItem.setState(fColumn.getFileState());
                    mAdapter.update(column);
                }
            }

        }


    }

    /**
     * Adapter over its own list built from column's items; update must be called after column
     * changes, since rows read only this list.
     */
    class MultiFileAdatper extends BaseAdapter {

        private ArrayList<MultiFileColumn.FileItem> items;

        public void update(MultiFileColumn column)
        {
            // The list is refilled from column rather than appended to, so repeated updates never
            // duplicate rows; a null file list leaves the adapter empty.
            items.clear();
            if (column.getFileItems() != null) {
                items.addAll(column.getFileItems());
            }

            super.notifyDataSetChanged();
        }

        public MultiFileAdatper(MultiFileColumn column)
        {
            items = new ArrayList<>();

            if (column.getFileItems() != null) {
                items.addAll(column.getFileItems());
            }

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MultiFileColumn.FileItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; a tapped row is identified through its view tag, not an id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so an existing MultiFileItemViewHolder_ view is rebound instead
            // of rebuilt.
            if (convertView == null) {
                convertView = MultiFileItemViewHolder_.build(getContext());
            }

            MultiFileItemViewHolder holder = (MultiFileItemViewHolder) convertView;

            MultiFileColumn.FileItem data = getItem(position);

            // state 2: deleted file, shown struck through
            if(data.getState() == 2)
            {
                // The strike flag is set or cleared on every bind because a recycled row keeps the
                // paint flags of the item it showed before.
                holder.tvFilename.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                holder.tvFilename.getPaint().setFlags(0);
            }


            holder.tvFilename.setText(data.getFilename());

            // This tag is what onItemClick reads to find the tapped item.
            holder.setTag(data);

            return convertView;
        }
    }

}
