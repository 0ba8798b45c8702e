/*
 * Promotion agreements of activities: batch insert, paged listing and a bulk signature-status
 * update on older agreements. Both write methods report the number of affected rows.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityPromotionAgreement;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPromotionAgreementListQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPromotionAgreementVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动促销协议 Mapper 接口
 */
public interface ActivityPromotionAgreementMapper extends MyBaseMapper<ActivityPromotionAgreement> {

    /**
     * Inserts all agreements of the list in one statement and returns the inserted row count.
     */
    int batchInsertActivityPromotionAgreement(@Param("list") List<ActivityPromotionAgreement> list);

    /**
     * Paged agreement list filtered by the query; it fills the given page.
     */
    IPage<ActivityPromotionAgreementVO> selectPageList(Page<ActivityPromotionAgreementVO> page, @Param("query") ActivityPromotionAgreementListQuery query);

    /**
     * 更新旧协议的签署状态，返回更新行数
     */
    int updateOldAgreementStatus(@Param("ids") List<Long> ids, @Param("signatureStatus") String signatureStatus);
}
