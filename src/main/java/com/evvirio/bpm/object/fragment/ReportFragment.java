/*
 * Loads a report layout for objectName, then either downloads the report file and shows it in a
 * MuPDF reader or opens a query form first. afterViews starts the DataServer load, and a
 * "loadData" event reaching onEventMainThread goes to showWeb. When the layout says to load,
 * DownloadTask saves the file and showReport renders it. Otherwise, or when the search button is
 * tapped, showQuery places a QueryFragment in flBody. That fragment's result returns through
 * setQueryResult into showWeb again. mUiLayout holds the last successful layout and gates the
 * search button.
 */
package com.evvirio.bpm.object.fragment;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.form.event.DataServer;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EFragment(R.layout.fragment_report)
public class ReportFragment extends BaseFragment implements LBNavigatorTitle.MenuRightClick, QueryInterface {

    @FragmentArg(value = "objectName")
    public String objectName;
    @FragmentArg(value = "title")
    public String title;
    @ViewById(R.id.fl)
    public RelativeLayout frameLayout;

    @ViewById(R.id.pbWaiting)
    public View pbWaiting;

    private MuPDFReaderView mDocView;
    private View mButtonsView;
    private TextView mPageNumberView;

    private MuPDFCore core;

    private ObjectUILayout mUiLayout;

    private DataServer mDataServer;

    @AfterViews
    public void afterViews() {
        mDataServer = new DataServer();
        mNavigatorTitle.setTitle(title);
        loadData();
    }

    private void loadData() {
        pbWaiting.setVisibility(View.VISIBLE);
        // A relative path handed to DataServer. The result is handled as a "loadData" event in
        // onEventMainThread.
        String url = "/UIProcessor?Table=" + objectName + "&loadModel=true&UIMode=UIMODE.REPORT";
        mDataServer.loadData(url);
    }

    @Override
    public void onMenuRightClick(View v) {
        if (mUiLayout != null) {
            showQuery();
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        // The spinner is hidden for every event before the op is checked.
        pbWaiting.setVisibility(View.GONE);
        if (event.getOp().equals("loadData")) {
            showWeb((RetModel) event.get("result"));
        }
    }

    public void showWeb(RetModel ret) {
        if (!ret.isSuccess()) {
            showError(ret.getMessage());
        } else {
            // Assumes a successful result is an ObjectUILayout; any other RetModel type throws
            // ClassCastException here.
            mUiLayout = (ObjectUILayout) ret;
            mNavigatorTitle.setTitle(mUiLayout.getTitle());
            // The search button appears only when the layout has a parameter form for the query.
            if (mUiLayout.getParameter() != null) {
                mNavigatorTitle.setRightBtnDrawable(R.drawable.clj_search, this);
            }
            if(mUiLayout.isLoad()){
                pbWaiting.setVisibility(View.VISIBLE);
                String url = mUiLayout.getUrl() + "&requestType=app";
                // getFullUrl turns the relative URL into an absolute one, which java.net.URL in
                // DownloadTask requires.
                new DownloadTask().execute(AppSession.getInstance().getHttpServer().getFullUrl(url));
            }else{
                // With no file to load, the query form opens at once so the user can supply
                // parameters.
                showQuery();
            }
        }
    }

    private void showReport(String filePath){
        pbWaiting.setVisibility(View.GONE);
        // If the constructor throws, core keeps its earlier value. The first time that is null, so
        // nothing is shown and no error appears.
        try {
            core = new MuPDFCore(getActivity(), filePath);
        }catch (Exception e){

        }
        if (core != null) {
            // Clears any earlier reader so a new report replaces the old one instead of stacking
            // on it.
            frameLayout.removeAllViews();

            // Now create the UI.
            mButtonsView = getActivity().getLayoutInflater().inflate(R.layout.report_buttons, null);
            mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);
            mDocView = new MuPDFReaderView(getActivity()) {
                @Override
                protected void onMoveToChild(int i) {
                    if (core == null)
                        return;
                    // For i = 2 in a 10-page document the label reads "3 / 10"; the index starts
                    // at zero.
                    mPageNumberView.setText(String.format("%d / %d", i + 1, core.countPages()));
                    super.onMoveToChild(i);
                }
            };
            mDocView.setAdapter(new MuPDFPageAdapter(getActivity(),core));
            mDocView.setDisplayedViewIndex(0);

            frameLayout.addView(mDocView);
            // Added after the reader so that the RelativeLayout draws the buttons on top of it.
            frameLayout.addView(mButtonsView);
        }
    }


