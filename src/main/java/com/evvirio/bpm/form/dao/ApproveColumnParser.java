/*
 * Parses approval columns, reading the approveInfos list and the commentCfg object into typed
 * models.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.form.model.ApproveInfoColumn;
import com.evvirio.bpm.form.model.CommentCfg;

import java.util.ArrayList;

public class ApproveColumnParser extends AbstractColumnParser<ApproveInfoColumn>
{
    @Override
    public ApproveInfoColumn createColumn() {
        return new ApproveInfoColumn();
    }

    @Override
    public void parserProperty(JSONObject json, ApproveInfoColumn column) {
        // Each field is read back as JSON text and then bound by fastjson to the model type,
        // through the type reference for the list and the class for the configuration.
        String str = json.getString("approveInfos");
        column.setApproveInfos(JSON.parseObject(str, new TypeReference<ArrayList<ApproveInfoColumn.ApproveInfo>>() {
        }));
        str = json.getString("commentCfg");
        column.setCommentCfg(JSON.parseObject(str,CommentCfg.class));
    }
}
