/*
 * Chooses the column parser for a control type name and runs it, so FormDao turns each element
 * JSON into the matching Column subclass. getColumnParser maps the type through ControlType to a
 * parser. parser reads the type field, delegates to that parser and attaches the full element JSON
 * as text to the result.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;

public class ColumnParserFactory {
    /**
     * Created lazily by getInstance and reused after that.
     */
    public static ColumnParserFactory instance;
    private ColumnParserFactory(){

    }

    public static ColumnParserFactory getInstance(){
        if(instance == null)
            instance = new ColumnParserFactory();
        return  instance;
    }
    public IColumnParser getColumnParser(String type){

        // Several types reuse a shared static INSTANCE while others get a fresh parser per call;
        // sharing works because parser keeps all per-call data in locals and in the new column.
        AbstractColumnParser parser;
        ControlType ctrl = ControlType.getControlType(type);
        switch (ctrl) {
            // Picker and select elements share one parser, as do the two opt kinds, the two
            // gen-opt kinds and the two approve kinds.
            case LBPickerElement:
            case LBSelectElement:
                parser = SelectColunnParser.INSTANCE;
                break;
            case LBFileElement:
                parser = FileColumnParser.INSTANCE;
                break;
            case LBOptElement:
            case LBDatasetOptElement:
                parser = OptColumnParser.INSTANCE;
                break;
            case LBDataListElement:
                parser = DataListColumnParser.INSTANCE;
                break;
            case LBGenOptElement:
            case LBSingleGenOptElement:
                parser = GenObjColumnParser.INSTANCE;
                break;
            case LBMultipleSelectElement:
                parser = MultiSelectColunnParser.INSTANCE;
                break;
            case LBMultiOptElement:
                parser = new MultiObjColumnParser();
                break;
            case LBDecimalElement:
                parser = new DecimalColumnParser();
                break;
            case LBMultiFileElement:
                parser = new MultiFileColumnParser();
                break;
            case LBColorElement:
                parser = new ColorColumnParser();
                break;
            case LBImageElement:
                parser = new ImageColumnParser();
                break;
            case LBApproveElement:
            case LBApproveGroupElement:
                parser = new ApproveColumnParser();
                break;
            case LBSelectSection:
                parser = new SelectSectionColumnParser();
                break;
            case LBGeocodingElement:
                parser = new GeoCodingColumnParser();
                break;
            case LBWebElement:
                parser = new WebColumnParser();
                break;
            case LBDateTimeElement:
                parser = new DateTimeColumnParser();
                break;
            case LBCommunicationElement:
                parser = new CommunicationColumnParser();
                break;
            // Any type not listed falls back to the base parser, which fills only the common
            // fields.
            default:
                parser = DefaultColumnParser.INSTANCE;
                break;
        }

        return parser;
    }
    public Column parser(JSONObject json){
        String type = json.getString("type");
        IColumnParser parser = getColumnParser(type);
        Column column = parser.parser(json);
        // Keeps the whole source JSON on the column, so its text is still available after parsing.
        column.setJsonVale(json.toJSONString());
        return column;
    }
}
