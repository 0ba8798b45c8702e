/*
 * Serves the activity module's client API by passing each call to a domain service or mapper, and
 * most methods return that result unchanged. Five collaborators arrive through the constructor and
 * the rest through @Resource fields. No field holds per-call state. A few methods carry logic of
 * their own: the two project-theme counters skip the query for empty input, closeProject
 * dispatches on project type, and queryPaymentBudgetActivityContext joins calculated activities to
 * their calculated projects in memory.
 */
package com.renrelin.sip.tpm.activity.application.client.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityBudgetOccupyService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemSfaExecuteDataService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityPaymentService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityWorkHandoverService;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectBogoService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectDiscountService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectItemSamplingService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectPrpoService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectWorkHandoverService;
import com.renrelin.sip.tpm.activity.domain.result.service.ExecResultSfaService;
import com.renrelin.sip.tpm.activity.domain.sales.service.ShipmentAndExecResultSellOutService;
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
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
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
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

/**
 * 活动相关服务调用实现类
 *
 */
public class ActivityClientApiServiceImpl implements ActivityClientApi {
    private ActivityPaymentService activityPaymentServiceImpl;
    private ProjectService projectService;
    private ActivityService activityService;
    private ShipmentAndExecResultSellOutService shipmentAndExecResultSellOutServiceImpl;
    private ActivityWarnRefreshService activityWarnRefreshService;
    @Resource
    private ActivityItemService activityItemService;
    @Resource
    private ProjectDiscountService projectDiscountService;
    @Resource
    private ProjectItemSamplingService projectItemSamplingService;
    @Resource
    private ProjectPrpoService projectPrpoService;
    @Resource
    private ProjectBogoService projectBogoService;
    @Resource
    private ExecResultSfaService execResultSfaService;
    @Resource
    private ActivityWorkHandoverService activityWorkHandoverService;
    @Resource
    private ProjectWorkHandoverService projectWorkHandoverService;
    @Resource
    private ActivityFinancialPeriodSettingService financialPeriodSettingService;
    /**
     * The mappers are queried directly by the counting methods and by
     * queryPaymentBudgetActivityContext, without going through a domain service.
     */
    @Resource
    private ProjectInfoMapper projectInfoMapper;
    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private ActivityBudgetOccupyService activityBudgetOccupyService;
    @Resource
    private ActivityItemSfaExecuteDataService activityItemSfaExecuteDataService;

    public ActivityClientApiServiceImpl(ActivityPaymentService activityPaymentServiceImpl,
                                        ProjectService projectService,
                                        ActivityService activityService,
                                        ShipmentAndExecResultSellOutService shipmentAndExecResultSellOutServiceImpl,
                                        ActivityWarnRefreshService activityWarnRefreshService) {
        this.activityPaymentServiceImpl = activityPaymentServiceImpl;
        this.projectService = projectService;
        this.activityService = activityService;
        this.shipmentAndExecResultSellOutServiceImpl = shipmentAndExecResultSellOutServiceImpl;
        this.activityWarnRefreshService = activityWarnRefreshService;
    }

