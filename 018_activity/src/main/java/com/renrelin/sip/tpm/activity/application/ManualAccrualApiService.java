/*
 * Declares manual accrual operations: paged listing, template download and export to an HTTP
 * response, import from an uploaded file, logical deletion by id list, and a no-argument send,
 * with the writes returning Boolean.
 */
package com.renrelin.sip.tpm.activity.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ManualAccrualQuery;
import com.renrelin.sip.tpm.activity.vo.ManualAccrualVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 手工预提应用服务。
 */
public interface ManualAccrualApiService {

    IPage<ManualAccrualVO> pageList(ManualAccrualQuery dto);

    void excelTemplateDownload(HttpServletResponse response);

    Boolean importManualAccrualData(MultipartFile file);

    Boolean logicDelete(List<Long> ids);

    Boolean sentManualAccrual();

    void export(ManualAccrualQuery query, HttpServletResponse response);

}
