/*
 * MyBatis-Plus type handler that stores a list of MaterialListVO as one JSON string column,
 * converting both ways with fastjson.
 */
package com.renrelin.sip.closure.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.closure.vo.MaterialListVO;

import java.util.List;

public class MaterialListDTOJsonHandel extends AbstractJsonTypeHandler<List<MaterialListVO>> {
    public MaterialListDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public List<MaterialListVO> parse(String json) {
        // Each array element is bound to MaterialListVO rather than a generic map.
        return JSON.parseArray(json, MaterialListVO.class);
    }

    @Override
    public String toJson(List<MaterialListVO> obj) {
        return JSON.toJSONString(obj);
    }
}
