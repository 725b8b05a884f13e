/*
 * Checks the contact card reached from the contacts tab: its dial, save-contact, add-friend and
 * share buttons, and the QR code the share screen draws. openBobsCard walks the contact list to
 * the card and builds it. The tests then inspect started intents, toasts and loadXMPP plugin
 * requests, which requests counts and last picks out, while decode reads the vCard text back from
 * the QR bitmap with ZXing. The second test swaps Rx's new-thread scheduler for a TestScheduler to
 * hold back the friend check of a card that is already destroyed.
 */
package com.evvirio.bpm.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.support.AppTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactCardTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        ImData.write(dir, 1);
    }

    /** From the contacts tab: head office, then Bob; returns his card. */
    private ViewActivity_ openBobsCard() {
        loggedIn();
        ViewActivity_ contacts = Robolectric.buildActivity(ViewActivity_.class, ImData.module("contacts", "Contacts"))
                .setup().get();
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.contactsRecycle);
        // After the first tap the list holds two entries, and row 1 is the one the card is opened
        // from.
        ImData.tapRow(list, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        ImData.tapRow(list, 1);
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Each poll drains every pending start and keeps the last one with a className
                // extra, because getNextStartedActivity removes what it returns and other starts
                // may come first.
                while ((next = shadowOf(contacts).getNextStartedActivity()) != null) {
                    started[0] = next.hasExtra("className") ? next : started[0];
                }
                return started[0] != null;
            }
        });
        Intent card = started[0];
        assertEquals("com.evvirio.bpm.im.ui.ContactsDetailFragment_", card.getStringExtra("className"));
        // The card's intent is launched by hand into a fresh ViewActivity_.
        return Robolectric.buildActivity(ViewActivity_.class, card).setup().get();
    }

    @Test
    public void cardDialsSavesAddsFriendAndSharesItsValuesAsQr() throws Exception {
        final ViewActivity_ card = openBobsCard();
        assertEquals("Bob", ((TextView) card.findViewById(R.id.tvUser)).getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.findViewById(R.id.addFriend).isShown();
            }
        });
        RecyclerView rows = (RecyclerView) card.findViewById(R.id.recyclerview);
        // Row 2 of the card's value list holds the phone number, and its icon starts an
        // ACTION_DIAL intent, which places no call.
        ImData.row(rows, 2).findViewById(R.id.ivPhone).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        card.findViewById(R.id.saveCard).performClick();
        // Saving hands the card's phone, email and company values over as extras of an
        // ACTION_INSERT intent.
        Intent save = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("13800000002", save.getStringExtra("phone"));
        assertEquals("bob@example.com", save.getStringExtra("email"));
        assertEquals("Evvirio", save.getStringExtra("company"));

        card.findViewById(R.id.addFriend).performClick();
        waitForToast(card.getString(R.string.addFriendSuccess));
        Map<String, String> added = last("addFriend");
        // The request names Bob's user id, 1002, and goes through the loadXMPP action.
        assertEquals("1002", added.get("UID"));
        assertEquals("loadXMPP", added.get("action"));

        card.findViewById(R.id.share).performClick();
        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals("com.evvirio.bpm.im.ui.QRCodeShareFragment_", share.getStringExtra("className"));
        // The share screen draws the code after it opens, so the test waits until the image holds
        // a bitmap.
        final ViewActivity_ qr = Robolectric.buildActivity(ViewActivity_.class, share).setup().get();
        final ImageView code = (ImageView) qr.findViewById(R.id.imgCode);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable;
            }
        });
        String vcard = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
        // The vCard carries the same values the save intent did.
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD\nFN:Bob\n"));
        assertTrue(vcard, vcard.contains("\nORG:Evvirio\nTEL:13800000002\nEMAIL:bob@example.com\nEND:VCARD"));
    }

    @Test
    public void friendIsNotAddedTwice() {
        final ViewActivity_ card = openBobsCard();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.findViewById(R.id.addFriend).isShown();
            }
        });
        card.findViewById(R.id.addFriend).performClick();
        waitForToast(card.getString(R.string.addFriendSuccess));
        card.findViewById(R.id.addFriend).performClick();
        waitForToast(card.getString(R.string.isFriend));
        // The second tap sends nothing, so only one addFriend request reaches the server.
        assertEquals(1, requests("addFriend"));

        // A card left before its friend check answers takes no answer and shows no error; the
        // check waits on a test scheduler until the card is gone.
        TestScheduler held = new TestScheduler();
        // Work scheduled on Schedulers.newThread() now queues on held and runs only when
        // triggerActions is called.
        RxJavaHooks.setOnNewThreadScheduler(scheduler -> held);
        try {
            // A second card for the same contact is built and taken through pause, stop and
            // destroy while its check is still queued.
            Robolectric.buildActivity(ViewActivity_.class, card.getIntent()).setup().pause().stop().destroy();
            int shown = ShadowToast.shownToastCount();
            held.triggerActions();
            // Idling the main looper runs anything the released check posted back, so a late toast
            // would be counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown, ShadowToast.shownToastCount());
        } finally {
            // Restoring the hooks in finally keeps the held scheduler out of later tests, even
            // when an assertion fails.
            RxJavaHooks.reset();
        }
    }

    /**
     * Counts loadXMPP plugin requests whose actionType matches; a request without that key never
     * matches, since equals on null is false.
     */
    private int requests(String actionType) {
        int n = 0;
        for (Map<String, String> r : server.getRequests("plugin/app.do?action=loadXMPP")) {
            if (actionType.equals(r.get("actionType"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Each match overwrites the last, so the newest one wins; returns null when none matched.
     */
    private Map<String, String> last(String actionType) {
        Map<String, String> found = null;
        for (Map<String, String> r : server.getRequests("plugin/app.do?action=loadXMPP")) {
            if (actionType.equals(r.get("actionType"))) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with stride w, into ZXing's luminance source,
     * then binarises and decodes them. QRCodeReader throws when it finds no readable code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }
}
