/*
 * Writes the JSON data files the app reads during the contact and chat tests, and offers helpers
 * to build a module intent and to pull bound rows out of a RecyclerView. write must run on the
 * data directory before the app starts; FriendsGroupsTest does this from writeData. row binds a
 * new holder directly through the adapter, so it works whether or not the list has laid out, and
 * tapRow waits for items before using it.
 */
package com.evvirio.bpm.im;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.support.AppTest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * What the contact and chat tests share: users, the org tree, the XMPP login data and opening a
 * module the way a nav item does.
 */
final class ImData {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private ImData() {
    }

    /**
     * xmppPort is joined in without quotes, so p becomes a number. Users are Alice 1001, Bob 1002
     * and Carol 1003; Alice is friends with Carol under Sales. Team (7) belongs to Alice and Club
     * (8) to Carol.
     */
    static void write(File dir, int xmppPort) throws IOException {
        put(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        put(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'secret', photoCode:'8'},"
                + " {uid:'1003', userId:'carol', userName:'Carol', password:'secret', photoCode:'9'}]");
        put(dir, "nav.json", "{nav:[{id:'1', type:'contacts', describe:'Contacts', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1', isThirdTM:true, imInfo:{t:'XMPP', i:'127.0.0.1', p:" + xmppPort + ", n:'localhost',"
                + " s:'conference.localhost', u:'alice', pwd:'secret', f:'http://127.0.0.1:1'}}");
        // Bob sits in o1 and the Sales org (o2) hangs under it, so opening Head office lists two
        // rows: Sales and Bob.
        put(dir, "main-org.json", "{orgs:[{id:'o1', name:'Head office'}, {id:'o2', name:'Sales', parent:'o1'}],"
                + " people:[{id:'1002', userid:'bob', name:'Bob', org:'o1', subName:'Engineer', picture:'',"
                + " info:[{name:'name', desc:'Name', value:'Bob', vcardKey:'', isRender:true, isRenderDesc:true},"
                + " {name:'org', desc:'Company', value:'Evvirio', vcardKey:'ORG', isRender:true, isRenderDesc:true},"
                + " {name:'mobile', desc:'Mobile', value:'13800000002', vcardKey:'TEL', isRender:true, isRenderDesc:true,"
                + " isDial:true, isNote:true},"
                + " {name:'mail', desc:'Mail', value:'bob@example.com', vcardKey:'EMAIL', isRender:true, isRenderDesc:true,"
                + " isEMail:true}]},"
                + " {id:'1003', userid:'carol', name:'Carol', org:'o2', subName:'Sales', picture:'', info:[]}]}");
        put(dir, "im-friends.json", "{newGroup:'My friends', links:[{uid:'1001', friend:'1003', groupName:'Sales'}]}");
        // Each members array sets the order the member list shows; creator names the owner, whose
        // menus offer removal.
        put(dir, "im-groups.json", "{groups:[{id:7, name:'Team', creator:'1001', members:['1001', '1003']}, {id:8, name:'Club', creator:'1003', members:['1003', '1001']}]}");
    }

    /** The intent a nav item of the given type opens. */
    static Intent module(String type, String title) {
        AppItem item = new AppItem();
        item.setType(type);
        item.setDescribe(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity_.class);
        // The int 0 is the type extra the contacts tests open the module with.
        intent.putExtra("type", 0);
        intent.putExtra("appitem", item);
        return intent;
    }

    /** Lays out the list and taps its row at position. */
    static void tapRow(final RecyclerView list, int position) {
        AppTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least one item, so an empty list ends in waitFor's own failure
                // rather than in row.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        row(list, position).performClick();
    }

    /** The row the list shows at position, bound by its adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call creates a new holder of the position's view type, so the returned view is
        // detached and never reused. Clicking it runs the listeners that bind set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static void layout(View view) {
        // EXACTLY specs force a 480 by 4000 size, so children get real bounds without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    private static void put(File dir, String name, String json) throws IOException {
        // Overwrites any file already there, written as UTF-8.
        Files.write(new File(dir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
