/*
 * Declares the sales-promotion activity contract: code lookup, save returning the new id, BOM
 * burst category and specification queries, a store template export paired with a store import,
 * detail and modify check keyed by CommonActivityDetailDTO, modifySave, and apply by id.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionBomBurstCategoryQueryDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionBomBurstSpecificationQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionBomBurstCategoryVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionBomBurstSpecificationVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionStoreImportVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 动销活动应用服务。
 */
public interface SalesPromotionActivityApiService {

    String getActivityCode();

    Long save(SalesPromotionActivityDTO dto);

    /**
     * Category and specification BOM burst queries each take their own query DTO and return lists.
     */
    List<SalesPromotionBomBurstCategoryVO> queryBomBurstCategories(SalesPromotionBomBurstCategoryQueryDTO dto);

    List<SalesPromotionBomBurstSpecificationVO> queryBomBurstSpecifications(SalesPromotionBomBurstSpecificationQueryDTO dto);

    void exportStoreImportTemplate(HttpServletResponse response);

    /**
     * The store import is scoped by both soldToCode and chainCode and returns its rows as
     * SalesPromotionStoreImportVO.
     */
    List<SalesPromotionStoreImportVO> importStore(MultipartFile file, String soldToCode, String chainCode);

    SalesPromotionActivityDetailVO detail(CommonActivityDetailDTO dto);

    ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto);

    ActivityModifyResultVO modifySave(SalesPromotionActivityModifyDTO dto);

    Boolean apply(Long id, Boolean showMessage);

}
