/*
 * MyBatis-Plus type handler that stores a list of MaterialListDTO as JSON array text in one column
 * and turns that text back into the list with fastjson.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;

import java.util.List;

public class MaterialListDTOJsonHandel extends AbstractJsonTypeHandler<List<MaterialListDTO>> {

    public MaterialListDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public List<MaterialListDTO> parse(String json) {
        // parseArray expects array text, so a column holding a single JSON object will not map to
        // this list.
        return JSON.parseArray(json, MaterialListDTO.class);
    }

    @Override
    public String toJson(List<MaterialListDTO> obj) {
        return JSON.toJSONString(obj);
    }

}
