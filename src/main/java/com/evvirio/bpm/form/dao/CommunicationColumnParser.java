/*
 * Parses communication columns into a list of CommunicationInfo entries, each carrying an optional
 * invitation. An invitation holds its own details and a list of invitees, and each invitee may
 * hold a nested invitation. toCommInvition and toInvitee therefore call each other to follow an
 * invitation thread to any depth.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.CommInvitee;
import com.evvirio.bpm.form.model.CommInvition;
import com.evvirio.bpm.form.model.CommentCfg;
import com.evvirio.bpm.form.model.CommunicationColumn;
import com.evvirio.bpm.form.model.CommunicationInfo;

import java.util.ArrayList;

public class CommunicationColumnParser extends AbstractColumnParser<CommunicationColumn> {
    @Override
    public CommunicationColumn createColumn() {
        return new CommunicationColumn();
    }

    @Override
    public void parserProperty(JSONObject json, CommunicationColumn column) {
        if (json.containsKey("communications")) {
            JSONArray objects = json.getJSONArray("communications");
            // The list is set on the column before it is filled, so entries added in the loop
            // appear on the column. An entry without an invition key is still added, with no
            // invitation.
            ArrayList<CommunicationInfo> infos = new ArrayList<>(objects.size());
            column.setCommunicationInfos(infos);
            for (int i = 0; i < objects.size(); i++) {
                CommunicationInfo info = new CommunicationInfo();
                infos.add(info);
                JSONObject tmp = objects.getJSONObject(i);
                if (tmp.containsKey("invition")) {
                    CommInvition invition = toCommInvition(tmp.getJSONObject("invition"));
                    info.setInvition(invition);
                }
            }
            // The comment configuration is read only inside the communications branch, so a column
            // without communications gets no commentCfg even when that key is present.
            if (json.containsKey("commentCfg")) {
                String str = json.getString("commentCfg");
                column.setCommentCfg(JSON.parseObject(str, CommentCfg.class));
            }
        }
    }

    private CommInvition toCommInvition(JSONObject json) {
        CommInvition invition = new CommInvition();
        // The invitation status is read from the substatus key, not status.
        invition.setStatus(json.getString("substatus"));
        invition.setDate(json.getString("date"));
        invition.setPhoto(json.getString("photo"));
        invition.setInviter(json.getString("inviter"));
        invition.setSubject(json.getString("subject"));
        if (json.containsKey("invitees")) {
            JSONArray array = json.getJSONArray("invitees");
            ArrayList<CommInvitee> invitees = new ArrayList<>(array.size());
            invition.setInvitees(invitees);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                CommInvitee invitee = toInvitee(object);
                invition.getInvitees().add(invitee);
            }
            if (invition.getInvitees().size() > 2) {

            }
        }
        return invition;
    }

    /**
     * Response fields come from a nested response object when present, otherwise from the invitee
     * object itself, so both shapes yield the same CommInvitee.
     */
    private CommInvitee toInvitee(JSONObject json) {
        CommInvitee invitee = new CommInvitee();
        if (json.containsKey("response")) {
            parserInviteeRespone(invitee, json.getJSONObject("response"));
        } else {
            parserInviteeRespone(invitee, json);
        }
        if (json.containsKey("invition")) {
            JSONObject tmp = json.getJSONObject("invition");
            CommInvition invition = toCommInvition(tmp);
            invitee.setInvition(invition);
        }
        return invitee;
    }

    /**
     * Reads the six response fields; any absent key leaves the matching field null.
     */
    private void parserInviteeRespone(CommInvitee invitee, JSONObject json) {
        invitee.setStatus(json.getString("status"));
        invitee.setAnswerer(json.getString("answerer"));
        invitee.setDate(json.getString("date"));
        invitee.setPhoto(json.getString("photo"));
        invitee.setTip(json.getString("tip"));
        invitee.setSummary(json.getString("summary"));
    }
}
