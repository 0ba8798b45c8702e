package com.renrelin.sip.tpm.activity.feign.api;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.PaymentProjectBudgetOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.dto.SkuSplitWeight;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.tpm.activity.vo.PaymentBudgetActivityContextVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;
import com.renrelin.sip.vo.PageResult;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * Operations this module offers other modules for projects, activities, closure, execution data
 * and work handover. Several methods return Boolean, and the interface does not say whether false
 * or an exception signals failure.
 */
public interface ActivityClientApi {
    /**
     * description 查询活动分页列表
     *
     * @param query
     * @return com.renrelin.sip.vo.PageResult<com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO>
     */
    PageResult<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery query);

    /**
     * description 查询活动SFA执行数据分页列表
     *
     * @param query
     * @return com.renrelin.sip.vo.PageResult<com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO>
     */
    PageResult<ActivityItemSfaExecuteDataVO> pageActivityItemSfaExecuteData(ActivityItemSfaExecuteDataQueryDTO query);

    /**
     * description 创建新的执行数据行
     *
     * @param dto
     * @return java.lang.Boolean
     */
    Boolean createActivityItemSfaExecuteData(ActivityItemSfaExecuteDataDTO dto);

    /**
     * description 更新执行数据行
     *
     * @param dto
     * @return java.lang.Boolean
     */
    Boolean upsertActivityItemSfaExecuteData(ActivityItemSfaExecuteDataDTO dto);

    /**
     * 根据项目编码查询项目
     */
    ProjectInfoVO getProjectInfoByCode(String projectCode);


    /**
     * @Description 根据项目主题code集合获取项目是否占用
     *
     * @param projectThemeCodes 项目主题 Code 集合
     * @return Integer
     */
    Integer countProjectThemeProjectReferences(List<String> projectThemeCodes);

    /**
     * @Description 根据项目主题code集合获取活动费用是否占用
     *
     * @param projectThemeCodes 项目主题 Code 集合
     * @return Integer
     */
    Integer countProjectThemeActivityReferences(List<String> projectThemeCodes);

    /**
     * @Description 根据项目id和项目类型获取是否特殊基金
     *
     * @param projectId 项目ID
     * @param projectType 项目类型
     * @return Boolean 是否特殊基金
     */
    public Boolean isSpecialFund(Long projectId, String projectType);

    /**
     * 根据活动编号列表和指定的审计类型查询审计备注信息。
     *
     * @param documentCodes 活动编号列表，用于筛选审计记录。
     * @param auditTypes 审计类型列表，用于过滤特定类型的审计记录。
     * @return 返回一个映射，键为活动编号，值为该活动编号下的审计备注信息。
     */
    public Map<String, String> queryAuditRemark(List<String> documentCodes, List<String> auditTypes);

    /**
     * 查询项目下活动的占用金额
     */
    public BigDecimal getProjectActivityOccupy(String projectCode);

    /**
     * 按项目、主题、类别、费用和系统维度查询活动的占用金额
     */
    public BigDecimal getProjectActivityOccupyByDimension(String projectCode,
                                                                String projectTheme,
                                                                String projectCategory,
                                                                String expense,
                                                                String accountGroup);

    /**
     * Returns activity records for the special-fund dimensions in the DTO.
     */
    public List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO projectSpecialFundClientDTO);


    /**
     * description 查询出货比例
     *
     * @param projectCodes
     * @param activityCodes
     * @return
     */
    public List<ShipmentInfoVo> getshipmentlist(List<String> projectCodes, List<String> activityCodes);

    /**
     * description 形成活动预警任务信息
     *
     * @param activityCodes
     * @return
     */
    public Boolean saveActivityWarnRefreshKey(List<String> activityCodes);

    /**
     * description 触发活动预警
     *
     * @return
     */
    public Boolean refreshActivityWarn();


    /**
     * @param valueList 前端传过来的code name, 中间有-隔开
     * @return Map<String, List < String>> , 第一个key cd ,第二个key name
     * @Description 系列与分类按名字展示，传给后端是：code1-name1, code2-name2，对方法字符串分割截取，获取code和name, 返回map
     **/
    public Map<String, List<String>> splitMaterialCode(List<String> valueList);

    /**
     * Returns the split weights per SKU for the conditions in the argument.
     */
    public List<SkuSplitWeightVO> getSkuSplitWeight(SkuSplitWeight skuSplitWeight);

    /**
     * Closes the project with this code; the result tells whether it succeeded.
     */
    public Boolean closeProject(String projectCode);

    /**
     * @Description 更新项目总预算
     *
     * @param activityItemDTO
     * @return
     */
    public ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO);

    /**查询活动项拆分
     * @param activityItemCodes 活动项编码集合
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO>
     */
    public List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> activityItemCodes);

    /**查询活动关闭详情
     * @param activityCode 活动编号
     * @return com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO
     */
    ActivityClosureDetailVO getActivityClosureDetail(String activityCode);

    /**查询活动项关闭详情列表
     * @param query 查询参数
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO>
     */
    List<ActivityClosureItemDetailVO> getActivityItemClosureDetail(ActivityItemClosureQuery query);

    /**查询活动项关闭的门店列表
     * @param query 查询参数
     * @return java.util.Map<java.lang.String,java.util.List<com.renrelin.sip.tpm.activity.vo.ActivityStoreVO>>
     */
    Map<String,List<ActivityStoreVO>> getActivityStoreList(ActivityItemClosureQuery query);

    /**查询活动项月份信息
     * @param activityItemCode 活动项编号
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO>
     */
    List<ActivityItemMonthSplitVO> getActivityItemMonthSplitList(String activityItemCode);

    /**
     * 活动回调接口中
     *
     * @param closureList 关闭记录
     * @param status 活动当前状态
     * @return Boolean
     */
    Boolean activityClosureCallback(List<ActivityClosureDTO> closureList, String status);

    /**查询SFA执行结果数据
     * @param list 主键集合
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO>
     */
    List<ExecResultSfaVO> getExecResultSfaListByIds(List<Long>list);

    /**查询活动项门店拆分
     * @param activityItemCodes 活动项编码集合
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO>
     */
    List<SplitActivityItemByMonthAndStoreVO> getByMonthAndStoreSlitList(List<String>activityItemCodes);

    /**查询实际执行结果列表
     * @param query 查询参数
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO>
     */
    List<ExecResultSfaVO> queryExecResultSfaList(ExecResultSfaQuery query);

    /**
     * @Description 获取业务组织根据项目code
     *
     * @param projectCode
     * @return java.util.List<com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO>
     */
    List<DimensionWithoutTimeDTO> getBoByprojectCode(String projectCode);

    /**
     * description 查询财务期间设置
     *
     * @return com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO 财务期间设置vo
     */
    ActivityFinancialPeriodSettingVO getFinancialPeriodInfo();

    /**
     * description 批量查询费用明细方案占用使用的老数据源业务元
     *
     * @param activityCodes 活动编码集合
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.PaymentBudgetActivityContextVO>
     */
    List<PaymentBudgetActivityContextVO> queryPaymentBudgetActivityContext(List<String> activityCodes);

    /**
     * description 批量查询活动项主要信息
     *
     * @param codes 活动项编码集合
     * @return java.util.List<com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO>
     */
    List<ActivityItemMasterDataVO>  queryActivityItemMasterDataByCodes(List<String> codes);

    /**
     * description 费用明细方案占用预算并记录单据使用的外部业务元
     *
     * @param dtoList 参数集合
     */
    Boolean occupyPaymentProjectBudget(List<PaymentProjectBudgetOccupyDTO> dtoList);

    /**
     * @Description 更新活动状态是否关闭
     *
     * @param closureStatus 关闭状态
     * @param activityCodeList 活动code
     * @return java.lang.Boolean
     */
    Boolean updateClosureStatus(Boolean closureStatus, List<String> activityCodeList);

    /**
     * description 提醒关闭(定时任务)
     */
    Boolean remindClosure();

    /**
     * Finds activities that may duplicate others under the given filters; the store list limits
     * the match to those stores.
     */
    List<ActivityRepeatedlyListVO> selectRepeatActivityInfoList(String activityerpCode,
                                                                String name,
                                                                String createPerson,
                                                                LocalDate beginDate,
                                                                LocalDate endDate,
                                                                String status,
                                                                List<String> storeCodeList);

    /**
     * Lists activity numbers under a project within the date range; whether both end dates are
     * inclusive is not defined here.
     */
    List<String> selectActivityNumber(LocalDate beginDate,
                                      LocalDate endDate,
                                      String projectCode);

    /**
     * @Description 分页查询活动关闭项列表
     *
     * @param query 请求参数
     * @return com.renrelin.sip.vo.PageResult<com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO>
     */
    PageResult<ActivityClosureItemDetailVO> queryNeedClosureActivityItemPage(@RequestBody NeedClosureActivityItemQuery query);

    /**
     * 查询活动工作交接列表
     * @param query 请求参数
     * @return
     **/
    PageResult<WorkHandoverListVO> activityWorkHandoverQueryList(WorkHandoverListQueryDTO query);

    /**
     * @Description 活动工作交接
     * @param workHandoverDTO
     * @return Boolean
     */
    Boolean activityWorkHandover(WorkHandoverDTO workHandoverDTO);

    /**
     * 查询项目工作交接列表
     * @param query 请求参数
     * @return
     **/
    PageResult<WorkHandoverListVO> projectWorkHandoverQueryList(WorkHandoverListQueryDTO query);

    /**
     * @Description 项目工作交接
     * @param workHandoverDTO
     * @return Boolean
     */
    Boolean projectWorkHandover(WorkHandoverDTO workHandoverDTO);
}
