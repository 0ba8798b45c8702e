/*
 * Declares rebate sales target operations: a list query, two Excel exports (one without criteria,
 * one taking the same query as the list), and an import that returns nothing.
 */
package com.renrelin.sip.contract.application;

import com.renrelin.sip.contract.dto.query.RebateSalesTargetQuery;
import com.renrelin.sip.contract.vo.RebateSalesTargetVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface RebateSalesTargetApiService {

    /**
     * 列表查询
     * @param query               查询记录
     * @return                    列表
     */
    List<RebateSalesTargetVO> pageList(RebateSalesTargetQuery query);


    /**
     * excel导出
     */
    void exportRebateSalesTarget(HttpServletResponse response);

    /**
     * excel导出 当前
     */
    void exportRebateSalesTargetALl(RebateSalesTargetQuery query, HttpServletResponse response);

    /**
     * excel导入
     */
    void importRebateSalesTarget(MultipartFile excel);
}
