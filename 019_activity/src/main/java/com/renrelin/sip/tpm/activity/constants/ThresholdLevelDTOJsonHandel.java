/*
 * MyBatis-Plus type handler that keeps a list of ThresholdLevelDTO threshold tiers in one column
 * as JSON array text and converts it back with fastjson.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.activity.dto.ThresholdLevelDTO;

import java.util.List;

/**
 * @Description 阈值梯度
 */
public class ThresholdLevelDTOJsonHandel extends AbstractJsonTypeHandler<List<ThresholdLevelDTO>> {

    public ThresholdLevelDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public List<ThresholdLevelDTO> parse(String json) {
        // parseArray requires array text; a single object in the column will not produce the list.
        return JSON.parseArray(json, ThresholdLevelDTO.class);
    }

    @Override
    public String toJson(List<ThresholdLevelDTO> obj) {
        return JSON.toJSONString(obj);
    }

}
