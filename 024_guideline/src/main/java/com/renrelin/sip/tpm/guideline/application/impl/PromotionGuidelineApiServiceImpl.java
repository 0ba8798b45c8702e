/*
 * Serves the promotion guideline screens and sends each request to one of three domain services.
 * The guideline service handles listing, detail, saving, submitting, deleting, expiring, export
 * and import. The warning-refresh service rebuilds activity warnings, and the warning-info service
 * pages through the stored warnings. Export methods return nothing; their output is written into
 * the HttpServletResponse passed down, so the caller must not write to that response itself.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.guideline.application.PromotionGuidelineApiService;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.service.ActivityWarnInfoService;
import com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.guideline.domain.guideline.service.PromotionGuidelineService;
import com.renrelin.sip.tpm.guideline.domain.guideline.service.PromotionGuidelineWarnService;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDTO;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineListQuery;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineWarnInfoQuery;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineDetailDisplayVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineListVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnInfoListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class PromotionGuidelineApiServiceImpl extends BaseApplicationService implements PromotionGuidelineApiService {

    /**
     * Receives every listing, lifecycle, export and import call in this class.
     */
    @Resource
    private PromotionGuidelineService promotionGuidelineService;

    @Resource
    private PromotionGuidelineWarnService promotionGuidelineWarnService;

    /**
     * Used only by refreshWarnInfo to recompute activity warnings.
     */
    @Resource
    private ActivityWarnRefreshService warnRefreshService;

    /**
     * Used only by getWarnInfo to page through stored warning records.
     */
    @Resource
    private ActivityWarnInfoService activityWarnInfoService;

    @Override
    public PageResult<PromotionGuidelineListVO> pageList(PromotionGuidelineListQuery query) {
        return promotionGuidelineService.pageList(query);
    }

    @Override
    public PromotionGuidelineVO info(Long id) {
        return promotionGuidelineService.info(id);
    }

    @Override
    public PromotionGuidelineVO save(PromotionGuidelineDTO dto) {
        return promotionGuidelineService.save(dto);
    }

    @Override
    public Boolean submit(Long id) {
        return promotionGuidelineService.submit(id);
    }

    @Override
    public Boolean delete(Long id) {
        return promotionGuidelineService.delete(id);
    }

    @Override
    public Boolean expire(Long id) {
        return promotionGuidelineService.expire(id);
    }

    /**
     * The same list query that drives pageList selects what is exported, and the file is written
     * straight into the response.
     */
    @Override
    public void export(PromotionGuidelineListQuery query, HttpServletResponse response) {
        promotionGuidelineService.export(query, response);
    }

    /**
     * Writes the blank import template into the response for the guideline import below.
     */
    @Override
    public void exportTemplate(HttpServletResponse response) {
        promotionGuidelineService.exportTemplate(response);
    }

    /**
     * Writes the separate template used by importDisplayData.
     */
    @Override
    public void exportDisplayTemplate(HttpServletResponse response) {
        promotionGuidelineService.exportDisplayTemplate(response);
    }

    /**
     * Imports guideline rows from the uploaded file and returns nothing; any outcome other than a
     * normal return has to surface through exceptions from the domain service.
     */
    @Override
    public void importData(MultipartFile file) {
        promotionGuidelineService.importData(file);
    }

    /**
     * Takes no parameters and returns the Boolean from the refresh service.
     */
    @Override
    public Boolean refreshWarnInfo() {
        return warnRefreshService.refreshActivityWarn();
    }

    @Override
    public PageResult<PromotionGuidelineWarnInfoListVO> getWarnInfo(PromotionGuidelineWarnInfoQuery query) {
        return activityWarnInfoService.getWarnInfo(query);
    }

    /**
     * Unlike importData, this returns the parsed display rows to the caller rather than nothing.
     */
    @Override
    public List<PromotionGuidelineDetailDisplayVO> importDisplayData(MultipartFile file) {
        return promotionGuidelineService.importDisplayData(file);
    }

}
