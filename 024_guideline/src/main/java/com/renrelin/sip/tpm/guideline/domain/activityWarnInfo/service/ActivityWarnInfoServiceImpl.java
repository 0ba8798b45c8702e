/*
 * Serves paged warning lists. It builds a page from the query and runs the mapper's paged
 * getWarnInfo. It then sets each returned row's warn type display name and wraps the page in a
 * PageResult for the caller.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineWarnInfoQuery;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnInfoListVO;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import org.springframework.stereotype.Service;

@Service
public class ActivityWarnInfoServiceImpl extends MyBaseService<ActivityWarnInfoMapper, ActivityWarnInfo>
        implements ActivityWarnInfoService {
    @Override
    public PageResult<PromotionGuidelineWarnInfoListVO> getWarnInfo(PromotionGuidelineWarnInfoQuery query) {
        // Paging settings are read from the query itself, so the same object drives both paging
        // and filtering.
        IPage<PromotionGuidelineWarnInfoListVO> page = MybatisPlusUtil.startPage(query);
        IPage<PromotionGuidelineWarnInfoListVO> iPage = getBaseMapper().getWarnInfo(page, query);
        // An empty page skips the labelling loop and is wrapped as it is.
        if (CollUtil.isNotEmpty(iPage.getRecords())) {
            // Only rows on the current page get a name, and the name is whatever GuidelineTypeEnum
            // returns for the row's code.
            iPage.getRecords().forEach(item -> item.setWarnTypeName(GuidelineTypeEnum.getMessageByCode(item.getWarnType())));
        }
        return PageResult.restPage(iPage);
    }
}
