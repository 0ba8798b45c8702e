/*
 * Declares MyBatis data-access operations on BudgetAllBusiness records beyond the generic ones
 * inherited from MyBaseMapper. These cover single-record lookups driven by a filled-in example
 * entity, a paged approval query, id lists filtered by year, template and version type, a
 * duplicate count, and batch writes. Parameters annotated with @Param are referenced by those
 * names inside the mapped statements, while an unannotated single argument is passed as the whole
 * parameter object.
 */
package com.renrelin.sip.tpm.budget.domain.allBusiness.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.dto.query.BudgetApprovedQueryDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 预算业务表（年度预算、转移TS、追加TS、调整申请要素  table） Mapper 接口
 * </p>
 */
public interface BudgetAllBusinessMapper extends MyBaseMapper<BudgetAllBusiness> {

    /**
     * 获取生效的预算业务（同预算要素同预算模板同预算版本类型）
     *
     * @param param
     * @return
     */
    BudgetAllBusiness getLastApprovalData(BudgetAllBusiness param);

    /**
     * 获取待审批的预算业务（同预算要素同预算模板同预算版本类型状态为审批中）
     *
     * @param param
     * @return
     */
    BudgetAllBusiness getPendingData(@Param("param") BudgetAllBusiness param,
                                     @Param("tsControlIdList") List<Long> tsControlIdList);
    /**
     * 保存个BudgetAllBusiness
     *
     * @param budgetAllBusinessList budgetAllBusinessList
     * @return int
     */
    int batchSave(List<BudgetAllBusiness> budgetAllBusinessList);

    /**
     * 预算审批单据分页
     *
     * @param page page
     * @param dto dto
     * @return IPage<BudgetAllBusiness>
     */
    IPage<BudgetAllBusiness> approvalPage(@Param("page") Page<BudgetAllBusiness> page,@Param("dto") BudgetApprovedQueryDTO dto);

    /**
     * 查询我的及下属树
     * @param users
     * @return
     */
    List<String> getMySubTree(List<String> users);

    /**
     * 根据预算年度，预算模板、版本类型查询有效的预算id
     * @return 有效的预算id
     */
    List<Long> queryEffectiveIdByYearAndBudgetTemplateAndVersionType(@Param("budgetYear") String budgetYears,
                                                                     @Param("budgetTemplate") String budgetTemplate,
                                                                     @Param("versionType") String versionType);

    /**
     * 根据分配中的id和导入主表id查询有没有重复的分配纬度
     */
    Integer queryRepeatAllocationDimensionId(@Param("importIdList") List<Long> importIdList,
                                             @Param("allocationDimensionIds") List<Long> allocationDimensionIds);

    /**
     * Unlike every other query in this interface it carries IgnoreBuInterceptor; the id list is
     * bound under the name ids, so the mapped statement must use that name.
     */
    @IgnoreBuInterceptor
    List<BudgetAllBusiness> selectWorkFlowListByIds(@Param("ids") List<Long> ids);

    /**
     * Returns nothing, so unlike batchSave callers get no count of affected rows; the list is
     * bound under the name list.
     */
    void batchUpdate(@Param("list") List<BudgetAllBusiness> list);
}
