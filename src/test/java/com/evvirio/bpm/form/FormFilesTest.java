/*
 * Drives the Contract list and its New form under Robolectric, against a server whose data files
 * writeForm lays down: the tables, plus the scan file the Scan element points at. Each test logs
 * in, opens the list with openContracts, taps New with tapNew, and opens the form with openForm.
 * It then opens a file cell's screen, answers that screen's chooser, camera, gallery or crop
 * intent by writing the file itself, and hands the screen's result back with receiveResult. The
 * shared listScreen controller links tapNew, which pauses the list, to submitAndFind, which
 * resumes it and waits for the saved row. Checks read the requests the server recorded under
 * OperateProcessor.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.FileViewFragment;
import com.evvirio.bpm.form.event.MultiFileFragment;
import com.evvirio.bpm.form.model.FileColumn;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.object.fragment.ObjectFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attachments of a form opened by the New operator of the Contract list: one file replaced,
 * downloaded and kept; several files; a photo taken, cropped and uploaded; the form's submit then
 * carries the kept files to the saved record.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFilesTest extends AppTest {

    /**
     * The Contract model lists the three file columns. The form gives Scan a file already on the
     * server (scan-v1.pdf, fileState 0), gives Annexes an empty fileItems list and gives Photo
     * fileState 1. The delete test later expects fileState 2 after a delete. The one row in rows
     * lets openContracts see a loaded list before tapping New.
     */
    static final String TABLES = "{Contract:{title:'Contracts', pageSize:20,"
            + " model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[{name:'Scan', title:'Scan'},"
            + " {name:'Annexes', title:'Annexes'}, {name:'Photo', title:'Photo'}]},"
            + " operators:[{name:'Add', text:'New', recType:0}, {name:'Delete', text:'Remove', recType:1}],"
            + " form:{title:'Contract', sections:[{title:'Main', elements:["
            + " {type:'LBEditElement', key:'Name', title:'Name', enabled:true},"
            + " {type:'LBFileElement', key:'Scan', title:'Scan', enabled:true, value:'att-Scan', filename:'scan-v1.pdf',"
            + " fileUrl:'/FormFile?path=files/scan-v1.pdf', fileState:0},"
            + " {type:'LBMultiFileElement', key:'Annexes', title:'Annexes', enabled:true, value:'att-Annexes',"
            + " fileUrl:'/FormFile?Table=Contract&Column=Annexes', fileItems:[]},"
            + " {type:'LBImageElement', key:'Photo', title:'Photo', enabled:true, value:'att-Photo', fileState:1},"
            + " {type:'LBDataListElement', key:'Lines', title:'Lines', enabled:true, recordCount:2, allowNew:true,"
            + " allowEdit:true, allowDelete:true, extendButtons:[{name:'sum', text:'Sum', eventName:'extend.sum', recType:0}]},"
            + " {type:'LBEditElement', key:'Total', title:'Total', enabled:true},"
            + " {type:'BPMNTKOElement', key:'Doc', title:'Document', enabled:true, url:'/FormFile?path=files/contract.pdf'},"
            + " {type:'LBGeocodingElement', key:'Site', title:'Site', enabled:true}]}]},"
            + " rows:[{id:'ID=1', Code:'K1', Name:'Lease'}]}}";

    /**
     * Written as files/scan-v1.pdf, so the download test can compare the opened file to these
     * bytes one for one.
     */
    static final byte[] SCAN = "scan, first version".getBytes(StandardCharsets.UTF_8);

    /**
     * Takes config, users and nav from the list test unchanged and swaps in this file's tables, so
     * the Contract form is the one served.
     */
    static void writeForm(File dir) throws IOException {
        write(dir, "config.json", ObjectListTest.CONFIG);
        write(dir, "users.json", ObjectListTest.USERS);
        write(dir, "nav.json", ObjectListTest.NAV);
        write(dir, "form-tables.json", TABLES);
        // Files.write does not create parent directories, so the files folder must exist before
        // the scan is written into it.
        new File(dir, "files").mkdirs();
        Files.write(new File(dir, "files/scan-v1.pdf").toPath(), SCAN);
    }

    @Override
    protected void writeData(File dir) throws IOException {
        writeForm(dir);
    }

    /**
     * The screens of the test under way; a screen with another on top of it is paused, as on a
     * device, so it does not take the events of the screen on top.
     */
    static ActivityController<ViewActivity_> listScreen;
    static ActivityController<FormActivity> formScreen;

    /** The Contract list, as the main screen opens a nav item of type Object. */
    static ObjectFragment openContracts(android.content.Context context) {
        // The type Object and the object name Contract send the main screen to the Contract table
        // of TABLES, as its nav item would.
        AppItem item = new AppItem();
        item.setType("Object");
        item.setDescribe("Contracts");
        item.setObjectName("Contract");
        // The controller is kept so that tapNew can pause this screen and submitAndFind can resume
        // it before the form's result arrives.
        listScreen = Robolectric.buildActivity(ViewActivity_.class,
                ViewActivity_.intent(context).appItem(item).get()).setup();
        ViewActivity_ screen = listScreen.get();
        final ObjectFragment list = (ObjectFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // The rows load from the server after setup returns; tapping New before the one row shows
        // would act on a list that has not loaded yet.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ObjectListTest.rows(list).getCount() > 0;
            }
        });
        return list;
    }

    /** Taps New in the list's menu and opens the form it answers; returns the form's intent. */
    static ShadowActivity.IntentForResult tapNew(ObjectFragment list) {
        // The right menu click opens a popup of the list's operators; the latest popup the
        // application shows is taken as that menu.
        list.onMenuRightClick(null);
        PopupWindow menu = shadowOf(list.getActivity().getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        FormTest.find(menu.getContentView(), "New").performClick();
        // startedFor skips other activities the list started and returns the form's request. Its
        // intent is later used to route the form's result back.
        ShadowActivity.IntentForResult started = FormTest.startedFor(list.getActivity(), FormActivity.class);
        listScreen.pause();
        return started;
    }

    static FormActivity openForm(ShadowActivity.IntentForResult started) {
        // The form reads its extras from a parcel round trip, not from the objects the list put in
        // the intent.
        formScreen = Robolectric.buildActivity(FormActivity.class, copy(started.intent)).setup();
        return formScreen.get();
    }

    /**
     * A copy of intent through a Parcel, as it reaches another activity on a device (under
     * Robolectric the extras would be the sender's own objects).
     */
    static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it must be rewound before the intent can
            // be read back from the start.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // In finally, so the parcel goes back to its pool even when reading the intent throws.
            parcel.recycle();
        }
    }

    /** The result activity set, copied as it reaches the activity that asked for it. */
    static Intent result(Activity activity) {
        return copy(shadowOf(activity).getResultIntent());
    }

    /** Opens the screen the cell started for a result in ViewActivity_ and returns its fragment. */
    static Fragment openViewFor(Activity form, ShadowActivity.IntentForResult started) {
        // The intent's extras decide which fragment ViewActivity_ puts in flBody; callers cast it
        // to FileViewFragment or MultiFileFragment.
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class, copy(started.intent)).setup().get();
        return screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
    }

    /** Answers the file chooser the fragment started with file. */
    static void chooseFile(Fragment fragment, File file) {
        // Takes the next activity the screen started for a result. The assertion fails at once if
        // the add button started anything other than a chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A file uri as the result's data stands for the file a user would pick; the chooser's own
        // intent is passed so the result matches its request.
        shadowOf(fragment.getActivity()).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    private File file(String name, String text) throws IOException {
        // A new folder per call, so two files of the same name in one test never overwrite each
        // other.
        File f = new File(folder.newFolder(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Submits the form, hands its result to the list and waits for the saved record there. */
    static Map<String, String> submitAndFind(final FormActivity form, final ObjectFragment list,
                                             ShadowActivity.IntentForResult started, final String name) {
        // The name typed here is also the key by which the saved record is found in the list
        // below.
        FormTest.edit(form, "Name").setText(name);
        form.onMenuRightClick(null);
        // The save goes to the server after the click returns; the form finishes only once it has
        // answered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The list is resumed before it receives the result, in the order a device would use.
        listScreen.resume();
        shadowOf(list.getActivity()).receiveResult(started.intent, Activity.RESULT_OK, result(form));
        // A one-slot array lets the anonymous Callable hand back the map, since it can only
        // capture effectively final locals.
        final Map<String, String>[] found = new Map[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every row is scanned on each poll, since the list reloads after the result. Only
                // the three file columns of the row whose Name matches are copied out.
                for (int i = 0; i < ObjectListTest.rows(list).getCount(); i++) {
                    if (name.equals(ObjectListTest.rows(list).getItem(i).get("Name"))) {
                        found[0] = new java.util.HashMap<String, String>();
                        for (String key : new String[]{"Scan", "Annexes", "Photo"}) {
                            found[0].put(key, ObjectListTest.rows(list).getItem(i).get(key));
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static Map<String, String> last(StandInServer server, String call) {
        // Returns the latest recorded request of that call; with none recorded, get(-1) throws
        // IndexOutOfBoundsException.
        List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }

    @Test
    public void oneFileIsDownloadedReplacedAndSavedWithTheRecord() throws IOException {
        loggedIn();
        ObjectFragment list = openContracts(app);
        ShadowActivity.IntentForResult started = tapNew(list);
        final FormActivity form = openForm(started);
        // The Scan cell starts ViewActivity_ for a result; open keeps that request so the view's
        // result can be sent back to the form.
        FormTest.cell(form, "Scan").performClick();
        ShadowActivity.IntentForResult open = FormTest.startedFor(form, ViewActivity_.class);
        final FileViewFragment view = (FileViewFragment) openViewFor(form, open);
        // The screen first shows the filename the form element declared.
        assertEquals("scan-v1.pdf", view.tvFilename.getText().toString());

        // Download opens the file the server sent.
        view.btnDownload.performClick();
        // The download finishes after the click, so each poll takes the next started activity
        // until it is a view intent; any other intent taken on the way is dropped.
        final Intent[] opened = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                opened[0] = shadowOf(view.getActivity()).getNextStartedActivity();
                return opened[0] != null && Intent.ACTION_VIEW.equals(opened[0].getAction());
            }
        });
        // The view intent's data is a file path, and its bytes equal SCAN, so the file opened is
        // the one the server holds.
        assertTrue(Arrays.equals(SCAN, Files.readAllBytes(new File(opened[0].getData().getPath()).toPath())));
        assertEquals(View.VISIBLE, view.btnOpen.getVisibility());

        // A new file picked in the chooser is uploaded and named as the server keeps it.
        view.ibAdd.performClick();
        // The add button opens the chooser, answered here with a second version the test writes
        // itself.
        chooseFile(view, file("scan-v2.pdf", "scan, second version"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "scan-v2.pdf".equals(view.tvFilename.getText().toString());
            }
        });
        // The latest OperateProcessor request is the upload, tagged SwfUpload for the Scan column.
        Map<String, String> upload = last(server, "OperateProcessor");
        assertEquals("SwfUpload", upload.get("EVENT_SOURCE"));
        assertEquals("Scan", upload.get("Column"));

        // The left menu closes the view screen with its result, which then goes back to the form
        // under the request the form made.
        view.onMenuLeftClick(null);
        assertTrue(view.getActivity().isFinishing());
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, result(view.getActivity()));
        assertTrue(FormTest.shows(FormTest.cell(form, "Scan"), "scan-v2.pdf"));

        Map<String, String> saved = submitAndFind(form, list, started, "Office");
        // The submit carries the column's reference; the server saved the kept file with it.
        assertEquals("att-Scan", saveRequest(server).get("Scan"));
        assertEquals("scan-v2.pdf", saved.get("Scan"));
    }

    /** The form's last Save as the app sent it. */
    static Map<String, String> saveRequest(StandInServer server) {
        // Keeps the last Save among the requests without an EVENT_SOURCE, which sets it apart from
        // uploads, deletes and other events. Returns null when there is none.
        Map<String, String> save = null;
        for (Map<String, String> r : server.getRequests("OperateProcessor")) {
            if ("Save".equals(r.get("Operator")) && r.get("EVENT_SOURCE") == null) {
                save = r;
            }
        }
        return save;
    }

    @Test
    public void severalFilesAndAPickedImageAreUploadedAndSaved() throws IOException {
        loggedIn();
        ObjectFragment list = openContracts(app);
        ShadowActivity.IntentForResult started = tapNew(list);
        final FormActivity form = openForm(started);

        FormTest.cell(form, "Annexes").performClick();
        ShadowActivity.IntentForResult open = FormTest.startedFor(form, ViewActivity_.class);
        final MultiFileFragment files = (MultiFileFragment) openViewFor(form, open);
        // The list starts empty because the form declared no fileItems for Annexes.
        assertEquals(0, files.lvList.getAdapter().getCount());
        // On this screen the right menu opens the chooser straight away, which chooseFile checks.
        files.onMenuRightClick(null);
        chooseFile(files, file("annex-a.txt", "annex A"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return files.lvList.getAdapter().getCount() == 1;
            }
        });
        // The upload request names the Annexes column, so the file went to that column and not to
        // Scan.
        assertEquals("Annexes", last(server, "OperateProcessor").get("Column"));

        // The uploaded file opens from the list and downloads as the server keeps it.
        files.onItemClick(files.lvList, files.lvList.getAdapter().getView(0, null, files.lvList), 0, 0);
        final FileViewFragment item = (FileViewFragment) openViewFor(files.getActivity(),
                FormTest.startedFor(files.getActivity(), ViewActivity_.class));
        // For a file opened from the list the add button is hidden, so the file cannot be replaced
        // from here.
        assertEquals(View.GONE, item.ibAdd.getVisibility());
        item.btnDownload.performClick();
        final Intent[] opened = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                opened[0] = shadowOf(item.getActivity()).getNextStartedActivity();
                return opened[0] != null && Intent.ACTION_VIEW.equals(opened[0].getAction());
            }
        });
        assertEquals("annex A", new String(Files.readAllBytes(new File(opened[0].getData().getPath()).toPath()),
                StandardCharsets.UTF_8));
        files.onMenuLeftClick(null);
        // By its request code: Robolectric matches a result to the last intent alike, the item's.
        shadowOf(form).callOnActivityResult(open.requestCode, Activity.RESULT_OK, result(files.getActivity()));
        // The Annexes cell then shows exactly this summary text for its file list.
        assertTrue(FormTest.shows(FormTest.cell(form, "Annexes"), "共1个文件"));

        // The photo, picked from the gallery, which writes it where the cell asked.
        FormTest.cell(form, "Photo").performClick();
        // The popup entry matched by this text is the one that starts the gallery request checked
        // below.
        FormTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), "从相册选择").performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The app names the output file in EXTRA_OUTPUT. With no gallery app to run, the test
        // writes the picked bytes there and answers with an empty intent, so the app must read the
        // file at that path.
        final Uri picked = gallery.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(picked.getPath()).toPath(), "picked".getBytes(StandardCharsets.UTF_8));
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photo upload runs after the result; the wait ends once the latest request is
                // an upload for the Photo column.
                return "Photo".equals(last(server, "OperateProcessor").get("Column"));
            }
        });

        Map<String, String> saved = submitAndFind(form, list, started, "Depot");
        assertEquals("annex-a.txt", saved.get("Annexes"));
        // The saved Photo carries the name of the file written at the output path.
        assertEquals(new File(picked.getPath()).getName(), saved.get("Photo"));
    }

    /**
     * The device's media provider, which turns the camera's file output into a content uri for
     * an app of target SDK below 30; here it answers with the same file.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever the arg is, the answer is a file uri of it under EXTRA_STREAM; the other
            // methods return null or 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void takenPhotoIsCroppedAndTheCroppedPictureUploaded() throws IOException {
        // Attached and registered under the MediaStore authority before the form opens, so the
        // form's resolver calls to that authority reach this provider.
        MediaProvider media = new MediaProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        loggedIn();
        ObjectFragment list = openContracts(app);
        ShadowActivity.IntentForResult started = tapNew(list);
        final FormActivity form = openForm(started);
        FormTest.cell(form, "Photo").performClick();
        FormTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), "拍照").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's output path: the test writes the full picture there, as the camera would.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(shot.getPath()).toPath(), "full picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // After the camera result the form asks for a crop of that same uri, with its own output
        // file.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(shot, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Different bytes here, and the saved name checked below, show which of the two files was
        // uploaded.
        Files.write(new File(cropped.getPath()).toPath(), "cropped".getBytes(StandardCharsets.UTF_8));
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Photo".equals(last(server, "OperateProcessor").get("Column"));
            }
        });
        // The server kept the cropped picture, not the full one.
        Map<String, String> saved = submitAndFind(form, list, started, "Yard");
        assertEquals(new File(cropped.getPath()).getName(), saved.get("Photo"));
    }

    @Test
    public void deletedFileIsStruckThroughAndRestored() throws IOException {
        loggedIn();
        ObjectFragment list = openContracts(app);
        ShadowActivity.IntentForResult started = tapNew(list);
        final FormActivity form = openForm(started);
        FormTest.cell(form, "Scan").performClick();
        ShadowActivity.IntentForResult open = FormTest.startedFor(form, ViewActivity_.class);
        final FileViewFragment view = (FileViewFragment) openViewFor(form, open);
        // A new file is uploaded first, so there is a file on the server to delete.
        view.ibAdd.performClick();
        chooseFile(view, file("scan-v3.pdf", "third"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "scan-v3.pdf".equals(view.tvFilename.getText().toString());
            }
        });

        // Delete from the server: the screen closes with the file marked deleted.
        view.onMenuRightClick(null);
        // The popup entry matched by this text is the delete from the server, which closes the
        // screen.
        FormTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), "从服务器删除").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getActivity().isFinishing();
            }
        });
        // The latest request is the delete, tagged SwfDeleteAttach.
        assertEquals("SwfDeleteAttach", last(server, "OperateProcessor").get("EVENT_SOURCE"));
        Intent result = result(view.getActivity());
        // The column in the screen's result carries fileState 2 after the delete.
        assertEquals(2, ((FileColumn) result.getParcelableExtra("column")).getFileState());
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, result);
        TextView value = (TextView) FormTest.cell(form, "Scan").findViewById(R.id.tvValue);
        // The strike-through flag is one bit in the paint flags, tested with a mask.
        assertTrue((value.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Opened again, the deleted file offers restore, which the server undoes.
        FormTest.cell(form, "Scan").performClick();
        open = FormTest.startedFor(form, ViewActivity_.class);
        final FileViewFragment again = (FileViewFragment) openViewFor(form, open);
        // For a deleted file the download button carries a restore label instead of the download
        // label.
        assertEquals("恢复原文件", again.btnDownload.getText().toString());
        again.btnDownload.performClick();
        // The restore runs after the click; the button's label changes back to the download text
        // once the server has answered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载原文件".equals(again.btnDownload.getText().toString());
            }
        });
        assertEquals("SwfUnDeleteAttach", last(server, "OperateProcessor").get("EVENT_SOURCE"));
        Map<String, String> saved = submitAndFind(form, list, started, "Annex office");
        // After the restore, the record saves the uploaded scan-v3.pdf.
        assertEquals("scan-v3.pdf", saved.get("Scan"));
    }

    @Test
    public void fileOverThreeMegabytesIsRefusedBeforeUpload() throws IOException {
        loggedIn();
        FormActivity form = openForm(tapNew(openContracts(app)));
        FormTest.cell(form, "Scan").performClick();
        FileViewFragment view = (FileViewFragment) openViewFor(form, FormTest.startedFor(form, ViewActivity_.class));
        File big = new File(folder.newFolder(), "big.pdf");
        // 3 * 1024 * 1024 + 1024 = 3,146,752 bytes, 1 KiB over 3 MiB, so any 3 MB limit refuses
        // it.
        Files.write(big.toPath(), new byte[3 * 1024 * 1024 + 1024]);
        view.ibAdd.performClick();
        chooseFile(view, big);
        // The refusal comes as a toast, before any request, and the shown filename stays the first
        // version.
        waitForToast("请选择3M以内的文件大小!");
        assertEquals("scan-v1.pdf", view.tvFilename.getText().toString());
        // No request recorded in the whole test is an upload.
        for (Map<String, String> r : server.getRequests("OperateProcessor")) {
            assertFalse("SwfUpload".equals(r.get("EVENT_SOURCE")));
        }
    }
}
