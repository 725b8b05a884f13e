/*
 * Copies the paging fields from a fastjson object into a new PageInfo. Absent keys become false or
 * 0 through getBooleanValue and getIntValue.
 */
package com.evvirio.bpm.feed.server;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.model.PageInfo;

public class PageInfoParser {

    public static PageInfo parserPageInfo(JSONObject jb) {
        PageInfo info = new PageInfo();

        info.setHasMore(jb.getBooleanValue("hasMore"));
        info.setCount(jb.getIntValue("count"));
        info.setPageNo(jb.getIntValue("pageNo"));
        info.setPageSize(jb.getIntValue("pageSize"));

        return info;
    }

}
