package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.BomBurstVarietyClient;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.client.StoreClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.feign.client.FcClient;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityBudgetOccupyTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.activityType.repository.ActivityTypeMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultBogoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultDiscountMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultGrMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultSamplingMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemBogoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemDiscountMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemPrpoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSamplingDetailMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSamplingMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {
    @Resource
    private SettingRelatedClient settingRelatedClient;
    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;
    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private ActivityBudgetOccupyTsMapper activityBudgetOccupyTsMapper;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private BudgetOwnerClient budgetOwnerClient;
    @Resource
    private ProjectItemService projectItemService;
    @Resource
    private PaymentClient paymentClient;
    @Resource
    private BudgetClient budgetFeign;
    @Resource
    private ActivityService activityService;
    @Resource
    private ProjectAgreementTemplateService projectAgreementTemplateServiceImpl;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private BudgetClient budgetClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectItemDiscountMapper projectItemDiscountMapper;
    @Resource
    private ProjectItemBogoMapper projectItemBogoMapper;
    @Resource
    private ProjectItemSamplingMapper projectItemSamplingMapper;
    @Resource
    private ProjectItemSamplingDetailMapper projectItemSamplingDetailMapper;
    @Resource
    private ProjectItemPrpoMapper projectItemPrpoMapper;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;
    @Resource
    private ProjectBomBurstService projectBomBurstService;
    @Resource
    private BomBurstVarietyClient bomBurstVarietyClient;
    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;
    @Resource
    private ProjectThemeClient projectThemeClient;
    @Resource
    private ActivityTypeMapper activityTypeMapper;
    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;
    @Resource
    private ExecResultDiscountMapper execResultDiscountMapper;
    @Resource
    private ExecResultBogoMapper execResultBogoMapper;
    @Resource
    private ExecResultSamplingMapper execResultSamplingMapper;
    @Resource
    private ExecResultGrMapper execResultGrMapper;
    @Resource
    private ActivityClosureClient activityClosureClient;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private ProjectInfoMapper projectInfoMapper;
    @Resource
    private FcClient fcClient;
    @Resource
    private StoreClient storeClient;
    @Value("${tpm.login.url}")
    private String tpmUrl;
    private String format = "%sM%s";
    private String month = "month";
    private static final String SORT_FIELD_AMOUNT = "amount";
    private static final String SORT_FIELD_TIME = "time";
    private static final String ORDER_BY = "order by (operation_type = 'approval_pending' and approval_time is null) desc, last_modified_time desc";


    /**
     * Returns one map per fiscal month in the range, sorted ascending by the "month" key. For
     * fiscal year 2024 and month 3, "month" is "202403" and "column" is "24M3".
     */
    @Override
    public List<HashMap<String, String>> splitDate(LocalDate projectStartDate, LocalDate projectEndDate) {
        List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDays = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(
                new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, projectStartDate, projectEndDate)));
        return fiscalInfoAndDays.stream().map(item ->{
            HashMap<String, String> monthColumnMap = new HashMap<>(2);
            // A one-digit month code is padded with a zero so the six-digit key both parses as an
            // int and sorts in calendar order; "20243" would sort before "202310".
            monthColumnMap.put(month,  item.getFiscalMonthCode().length() > 1 ?
                    item.getFiscalYearCode() + item.getFiscalMonthCode() :
                    item.getFiscalYearCode() + "0" + item.getFiscalMonthCode());
            // The column label keeps the month code unpadded and takes the year from its third
            // character on, so the year code must be at least two characters long.
            monthColumnMap.put("column", String.format(format, item.getFiscalYearCode().substring(2),
                    item.getFiscalMonthCode()));
            return monthColumnMap;
        }).sorted(Comparator.comparingInt(o -> Integer.parseInt(o.get(month)))).collect(Collectors.toList());
    }

    /**
     * Creates a project when the DTO has no id. Otherwise it edits the stored row, or, once the
     * row is calculated, retires it and inserts a new version under a new id.
     */
    @Override
    public ProjectInfo toDealSaveProjectInfo(ProjectInfoDTO projectInfoDto) {
        ProjectInfo projectInfo = new ProjectInfo();
        // New project: status OPEN, version 1, effective and not yet calculated, with a generated
        // "PC" project code and the current token user as applicant.
        if (projectInfoDto.getId() == null) {
            BeanUtils.copyProperties(projectInfoDto, projectInfo);
            projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE,
                    "PC", "01"));
            projectInfo.setApplyTime(LocalDateTime.now());
            projectInfo.setApplyUserId(getTokenUser().getUserId());
            projectInfo.setApplyUserName(getTokenUser().getUserName());
            // A blank apply end date is stored as null; any other value must be an ISO yyyy-MM-dd
            // date or parsing throws.
            projectInfo.setApplyEndDate(StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ?
                    LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
            projectInfo.setStatus(ProjectStatusEnum.OPEN.getCode());
            projectInfo.setIsEnable(BaseStatus.ENABLED.name());
            projectInfo.setVersion(1);
            projectInfo.setIsEffective(true);
            projectInfo.setIsCalculate(false);
            projectInfo.setIsSpecialFund(projectInfoDto.getIsSpecialFund());
            ProjectInfoMapper mapper = this.getBaseMapper();
            mapper.insert(projectInfo, getTokenUser());
        } else {
            ProjectInfoMapper mapper = this.getBaseMapper();
            // selectById returns null for an unknown id, and the status check below would then
            // throw a NullPointerException instead of the business error.
            projectInfo = mapper.selectById(projectInfoDto.getId());
            // Closed, pending and deleted projects cannot be edited, so the caller must refresh
            // and retry.
            Asserts.fail(Arrays.asList(ProjectStatusEnum.CLOSE.getCode(), ProjectStatusEnum.PENDING.getCode(),
                    ProjectStatusEnum.DELETED.getCode()).contains(projectInfo.getStatus()),
                    I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));
            // Clearing itemInfo means a temporary snapshot stored by
            // toDealSaveProjectInfoForTemporary is not carried into a formal save.
            projectInfo.setItemInfo(null);
            if ( projectInfo.getIsCalculate() != null && projectInfo.getIsCalculate()) {
                // already calculated: keep the old version and insert a new one
                projectInfo.setIsEffective(false);
                // The old row is written as not effective before its fields are overwritten, so
                // only the new version stays effective.
                mapper.updateById(projectInfo, getTokenUser());
                // Copying the DTO also copies its id, but the id is replaced below. Version and
                // project code survive only when the DTO leaves them null, since Spring's
                // copyProperties copies nulls too.
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                projectInfo.setApplyTime(LocalDateTime.now());
                projectInfo.setApplyUserId(getTokenUser().getUserId());
                projectInfo.setApplyEndDate(StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ?
                        LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
                projectInfo.setApplyUserName(getTokenUser().getUserName());
                projectInfo.setAttachmentFileIds(projectInfoDto.getAttachmentFileIds());
                projectInfo.setIsEffective(true);
                projectInfo.setIsCalculate(false);
                projectInfo.setStatus(ProjectStatusEnum.RE_OPEN.getCode());
                // The version is read after the DTO copy, so a version set in the DTO becomes the
                // base for the increment.
                projectInfo.setVersion(projectInfo.getVersion() + 1);
                // A fresh id makes the insert create a new row rather than clash with the retired
                // one.
                projectInfo.setId(IdWorker.getId());
                mapper.insert(projectInfo, getTokenUser());
            } else {
                // For an uncalculated project the row is edited in place. The DTO overwrites every
                // matching property, null values included.
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                mapper.updateById(projectInfo, getTokenUser());
            }
        }
        return projectInfo;
    }

    /**
     * Temporary save: the same branches as toDealSaveProjectInfo, but the whole request DTO is
     * stored as itemInfo so the draft can be restored later.
     */
    @Override
    public ProjectInfo toDealSaveProjectInfoForTemporary(ProjectFullDTO dto) {
        ProjectInfoDTO projectInfoDto = dto.getProjectInfo();
        ProjectInfo projectInfo = new ProjectInfo();
        // Unlike the formal save, a new draft does not convert applyEndDate here; that field is
        // left to the bean copy.
        if (projectInfoDto.getId() == null) {
            BeanUtils.copyProperties(projectInfoDto, projectInfo);
            projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE,
                    "PC", "01"));
            projectInfo.setApplyTime(LocalDateTime.now());
            projectInfo.setApplyUserId(getTokenUser().getUserId());
            projectInfo.setApplyUserName(getTokenUser().getUserName());
            projectInfo.setStatus(ProjectStatusEnum.OPEN.getCode());
            projectInfo.setIsEnable(BaseStatus.ENABLED.name());
            projectInfo.setVersion(1);
            projectInfo.setIsEffective(true);
            projectInfo.setIsCalculate(false);
            projectInfo.setIsSpecialFund(projectInfoDto.getIsSpecialFund());
            projectInfo.setItemInfo(dto);
            ProjectInfoMapper mapper = this.getBaseMapper();
            mapper.insert(projectInfo, getTokenUser());
        } else {
            ProjectInfoMapper mapper = this.getBaseMapper();
            projectInfo = mapper.selectById(projectInfoDto.getId());
            Asserts.fail(Arrays.asList(ProjectStatusEnum.CLOSE.getCode(), ProjectStatusEnum.PENDING.getCode(),
                    ProjectStatusEnum.DELETED.getCode()).contains(projectInfo.getStatus()),
                    I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));
            // A calculated, already approved project cannot be saved as a draft. Asserts.fail with
            // a message alone is called as an unconditional failure, so the versioning lines after
            // it do not take effect on this path.
            if ( projectInfo.getIsCalculate() != null && projectInfo.getIsCalculate()) {
                Asserts.fail("审批通过的单据不能暂存");
                projectInfo.setIsEffective(false);
                mapper.updateById(projectInfo, getTokenUser());
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                projectInfo.setApplyTime(LocalDateTime.now());
                projectInfo.setApplyUserId(getTokenUser().getUserId());
                projectInfo.setApplyUserName(getTokenUser().getUserName());
                projectInfo.setApplyEndDate(StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ?
                        LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
                projectInfo.setAttachmentFileIds(projectInfoDto.getAttachmentFileIds());
                projectInfo.setIsEffective(true);
                projectInfo.setIsCalculate(false);
                projectInfo.setStatus(ProjectStatusEnum.RE_OPEN.getCode());
                projectInfo.setVersion(projectInfo.getVersion() + 1);
                projectInfo.setId(IdWorker.getId());
                projectInfo.setItemInfo(dto);
                mapper.insert(projectInfo, getTokenUser());
            } else {
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                projectInfo.setItemInfo(dto);
                mapper.updateById(projectInfo, getTokenUser());
            }
        }
        return projectInfo;
    }
    /**
     * Replaces all special-fund rows of the project with the rows in the request, after validating
     * them.
     */
    @Override
    public void saveProjectSpecialFund(ProjectFullDTO dto, Long projectId) {
        List<ProjectSpecialFundDTO> projectSpecialFundList = dto.getProjectSpecialFundList();
        // Validation loops over the list before the emptiness check below, so a null list fails in
        // the loop with a NullPointerException rather than with the "budget cannot be empty"
        // message.
        checkProjectSpecialFund(projectSpecialFundList, dto.getProjectInfo());

        //预算为空
        Asserts.fail(CollUtil.isEmpty(projectSpecialFundList), "方案预算不能为空");
        // When the CoInvestment system parameter is "0", every budget row must share one hierarchy
        // code. For example, codes A, A, B count as two distinct codes and are rejected.
        String coInvestment = FeignUtil.data(sysClient.getParamValueByCode("CoInvestment"));
        Asserts.fail("0".equals(coInvestment)
                && projectSpecialFundList.stream().map(DimensionWithoutTimeDTO::getHierarchyCode).distinct().count() > 1, "方案预算不能共投");
        List<ProjectSpecialFundEntity> projectSpecialFundEntityList = projectSpecialFundList.stream()
                .map(item -> {
                    ProjectSpecialFundEntity productSpecialFund = new ProjectSpecialFundEntity();
                    //维度组成的json
                    productSpecialFund.setDimensionJson(JSON.toJSONString(item));
                    BeanUtils.copyProperties(item, productSpecialFund);
                    // Keeps the client-supplied id so rows keep their ids across the delete and
                    // re-insert below.
                    productSpecialFund.setId(item.getId());
                    productSpecialFund.setProjectId(projectId);
                    productSpecialFund.setBusinessZoneId(dto.getProjectInfo().getBusinessZoneId());
                    projectSpecialFundMapper.setOperationUser(productSpecialFund, getTokenUser());
                    return productSpecialFund;
                }).collect(Collectors.toList());
        //删除方案预算并保存
        projectSpecialFundMapper.deleteByProjectId(projectId);
        if (CollUtil.isNotEmpty(projectSpecialFundEntityList)) {
            projectSpecialFundMapper.batchSave(projectSpecialFundEntityList);
        }
    }
    /**
     * Replaces the project's agreement templates: it always deletes the existing ones, then saves
     * the request list stamped with the project id, code and business zone.
     */
    public void saveProjectAgreementTemplateList(ProjectFullDTO dto, Long projectId, String projectCode) {
        List<ProjectAgreementTemplateDTO> projectAgreementTemplateList = dto.getProjectAgreementTemplateList();
        // 字段校验
        checkProjectAgreementTemplateList(projectAgreementTemplateList, dto.getProjectInfo());
        //删除协议模版并保存
        projectAgreementTemplateServiceImpl.delete(projectId);
        // An empty or null list leaves the project with no templates after the delete.
        if (CollUtil.isNotEmpty(dto.getProjectAgreementTemplateList())) {
            for (ProjectAgreementTemplateDTO projectAgreementTemplateDTO : projectAgreementTemplateList) {
                projectAgreementTemplateDTO.setProjectCode(projectCode);
                projectAgreementTemplateDTO.setProjectId(projectId);
                projectAgreementTemplateDTO.setBusinessZoneId(dto.getProjectInfo().getBusinessZoneId());
            }
            projectAgreementTemplateServiceImpl.save(projectAgreementTemplateList);
        }

    }

    /**
     * Each fund row needs control and allocation dimension ids, a non-blank allocation time name
     * and time, and an index. The first missing field fails the whole save.
     */
    private void checkProjectSpecialFund(List<ProjectSpecialFundDTO> projectSpecialFundList, ProjectInfoDTO projectInfo) {
        for (ProjectSpecialFundDTO projectSpecialFundDTO : projectSpecialFundList) {
            Asserts.fail(projectSpecialFundDTO.getControlDimensionId() == null,
                    MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), "controlDimensionId"));
            Asserts.fail(projectSpecialFundDTO.getAllocationDimensionId() == null,
                    MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), "allocationDimensionId"));
            Asserts.fail(StringUtils.isBlank(projectSpecialFundDTO.getAllocationTimeName()),
                    MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), "allocationTimeName"));
            Asserts.fail(StringUtils.isBlank(projectSpecialFundDTO.getAllocationTime()),
                    MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), "allocationTime"));
            Asserts.fail(projectSpecialFundDTO.getIndex() == null,
                    MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), "index"));
        }
    }

}
