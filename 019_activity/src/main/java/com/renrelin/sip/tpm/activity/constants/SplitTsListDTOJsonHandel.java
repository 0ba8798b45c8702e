/*
 * MyBatis-Plus type handler that keeps a list of SplitTsListDTO, the budget split across terms, in
 * one column as JSON array text and reads it back through fastjson.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.activity.dto.SplitTsListDTO;

import java.util.List;

/**
 * @Description 预算拆分到条款list
 */
public class SplitTsListDTOJsonHandel extends AbstractJsonTypeHandler<List<SplitTsListDTO>> {

    public SplitTsListDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public List<SplitTsListDTO> parse(String json) {
        // parseArray requires array text; a single object in the column will not produce the list.
        return JSON.parseArray(json, SplitTsListDTO.class);
    }

    @Override
    public String toJson(List<SplitTsListDTO> obj) {
        return JSON.toJSONString(obj);
    }

}
