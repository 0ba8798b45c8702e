/*
 * Declares the application operations for promotion guidelines: the id-keyed lifecycle shared with
 * the rule services, file export and import, and a warning-info view that can be refreshed.
 * Exports and template downloads write straight to the given HttpServletResponse and return
 * nothing. The guideline import takes a MultipartFile and returns nothing, while the
 * display-detail import hands its parsed rows back to the caller.
 */
package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDTO;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineListQuery;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineWarnInfoQuery;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineDetailDisplayVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineListVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnInfoListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 活动方针 Service 接口
 * </p>
 */
public interface PromotionGuidelineApiService {

    /**
     * 分页查询列表
     */
    PageResult<PromotionGuidelineListVO> pageList(PromotionGuidelineListQuery query);

    /**
     * 查询详情
     */
    PromotionGuidelineVO info(Long id);

    /**
     * 保存方针（新增/编辑）
     */
    PromotionGuidelineVO save(PromotionGuidelineDTO dto);

    /**
     * 提交方针
     */
    Boolean submit(Long id);

    /**
     * 删除方针
     */
    Boolean delete(Long id);

    /**
     * Takes only the guideline id, like submit and delete, and reports the outcome as a Boolean.
     */
    Boolean expire(Long id);

    /**
     * 导出列表
     */
    void export(PromotionGuidelineListQuery query, HttpServletResponse response);

    /**
     * 下载方针导入模板
     */
    void exportTemplate(HttpServletResponse response);

    /**
     * 导入方针数据
     */
    void importData(MultipartFile file);

    /**
     * Takes no arguments, so the refresh is not scoped to one guideline.
     */
    Boolean refreshWarnInfo();

    /**
     * Pages warning-info rows by the given query; this is a separate call from the refresh above.
     */
    PageResult<PromotionGuidelineWarnInfoListVO> getWarnInfo(PromotionGuidelineWarnInfoQuery query);

    /**
     * 下载陈列明细导入模板
     */
    void exportDisplayTemplate(HttpServletResponse response);

    /**
     * 导入陈列明细
     */
    List<PromotionGuidelineDetailDisplayVO> importDisplayData(MultipartFile file);
}
