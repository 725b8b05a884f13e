/*
 * Drives the contacts module in Robolectric against the data ImData writes, checking the friend
 * list, the group list and a group's member manager, along with the server requests each action
 * records. Every test logs in, opens the contacts screen, switches tab with its button, and polls
 * with waitFor until the list's adapter is filled, since the lists load asynchronously. The title
 * bars' private fields are reached through field, popup confirmations go through confirmPopup, and
 * calls filters the recorded loadXMPP requests by actionType. groupChat reads the contacts field,
 * so openContacts must run first.
 */
package com.evvirio.bpm.im;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.im.ui.AddGroupContactsFragment;
import com.evvirio.bpm.im.ui.GroupManagerFragment;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsGroupsTest extends AppTest {

    /**
     * Port 1 goes into the nav file's imInfo block as its p entry; the users, friends, groups and
     * org tree are shared with the other contact tests.
     */
    @Override
    protected void writeData(File dir) throws IOException {
        ImData.write(dir, 1);
    }

    /**
     * Set only by openContacts; groupChat reads it to find the activity the group row started, so
     * it is null until a test opens the screen.
     */
    private ViewActivity_ contacts;

    /**
     * Logs in before building, so the module starts as Alice. setup() creates, starts and resumes
     * the activity from the same intent a contacts nav item would send.
     */
    private ViewActivity_ openContacts() {
        loggedIn();
        contacts = Robolectric.buildActivity(ViewActivity_.class, ImData.module("contacts", "Contacts")).setup().get();
        return contacts;
    }

    /**
     * Alice (1001) is linked to Carol (1003) in the Sales friend group, so the list has one group
     * with one child. Removing Carol empties the only group, so the wait is on a group count of
     * zero rather than on a child count.
     */
    @Test
    public void friendsAreGroupedAndOneIsDeleted() {
        openContacts();
        contacts.findViewById(R.id.friendLayoutBtn).performClick();
        final ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.expanded_list);
        // The adapter is set only after the friends load, so reading it earlier would give null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        ExpandableListAdapter friends = list.getExpandableListAdapter();
        assertEquals(1, friends.getGroupCount());
        // A null convertView makes the adapter inflate a fresh group view to read the label from.
        assertEquals("Sales", text(friends.getGroupView(0, true, null, list), R.id.group_textView));
        View carol = friends.getChildView(0, 0, true, null, list);
        assertEquals("Carol", text(carol, R.id.child_textView));

        View delete = carol.findViewById(R.id.btnDelete);
        // The delete button gets a raw ACTION_DOWN at (400, 20) rather than performClick, so its
        // touch handling receives the event.
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 20, 0));
        confirmPopup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 0;
            }
        });
        // The first deleteFriend request must name Carol's uid, 1003.
        assertEquals("1003", calls("deleteFriend").get(0).get("UID"));
    }

    /**
     * At the start Team (id 7) is Alice's and Club (id 8) is Carol's. Each step changes the count
     * the wait looks for: 2, then 3 after Project, 2 after Team is dismissed, 1 after Club is
     * left.
     */
    @Test
    public void groupIsCreatedWithPickedMembersThenDismissedAndAnotherQuit() {
        openContacts();
        contacts.findViewById(R.id.groupLayoutBtn).performClick();
        final RecyclerView groups = (RecyclerView) contacts.findViewById(R.id.groupRecycle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2;
            }
        });
        // The row shows the name and then the member count in parentheses; Team has two members.
        assertEquals("Team ( 2 )", text(ImData.row(groups, 0), R.id.tvContent));

        // "+" opens the member picker; head office, then Bob.
        Fragment contactsTab = contacts.getSupportFragmentManager().findFragmentById(R.id.flBody);
        ((View) field(field(contactsTab, "mNavigatorTitle"), "rightBtn")).performClick();
        // The later uids check shows that this picks Bob (1002).
        Fragment picker = pickSecondOfFirstBranch(contacts);
        View create = (View) field(field(picker, "mNavigatorTitle"), "rightBtn");
        // The first tap has no name entered, so it must raise the empty-name toast and create
        // nothing. The name is set only afterwards.
        create.performClick();
        waitForToast(contacts.getString(R.string.emptyGroupName));
        ((EditText) picker.getView().findViewById(R.id.tvEdit)).setText("Project");
        create.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter().getItemCount() == 3;
            }
        });
        Map<String, String> created = calls("createGroup").get(0);
        assertEquals("Project", created.get("groupName"));
        // Only Bob is sent, with a trailing semicolon after the uid, yet the new row counts two
        // members.
        assertEquals("1002;", created.get("uids"));
        // The new group is appended after Team and Club, at position 2.
        assertEquals("Project ( 2 )", text(ImData.row(groups, 2), R.id.tvContent));

        // Alice made Team, so she dismisses it; Club is Carol's, so she leaves it.
        View team = ImData.row(groups, 0);
        // For a group Alice created, the row's action reads the delete string, and the tap
        // dismisses the group.
        assertEquals(contacts.getString(R.string.delete), text(team, R.id.view_list_repo_action_delete));
        team.findViewById(R.id.view_list_repo_action_delete).performClick();
        confirmPopup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter().getItemCount() == 2;
            }
        });
        // Team's id, 7, is sent as groupID.
        assertEquals("7", calls("dismissGroup").get(0).get("groupID"));

        // a message in Club's room, kept as the app keeps room messages
        org.jivesoftware.smack.packet.Message said = new org.jivesoftware.smack.packet.Message();
        // The room JID's local part, 8, is Club's id, and the resource names the sender.
        said.setFrom("8@conference.localhost/carol");
        said.setBody("hi all");
        org.jivesoftware.smack.packet.DefaultExtensionElement info =
                new org.jivesoftware.smack.packet.DefaultExtensionElement("chatinfo", "http://www.evvirio.com/bpm/chat");
        info.setValue("type", "text");
        info.setValue("fromName", "Club");
        info.setValue("sendName", "Carol");
        said.addExtension(info);
        // Handing refresh the packet and its body stores the message the way the app stores room
        // messages, so the chat table counts one unread for the room.
        contacts.refresh(said, said.getBody());
        final ChatDao chats = new ChatDao();
        // Unread counts are keyed by the room JID up to its first dot, 8@conference.
        assertEquals(1, chats.noRead("8@conference"));

        // With Team gone, Club has moved up to position 0.
        View club = ImData.row(groups, 0);
        assertEquals("Club ( 2 )", text(club, R.id.tvContent));
        // For a group made by someone else, the same action reads the exiting string and the tap
        // leaves the group.
        assertEquals(contacts.getString(R.string.exitting), text(club, R.id.view_list_repo_action_delete));
        club.findViewById(R.id.view_list_repo_action_delete).performClick();
        confirmPopup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter().getItemCount() == 1;
            }
        });
        Map<String, String> quit = calls("quitGroup").get(0);
        assertEquals("8", quit.get("groupID"));
        // Leaving sends Alice's own uid without a trailing semicolon, unlike createGroup's list.
        assertEquals("1001", quit.get("uids"));
        // leaving drops the group's chat
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats.getAllInform("8@conference").isEmpty();
            }
        });
    }

    /**
     * Alice created Team, so the menu offers both invite and remove. Each of those actions must
     * show up in the member list and in the recorded requests.
     */
    @Test
    public void groupMembersAreListedThenTheCreatorInvitesAndRemoves() {
        openContacts();
        contacts.findViewById(R.id.groupLayoutBtn).performClick();
        final RecyclerView groups = (RecyclerView) contacts.findViewById(R.id.groupRecycle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2;
            }
        });
        // Team's row opens its group chat; the chat's menu button lists the members
        final SmackChatActivity_ chat = groupChat(groups, 0);
        // The UID extra is the room JID: Team's id 7 plus the conference host s from the nav file.
        assertEquals("7@conference.localhost", chat.getIntent().getStringExtra("UID"));
        final Fragment manager = members(chat);
        // Members come back in the order the groups file lists them.
        assertEquals(java.util.Arrays.asList("Alice", "Carol"), names(members(manager)));

        // Alice made Team: she may invite (Bob, from the org tree) and remove members
        pick(manager, R.id.item_first);
        Fragment picker = pickSecondOfFirstBranch(chat);
        ((View) field(field(picker, "mNavigatorTitle"), "rightBtn")).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Bob joining brings Team from two members to three.
                return members(manager).getAdapter().getItemCount() == 3;
            }
        });
        Map<String, String> joined = calls("joinGroup").get(0);
        assertEquals("7", joined.get("groupID"));
        assertEquals("1002;", joined.get("uids"));

        // item_second's title is the delete_members string. Tapping it switches the member rows to
        // removal mode.
        assertEquals(app.getString(R.string.delete_members), pick(manager, R.id.item_second));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Carol's row changes to view type 69904 only once removal mode has taken effect.
                // Her index is looked up by name, so the check does not depend on where Bob was
                // inserted.
                return members(manager).getAdapter().getItemViewType(names(members(manager)).indexOf("Carol")) == 69904;
            }
        });
        List<String> names = names(members(manager));
        // Alice's own row keeps 69906, the type every row has when removal is not offered, so the
        // creator cannot remove herself.
        assertEquals(69906, members(manager).getAdapter().getItemViewType(names.indexOf("Alice")));
        // The row comes from ImData.row, a freshly bound view, so the click runs the listener the
        // adapter bound for Carol's position.
        ImData.row(members(manager), names.indexOf("Carol")).findViewById(R.id.lv_action_delete).performClick();
        confirmPopup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members(manager).getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(java.util.Arrays.asList("Alice", "Bob"), names(members(manager)));
        Map<String, String> quit = calls("quitGroup").get(0);
        assertEquals("7", quit.get("groupID"));
        // Removing a member is also a quitGroup request, carrying the removed member's uid, 1003.
        assertEquals("1003", quit.get("uids"));
    }

    /**
     * Club was made by Carol (1003) while Alice is logged in. The menu therefore holds only
     * item_first, and no row switches into removal mode.
     */
    @Test
    public void onlyTheGroupsCreatorMayRemoveMembers() {
        openContacts();
        contacts.findViewById(R.id.groupLayoutBtn).performClick();
        final RecyclerView groups = (RecyclerView) contacts.findViewById(R.id.groupRecycle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2;
            }
        });
        // Carol made Club
        final Fragment manager = members(groupChat(groups, 1));
        // Carol is listed first because Club's members are stored as 1003 then 1001.
        assertEquals(java.util.Arrays.asList("Carol", "Alice"), names(members(manager)));
        ((View) field(field(manager, "mNavigatorTitle"), "rightBtn")).performClick();
        // The latest popup's content is searched for its ListView, whatever layout wraps it.
        android.widget.ListView entries = list(shadowOf(app).getLatestPopupWindow().getContentView());
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals(R.id.item_first, ((android.view.MenuItem) entries.getAdapter().getItem(0)).getItemId());
        // Both of Club's members keep view type 69906.
        for (int i = 0; i < 2; i++) {
            assertEquals(69906, members(manager).getAdapter().getItemViewType(i));
        }
    }

    /** Taps the group row and opens the group chat it starts. */
    private SmackChatActivity_ groupChat(RecyclerView groups, int row) {
        // Tapping rlItem starts the chat with startActivity, which Robolectric records instead of
        // launching. The chat is then built from that very intent, extras included.
        ImData.row(groups, row).findViewById(R.id.rlItem).performClick();
        android.content.Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals("imGroup", open.getStringExtra("type"));
        return Robolectric.buildActivity(SmackChatActivity_.class, open).setup().get();
    }

    /** The member list the group chat's menu button opens, once loaded. */
    private static Fragment members(final SmackChatActivity_ chat) {
        ((View) field(field(chat, "mNavigatorTitle"), "rightBtn")).performClick();
        // A one-element array lets the anonymous Callable pass out the fragment it found, since
        // captured locals must be final.
        final Fragment[] shown = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown[0] = chat.getSupportFragmentManager().findFragmentById(R.id.flBody);
                // The && order matters: getView is checked before members(Fragment) reads from the
                // view, so a fragment without a view yet ends the poll rather than throwing.
                return shown[0] instanceof GroupManagerFragment && shown[0].getView() != null
                        && members(shown[0]).getAdapter() != null;
            }
        });
        return shown[0];
    }

    /**
     * Picked over the activity overload by argument type; it needs the fragment's view to exist
     * already.
     */
    private static RecyclerView members(Fragment manager) {
        return (RecyclerView) manager.getView().findViewById(R.id.mRecyclerView);
    }

    /**
     * Every position is bound through ImData.row, so items off screen are read as well.
     */
    private static List<String> names(RecyclerView members) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            names.add(text(ImData.row(members, i), R.id.member_name));
        }
        return names;
    }

    /** In the member picker the host opened: the first branch of the org tree, then its second row. */
    private static Fragment pickSecondOfFirstBranch(final android.support.v4.app.FragmentActivity host) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker replaces the body asynchronously after the menu or title tap.
                return host.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof AddGroupContactsFragment;
            }
        });
        Fragment picker = host.getSupportFragmentManager().findFragmentById(R.id.flBody);
        final RecyclerView people = (RecyclerView) picker.getView().findViewById(R.id.contactsRecycle);
        // The tree opens from the add tile of the grid that lies over it.
        RecyclerView grid = (RecyclerView) picker.getView().findViewById(R.id.groupRecycle);
        // Idling the main looper runs the pending layout, so the grid has a real height to check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grid covers more than half the picker before the add tile is tapped.
        assertTrue(grid.isShown() && grid.getHeight() > picker.getView().getHeight() / 2);
        // Row 0 of the grid is the add tile that opens the tree.
        ImData.row(grid, 0).performClick();
        // Once the tree is open, the content layout is hidden and the people list is shown.
        assertFalse(picker.getView().findViewById(R.id.contentLayout).isShown());
        assertTrue(people.isShown());
        // Row 0 is Head office, the first branch.
        ImData.tapRow(people, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Head office holds the Sales sub-org and Bob, so opening it gives exactly two
                // rows. Row 1 is Bob.
                return people.getAdapter().getItemCount() == 2;
            }
        });
        ImData.row(people, 1).performClick();
        return picker;
    }

    /** Opens the title bar's menu and taps its shown entry with the id. */
    private CharSequence pick(Fragment manager, int id) {
        ((View) field(field(manager, "mNavigatorTitle"), "rightBtn")).performClick();
        // The menu is the latest popup the application has shown.
        android.widget.ListView entries = list(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            android.view.MenuItem item = (android.view.MenuItem) entries.getAdapter().getItem(i);
            if (item.getItemId() == id) {
                // A fresh row view is passed and the position doubles as the id. The title is
                // returned so callers can check which entry ran.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                return item.getTitle();
            }
        }
        // A missing entry fails the test rather than returning null. The creator check relies on
        // this, since non-creators lack item_second.
        throw new AssertionError("no menu entry " + id);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void confirmPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The confirm button in these popups has the id btnDelete, the same id as the friend row's
        // delete button.
        popup.getContentView().findViewById(R.id.btnDelete).performClick();
    }

    /**
     * Requests are kept in the order the server recorded them, so get(0) is the first of that
     * action type. A missing type gives an empty list, and get(0) then throws.
     */
    private List<Map<String, String>> calls(String actionType) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : server.getRequests("plugin/app.do?action=loadXMPP")) {
            if (actionType.equals(r.get("actionType"))) {
                found.add(r);
            }
        }
        return found;
    }

    private static String text(View row, int id) {
        // The cast fails if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Object field(Object target, String name) {
        // Walks up the class chain, so fields declared privately in a superclass of the runtime
        // type are found as well.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                // Access was just enabled, so this failure is not expected; it is turned into a
                // test failure.
                throw new AssertionError(e);
            }
        }
        // Reached only after every class up to Object lacks the field.
        throw new AssertionError("no field " + name);
    }
}
