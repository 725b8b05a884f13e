/*
 * Robolectric tests of the feed module, run against fixture files that writeData writes for the
 * base class's test server. Each test opens the feed screen, waits for the list to load
 * asynchronously through rows and waitFor, then drives taps by hand. A tap that starts another
 * screen is handled the same way each time: take the started intent, build that activity with
 * Robolectric, act on it, and hand its result back with receiveResult. Assertions cover both the
 * views shown and the requests the server recorded. row and layOutTall make list rows actually lay
 * out, so row lookups only work after rows has seen the page load.
 */
package com.evvirio.bpm.feed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.common.widget.inputface.InputLayout;
import com.evvirio.bpm.feed.adapter.view.FeedListAdapterViewHolder;
import com.evvirio.bpm.feed.fragment.FeedListFragment;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.feed.view.FeedTopicGroup;
import com.evvirio.bpm.feed.view.FeedTopicItemView;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen qualifier lets every row of a loaded page lay out at once, so row can find
 * a feed at any position without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class FeedTest extends AppTest {

    /** The data every test of this area starts from: alice (1001) and bob (1002). */
    static void writeUsers(File dir, String navType) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:'', isMultiScheme:false, push:{push_enabled:false},"
                + " latestVersion:{version:'1.0.0', name:'app.apk'}}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        // One menu entry of the given type, whose id matches selectedScheme, so the main screen's
        // only module is that type.
        write(dir, "nav.json", "{nav:[{id:'1', type:'" + navType + "', describe:'M', properties:{}, url:'',"
                + " icon:'news'}], selectedScheme:'1'}");
    }

    /** Opens a module as the app does for a menu item of that type: ViewActivity_ with the AppItem. */
    static ActivityController<ViewActivity_> openModule(android.content.Context app, String type) {
        // Type and describe carry the same value; the type alone picks the module the screen
        // hosts.
        AppItem item = new AppItem();
        item.setType(type);
        item.setDescribe(type);
        Intent intent = ViewActivity_.intent(app).appItem(item).get();
        // setup() runs create, start and resume, so the module fragment is attached before the
        // controller is returned.
        return Robolectric.buildActivity(ViewActivity_.class, intent).setup();
    }

    static Fragment body(ViewActivity_ screen) {
        // The module's fragment lives in flBody; this returns null if the screen has not attached
        // it.
        return screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
    }

    @Override
    protected void writeData(File dir) throws IOException {
        // Type "feed" makes the single menu entry open the feed module.
        writeUsers(dir, "feed");
        // Feed 1 is by user 1002 and has two comments (id 1 by 1001, id 2 by 1002); feed 2 is by
        // 1001 and marked favourite, and the tests expect it first in the stream.
        write(dir, "feed-feeds.json", "[{id:1, actorId:'1002', actorName:'Bob', actorAccount:'bob', subject:'Hello all',"
                + " createTime:'2026-12-01 09:00:00', feedType:1, comments:[{id:1, commentator:1001,"
                + " commentName:'Alice', commentContent:'Welcome', commentTime:'2026-12-01 10:00:00'}, {id:2, commentator:1002,"
                + " commentName:'Bob', commentContent:'Thanks', commentTime:'2026-12-01 11:00:00'}]},"
                + " {id:2, actorId:'1001', actorName:'Alice', actorAccount:'alice', subject:'Mine',"
                + " createTime:'2026-12-02 09:00:00', feedType:1, favourite:true}]");
    }

    /**
     * Waits until the list's adapter holds exactly count Feed items, then returns that adapter; a
     * test stalls here if the count is never reached.
     */
    private ListAdapter rows(final Activity screen, final int count) {
        final LBListView list = (LBListView) screen.findViewById(R.id.lvList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is read again on every poll rather than captured once, because a
                // reload can set a new adapter on the list.
                ListAdapter a = list.getRefreshableView().getAdapter();
                return a != null && countFeeds(a) == count;
            }
        });
        // Read once more after the wait, for the same reason the poll rereads it.
        return list.getRefreshableView().getAdapter();
    }

    /**
     * Counts only Feed items, so entries of other types in the adapter are ignored; an adapter of
     * one non-Feed entry and two Feeds gives 2.
     */
    private static int countFeeds(ListAdapter a) {
        int n = 0;
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Feed) {
                n++;
            }
        }
        return n;
    }

    /**
     * feedIndex counts Feed items only, skipping any other entries; returns null when there are
     * fewer Feeds, so a caller chaining a getter then throws.
     */
    private static Feed feedAt(ListAdapter a, int feedIndex) {
        int n = 0;
        for (int i = 0; i < a.getCount(); i++) {
            // The post-increment compares before counting, so index 0 matches the first Feed: with
            // n at 0 and feedIndex 0 the test passes and n becomes 1.
            if (a.getItem(i) instanceof Feed && n++ == feedIndex) {
                return (Feed) a.getItem(i);
            }
        }
        return null;
    }

    /**
     * Sends text from the post screen the list opens; returns that screen once it has answered.
     * An accepted post closes the screen; a refused one leaves it open.
     */
    private FeedSendAcitvity_ post(ViewActivity_ screen, String text, final boolean accepted) {
        // The send button on the list screen starts the post screen with a plain start, which the
        // shadow records for getNextStartedActivity.
        screen.findViewById(R.id.ibFeedSend).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedSendAcitvity_.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real post activity, because Robolectric records
        // started activities without creating them.
        final ActivityController<FeedSendAcitvity_> send = Robolectric.buildActivity(FeedSendAcitvity_.class, started).setup();
        ((EditText) send.get().findViewById(R.id.etMessage)).setText(text);
        // The toast count is taken before the tap, so a refusal is recognised by a new toast and
        // not by one shown earlier.
        final int toasts = ShadowToast.shownToastCount();
        send.get().findViewById(R.id.ibRight).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Accepted posts are recognised by the post screen finishing; refused ones by at
                // least one new toast.
                return accepted ? send.get().isFinishing() : ShadowToast.shownToastCount() > toasts;
            }
        });
        if (!accepted) {
            return send.get();
        }
        // The list screen never receives the result on its own, so it is delivered with the post
        // screen's own code and intent; this is what makes the list reload.
        shadowOf(screen).receiveResult(started, shadowOf(send.get()).getResultCode(), shadowOf(send.get()).getResultIntent());
        // Closed only after its result code and intent have been read and delivered.
        close(send);
        return send.get();
    }

    @Test
    public void feedTabOfTheMainScreenShowsItsFirstPageWithNoPull() {
        // The main screen is built from the logged-in intent, and its only menu entry is the feed
        // module.
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        assertEquals("Mine", feedAt(rows(main, 2), 0).getSubject());
        // Exactly one request to the first-page call shows the page came from the initial load,
        // with no pull-to-refresh adding a second.
        assertEquals(1, server.getRequests("feed/feedMain.do").size());
        ListView list = ((LBListView) main.findViewById(R.id.lvList)).getRefreshableView();
        // The first row after the header views has a height, so the page is really laid out and
        // not just held in the adapter.
        assertTrue(list.getChildAt(list.getHeaderViewsCount()).getHeight() > 0);
    }

    @Test
    public void streamShowsFeedsAndAPostComesFirstAfterSending() {
        loggedIn();
        ActivityController<ViewActivity_> module = openModule(app, "feed");
        ViewActivity_ screen = module.get();
        ListAdapter a = rows(screen, 2);
        assertEquals("Mine", feedAt(a, 0).getSubject());
        assertEquals(1, feedAt(a, 1).getFeedCommentlist() == null ? 1 : feedAt(a, 1).getFeedCommentlist().size());

        // An accepted post also reloads the list, which rows then waits for.
        post(screen, "Good morning", true);
        assertTrue(ShadowToast.showedToast("发布成功"));
        // After the reload the stream has one more feed, the new post first, owned by the
        // logged-in user 1001.
        a = rows(screen, 3);
        assertEquals("Good morning", feedAt(a, 0).getSubject());
        assertEquals("1001", feedAt(a, 0).getActorId());
        Map<String, String> sent = server.getRequests("feed/sendFeed.do").get(0);
        // Type 1 marks a plain post, while a forward sends type 2; the text travels in the context
        // parameter.
        assertEquals("1", sent.get("type"));
        assertEquals("Good morning", sent.get("context"));
    }

    @Test
    public void aRefusedPostShowsTheServersMessageAndDoesNotReload() {
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        rows(screen, 2);
        StringBuilder text = new StringBuilder();
        // 141 characters, one more than the limit the expected toast names, so the server refuses
        // the post.
        for (int i = 0; i < 141; i++) {
            text.append('x');
        }
        FeedSendAcitvity_ send = post(screen, text.toString(), false);
        assertTrue(ShadowToast.showedToast("内容不能超过140字"));
        assertFalse(send.isFinishing());
        // A refused post keeps the typed text, so the user can shorten it.
        assertEquals(text.toString(), ((EditText) send.findViewById(R.id.etMessage)).getText().toString());
        // The count stays at two, so the refusal triggered no reload that added a feed.
        assertEquals(2, countFeeds(rows(screen, 2)));
    }

    @Test
    public void aPersonPickedFromTheFriendListIsMentionedInThePost() {
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        rows(screen, 2);
        screen.findViewById(R.id.ibFeedSend).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        final ActivityController<FeedSendAcitvity_> send = Robolectric.buildActivity(FeedSendAcitvity_.class, started).setup();
        // The persons button starts the friend picker for a result, under request code 6.
        send.get().findViewById(R.id.ibPersons).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send.get()).getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        // The picker is built from the recorded intent, like every started screen in these tests.
        ActivityController<FeedFriendAcitvity_> friends = Robolectric.buildActivity(FeedFriendAcitvity_.class, pick.intent).setup();
        LBListView lv = (LBListView) friends.get().findViewById(R.id.pull_refresh_list);
        final ListView list = lv.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header and footer views are subtracted, so exactly one selectable friend row
                // must be shown.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        // The first data row sits right after the header views.
        int position = list.getHeaderViewsCount();
        // The click is given a freshly built row view for that position, since performItemClick
        // only needs some view and position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(friends.get()).getResultCode());
        // The picker's result is handed to the post screen by hand, as post does for the list.
        shadowOf(send.get()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(friends.get()).getResultIntent());
        close(friends);

        EditText message = (EditText) send.get().findViewById(R.id.etMessage);
        message.append("see you");
        // The picked user is put into the message as a mention, and the appended text follows it.
        assertEquals("@bob see you", message.getText().toString());
        send.get().findViewById(R.id.ibRight).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.get().isFinishing();
            }
        });
        // The mention is sent as part of the post text, not as a separate parameter.
        assertEquals("@bob see you", server.getRequests("feed/sendFeed.do").get(0).get("context"));
    }

    private static ListView list(ViewActivity_ screen) {
        return ((LBListView) screen.findViewById(R.id.lvList)).getRefreshableView();
    }

    /** Lays the list out taller than its rows, so its end is in sight. */
    static void layOutTall(ListView list) {
        // A 480 by 40000 pixel frame is far taller than any page of rows, so every row lays out
        // and the end of the list is in view, which the scroll listener needs in order to ask for
        // the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
    }

    /** The row that shows the feed on the (tall) screen, once it has drawn; shown rows hear their events. */
    static FeedListAdapterViewHolder row(ListView list, long feedId) {
        // Polls for at most two seconds and returns null when the row never appears, so a caller
        // dereferencing it throws.
        long end = System.currentTimeMillis() + 2000;
        do {
            // Advancing the main looper by 20 ms runs posted and delayed tasks, such as data
            // answers and row updates.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // A list that asked for layout after a data change is measured and laid out at its
            // current size, as the next frame would do; otherwise its children would keep showing
            // old rows.
            if (list.isLayoutRequested() && list.getHeight() > 0) {
                // The frame the screen draws next, at the list's own size.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                // Only a row that holds this feed and has no pending layout is returned, since a
                // row awaiting layout may still show stale content; every
                // FeedListAdapterViewHolder child is assumed to carry its Feed as its tag.
                if (v instanceof FeedListAdapterViewHolder && ((Feed) v.getTag()).getId() == feedId && !v.isLayoutRequested()) {
                    return (FeedListAdapterViewHolder) v;
                }
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static int inlineComments(ListView list, long feedId) {
        FeedListAdapterViewHolder row = row(list, feedId);
        // A hidden comment area counts as zero, even if it still has child views.
        return row.llFeedComments.getVisibility() == View.VISIBLE ? row.llFeedComments.getChildCount() : 0;
    }

    /**
     * The most recent recorded request to that call; it throws if the call was never made.
     */
    private Map<String, String> last(String call) {
        java.util.List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }

    /** Lets answers still on their way (a row reloads its comments on each change) come in. */
    private static void settle() {
        // Idles the main looper repeatedly for 1.5 s, so late answers and the reloads they cause
        // land before the next assertion.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** The last comment call with that action. */
    private Map<String, String> comment(String action) {
        // Scans every comment request so the last matching one wins; returns null when none used
        // that action.
        Map<String, String> found = null;
        for (Map<String, String> r : server.getRequests("feed/feedComment.do")) {
            if (action.equals(r.get("action"))) {
                found = r;
            }
        }
        return found;
    }

    /** Taps the confirming (second) button of the operator sheet that is shown. */
    private void confirmSheet() {
        // The operator sheet is the application's latest popup window, and it must still be
        // showing to be confirmed.
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        ((OperatorPopWindow) sheet).getViewGroup().getChildAt(1).performClick();
    }

    /** Sends text from the comment/forward screen the intent opens; returns its result code. */
    private int sendComment(Intent started, String text) {
        // The intent must target the comment screen, which serves both comments and forwards.
        assertEquals(FeedCommentActivity_.class.getName(), started.getComponent().getClassName());
        final ActivityController<FeedCommentActivity_> comment = Robolectric.buildActivity(FeedCommentActivity_.class, started).setup();
        EditText message = (EditText) comment.get().findViewById(R.id.etMessage);
        // Inserting at position 0 puts the text before any prefilled text; with "Read this " and a
        // forward's preset text the sent subject becomes "Read this //@Bob:Hello all".
        message.getText().insert(0, text);
        comment.get().findViewById(R.id.tvSend).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comment.get().isFinishing();
            }
        });
        // The result code is read after closing, once the finished screen has been torn down.
        close(comment);
        return shadowOf(comment.get()).getResultCode();
    }

    /** The detail screen the intent opens, once it shows its feed. */
    private static ActivityController<FeedDetailActivity_> openDetail(Intent started) {
        assertEquals(FeedDetailActivity_.class.getName(), started.getComponent().getClassName());
        final ActivityController<FeedDetailActivity_> controller = Robolectric.buildActivity(FeedDetailActivity_.class, started).setup();
        final FeedDetailActivity_ detail = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Non-empty content text means the detail has loaded its feed, since the feed is
                // fetched asynchronously.
                return detail.feedItemContainer.tvContent.length() > 0;
            }
        });
        return controller;
    }

    private static int detailComments(FeedDetailActivity_ detail) {
        ListView lv = detail.lvList.getRefreshableView();
        // Header and footer views are subtracted, so only comment rows are counted.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void streamPagesOnAndTheTitleSwitchesToMineAndFavourites() throws IOException {
        // Twelve feeds with ids 1 to 12: ids 3, 6, 9 and 12 are by user 1001, the rest by 1002,
        // and only id 5 is a favourite.
        StringBuilder feeds = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            feeds.append(i > 1 ? "," : "").append("{id:").append(i).append(", actorId:'").append(i % 3 == 0 ? "1001" : "1002")
                    .append("', actorName:'P', actorAccount:'p', subject:'Feed ").append(i)
                    .append("', createTime:'2026-12-01 09:00:00', feedType:1, favourite:").append(i == 5).append("}");
        }
        write(data, "feed-feeds.json", feeds + "]");
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        // The first page holds ten feeds, newest id first, so Feed 12 leads.
        assertEquals("Feed 12", feedAt(rows(screen, 10), 0).getSubject());

        // Reaching the end of the first page asks for the next, which is added below.
        ListView list = list(screen);
        layOutTall(list);
        // Reporting an idle scroll state with the end in view makes the list ask for page 2.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 adds the remaining two, so Feed 1 ends up last at index 11.
        assertEquals("Feed 1", feedAt(rows(screen, 12), 11).getSubject());
        assertEquals("2", last("feed/feedMain.do").get("pageNo"));

        FeedListFragment feed = (FeedListFragment) body(screen);
        // The title tap opens the title popup; its second entry switches to the user's own feeds.
        feed.onTitleClick(null);
        ((TitlePopWindow) shadowOf(app).getLatestPopupWindow()).getViewGroup().getChildAt(1).performClick();
        ListAdapter a = rows(screen, 4);
        // The user's own feeds are 12, 9, 6 and 3, so Feed 12 is first and Feed 3 is at index 3.
        assertEquals("Feed 12", feedAt(a, 0).getSubject());
        assertEquals("Feed 3", feedAt(a, 3).getSubject());
        // The own-feeds call asks for uid 1001 from page 1.
        assertEquals("1001", last("feed/FeedUser.do").get("uid"));
        assertEquals("1", last("feed/FeedUser.do").get("pageNo"));

        feed.onTitleClick(null);
        ((TitlePopWindow) shadowOf(app).getLatestPopupWindow()).getViewGroup().getChildAt(2).performClick();
        assertEquals("Feed 5", feedAt(rows(screen, 1), 0).getSubject());
        assertEquals(1, server.getRequests("feed/feedFavorite.do").size());
    }

    @Test
    public void detailListsCommentsACommentIsAddedThenRepliedAndDeletedInTheList() {
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        rows(screen, 2);
        ListView list = list(screen);
        // Feed 1 has two comments in the data, yet its row starts with none shown inline.
        assertEquals(0, inlineComments(list, 1));

        // The comment button opens the feed's detail screen and not the comment screen.
        row(list, 1).btnComment.performClick();
        ActivityController<FeedDetailActivity_> controller = openDetail(shadowOf(screen).getNextStartedActivity());
        final FeedDetailActivity_ detail = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detailComments(detail) == 2;
            }
        });
        assertEquals("Hello all", detail.feedItemContainer.tvContent.getText().toString());
        // The comment tab shows the comment count, which is 2 here.
        assertEquals("评论 2", detail.tabView.tvComment.getText().toString());

        // The comment bar opens the comment screen; its comment shows in the reloaded detail.
        detail.findViewById(R.id.lyComment).performClick();
        // The comment bar on the detail starts the comment screen for a result under request code
        // 10, with type 1 for a comment.
        ShadowActivity.IntentForResult comment = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(10, comment.requestCode);
        assertEquals(1, comment.intent.getIntExtra("type", 0));
        int code = sendComment(comment.intent, "Nice one");
        assertEquals(Activity.RESULT_OK, code);
        // The result is delivered with no data intent, so only the OK code makes the detail reload
        // its comments.
        shadowOf(detail).receiveResult(comment.intent, code, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detailComments(detail) == 3;
            }
        });
        assertEquals("Nice one", comment("add").get("commentContent"));
        // Leaving the detail lets the test go back to the list row.
        detail.findViewById(R.id.tvCancel).performClick();
        close(controller);

        // The row heard of the comment and shows the comments; tapping another's replies to it.
        final ListView rows = list;
        // The row heard of the new comment and now shows all three inline.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inlineComments(rows, 1) == 3;
            }
        });
        // The second inline comment is user 1002's, whose name the row shows.
        View bobs = row(list, 1).llFeedComments.getChildAt(1);
        assertEquals("Bob", ((TextView) bobs.findViewById(R.id.tvUsername)).getText().toString());
        bobs.performClick();
        // The tapped view is kept so the wait below can see the row rebuild its comments, since a
        // rebuilt child is a different view object.
        final View tapped = bobs;
        // The tap reloads the row's comments first; the reply is typed once they are in.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inlineComments(rows, 1) == 3 && row(rows, 1).llFeedComments.getChildAt(1) != tapped;
            }
        });
        InputLayout input = (InputLayout) screen.findViewById(R.id.ilInput);
        assertFalse(input.isHide());
        // The reply input opens with a hint naming the comment's author.
        assertEquals("回复 Bob:", ((EditText) input.findViewById(R.id.etMessage)).getHint().toString());
        ((EditText) input.findViewById(R.id.etMessage)).setText("see you");
        input.getSendBtn().performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inlineComments(rows, 1) == 4;
            }
        });
        assertTrue(input.isHide());
        // The reply is sent as a comment prefixed with "@" and the author's name and a colon.
        assertEquals("@Bob:see you", comment("add").get("commentContent"));
        // Later reloads must not change the count, so the test lets them all land before checking
        // again.
        settle();
        assertEquals(4, inlineComments(rows, 1));

        // Tapping one's own comment offers to delete it.
        row(list, 1).llFeedComments.getChildAt(0).performClick();
        confirmSheet();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inlineComments(rows, 1) == 3;
            }
        });
        // The delete call names the comment id, 1, and the next comment moves to the top.
        assertEquals("1", comment("del").get("feedCommentID"));
        assertEquals("Thanks", ((TextView) row(list, 1).llFeedComments.getChildAt(0).findViewById(R.id.tvComment)).getText().toString());
    }

    @Test
    public void aForwardShowsItsSourceAndOnesOwnFeedCanBeDeleted() {
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        rows(screen, 2);
        ListView list = list(screen);
        // The delete button is hidden on feed 1, which belongs to user 1002.
        assertEquals(View.GONE, row(list, 1).btnDelete.getVisibility());

        row(list, 1).btnForward.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Type 2 marks a forward, and preMessage is "//@" plus the source actor's name, a colon
        // and the subject.
        assertEquals(2, started.getIntExtra("type", 0));
        assertEquals("//@Bob:Hello all", started.getStringExtra("preMessage"));
        // The typed text goes before the preset text, giving the subject checked below.
        int code = sendComment(started, "Read this ");
        shadowOf(screen).receiveResult(started, code, null);
        ListAdapter a = rows(screen, 3);
        assertEquals("Read this //@Bob:Hello all", feedAt(a, 0).getSubject());
        Map<String, String> sent = last("feed/sendFeed.do");
        assertEquals("2", sent.get("type"));
        // The forward names the source feed's id, 1.
        assertEquals("1", sent.get("feedID"));
        // The forward is expected as feed 3, after the two existing ids; as the user's own feed it
        // shows its source in rlOtherFeed.
        FeedListAdapterViewHolder mine = row(list, 3);
        assertEquals(View.VISIBLE, mine.rlOtherFeed.getVisibility());
        assertEquals("Bob:Hello all", mine.tvUsername_other.getText().toString());
        // The source row's forward button now shows a count of one.
        assertEquals("转发(1)", row(list, 1).btnForward.getText().toString());

        mine.btnDelete.performClick();
        confirmSheet();
        a = rows(screen, 2);
        assertEquals("Mine", feedAt(a, 0).getSubject());
        // Deleting sends the feed's id, and the stream drops back to the two feeds.
        assertEquals("3", last("feed/delFeed.do").get("id"));
    }

    @Test
    public void aPollIsVotedInTheDetailAndShowsTheCounts() throws IOException {
        // The feed links to topic 3, a poll with options 31 and 32 on which user 1002 has already
        // chosen 31.
        write(data, "feed-feeds.json", "[{id:7, actorId:'1002', actorName:'Bob', actorAccount:'bob', subject:'Lunch?',"
                + " createTime:'2026-12-03 09:00:00', feedType:1, topicID:3}]");
        write(data, "feed-topics.json", "[{topicID:3, topicName:'Where to eat', optionType:1, topicUserName:'Bob',"
                + " options:[{optionsID:31, options:'Pizza'}, {optionsID:32, options:'Sushi'}], votes:{'1002':['31']}}]");
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        rows(screen, 1);
        ListView list = list(screen);
        FeedListAdapterViewHolder row = row(list, 7);
        // The item position is the row's child index plus the first visible position, so the click
        // maps to the right adapter item.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The feed's topic id travels to the detail screen as an extra.
        assertEquals(3, started.getIntExtra("topicId", 0));
        final FeedDetailActivity_ detail = openDetail(started).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll view is added to the detail container after its own load, so the test
                // waits for one child.
                return detail.feedItemContainer.feedDetailContainer.getChildCount() == 1;
            }
        });
        final FeedTopicGroup poll = (FeedTopicGroup) detail.feedItemContainer.feedDetailContainer.getChildAt(0);
        assertEquals("Bob 发起|1人投票", poll.tvUser.getText().toString());
        ((FeedTopicItemView) poll.topictOptionList.getChildAt(1)).getButton().performClick();
        poll.btnVote.performClick();
        // The vote is shown by replacing the poll view, so the wait is for a different
        // FeedTopicGroup instance.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View shown = detail.feedItemContainer.feedDetailContainer.getChildAt(0);
                return shown != poll && shown instanceof FeedTopicGroup;
            }
        });
        FeedTopicGroup voted = (FeedTopicGroup) detail.feedItemContainer.feedDetailContainer.getChildAt(0);
        assertEquals("已投票", voted.btnVote.getText().toString());
        assertFalse(voted.btnVote.isEnabled());
        // The earlier vote plus this one make two voters.
        assertEquals("Bob 发起|2人投票", voted.tvUser.getText().toString());
        FeedTopicItemView sushi = (FeedTopicItemView) voted.topictOptionList.getChildAt(1);
        assertTrue(sushi.getButton().isChecked());
        // One of the two votes went to this option, so it shows 1 and 50%.
        assertEquals("1(50%)", sushi.tvTip.getText().toString());
        // Chosen option ids are each followed by a semicolon.
        assertEquals("32;", last("feed/EditTopic.do?action=join").get("topicOptionIDs"));
    }

    /**
     * The full-size screen shows the thumbnail and loads the large image. (Robolectric does not
     * decode the loaded image, so the test takes a large image the server lacks: the thumbnail
     * stays and the ring goes.)
     */
    @Test
    public void aFeedsImageOpensFullSize() throws IOException {
        // The thumbnail is a one-byte file the server can serve, while the large image file is
        // never written.
        new File(data, "feed").mkdirs();
        java.nio.file.Files.write(new File(data, "feed/s.png").toPath(), new byte[]{1});
        write(data, "feed-feeds.json", "[{id:8, actorId:'1002', actorName:'Bob', actorAccount:'bob', subject:'View',"
                + " createTime:'2026-12-03 09:00:00', feedType:1,"
                + " encThumbnailImgUrl:'BPMServlet?_SERVLET_TOKEN_=Picture&PATH=feed/s.png',"
                + " encOriginalImgUrl:'BPMServlet?_SERVLET_TOKEN_=Picture&PATH=feed/b.png'}]");
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        rows(screen, 1);
        row(list(screen), 8).ivImage.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowSrcImageActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("BPMServlet?_SERVLET_TOKEN_=Picture&PATH=feed/s.png", started.getStringExtra("smallImageUrl"));
        final ShowSrcImageActivity_ image = Robolectric.buildActivity(ShowSrcImageActivity_.class, started).setup().get();
        // The window is on screen, as on a device; Robolectric does not tell the image views so.
        image.pvPhoto.onVisibilityAggregated(true);
        image.ivSrc.onVisibilityAggregated(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress ring hides once the large image load has ended, which here means it
                // failed.
                return image.cpProgress.getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, image.ivSrc.getVisibility());
        assertTrue(image.pvPhoto.getHeight() > 0);
        boolean large = false;
        for (Map<String, String> r : server.getRequests("BPMServlet/Picture")) {
            // Any request for the large image path sets the flag; |= keeps it set across the loop.
            large |= "feed/b.png".equals(r.get("PATH"));
        }
        assertTrue(large);
        // A tap on the title's back arrow closes the screen.
        View title = image.findViewById(R.id.winhead);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // The tap lands 10 px in from the title's left edge at half its height, where the back
        // arrow sits.
        tap(image.getWindow().getDecorView(), at[0] + 10, at[1] + title.getHeight() / 2);
        assertTrue(image.isFinishing());
    }

    /**
     * Sends a touch down and a touch up at the same point 50 ms apart from the root, so normal hit
     * testing picks the view, then idles the looper so click handlers posted by the views run.
     */
    private static void tap(View root, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
