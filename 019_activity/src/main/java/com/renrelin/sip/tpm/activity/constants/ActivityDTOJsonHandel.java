/*
 * MyBatis-Plus type handler that turns an ActivityDTO into JSON text for a column, and turns that
 * text back into an ActivityDTO, with fastjson in both directions.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;

public class ActivityDTOJsonHandel extends AbstractJsonTypeHandler<ActivityDTO> {

    /**
     * The type argument goes to the base class unchanged.
     */
    public ActivityDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public ActivityDTO parse(String json) {
        return JSON.parseObject(json, ActivityDTO.class);
    }

    @Override
    public String toJson(ActivityDTO obj) {
        return JSON.toJSONString(obj);
    }

}
