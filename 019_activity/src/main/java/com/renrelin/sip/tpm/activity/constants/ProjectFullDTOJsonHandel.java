/*
 * MyBatis-Plus type handler that stores one ProjectFullDTO as JSON object text in a column and
 * rebuilds it from that text with fastjson.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;

public class ProjectFullDTOJsonHandel extends AbstractJsonTypeHandler<ProjectFullDTO> {

    public ProjectFullDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public ProjectFullDTO parse(String json) {
        // Uses parseObject, so the column holds one object, not an array.
        return JSON.parseObject(json, ProjectFullDTO.class);
    }

    @Override
    public String toJson(ProjectFullDTO obj) {
        return JSON.toJSONString(obj);
    }

}
