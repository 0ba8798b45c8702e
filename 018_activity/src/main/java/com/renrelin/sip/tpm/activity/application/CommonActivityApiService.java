/*
 * Declares the general activity contract: code and name generation, paged listing, detail, save
 * returning the new id, a modify check plus modifySave, delete, budget lookup from a DTO, series
 * split lookup for a batch of queries, and apply by id.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.CommonActivityDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDeleteDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitQueryDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityNameGenerateDTO;
import com.renrelin.sip.tpm.activity.dto.query.CommonActivityListQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityItemSeriesSplitVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityListVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 通用活动应用服务。
 */
public interface CommonActivityApiService {

    String getCommonActivityCode();

    String generateActivityName(CommonActivityNameGenerateDTO dto);

    PageResult<CommonActivityListVO> pageList(CommonActivityListQueryDTO query);

    CommonActivityDetailVO detail(CommonActivityDetailDTO dto);

    Long save(CommonActivityDTO dto);

    ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto);

    ActivityModifyResultVO modifySave(CommonActivityModifyDTO dto);

    Boolean delete(CommonActivityDeleteDTO dto);

    /**
     * Takes a whole CommonActivityDTO rather than an id, so the caller supplies the activity data
     * directly.
     */
    List<CommonActivityBudgetInfoVO> getBudgetInfo(CommonActivityDTO dto);

    List<CommonActivityItemSeriesSplitVO> getSeriesSplitInfo(List<CommonActivityItemSeriesSplitQueryDTO> dtoList);

    /**
     * showMessage is a boxed Boolean, so callers may pass null as well as true or false.
     */
    Boolean apply(Long id, Boolean showMessage);

}
