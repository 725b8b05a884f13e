/*
 * Turns server JSON into the form model and into event responses. parserForm builds a FormObject
 * with its action settings, sections and extend buttons. Each section's elements go through
 * ColumnParserFactory, which picks the parser for each element's type. parseEventResponse reads
 * the result of a field event, including any replacement columns parsed the same way.
 * parserExtentButtons is also used by AbstractColumnParser, so forms and columns read buttons
 * alike.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.ExtendButton;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.model.Section;
import com.evvirio.bpm.form.model.UIOption;

import java.util.ArrayList;
import java.util.List;

public class FormDao {



    public static FormObject parserForm(String jsonStr) {
        return parserForm(JSON.parseObject(jsonStr));
    }

    public static FormObject parserForm(JSONObject json) {
        FormObject formLayout;
        // A null JSON object yields a null form rather than an empty one.
        if (json == null)
            formLayout = null;
        else {
            formLayout = new FormObject();
            formLayout.setActionUrl(json.getString("actionUrl"));
            formLayout.setActionMode(json.getIntValue("actionMode"));
            formLayout.setCancelUrl(json.getString("cancelUrl"));
            formLayout.setContentId(json.getString("contentId"));
            formLayout.setTitle(json.getString("title"));
            JSONArray sectionsArray = json.getJSONArray("sections");
            // When the array is absent or empty, sections are never set and keep the FormObject
            // default.
            if (sectionsArray != null && !sectionsArray.isEmpty()) {
                List<Section> sections = new ArrayList<>(sectionsArray.size());
                formLayout.setSections(sections);
                transferSections(sections, sectionsArray);
            }
            if(json.containsKey("extendButtons"))
            {
                List<ExtendButton> extendButtons = parserExtentButtons(json.getJSONArray("extendButtons"));
                formLayout.setExtendButtons(extendButtons);
            }
        }
        return formLayout;
    }

    private static void transferSections(List<Section> sections, JSONArray array) {
        Section section;
        JSONObject json;
        JSONArray elsArray;
        for (int i = 0; i < array.size(); i++) {
            json = array.getJSONObject(i);
            section = new Section();
            section.setTitle(json.getString("title"));
            elsArray = json.getJSONArray("elements");
            Column column;
            // A section without elements is itself treated as one column: its own JSON goes
            // through the factory, giving a section with a single column.
            if (elsArray == null || elsArray.isEmpty()) {
                column = ColumnParserFactory.getInstance().parser(json);
                if (column != null) {
                    section.setColumns(new ArrayList<>());
                    section.getColumns().add(column);
                }
            } else {

                // Capacity matches the element count, and columns keep the element order.
                section.setColumns(new ArrayList<>(elsArray.size()));
                for (int j = 0; j < elsArray.size(); j++) {
                    column = ColumnParserFactory.getInstance().parser(elsArray.getJSONObject(j));
                    if (column != null)
                        section.getColumns().add(column);
                }
            }
            // Every section is added, whatever number of columns it ended with.
            sections.add(section);
        }
    }

    /***
     * Parses an event response JSON string.
     * @param responseString
     * @return EventResponse
     */
    public static EventResponse parseEventResponse(String responseString) {
        EventResponse model = new EventResponse();
        // Unlike parserForm there is no null check here, so the response string must parse to a
        // JSON object.
        JSONObject json = JSON.parseObject(responseString);
        model.setSuccess(json.getBooleanValue("success"));
        model.setMessage(json.getString("message"));
        JSONObject response;
        JSONArray elsArray;
        List<Column> columns;
        Column column;

        // Without a response object only success and message are filled, and type keeps the model
        // default.
        if(json.containsKey("response"))
        {
            response = json.getJSONObject("response");
            model.setType(response.getIntValue("type"));

            if(response.containsKey("eventSource"))
                model.setEventSource(response.getString("eventSource"));
            if(response.containsKey("columns"))
            {
                elsArray = response.getJSONArray("columns");
                // columns is set whenever the key is present, as an empty list when the array is
                // null or empty, rather than being left unset.
                columns = new ArrayList<>(elsArray != null ? elsArray.size() : 0);
                if (elsArray != null && !elsArray.isEmpty()) {

                    for (int j = 0; j < elsArray.size(); j++) {
                        column = ColumnParserFactory.getInstance().parser(elsArray.getJSONObject(j));
                        if (column != null)
                            columns.add(column);
                    }
                }
                model.setColumns(columns);
            }
            if(response.containsKey("message"))
                model.setResponseMessage(response.getString("message"));
            if(response.containsKey("parameters"))
                model.setParameters(response.getString("parameters"));
            if(response.containsKey("url"))
                model.setUrl(response.getString("url"));
            // Only uiType is taken from options and wrapped in a new UIOption.
            if(response.containsKey("options")) {
                int type = response.getJSONObject("options").getIntValue("uiType");
                UIOption option = new UIOption();
                option.setType(type);
                model.setOption(option);
            }
        }
        return model;
    }

    public static List<ExtendButton> parserExtentButtons(JSONArray objects) {
        // Returns null, not an empty list, for a null or empty array, so forms and columns store
        // null in that case.
        List<ExtendButton> extendButtons = null;
        if (objects != null && !objects.isEmpty()) {
            extendButtons = new ArrayList<>();
            ExtendButton item;
            JSONObject object;
            for (int i = 0; i < objects.size(); i++) {
                object = objects.getJSONObject(i);
                item = new ExtendButton();
                item.setName(object.getString("name"));
                item.setText(object.getString("text"));
                item.setEventName(object.getString("eventName"));
                // A missing recType reads as 0 and a missing isEventSource as false.
                item.setRecType(object.getIntValue("recType"));
                item.setEventSource(object.getBooleanValue("isEventSource"));
                extendButtons.add(item);
            }
        }
        return extendButtons;
    }


}