    /**
     * 查询活动付款项目信息
     *
     * @param activityPaymentQuery
     * @return
     */
    public PageResult<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery activityPaymentQuery) {
        return null;
    }

    /**
     * SFA执行明细查询
     *
     * @param query
     * @return
     */
    public PageResult<ActivityItemSfaExecuteDataVO> pageActivityItemSfaExecuteData(ActivityItemSfaExecuteDataQueryDTO query) {
        // Paging, filtering and result mapping all happen in the SFA execute-data service, and the
        // query is passed through as given.
        return activityItemSfaExecuteDataService.pageList(query);
    }

    /**
     * SFA执行明细创建
     *
     * @param dto
     * @return
     */
    public Boolean createActivityItemSfaExecuteData(ActivityItemSfaExecuteDataDTO dto) {
        return activityItemSfaExecuteDataService.create(dto);
    }

    /**
     * SFA明细插入或修改
     *
     * @param dto
     * @return
     */
    public Boolean upsertActivityItemSfaExecuteData(ActivityItemSfaExecuteDataDTO dto) {
        // The service decides between insert and update, and this layer adds no existence check of
        // its own.
        return activityItemSfaExecuteDataService.upsert(dto);
    }

    /**
     * 查询项目信息
     *
     * @param projectCode 项目编码
     * @return
     */
    @Override
    public ProjectInfoVO getProjectInfoByCode(String projectCode) {
        // A missing project surfaces as whatever getProjectInfo returns; if that is null, Spring's
        // BeanUtils.copyProperties rejects the null source with an IllegalArgumentException.
        ProjectInfo projectInfo = projectService.getProjectInfo(projectCode);
        ProjectInfoVO projectInfoVO = new ProjectInfoVO();
        // Copies only properties whose names match and whose types are assignable, through getters
        // and setters, so a property renamed or retyped on one side is left unset in the VO.
        BeanUtils.copyProperties(projectInfo, projectInfoVO);
        return projectInfoVO;
    }

    /**
     * 统计项目主题在项目表中的引用数量
     *
     * @param projectThemeCodes
     * @return
     */
    @Override
    public Integer countProjectThemeProjectReferences(List<String> projectThemeCodes) {
        // Null or empty input returns 0 without touching the database, so callers can pass an
        // unchecked list.
        if (projectThemeCodes == null || projectThemeCodes.isEmpty()) {
            return 0;
        }
        return projectInfoMapper.countProjectThemeReferences(projectThemeCodes);
    }

    /**
     * 统计项目主题在活动表中的引用数量
     *
     * @param projectThemeCodes
     * @return
     */
    @Override
    public Integer countProjectThemeActivityReferences(List<String> projectThemeCodes) {
        // Same guard as the project-table count, but references are counted in the activity table
        // through ActivityInfoMapper.
        if (projectThemeCodes == null || projectThemeCodes.isEmpty()) {
            return 0;
        }
        return activityInfoMapper.countProjectThemeReferences(projectThemeCodes);
    }

    @Override
    public Boolean isSpecialFund(Long id, String code) {
        return activityService.isSpecialFund(id, code);
    }

    /**
     * 查询活动/项目及活动物料行 的审批备注信息
     *
     * @param activityCodeList
     * @param activityMaterialRowNumList
     * @return activityMaterialRowNum -> remark
     */
    @Override
    public Map<String, String> queryAuditRemark(List<String> activityCodeList, List<String> activityMaterialRowNumList) {
        return activityService.queryAuditRemark(activityCodeList, activityMaterialRowNumList);
    }

    @Override
    public BigDecimal getProjectActivityOccupy(String key) {
        return projectService.getProjectActivityOccupy(key);
    }

    @Override
    public BigDecimal getProjectActivityOccupyByDimension(String controlTime, String controlChannel, String hierarchyCode, String budgetTypeCode, String materialSeriesCode) {
        // The five dimension strings are forwarded in the order they arrive, so they must line up
        // with ProjectService's parameter order, because same-typed strings would swap silently.
        return projectService.getProjectActivityOccupyByDimension(controlTime,controlChannel,hierarchyCode,budgetTypeCode,materialSeriesCode);
    }

    @Override
    public List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO projectSpecialFundClientDTO) {
        return projectService.getProjectActivityByDimension(projectSpecialFundClientDTO);
    }

    public List<ShipmentInfoVo> getshipmentlist(List<String> dtCodeList, List<String> dateList) {
        // Only the first and last arguments carry caller data, and the three middle positions get
        // fresh empty ArrayLists; this argument order must match getSellInList in
        // ShipmentAndExecResultSellOutService.
        return shipmentAndExecResultSellOutServiceImpl.getSellInList(dtCodeList, new ArrayList<>(), new ArrayList<>(),new ArrayList<>(), dateList);
    }

    /**
     * 手动触发告警刷新
     *
     * @param refreshKey 刷新key
     * @return
     */
    @Override
    public Boolean saveActivityWarnRefreshKey(List<String> refreshKey) {
        // The save's outcome is not used, so true is returned whenever the call completes, and any
        // exception from the save reaches the caller.
        activityWarnRefreshService.saveBudgetWarnRefreshData(refreshKey);
        return true;
    }

    /**
     * 初始化刷新告警接口
     *
     * @return
     */
    @Override
    public Boolean refreshActivityWarn() {
        return activityWarnRefreshService.refreshActivityWarn();
    }

    @Override
    public Map<String, List<String>> splitMaterialCode(List<String> materialRowNumCode) {
        return activityService.splitMaterialCode(materialRowNumCode);
    }

    /**
     * 获取SKU拆分规则
     *
     * @param skuSplitWeight
     * @return
     */
    @Override
    public List<SkuSplitWeightVO> getSkuSplitWeight(SkuSplitWeight skuSplitWeight) {
        // Unpacks the SkuSplitWeight request into seven positional arguments; a null request
        // throws NullPointerException at the first getter, and a new request field must also be
        // added to this call.
        return activityService.getSkuSplitWeight(skuSplitWeight.getType(), skuSplitWeight.getSkuCodeList(), skuSplitWeight.getSkuSeriesCodeList(), skuSplitWeight.getCustomerCode(), skuSplitWeight.getDate(), skuSplitWeight.getActivityItemId(), skuSplitWeight.getIsSplitToSeries());
    }

    @Override
    public Boolean closeProject(String type) {
        // Resolves the code to a ProjectTypeEnum first, and the switch then picks which
        // project-type service, if any, runs its closing routine.
        ProjectTypeEnum projectType = ProjectTypeEnum.getByCode(type);
        switch (projectType){
            // PRPO and GENERAL fall through to the same break, so closing these types calls no
            // service.
            case PRPO:
            case GENERAL:
                break;
            // Each of these three types has its own closing routine, called with no arguments, so
            // the type code is the only input this method uses.
            case SAMPLE_FEE:
                projectItemSamplingService.closed();
                break;
            case BOGO:
                projectBogoService.closed();
                break;
            case DISCOUNT:
                projectDiscountService.closed();
                break;
            // Any enum constant not listed above reaches Asserts.fail with the message that the
            // project type does not exist.
            default:
                Asserts.fail("项目类型不存在");
        }
        return null;
    }

    @Override
    public ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO) {
        return activityService.calculateItemTs(activityItemDTO);
    }

    @Override
    public List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> activityItemCodeList) {
        return activityService.getActivityItemMonthAndStoreSlitList(activityItemCodeList);
    }

    @Override
    public ActivityClosureDetailVO getActivityClosureDetail(String activityCode) {
        return activityService.getActivityClosureDetail(activityCode);
    }

    @Override
    public List<ActivityClosureItemDetailVO> getActivityItemClosureDetail(ActivityItemClosureQuery activityItemClosureQuery) {
        return activityService.getActivityItemClosureDetail(activityItemClosureQuery);
    }

    @Override
    public Map<String, List<ActivityStoreVO>> getActivityStoreList(ActivityItemClosureQuery activityItemClosureQuery) {
        return activityService.getActivityStoreList(activityItemClosureQuery);
    }

    @Override
    public List<ActivityItemMonthSplitVO> getActivityItemMonthSplitList(String activityItemCode) {
        return activityService.getActivityItemMonthSplitList(activityItemCode);
    }

    @Override
    public Boolean activityClosureCallback(List<ActivityClosureDTO> closureList, String type) {
        // The callback delegates to ActivityService.activityClosure, whose name differs from this
        // method, passing the list and type unchanged.
        return activityService.activityClosure(closureList, type);
    }

    public List<ExecResultSfaVO> getExecResultSfaListByIds(List<Long> ids) {
        return execResultSfaService.getListByIds(ids);
    }

    /**
     * 根据活动明细编码列表查询月份门店预算拆分数据
     *
     * @param activityItemCodeList 活动明细编码列表
     * @return 月份门店预算拆分数据列表
     */
    public List<SplitActivityItemByMonthAndStoreVO> getByMonthAndStoreSlitList(List<String> activityItemCodeList) {
        // Makes the same delegate call as getActivityItemMonthAndStoreSlitList, so both entry
        // points return the same results for the same codes.
        return activityService.getActivityItemMonthAndStoreSlitList(activityItemCodeList);
    }

    /**
     * 查询SFA执行结果数据
     *
     * @param query 查询条件
     * @return SFA执行结果数据列表
     */
    public List<ExecResultSfaVO> queryExecResultSfaList(ExecResultSfaQuery query) {
        // All filtering by the query's criteria is done in ExecResultSfaService.
        return execResultSfaService.queryList(query);
    }


    @Override
    public List<DimensionWithoutTimeDTO>  getBoByprojectCode(String projectCode) {
        return projectService.getBoByprojectCode(projectCode);
    }

    @Override
    public ActivityFinancialPeriodSettingVO getFinancialPeriodInfo() {
        // Takes no arguments, so the returned settings do not depend on the caller.
        return financialPeriodSettingService.info();
    }

    /**
     * 查询预算占用确认使用的活动上下文
     *
     * @param activityCodes 活动编码列表
     * @return 预算占用活动上下文列表
     */
    @Override
    public List<PaymentBudgetActivityContextVO> queryPaymentBudgetActivityContext(List<String> activityCodes) {
        // An empty immutable list is returned without running either query, so callers must not
        // add to the result here, since Collections.emptyList() rejects changes.
        if (activityCodes == null || activityCodes.isEmpty()) {
            return Collections.emptyList();
        }
        // Loads only activities whose code is in the list and whose isCalculate flag is TRUE, so a
        // code with no calculated row produces no result entry, and duplicate input codes do not
        // duplicate rows.
        List<ActivityInfo> activityInfos = activityInfoMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                .in(ActivityInfo::getActivityCode, activityCodes)
                .eq(ActivityInfo::getIsCalculate, Boolean.TRUE));
        // When no calculated activity matches, the project query is skipped as well.
        if (activityInfos == null || activityInfos.isEmpty()) {
            return Collections.emptyList();
        }
        // Drops null and blank project codes and removes duplicates, so several activities on one
        // project cause a single lookup; for example, P1, P1, "" and null reduce to [P1].
        List<String> projectCodes = activityInfos.stream()
                .map(ActivityInfo::getProjectCode)
                .filter(code -> code != null && !code.isBlank())
                .distinct()
                .collect(Collectors.toList());
        // Builds a map from project code to ProjectInfo for calculated projects only. The (v1, v2)
        // -> v1 merge keeps the first row when a code appears twice, where a plain toMap would
        // throw IllegalStateException. With no codes, an empty HashMap is used and the query is
        // skipped.
        Map<String, ProjectInfo> projectMap = projectCodes.isEmpty()
                ? new HashMap<>()
                : projectInfoMapper.selectList(Wrappers.<ProjectInfo>lambdaQuery()
                        .in(ProjectInfo::getProjectCode, projectCodes)
                        .eq(ProjectInfo::getIsCalculate, Boolean.TRUE))
                    .stream()
                    .collect(Collectors.toMap(ProjectInfo::getProjectCode, item -> item, (v1, v2) -> v1));
        List<PaymentBudgetActivityContextVO> result = new ArrayList<>();
        // Builds one VO per loaded activity, in the order the database returned them rather than
        // the order of activityCodes.
        for (ActivityInfo activityInfo : activityInfos) {
            PaymentBudgetActivityContextVO paymentBudgetActivityContextVO = new PaymentBudgetActivityContextVO();
            ProjectInfo projectInfo = projectMap.get(activityInfo.getProjectCode());
            paymentBudgetActivityContextVO.setActivityCode(activityInfo.getActivityCode());
            paymentBudgetActivityContextVO.setActivityName(activityInfo.getActivityName());
            paymentBudgetActivityContextVO.setProjectCode(activityInfo.getProjectCode());
            // The project name stays null when the activity has no project code or its project is
            // not calculated, since the map holds calculated projects only.
            paymentBudgetActivityContextVO.setProjectName(projectInfo == null ? null : projectInfo.getProjectName());
            // Without a matching project the flag defaults to FALSE; with one, the project's own
            // value is copied, and that value may itself be null. For example, activity A1 on
            // calculated project P1 with isSpecialFund TRUE gives TRUE, while A2 on a project that
            // is not calculated gives FALSE and a null project name.
            paymentBudgetActivityContextVO.setIsSpecialFund(projectInfo == null ? Boolean.FALSE : projectInfo.getIsSpecialFund());
            result.add(paymentBudgetActivityContextVO);
        }
        return result;
    }

    /**
     * 根据活动明细编码列表批量查询生效的明细主数据
     *
     * @param activityItemCodes 活动明细编码列表
     * @return 活动明细主数据列表
     */
    @Override
    public List<ActivityItemMasterDataVO> queryActivityItemMasterDataByCodes(List<String> activityItemCodes) {
        // Null or empty handling of the code list is left to ActivityItemService, because no guard
        // is applied here, unlike queryPaymentBudgetActivityContext above.
        return activityItemService.selectEffectiveMasterDataByItemCodes(activityItemCodes);
    }

    @Override
    public Boolean occupyPaymentProjectBudget(List<PaymentProjectBudgetOccupyDTO> paymentProjectBudgetOccupyDTOS) {
        // The whole list is handed over in one call, so partial success and rollback are decided
        // by ActivityBudgetOccupyService.
        return activityBudgetOccupyService.occupyPaymentProjectBudget(paymentProjectBudgetOccupyDTOS);
    }

    /**
     * 更新活动关账状态
     */
    @Override
    public Boolean updateClosureStatus(Boolean isFinal, List<String> activityItemCodes) {
        // isFinal and the item codes are forwarded unchanged, and ActivityService decides what
        // isFinal changes.
        return activityService.updateClosureStatus(isFinal, activityItemCodes);
    }

    /**
     * 关账提醒
     */
    @Override
    public Boolean remindClosure() {
        return activityService.remindClosure();
    }

    /**
     * 校验活动是否重复
     *
     */
    @Override
    public List<ActivityRepeatedlyListVO> selectRepeatActivityInfoList(String vendorCode, String accountGroupCode,
                                                                       String soldToCode, LocalDate activityStartDate, LocalDate activityEndDate,
                                                                       String calculationTypeCode, List<String> expenseTypeCodes) {
        // All seven criteria are passed positionally in the order received, so reordering either
        // signature would silently swap same-typed strings or dates.
        return activityService.selectRepeatActivityInfoList(vendorCode, accountGroupCode, soldToCode, activityStartDate, activityEndDate, calculationTypeCode, expenseTypeCodes);
    }

    @Override
    public List<String> selectActivityNumber(LocalDate activityStartDate, LocalDate activityEndDate,String expenseTypeCode) {
        return activityService.selectActivityNumber(activityStartDate, activityEndDate, expenseTypeCode);
    }

    /**
     * 财务关账-待关账明细查询（跨模块分页查询）
     *
     * @param query 查询条件
     * @return 分页结果
     */
    @Override
    public PageResult<ActivityClosureItemDetailVO> queryNeedClosureActivityItemPage(NeedClosureActivityItemQuery query) {
        // The delegate name drops "Page", but its PageResult is returned as is, with paging done
        // inside ActivityItemService.
        return activityItemService.queryNeedClosureActivityItem(query);
    }

    @Override
    public PageResult<WorkHandoverListVO> activityWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        // Activity and project work handover use separate services with identical method names, so
        // the two activity methods must stay on activityWorkHandoverService.
        return activityWorkHandoverService.workHandoverQueryList(workHandoverListQueryDTO);
    }

    @Override
    public Boolean activityWorkHandover(WorkHandoverDTO workHandoverDTO) {
        return activityWorkHandoverService.workHandover(workHandoverDTO);
    }

    @Override
    public PageResult<WorkHandoverListVO> projectWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        // This is the project counterpart of the handover query, routed to
        // projectWorkHandoverService.
        return projectWorkHandoverService.workHandoverQueryList(workHandoverListQueryDTO);
    }

    @Override
    public Boolean projectWorkHandover(WorkHandoverDTO workHandoverDTO) {
        // Performs the project handover through projectWorkHandoverService, and its Boolean result
        // and any exception pass straight to the caller.
        return projectWorkHandoverService.workHandover(workHandoverDTO);
    }
}
