/*
 * MyBatis-Plus type handler that stores a list of CodeNameDTO as a JSON array in one column and
 * reads it back with fastjson.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;

import java.util.List;

public class CodeNameDTOJsonHandel extends AbstractJsonTypeHandler<List<CodeNameDTO>> {

    public CodeNameDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public List<CodeNameDTO> parse(String json) {
        // Uses parseArray, so the stored text must be a JSON array rather than a single object.
        return JSON.parseArray(json, CodeNameDTO.class);
    }

    @Override
    public String toJson(List<CodeNameDTO> obj) {
        return JSON.toJSONString(obj);
    }

}