    private void showQuery() {
        BaseFragment fragment = QueryFragment_.builder().arg("ischildfregment", true).formObject(mUiLayout.getParameter()).build();
        // addToBackStack lets QueryFragment close itself with
        // getParentFragment().getChildFragmentManager().popBackStack().
        getChildFragmentManager().beginTransaction().replace(R.id.flBody, fragment).addToBackStack(null).commit();
    }

    @Override
    public void setQueryResult(Object result) {
        // QueryFragment passes a RetModel; only an ObjectUILayout result re-runs showWeb, and
        // other types are ignored.
        if (result instanceof ObjectUILayout) {
            showWeb((ObjectUILayout) result);
        }
    }

    class DownloadTask extends AsyncTask<String, String, File> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected File doInBackground(String... sUrl) {
            HttpURLConnection urlConnection = null;
            FileOutputStream fos = null;

            try {
                URL url = new URL(sUrl[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The session cookie goes with the request, because this connection does not use
                // the app's HttpServer.
                urlConnection.addRequestProperty("Cookie", AppSession.getInstance().getCookieString());
                urlConnection.connect();
                // 获取文件名
                String fileName = getAttachmentFileName(urlConnection);
                // getDownloadDir ends with "/", so plain concatenation gives a path inside the
                // Download folder.
                String destinationPath = getDownloadDir() + fileName;
                File file = new File(destinationPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(destinationPath);
                InputStream inputStream = urlConnection.getInputStream();

                // Copies the body in chunks of up to 1024 bytes until read returns -1.
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bufferLength);
                }
                // The finally block still closes the stream and disconnects before the file
                // reaches onPostExecute.
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {

                    }
                }
            }
            // Reached after any exception, so onPostExecute shows the failure message.
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null && result.getPath() != null) {
                showReport(result.getPath());
            } else {
                showError("获取报表文件失败!");
            }
        }

        private String getAttachmentFileName(HttpURLConnection urlConnection) {
            String fileName = null;
            String cd = urlConnection.getHeaderField("Content-Disposition");
            if (cd != null) {
                // The lookbehind takes the run of non-blank characters after "filename=". For
                // "attachment; filename=report.pdf" that is "report.pdf".
                String regex = "(?<=filename=)(\\S*)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(cd);
                if (matcher.find()) {
                    fileName = matcher.group();
                    try {
                        // The header text is decoded as ISO-8859-1, so taking those bytes again as
                        // UTF-8 recovers names sent as raw UTF-8.
                        fileName = new String(fileName.getBytes("iso8859-1"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Keeps only the last path segment, so "a/b/r.pdf" becomes "r.pdf" and the
                    // file stays in the download folder.
                    fileName = new File(fileName).getName();
                }
            }
            // A missing, empty, "." or ".." name becomes the current milliseconds followed by
            // ".tmp".
            if (StringUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
                fileName = System.currentTimeMillis() + ".tmp";
            }
            return fileName;
        }

        private String getDownloadDir() {
            String dir = null;
            // Uses external storage when FileUtil reports an SD card, otherwise the app's internal
            // files directory.
            if (FileUtil.existSDcard()) {
                dir = Environment.getExternalStorageDirectory() + "/Download/";
            } else {
                dir = getActivity().getFilesDir() + "/Download/";
            }
            return dir;
        }
    }
}
