package com.renrelin.sip.tpm.guideline.domain.guideline.service;

import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDTO;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineListQuery;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineDetailDisplayVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineListVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 促销指引
 *
 */
public interface PromotionGuidelineService {

    /**
     * 分页查询
     *
     * @param pageQuery
     * @return
     */
    PageResult<PromotionGuidelineListVO> pageList(PromotionGuidelineListQuery pageQuery);

    /**
     * 根据id获取详情
     *
     * @param id
     * @return
     */
    PromotionGuidelineVO info(Long id);

    /**
     * 保存促销指引
     *
     * @param guidelineDTO
     * @return
     */
    PromotionGuidelineVO save(PromotionGuidelineDTO guidelineDTO);

    /**
     * 提交促销指引
     *
     * @param id
     * @return
     */
    Boolean submit(Long id);

    /**
     * 删除促销指引
     *
     * @param id
     * @return
     */
    Boolean delete(Long id);

    /**
     * 失效促销指引
     *
     * @param id
     * @return
     */
    Boolean expire(Long id);

    /**
     * 导出
     *
     * @param query
     * @param response
     */
    void export(PromotionGuidelineListQuery query, HttpServletResponse response);

    /**
     * 导出模板
     *
     * @param response
     */
    void exportTemplate(HttpServletResponse response);

    /**
     * 导入
     *
     * @param file
     */
    void importData(MultipartFile file);

    /**
     * 导出陈列模板
     *
     * @param response
     */
    void exportDisplayTemplate(HttpServletResponse response);

    /**
     * 导入陈列价
     *
     * @param file
     * @return
     */
    List<PromotionGuidelineDetailDisplayVO> importDisplayData(MultipartFile file);

}
