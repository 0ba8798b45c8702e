package com.renrelin.sip.tpm.activity.domain.manualAccrual.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ManualAccrualQuery;
import com.renrelin.sip.tpm.activity.vo.ManualAccrualVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * service 服务.
 */
public interface ManualAccrualService {
    /**
     * 手工预提列表
     * @param query
     * @return
     */
    IPage<ManualAccrualVO> pageList(ManualAccrualQuery query);

    /**
     * 手工预提模板下载
     * @param response
     */
    void excelTemplateDownload(HttpServletResponse response);

    /**
     * 手工预提导入
     * @param uploadFile
     * @return
     */
    Boolean importManualAccrualData(MultipartFile uploadFile);

    /**
     * 批量逻辑删除
     * @param ids
     * @return
     */
    Boolean logicDelete(List<Long> ids);

    /**
     * 手工预提发送
     * @return
     */
    Boolean sentManualAccrual();


    /**
     * 手工预提导出
     * @param query
     * @param response
     */
    void export(ManualAccrualQuery query, HttpServletResponse response);
}
