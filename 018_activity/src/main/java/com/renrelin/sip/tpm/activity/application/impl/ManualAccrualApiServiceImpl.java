/*
 * Exposes manual accrual operations, each delegated unchanged to ManualAccrualService. These are
 * paging, Excel template download, Excel import, logical delete, push of accruals and export. The
 * template and export methods stream their output into the given HttpServletResponse. Import,
 * delete and push report their outcome as the domain service's Boolean.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.application.ManualAccrualApiService;
import com.renrelin.sip.tpm.activity.domain.manualAccrual.service.ManualAccrualService;
import com.renrelin.sip.tpm.activity.dto.query.ManualAccrualQuery;
import com.renrelin.sip.tpm.activity.vo.ManualAccrualVO;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring bean that inherits from BaseApplicationService; none of the methods below call inherited
 * members.
 */
@Service
public class ManualAccrualApiServiceImpl extends BaseApplicationService implements ManualAccrualApiService {

    @Resource
    private ManualAccrualService manualAccrualService;

    /**
     * 分页获取数据
     *
     * @param dto 查询对象
     * @return 人工预提数据
     */
    @Override
    public IPage<ManualAccrualVO> pageList(ManualAccrualQuery dto) {
        // Returns the MyBatis-Plus IPage from the domain service directly, with no PageResult
        // conversion.
        return manualAccrualService.pageList(dto);
    }

    /**
     * 导出模板
     */
    @Override
    public void excelTemplateDownload(HttpServletResponse response) {
        // The template file is written into the response by the domain service.
        manualAccrualService.excelTemplateDownload(response);
    }

    /**
     * 导入费用预提excel
     *
     * @param file excel文件
     * @return 是否导入成功
     */
    @Override
    public Boolean importManualAccrualData(MultipartFile file) {
        // The uploaded Excel file is passed untouched; parsing and row validation happen in the
        // domain service.
        return manualAccrualService.importManualAccrualData(file);
    }

    /**
     * 逻辑删除
     *
     * @param ids 人工预提 主表Id列表
     * @return 是否删除成功
     */
    @Override
    public Boolean logicDelete(List<Long> ids) {
        // The ids are master-record ids, and the delete is logical, as the method name says; empty
        // or unknown ids are handled by the domain service.
        return manualAccrualService.logicDelete(ids);
    }

    /**
     * 推送费用预提
     *
     * @return 是否推送成功
     */
    @Override
    public Boolean sentManualAccrual() {
        // Takes no arguments, so the domain service alone decides which accrual records are
        // pushed.
        return manualAccrualService.sentManualAccrual();
    }

    /**
     * 导出人工预提数据
     *
     * @param query    查询对象
     * @param response response
     */
    @Override
    public void export(ManualAccrualQuery query, HttpServletResponse response) {
        // Applies the same query type as pageList and streams the export into the response.
        manualAccrualService.export(query, response);
    }
}
