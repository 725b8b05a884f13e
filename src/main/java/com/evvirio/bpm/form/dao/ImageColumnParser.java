/*
 * Parses image columns, reading the same file fields as the file parser plus the image source.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.ImageColumn;

public class ImageColumnParser  extends AbstractColumnParser<ImageColumn>
{
    @Override
    public ImageColumn createColumn() {
        return new ImageColumn();
    }

    @Override
    public void parserProperty(JSONObject json, ImageColumn column) {
        column.setFileTypesDescription(json.getString("fileTypesDescription"));
        column.setFileUrl(json.getString("fileUrl"));
        column.setFileSize(json.getIntValue("fileSize"));
        column.setHasDocument(json.getBooleanValue("hasDocument"));
        column.setFileState(json.getIntValue("fileState"));
        column.setImageSrc(json.getString("imageSrc"));
        // Only filename is guarded by a presence check; the keys above read as null, 0 or false
        // when missing.
        if(json.containsKey("filename"))
            column.setFilename(json.getString("filename"));
    }
}
