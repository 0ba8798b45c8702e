/*
 * Mapper for closure header records and the view objects built around them. Besides the inherited
 * base operations, it reads single closures by code or id, and paged or list views filtered by
 * query DTOs or code lists. It also reads contract term items linked to closures and extra fields
 * for exporting pending approvals by business key. batchUpdate writes a whole list of entities in
 * one call.
 */
package com.renrelin.sip.closure.domain.closure.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.dto.query.ActivityClosureDetailQuery;
import com.renrelin.sip.closure.dto.query.ContractClosureQuery;
import com.renrelin.sip.closure.vo.ActivityClosureApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureInfoVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.closure.vo.ClosureActivityApprovalListExportVO;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.closure.vo.ClosureDtRebateApprovalListExportVO;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.closure.vo.ClosureKaContractApprovalListExportVO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 闭环信息表 Mapper 接口
 * </p>
 *
 */
public interface ClosureInfoMapper extends MyBaseMapper<ClosureInfo> {

    ClosureInfo selectByClosureCode(@Param("closureCode") String closureCode);

    ClosureInfo selectClosureInfoById(@Param("id") Long id);

	ActivityClosureApplyVO selectActivityClosureApplyVO(@Param("activityCode") String activityCode);

    Page<ClosureInfoVO> selectInfoPage(Page<ClosureInfoVO> pageInfo,
                                       @Param("dto") ContractClosureQuery dto,
                                       @Param("sql1") String sql1,
                                       @Param("sql2") String sql2);

	List<ActivityClosureItemApplyVO> selectActivityClosureItemApplyVO(@Param("query") ActivityClosureDetailQuery query);

	/**
	 * The Java parameter closureId is bound under the key id, so the mapped SQL must refer to id.
	 */
	ActivityClosureInfoVO selectVOById(@Param("id") Long closureId);

    /**
     * The contract code list is bound as contractCodes, whatever its Java name.
     */
    List<ClosureContractItemVO> selectEffectiveClosureTermCodes(@Param("contractCodes") List<String> collect);

    List<ActivityClosureListVO> selectListByActivityItemCodes(@Param("activityItemCodes") List<String> activityItemCodes,@Param("statusList") List<String> statusList);

    ClosureInfoVO selectClosureVOInfo(@Param("id") Long id);

    /**
     * Bound as contractTermCodes, the plural key, even though the Java parameter is named
     * contractTermCode.
     */
    List<ClosureContractItemVO> selectClosureByContractTermCode(@Param("contractTermCodes") List<String> contractTermCode);

    /**
     * All entities go to the statement under the single key list.
     */
    void batchUpdate(@Param("list") List<ClosureInfo> list);

    /**
     * Takes a page object like selectInfoPage but returns a plain List rather than a Page.
     */
    List<WorkHandoverListVO> selectClosureWorkHandoverList(Page<WorkHandoverListVO> page1,@Param("dto") WorkHandoverListQueryDTO dto);

    // 获取活动导出待办中的额外字段
    List<ClosureActivityApprovalListExportVO> getActivityClosurePendingBusinessData(@Param("businessKeys") List<Long> businessKeys);

    // 获取DT闭环导出待办中的额外字段
    List<ClosureDtRebateApprovalListExportVO> getDtRebateClosurePendingBusinessData(@Param("businessKeys") List<Long> businessKeys);

    // 获取KA闭环导出待办中的额外字段
    List<ClosureKaContractApprovalListExportVO> getKaContractClosurePendingBusinessData(@Param("businessKeys") List<Long> businessKeys);

}
