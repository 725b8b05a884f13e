/*
 * Checks two ways the app shows a form's document. A form cell's button starts OnlinePDF with the
 * cell key, and that screen's WebView loads the server's FormFile URL with the session cookie set.
 * A Report app item opens a ViewActivity_ whose ReportFragment shows the report file in a
 * MuPDFReaderView. writeData seeds the form data and a Quarter report pointing at reports/q3.pdf,
 * whose bytes come from pdf(). The page count and page proportions the second test checks follow
 * from that generated file. Each test calls loggedIn() before opening any screen.
 */
package com.evvirio.bpm.form;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.object.fragment.ReportFragment;
import com.evvirio.bpm.support.AppTest;
import com.evvirio.bpm.workflow.OnlinePDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online preview of a form's document (OnlinePDF), and the PDF pages the report screen draws
 * from the file it downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewTest extends AppTest {

    /** A two-page PDF, 200 x 100 points, with one line of text on its first page. */
    static byte[] pdf() {
        // Content stream for page 1: it selects font F1 at size 20, moves to (10, 40) and draws
        // the string. Page 2 has no /Contents and stays blank.
        String text = "BT /F1 20 Tf 10 40 Td (Quarter 3) Tj ET";
        // Objects are numbered by position plus one: 1 is the catalog, 2 the page tree, 3 and 4
        // the pages and 5 the stream. References such as 5 0 R depend on this order. /Length is
        // the text's char count, which equals its byte count because the text is ASCII.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 100] >>",
                "<< /Type /Page /Parent 2 0 R /Contents 5 0 R >>",
                "<< /Type /Page /Parent 2 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        // offsets[i] records where object i + 1 starts, counted in chars of the builder. This is
        // the byte offset the cross-reference table needs only because every char becomes one byte
        // in ISO-8859-1.
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // Start of the xref table, written after startxref at the end so a reader can find the
        // table.
        int xref = b.length();
        // The table covers objects 0 to 5, six entries. Entry 0 is the free list head with
        // generation 65535, and each entry line is exactly 20 bytes including the trailing space
        // and newline.
        b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Offsets are zero-padded to ten digits, as the fixed-width entry needs. The first
            // object starts after the 9-char header line, so its entry begins 0000000009.
            b.append(String.format("%010d 00000 n \n", offset));
        }
        // /Size is the entry count, 6, and /Root points at the catalog, object 1.
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // ISO-8859-1 keeps one byte per char, so the recorded offsets stay valid in the output
        // bytes.
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    protected void writeData(File dir) throws IOException {
        // Reuses FormFilesTest's form data so the contracts list and its Doc cell exist, then adds
        // a report keyed Quarter whose file lives under reports/.
        FormFilesTest.writeForm(dir);
        write(dir, "form-reports.json", "{Quarter:{title:'Quarter report', file:'reports/q3.pdf'}}");
        // The directory must exist first, because Files.write does not create parent directories.
        new File(dir, "reports").mkdirs();
        Files.write(new File(dir, "reports/q3.pdf").toPath(), pdf());
    }

    @Test
    public void documentCellOpensTheOnlinePreviewOfItsUrl() {
        loggedIn();
        FormActivity form = FormFilesTest.openForm(FormFilesTest.tapNew(FormFilesTest.openContracts(app)));
        // Robolectric records the activity this starts instead of launching it, so the next
        // started intent can be inspected.
        FormTest.cell(form, "Doc").findViewById(R.id.ntko_btn).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(OnlinePDF.class.getName(), started.getComponent().getClassName());
        assertEquals("Doc", started.getStringExtra("key"));
        // Feeds the recorded intent to a real OnlinePDF so its WebView load can be read back.
        OnlinePDF preview = Robolectric.buildActivity(OnlinePDF.class, started).setup().get();
        String loaded = shadowOf((WebView) preview.findViewById(R.id.mWebview)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.getUrl()));
        // The loaded URL must be on the test server and end with the FormFile request for
        // files/contract.pdf.
        assertTrue(loaded, loaded.endsWith("FormFile?path=files/contract.pdf"));
        // The preview asks in the app's session.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(loaded)).contains("JSESSIONID="));
        // The window header must show the preview title text.
        assertTrue(FormTest.shows(preview.findViewById(R.id.winhead), "在线预览"));
    }

    @Test
    public void reportPagesAreDrawnFromTheDownloadedPdf() {
        loggedIn();
        AppItem item = new AppItem();
        // A Report item puts a ReportFragment in flBody, as the cast below requires. Its Quarter
        // names match the key written to form-reports.json.
        item.setType("Report");
        item.setDescribe("Quarter");
        item.setObjectName("Quarter");
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class,
                ViewActivity_.intent(app).appItem(item).get()).setup().get();
        final ReportFragment report = (ReportFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // Download and rendering finish asynchronously, so the test waits until the frame's first
        // child is the reader view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return report.frameLayout.getChildCount() > 0 && report.frameLayout.getChildAt(0) instanceof MuPDFReaderView;
            }
        });
        MuPDFReaderView pages = (MuPDFReaderView) report.frameLayout.getChildAt(0);
        // Two pages, as the page tree's /Count 2 declares.
        assertEquals(2, pages.getAdapter().getCount());
        // The page indicator reads current / total and starts on the first page.
        assertTrue(FormTest.shows(report.frameLayout, "1 / 2"));
        // Rendering page 0 gives an ImageView that holds a bitmap.
        View page = pages.getAdapter().getView(0, null, pages);
        BitmapDrawable drawn = (BitmapDrawable) ((ImageView) page).getDrawable();
        int width = drawn.getBitmap().getWidth();
        // The MediaBox is 200 x 100, so the height is half the width at any render scale. For
        // example, a bitmap 400 wide must be 200 high.
        assertEquals(width / 2, drawn.getBitmap().getHeight());
        // Moving to index 1 must update the indicator to the second page.
        pages.setDisplayedViewIndex(1);
        assertTrue(FormTest.shows(report.frameLayout, "2 / 2"));
    }
}
