/*
 * MyBatis-Plus type handler that keeps a list of TsSplitByDateDTO, the budget split by date, in
 * one column as JSON array text and converts it back with fastjson.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;

import java.util.List;

/**
 * 按日期拆分预算db字段转换handel
 */
public class TsSplitByDateJsonHandel extends AbstractJsonTypeHandler<List<TsSplitByDateDTO>> {

    public TsSplitByDateJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public List<TsSplitByDateDTO> parse(String json) {
        // parseArray requires array text; a single object in the column will not produce the list.
        return JSON.parseArray(json, TsSplitByDateDTO.class);
    }

    @Override
    public String toJson(List<TsSplitByDateDTO> obj) {
        return JSON.toJSONString(obj);
    }

}
