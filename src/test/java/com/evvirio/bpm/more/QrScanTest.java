/*
 * Runs the QR path end to end without a camera. picture draws a real QR code into a PNG, and scan
 * opens the chain QRScanActivity, ScanActivity, ActivityScanerCode the way a QR-scan item does.
 * read feeds the PNG in as the picker's answer and passes each activity's result back to the one
 * that started it. Starting an activity under Robolectric only records an intent, so the test
 * builds each next activity from that intent and returns results through receiveResult. Native
 * graphics mode keeps bitmaps decoded from the PNG real, so the reader sees actual pixels.
 */
package com.evvirio.bpm.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.custom.rxtools.view.ActivityScanerCode;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.qr.QRScanActivity;
import com.evvirio.bpm.qr.fragment.BpmWebView;
import com.evvirio.bpm.scan.zbar.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR scan: a QR-scan item opens the scanner, the code in the picture the camera gives goes to
 * plugins/qrcode/process and the object it names opens; a web page's scan hands the code to the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest extends MoreTest {

    @Override
    protected void writeData(File dir) throws IOException {
        writeLoginData(dir);
        // asset:A12 maps to a WebView with a url and asset:C3 to the type Gadget. asset:B7, used
        // by unknownCodeIsRefused, is absent from this file.
        write(dir, "more-qrcodes.json", "{'asset:A12': {data: {type:'WebView', describe:'Asset A12',"
                + " url:'/assets/A12.html'}}, 'asset:C3': {data: {type:'Gadget', describe:'Asset C3'}}}");
    }

    /** A picture of the QR code for text, as the camera would take it. */
    private Uri picture(String text) throws Exception {
        // Encodes at 300 by 300 pixels, one image pixel per matrix cell, with set cells black and
        // the rest white on an RGB image.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // Every call writes code.png in the same folder, and each test calls picture once.
        File file = folder.newFile("code.png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Opens the scan the way a QR-scan item does and hands the scanner the picture. */
    private ActivityController<QRScanActivity> scan(Uri picture) {
        loggedIn();
        AppItem item = new AppItem();
        item.setType("QRScan");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // showObject decides by the item's type; for QRScan it starts QRScanActivity from host, as
        // the next lines confirm.
        com.evvirio.bpm.webview.ObjectViewManager.getInstance().showObject(host, item);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), open.getComponent().getClassName());
        // Setting up the QR activity makes it start the scanner right away.
        ActivityController<QRScanActivity> qr = Robolectric.buildActivity(QRScanActivity.class, open).setup();

        Intent toScan = shadowOf(qr.get()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), toScan.getComponent().getClassName());
        ScanActivity scan = read(toScan, picture);
        // Hands the scanner's result code and data back as the answer to the same intent the QR
        // activity started.
        shadowOf(qr.get()).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return qr;
    }

    /** The scanner started by toScan reads the picture the camera gives. */
    private ScanActivity read(Intent toScan, Uri picture) {
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, toScan).setup();
        // The scanner delegates to the reader, which in turn asks for a picture.
        Intent toReader = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(ActivityScanerCode.class.getName(), toReader.getComponent().getClassName());
        ActivityController<ActivityScanerCode> reader = Robolectric.buildActivity(ActivityScanerCode.class, toReader)
                .setup();
        // The camera (here the picker the reader asks) answers with the picture.
        Intent camera = shadowOf(reader.get()).getNextStartedActivity();
        // Answers the reader's request with RESULT_OK and the picture's file URI as data; the
        // reader decodes it and finishes.
        shadowOf(reader.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(reader.get().isFinishing());
        // Passes the reader's result up to ScanActivity, which then finishes too; the caller reads
        // ScanActivity's result from the returned activity.
        shadowOf(scan.get()).receiveResult(toReader, shadowOf(reader.get()).getResultCode(),
                shadowOf(reader.get()).getResultIntent());
        assertTrue(scan.get().isFinishing());
        return scan.get();
    }

    @Test
    public void scannedCodeOpensTheObjectItNames() throws Exception {
        final QRScanActivity qr = scan(picture("asset:A12")).get();
        // The code is looked up on the server asynchronously, and the QR activity finishes once it
        // has acted on the answer.
        waitFor(() -> qr.isFinishing());
        assertEquals("asset:A12", server.getRequests("plugins/qrcode/process").get(0).get("qrcode"));
        Intent opened = shadowOf(qr).getNextStartedActivity();
        assertEquals(ViewActivity_.class.getName(), opened.getComponent().getClassName());
        // A WebView answer opens ViewActivity_ showing WebFragment_, with the answer's url in the
        // item.
        assertEquals("com.evvirio.bpm.qr.fragment.WebFragment_", opened.getStringExtra("className"));
        AppItem item = opened.getParcelableExtra("appitem");
        assertEquals("/assets/A12.html", item.getUrl());
    }

    @Test
    public void pageScanHandsTheCodeToThePage() throws Exception {
        loggedIn();
        AppItem item = new AppItem();
        item.setType("bpmWebView");
        item.setUrl("/pages/assets.html");
        HashMap<String, String> props = new HashMap<>();
        props.put("hideHead", "false");
        item.setProps(props);
        // These extras make ViewActivity_ put a BpmWebView into flBody, which the next line relies
        // on.
        ViewActivity_ view = Robolectric.buildActivity(ViewActivity_.class, new Intent(app, ViewActivity_.class)
                .putExtra("type", 0).putExtra("appitem", item).putExtra("isAlone", true)).setup().get();
        ((BpmWebView) view.getSupportFragmentManager().findFragmentById(R.id.flBody)).nativeScan();
        // The scanner intent may be recorded only after nativeScan returns, so the test polls for
        // it.
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent toScan = shadowOf(view).getNextStartedActivity();
        ScanActivity scan = read(new Intent(toScan), picture("asset:A12"));
        shadowOf(view).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The page gets the code through a javascript: URL that calls bpmCallback with the code as
        // a quoted string.
        assertEquals("javascript:bpmCallback(\"asset:A12\")",
                shadowOf((WebView) view.findViewById(R.id.newsWebView)).getLastLoadedUrl());
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        final QRScanActivity qr = scan(picture("asset:B7")).get();
        // An unknown code ends in a toast naming it; nothing opens and the QR activity finishes.
        waitForToast("Unknown code: asset:B7");
        assertTrue(qr.isFinishing());
        assertEquals(null, shadowOf(qr).getNextStartedActivity());
    }

    @Test
    public void aCodeForAnItemTypeTheAppLacksIsReported() throws Exception {
        final QRScanActivity qr = scan(picture("asset:C3")).get();
        // A known code whose type has no screen in the app ends in a toast naming the type, here
        // Gadget.
        waitForToast("Gadget尚未实现该功能!");
        assertTrue(qr.isFinishing());
        assertEquals(null, shadowOf(qr).getNextStartedActivity());
    }
}
