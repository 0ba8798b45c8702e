/*
 * Declares paged queries over rebate statistics plus Excel exchange. The template and query
 * results are written straight to the servlet response, and an uploaded multipart file is imported
 * with a Boolean outcome.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.renrelin.sip.contract.dto.query.RebateStatisticsQueryDto;
import com.renrelin.sip.contract.vo.RebateStatisticsVo;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 返利统计服务
 */
public interface RebateStatisticsService {

    PageResult<RebateStatisticsVo> queryByPage(RebateStatisticsQueryDto queryDto);

    void templateExport(HttpServletResponse response);

    Boolean excelImport(MultipartFile file);

    void dataExport(RebateStatisticsQueryDto queryDto, HttpServletResponse response);
}
