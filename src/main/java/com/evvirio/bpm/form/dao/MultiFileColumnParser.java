/*
 * Builds a MultiFileColumn and fills it from one field's JSON object, copying the file settings
 * directly and turning the fileItems entry into a typed list.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.form.model.MultiFileColumn;

import java.util.ArrayList;

public class MultiFileColumnParser extends AbstractColumnParser<MultiFileColumn> {

    @Override
    public MultiFileColumn createColumn() {
        return new MultiFileColumn();
    }

    @Override
    public void parserProperty(JSONObject jobj, MultiFileColumn column) {
        column.setFileTypesDescription(jobj.getString("fileTypesDescription"));
        column.setFileUrl(jobj.getString("fileUrl"));
        // Absent numeric and boolean keys yield 0 or false rather than failing.
        column.setFileSize(jobj.getIntValue("fileSize"));
        column.setHasDocument(jobj.getBooleanValue("hasDocument"));
        column.setFileState(jobj.getIntValue("fileState"));
        String fileItems = jobj.getString("fileItems");
        // The anonymous TypeReference keeps the ArrayList<FileItem> element type, so entries
        // become FileItem objects rather than generic JSON maps.
        column.setFileItems(JSON.parseObject(fileItems, new TypeReference<ArrayList<MultiFileColumn.FileItem>>(){}));
    }

}
