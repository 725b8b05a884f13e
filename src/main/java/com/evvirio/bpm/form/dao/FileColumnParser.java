/*
 * Parses single-file columns, adding the file type description, URL, size, document flag and
 * state.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.FileColumn;

public class FileColumnParser extends AbstractColumnParser<FileColumn>
{
    public static FileColumnParser INSTANCE = new FileColumnParser();
    @Override
    public FileColumn createColumn() {
        return new FileColumn();
    }

    @Override
    public void parserProperty(JSONObject json,FileColumn column){
        column.setFileTypesDescription(json.getString("fileTypesDescription"));
        column.setFileUrl(json.getString("fileUrl"));
        column.setFileSize(json.getIntValue("fileSize"));
        column.setHasDocument(json.getBooleanValue("hasDocument"));
        column.setFileState(json.getIntValue("fileState"));
        // filename is set only when present, so an absent key keeps the model default, while the
        // other fields above read as null, 0 or false when missing.
        if(json.containsKey("filename"))
            column.setFilename(json.getString("filename"));
    }
}
