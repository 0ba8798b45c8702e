/*
 * Holds contract field data in two parts: infoMap for single named values and tableList for
 * tables, where each table entry carries its own list of row maps. The main method is a standalone
 * sample that builds one instance and prints it as JSON with Hutool, which shows the expected wire
 * shape.
 */
package com.renrelin.sip.onlinecontract.dto;

import cn.hutool.json.JSONUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class OnlineContractDataVO {

    @Schema(title = "基础信息")
    private Map<String, Object> infoMap;

    @Schema(title = "表格信息")
    private List<OnlineContractDataTableVO> tableList;


    public static void main(String[] args) {
        OnlineContractDataVO onlineContractDataVO = new OnlineContractDataVO();
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("kacCode", "合同号");
        infoMap.put("kacName", "合同名称");
        infoMap.put("customerGroupCode", "客户组编码");
        infoMap.put("customerGroupName", "客户组名称");
        infoMap.put("startDate", "开始日期");
        infoMap.put("endDate", "结束时间");
        onlineContractDataVO.setInfoMap(infoMap);
        OnlineContractDataTableVO onlineContractDataTableVO = new OnlineContractDataTableVO();
        onlineContractDataTableVO.setId("table1");
        onlineContractDataTableVO.setFileId("file1");
        onlineContractDataTableVO.setValueList(List.of(Map.of("field1", "value1"), Map.of("field2", "value2")));
        onlineContractDataVO.setTableList(List.of(onlineContractDataTableVO));
        // Yields a shape like
        // {"infoMap":{...},"tableList":[{"id":"table1","fileId":"file1","valueList":[{"field1":"value1"},{"field2":"value2"}]}]}.
        // The key order inside infoMap is not fixed because it is a HashMap.
        String jsonStr = JSONUtil.toJsonStr(onlineContractDataVO);
        System.out.println(jsonStr);
    }
}
