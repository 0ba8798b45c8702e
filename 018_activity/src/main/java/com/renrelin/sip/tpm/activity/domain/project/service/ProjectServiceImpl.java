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
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import org.springframework.transaction.annotation.Transactional;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemV2DTO;
import com.renrelin.sip.tpm.activity.enums.ParentCategoryEnum;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectBomBurst;
import com.renrelin.sip.tpm.activity.enums.ProjectItemStatusEnum;
import com.renrelin.sip.tpm.budget.dto.BudgetYtdUsableBalanceDTO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.sys.dto.SysBusinessToDoListDto;
import com.renrelin.sip.sys.dto.SysBusinessToDoListUpdateStatusQueryDto;
import com.renrelin.sip.sys.enums.SysBusinessToDoListTypeEnum;
import com.renrelin.sip.sys.vo.SysUserVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitOccupyVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import java.util.Collection;
import java.util.Optional;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectListQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateRuleVO;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateVO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPaymentTypeVo;
import com.google.common.collect.Lists;
import com.renrelin.sip.dataCenter.dto.ExpenseTypeCommitmentItemQueryDTO;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.CommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityType;
import com.renrelin.sip.tpm.activity.vo.ActivityParentCategoryAndTypeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullV2VO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundVO;
import java.util.LinkedHashSet;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.json.JSONUtil;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.commons.lang3.tuple.ImmutablePair;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.vo.PageResult;
import com.renrelin.sip.dataCenter.vo.HierarchyParentCodesVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityOccupyTsDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectConclusionUpdateDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialUsageVO;
import com.renrelin.sip.tpm.activity.vo.ProjectUseListVO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialListDTO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialUsageDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetOccupyTsVO;
import com.renrelin.sip.tpm.budget.vo.ProjectSpecialPageListVO;
import com.renrelin.sip.tpm.budget.vo.UseActivityVO;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.common.utils.EasyPoiUtil;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFundExportDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import jakarta.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.time.ZoneId;
import java.util.Date;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.web.multipart.MultipartFile;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityVO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBaseBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDiscountDTO;
import com.renrelin.sip.tpm.activity.enums.ChangeTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectItemBaseBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemDiscountVO;
import com.renrelin.sip.tpm.activity.vo.SplitAmountByMonthVO;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemOccupyVo;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyItemDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseV2DTO;
import com.renrelin.sip.tpm.budget.enums.BudgetOccupySourceEnum;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultBogo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultGr;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultSampling;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectVersionVO;
import com.renrelin.sip.annotation.BusinessLog;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemBogo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemPrpo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSampling;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSamplingDetail;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import java.util.stream.Stream;
import com.renrelin.sip.tpm.activity.vo.ProjectRangeVO;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.vo.ProjectExecutionInfoVO;
import cn.hutool.core.map.BiMap;
import com.renrelin.mp.flow.api.task.dto.FlowTaskDuePageDto;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListExportVO;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;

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




    private void checkProjectAgreementTemplateList(List<ProjectAgreementTemplateDTO> projectAgreementTemplateList, ProjectInfoDTO projectInfoDto ) {
        if(CollUtil.isNotEmpty(projectAgreementTemplateList)){
            List<String> expenseTypeRange = projectInfoDto.getExpenseTypeRange();
            List<ExpenseVO> expenseTyListByCodes = FeignUtil.data(expenseRelatedClient.getExpenseTyListByCodes(expenseTypeRange));
            for (ProjectAgreementTemplateDTO projectAgreementTemplateDTO : projectAgreementTemplateList) {
                // The agreement's expense type must be one returned for the plan's expense type
                // range. Otherwise the save fails.
                List<ExpenseVO> collect = expenseTyListByCodes.stream().filter(item -> item.getExpenseCode().equals(projectAgreementTemplateDTO.getExpenseTypeCode())).collect(Collectors.toList());
                Asserts.fail(CollUtil.isEmpty(collect), "终端执行设置费用类型不在费用范围限定中");

                List<ExpenseConditionVO> expenseConditionList = collect.get(0).getExpenseConditionList();
                List<ExpenseConditionVO> collect1 = expenseConditionList.stream().filter(item -> item.getExpenseConditionCode().equals(projectAgreementTemplateDTO.getExpenseConditionCode())).collect(Collectors.toList());
                // The expense condition must exist under the first matching expense type.
                Asserts.fail(CollUtil.isEmpty(collect1), MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calculationType")));

                String calculationType = collect1.get(0).getCalculationType();
                // The sign and coupon dates and the rule list are only required for the "SFA陈列"
                // calculation type when a contract is signed.
                if("SFA陈列".equals(calculationType)  && Boolean.TRUE.equals(projectAgreementTemplateDTO.getIsSignContract())){
                    Asserts.fail(projectAgreementTemplateDTO.getSignStartDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("signStartDate")));
                    Asserts.fail(projectAgreementTemplateDTO.getSignEndDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("signEndDate")));
                    Asserts.fail(projectAgreementTemplateDTO.getUseCouponEndDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("useCouponEndDate")));
                    Asserts.fail(projectAgreementTemplateDTO.getPaymentApplyEndDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("paymentApplyEndDate")));

                    Asserts.fail(CollUtil.isEmpty(projectAgreementTemplateDTO.getRuleList()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("ruleList")));

                    // The signing period must lie within the plan period, with both ends
                    // inclusive.
                    Asserts.fail(projectInfoDto.getProjectStartDate().isAfter(projectAgreementTemplateDTO.getSignStartDate()), "签约时间段在专项时间段内");
                    Asserts.fail(projectInfoDto.getProjectEndDate().isBefore(projectAgreementTemplateDTO.getSignEndDate()), "签约时间段在专项时间段内");

                    // The payment apply end date must be strictly later than the sign end date.
                    // The coupon end date may equal the sign end date.
                    Asserts.fail(!projectAgreementTemplateDTO.getPaymentApplyEndDate().isAfter(projectAgreementTemplateDTO.getSignEndDate()), "兑付申请结束日要晚于签约结束日");
                    Asserts.fail(projectAgreementTemplateDTO.getUseCouponEndDate().isBefore(projectAgreementTemplateDTO.getSignEndDate()), "用券结束日要晚于签约结束日");
                }
            }
        }
    }


    /**
     * 保存方案
     * 1.处理ProjectInfo表，根据id判断操作（更新或者新建）
     * 2.一级预算处理数据（更新或者新建），根据ProjectInfo的信息，更新或者插入ProjectRange 表
     * 3.二级预算处理数据（更新或者新建），根据上级方案信息和请求中的明细信息，更新或者创建 ProjectItem，ProjectRange 表数据
     * 4.保存拆分的明细项ProjectItemHierarchy
     * 5.保存拆分的数据ProjectItemHierarchySplit
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public ProjectFullVO save(ProjectFullDTO dto, TokenUser tokenUser) {
        log.info("保存方案");
        List<CalendarFiscalInfoAndDaysVO> data = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, dto.getProjectInfo().getProjectStartDate(), dto.getProjectInfo().getProjectEndDate())));
        // The key packs fiscal year and month into one integer, year * 100 + month, e.g. year 2024
        // and month 7 give 202407. If two entries share a key, the first one is kept.
        Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = data.stream().collect(Collectors.toMap(item1 -> Integer.valueOf(item1.getFiscalYearCode()) * 100 + Integer.valueOf(item1.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));

        //校验
        checkProjectInfo(dto, daysVOMap);

        //1.保存ProjectInfo
        ProjectInfo projectInfo = toDealSaveProjectInfo(dto.getProjectInfo());

        //2.一级预算处理数据（更新或者新建）
        //2.1.根据ProjectInfo的信息，更新或者插入ProjectRange 表
        ProjectRange projectRange = new ProjectRange(dto.getProjectInfo());
        projectRange.setProjectId(projectInfo.getId());
        projectRange.setBusinessZoneId(projectInfo.getBusinessZoneId());
        // A new range id is drawn when the range has none or when projectInfo got a different id
        // than the request carried (a recalculated plan inserted as a new version), so the old
        // version's range row is left in place and not overwritten.
        projectRange.setId(Objects.isNull(projectRange.getId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? IdWorker.getId() : projectRange.getId());
        projectRangeMapper.saveOrUpdate(projectRange, getTokenUser());

        // 2.1.2 保存专项费用明细项
        saveProjectSpecialFund(dto, projectInfo.getId());

        // 2.1.3 存储BOM拆分；
        projectBomBurstService.replace(projectInfo.getId(), dto.getProjectBomBurstList());

        // 2.1.4 处理协议模版
        saveProjectAgreementTemplateList(dto, projectInfo.getId(), projectInfo.getProjectCode());

        // 3.2.1查询当前方案下的下级方案，(当前页面需要新增时需要 根据方案id判断，数据库里面存在，则不用重新生成id，否则重新生成id)
        List<ProjectItem> oldItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, projectInfo.getId()));
        if (CollUtil.isNotEmpty(oldItems)) {
            // Any old item whose id is absent from the request is treated as removed. A request
            // item with a null id never matches, so it causes no deletion.
            List<Long> newIds = dto.getItemDto().stream().map(ProjectItemDTO::getProjectItemId).collect(Collectors.toList());
            // 移除存在老数据里面，删除已有数据后，新数据里面不存在的项(方案明细项)
            List<ProjectItem> deleteIds = oldItems.stream().filter(item -> !newIds.contains(item.getId())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(deleteIds)) {
                projectItemMapper.deleteBatchIds(deleteIds.stream().map(EntityImpl::getId).collect(Collectors.toList()));
                // 删除方案范围
                projectRangeMapper.deleteBatchIds(deleteIds.stream().map(ProjectItem::getProjectRangeId).collect(Collectors.toList()));
            }
            //3.2.3 清除所有的ProjectItemHierarchy表中的数据
            projectItemHierarchyMapper.delete(Wrappers.<ProjectItemHierarchy>lambdaQuery().in(ProjectItemHierarchy::getItemId, oldItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
            //3.2.4 删除拆分数据表ProjectItemHierarchySplit
            projectItemHierarchySplitMapper.delete(Wrappers.<ProjectItemHierarchySplit>lambdaQuery().in(ProjectItemHierarchySplit::getItemId, oldItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
        }
        log.info("通用方案保存方案条款");
        if (CollUtil.isNotEmpty(dto.getItemDto())) {
            Set<String> allSplitHierarchyCodes = new HashSet<>();
            // The hierarchy codes of all items are collected first so one remote call can resolve
            // them all. Duplicate values keep the first HierarchyVO.
            getHierarchyCodeList(dto.getItemDto().stream().filter(item -> CollUtil.isNotEmpty(item.getItemSplitVo())).flatMap(item -> item.getItemSplitVo().stream()).collect(Collectors.toList()), allSplitHierarchyCodes);
            List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(allSplitHierarchyCodes)));
            Map<String, HierarchyVO> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getValue, hierarchyVO -> hierarchyVO, (v1, v2) -> v1));
            for (ProjectItemDTO itemDTO : dto.getItemDto()) {
                long rangeId = IdWorker.getId();
                long itemId = IdWorker.getId();

                //3.1保存 p项目方案明细
                //处理范围 ProjectRange
                ProjectRange projectRangeItem = new ProjectRange(itemDTO);
                projectRangeItem.setProjectId(projectInfo.getId());
                // The same rule as the top-level range applies here: a new id is used when the
                // request has none or the plan was re-inserted under a new id, so rows of the
                // previous version are not reused.
                projectRangeItem.setId(Objects.isNull(itemDTO.getProjectRangeId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? rangeId : itemDTO.getProjectRangeId());
                // This is provisional. It is overwritten with item.getId() once the item is saved,
                // because that id may differ from the request's id when the plan became a new
                // version.
                projectRangeItem.setProjectItemId(Objects.isNull(itemDTO.getProjectItemId()) ? itemId : itemDTO.getProjectItemId());

                ProjectItem item = new ProjectItem();
                // The item id follows the same rule as the range id. When the plan id changed, an
                // existing item id from the request is replaced by a freshly generated one.
                item.setId(Objects.isNull(itemDTO.getProjectItemId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? itemId : itemDTO.getProjectItemId());
                item.setExpenseTypeCode(itemDTO.getExpenseTypeCode());
                item.setBudgetOwnerCode(itemDTO.getBudgetOwnerCode());
                item.setIsVirtualDept(itemDTO.getIsVirtualDept());
                item.setMaterialSeriesCode(itemDTO.getMaterialSeriesCode());
                item.setChannelCode(itemDTO.getChannelCode());
                item.setBudgetTypeCode(itemDTO.getBudgetTypeCode());
                item.setAvailableTs(itemDTO.getAvailableTs());
                item.setExecutiveSystem(itemDTO.getExecutiveSystem());
                item.setExecutionTemplate(itemDTO.getExecutionTemplate());

                item.setPaymentType(listToStr(itemDTO.getPaymentType()));

                item.setStartDate(itemDTO.getStartDate());
                item.setEndDate(itemDTO.getEndDate());
                item.setApplyEndDate(itemDTO.getApplyEndDate());

                item.setAmountWithTax(itemDTO.getAmountWithTax());
                item.setTaxRate(itemDTO.getTaxRate());
                item.setAmountWithoutTax(itemDTO.getAmountWithoutTax());
                item.setPlanGs(itemDTO.getPlanGs());
                item.setDetailIndex(itemDTO.getDetailIndex());

                // The item code is the plan code plus the detail index padded to three digits,
                // e.g. index 7 gives a suffix of 007. An index above 999 gives a longer suffix.
                item.setItemCode(projectInfo.getProjectCode() + String.format("%03d", itemDTO.getDetailIndex()));

                item.setPlanRatio(itemDTO.getPlanRatio());
                item.setRemark(itemDTO.getRemark());
                // This must match projectRangeItem's id chosen above, since both come from the
                // same condition and the same pre-generated rangeId.
                item.setProjectRangeId(Objects.isNull(itemDTO.getProjectRangeId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? rangeId : itemDTO.getProjectRangeId());
                item.setProjectId(projectInfo.getId());
                item.setBusinessZoneId(projectInfo.getBusinessZoneId());
                projectItemMapper.saveOrUpdate(item, getTokenUser());

                // 更新id
                projectRangeItem.setProjectItemId(item.getId());
                projectRangeItem.setBusinessZoneId(projectInfo.getBusinessZoneId());
                projectRangeMapper.saveOrUpdate(projectRangeItem, getTokenUser());
                if (CollUtil.isNotEmpty(itemDTO.getItemSplitVo())) {
                    // 拆分的明细数据 ProjectItemHierarchy
                    List<ProjectItemHierarchy> itemSplitList = new ArrayList<>();
                    // 拆分的拆分数据 ProjectItemHierarchySplit
                    List<ProjectItemHierarchySplit> hierarchySplitList = new ArrayList<>();
                    // Hierarchy chain codes are fetched once per item that has splits, for the
                    // plan's function code and the current user.
                    List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(Collections.singletonList(dto.getProjectInfo().getFunctionCode()), getTokenUser().getUserId()));
                    // The split tree walk starts at depth 0 with parent id 0L. It fills
                    // itemSplitList and hierarchySplitList, which are then written in one pass
                    // below.
                    toDealSplitVo(tokenUser, itemDTO.getItemSplitVo(), item, projectInfo, itemSplitList, daysVOMap, hierarchySplitList, 0, 0L, hierarchyVOMap, hierarchyChainCodes, dto.getIsAdjust(), dto.getProjectInfo().getFunctionCode(), null, new ArrayList<>());
                    //invoke 4 & 5
                    insertSplitDataList(itemSplitList, hierarchySplitList, new HashMap<>(), List.of(), projectInfo);
                }
            }
        }

        // The result is read back by the saved plan id, which may be the new version's id and not
        // the id sent in the request.
        return info(projectInfo.getId(), dto.getProjectInfo().getFunctionCode(), false);
    }

    // 固定税率
    private BigDecimal getTaxRateByExpenseTypeCode(String expenseTypeCode) {
        // The rate is 6% for every expense type, and the code argument is ignored.
        return new BigDecimal("0.06");
    }

    /**
     * 根据含税金额、费用类型编码、税率等计算不含税金额
     *
     * @param expenseTypeCode 费用类型编码
     * @param amountWithTax 含税金额
     * @return 不含税金额
     */
    private BigDecimal calculateAmountWithoutTax(String expenseTypeCode, BigDecimal amountWithTax) {
        if (amountWithTax == null) {
            return java.math.BigDecimal.ZERO;
        }
        // 根据费用类型编码获取税率
        java.math.BigDecimal taxRate = getTaxRateByExpenseTypeCode(expenseTypeCode);
        // 计算不含税金额
        java.math.BigDecimal taxFactor = java.math.BigDecimal.ONE.add(taxRate);
        // The gross amount is divided by 1.06 and rounded half-up to 2 decimals, e.g. 106.00 gives
        // 100.00 and 100.00 gives 94.34. A null amount gives zero.
        return amountWithTax.divide(taxFactor, 2, java.math.RoundingMode.HALF_UP);
    }

    @Override
    public ProjectInfo toDealSaveProjectInfoV2(ProjectInfoDTO projectInfoDto) {
        ProjectInfo projectInfo = new ProjectInfo();
        // A null id means a new plan. It gets a generated code, status OPEN, version 1, and is
        // marked effective and not calculated.
        if (projectInfoDto.getId() == null) {
            BeanUtils.copyProperties(projectInfoDto, projectInfo);
            // 获取方案编码
            projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, new Object[]{"FA", "01"}));
            // 申请时间、发起用户
            projectInfo.setApplyTime(LocalDateTime.now());
            projectInfo.setApplyUserId(getTokenUser().getUserId());
            projectInfo.setApplyUserName(getTokenUser().getUserName());

            // The apply end date arrives as an ISO yyyy-MM-dd string. A blank string stores null,
            // and any other format throws a parse exception.
            projectInfo.setApplyEndDate(org.apache.commons.lang3.StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ? LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
            projectInfo.setStatus(ProjectStatusEnum.OPEN.getCode());
            projectInfo.setIsEnable(BaseStatus.ENABLED.name());
            projectInfo.setVersion(1);
            projectInfo.setIsEffective(true);
            projectInfo.setIsCalculate(false);
            projectInfo.setIsSpecialFund(true);
            baseMapper.insert(projectInfo, getTokenUser());
        } else {
            // 更新
            projectInfo = baseMapper.selectById(projectInfoDto.getId());
            // Closed, pending and deleted plans cannot be edited. A missing row gives null from
            // selectById, which is not guarded here.
            Asserts.fail(Arrays.asList(ProjectStatusEnum.CLOSE.getCode(), ProjectStatusEnum.PENDING.getCode(),
                    ProjectStatusEnum.DELETED.getCode()).contains(projectInfo.getStatus()), I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));
            projectInfo.setItemInfo(null);
            // A calculated plan is never edited in place. The old row is marked not effective and
            // a copy with a new id and version+1 is inserted as RE_OPEN.
            if (projectInfo.getIsCalculate() != null && projectInfo.getIsCalculate()) {
                // 旧的方案标记为历史记录
                projectInfo.setIsEffective(false);
                baseMapper.updateById(projectInfo, getTokenUser());
                // 重新创建一个版本后继续后面的逻辑
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                projectInfo.setApplyTime(LocalDateTime.now());
                projectInfo.setApplyUserId(getTokenUser().getUserId());
                projectInfo.setApplyEndDate(org.apache.commons.lang3.StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ? LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
                projectInfo.setApplyUserName(getTokenUser().getUserName());
                projectInfo.setAttachmentFileIds(projectInfoDto.getAttachmentFileIds());
                projectInfo.setIsEffective(true);
                projectInfo.setIsCalculate(false);
                projectInfo.setStatus(ProjectStatusEnum.RE_OPEN.getCode());
                projectInfo.setVersion(projectInfo.getVersion() + 1);
                // The new id is what makes the callers in save() detect a version change through a
                // different plan id.
                projectInfo.setId(IdWorker.getId());
                baseMapper.insert(projectInfo, getTokenUser());
            } else {
                // 方案未计算保持原样直接更新即可
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                // An uncalculated plan is updated in place and keeps its id and version.
                baseMapper.updateById(projectInfo, getTokenUser());
            }
        }
        return projectInfo;
    }



    /**
     * V2 版本保存草稿
     */
    @Override
    public ProjectInfo toDealSaveProjectInfoForTemporaryV2(ProjectFullV2DTO projectFullV2DTO) {
        ProjectInfoDTO projectInfoDto = projectFullV2DTO.getProjectInfo();
        ProjectInfo projectInfo = new ProjectInfo();
        if (projectInfoDto.getId() == null) {
            BeanUtils.copyProperties(projectInfoDto, projectInfo);
            // New drafts get a generated business code and start as OPEN, enabled, version 1,
            // effective, not yet calculated and flagged as special fund.
            projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "FA", "01"));
            projectInfo.setApplyTime(LocalDateTime.now());
            projectInfo.setApplyUserId(getTokenUser().getUserId());
            projectInfo.setApplyUserName(getTokenUser().getUserName());
            projectInfo.setStatus(ProjectStatusEnum.OPEN.getCode());
            projectInfo.setIsEnable(BaseStatus.ENABLED.name());
            projectInfo.setVersion(1);
            projectInfo.setIsEffective(true);
            projectInfo.setIsCalculate(false);
            projectInfo.setIsSpecialFund(true);
            // V2 转为 ProjectFullDTO 存入条款信息
            projectInfo.setItemInfo(convertV2ToFullDTO(projectFullV2DTO));
            baseMapper.insert(projectInfo, getTokenUser());
        } else {
            // Editing an existing draft loads the stored row first, so fields absent from the DTO
            // keep their stored values unless copyProperties overwrites them; the status and
            // isCalculate checks then guard against editing closed, pending, deleted or approved
            // projects.
            projectInfo = baseMapper.selectById(projectInfoDto.getId());
            Asserts.fail(Arrays.asList(ProjectStatusEnum.CLOSE.getCode(), ProjectStatusEnum.PENDING.getCode(),
                    ProjectStatusEnum.DELETED.getCode()).contains(projectInfo.getStatus()), I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));
            if (projectInfo.getIsCalculate() != null && projectInfo.getIsCalculate()) {
                Asserts.fail("审批通过的单据不能暂存");
            } else {
                // copyProperties also copies the DTO's status, version and other flags onto the
                // loaded row, so whatever the client sends for those fields replaces the stored
                // values here.
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                projectInfo.setItemInfo(convertV2ToFullDTO(projectFullV2DTO));
                baseMapper.updateById(projectInfo, getTokenUser());
            }
        }
        return projectInfo;
    }

    /**
     * V2 DTO 转为 ProjectFullDTO
     */
    private ProjectFullDTO convertV2ToFullDTO(ProjectFullV2DTO v2Dto) {
        ProjectFullDTO fullDTO = new ProjectFullDTO();
        fullDTO.setParamsType(v2Dto.getParamsType());
        fullDTO.setProjectInfo(v2Dto.getProjectInfo());
        fullDTO.setProjectSpecialFundList(v2Dto.getProjectSpecialFundList());
        fullDTO.setIsAdjust(v2Dto.getIsAdjust());
        fullDTO.setStatus(v2Dto.getStatus());
        // 按同名属性将 ProjectItemV2DTO 复制为 ProjectItemDTO
        if (CollUtil.isNotEmpty(v2Dto.getItemList())) {
            java.util.List<com.renrelin.sip.tpm.activity.dto.ProjectItemDTO> itemDtoList =
                v2Dto.getItemList().stream()
                    .map(v2Item -> {
                        com.renrelin.sip.tpm.activity.dto.ProjectItemDTO itemDTO =
                            new com.renrelin.sip.tpm.activity.dto.ProjectItemDTO();
                        // Only properties with matching names and compatible types are copied;
                        // V2-only fields such as bomBurst data are dropped from the stored item
                        // shape.
                        BeanUtils.copyProperties(v2Item, itemDTO);
                        return itemDTO;
                    })
                    .collect(java.util.stream.Collectors.toList());
            fullDTO.setItemDto(itemDtoList);
        }
        return fullDTO;
    }

    /**
     * V2 版本数据校验
     */
    private void checkProjectInfoV2(ProjectFullV2DTO v2Dto, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap) {
        log.info("V2方案保存数据校验");
        ProjectInfoDTO projectInfoDto = v2Dto.getProjectInfo();

        if (org.apache.commons.lang3.StringUtils.isNotBlank(projectInfoDto.getApplyEndDate())) {
            LocalDate applyEndDate = LocalDate.parse(projectInfoDto.getApplyEndDate(),
                DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            // A plan-level apply end date equal to the project end date passes; only a later date
            // fails.
            Asserts.fail(applyEndDate.isAfter(projectInfoDto.getProjectEndDate()), "申请截止时间不能大于申请结束时间");
        }

        List<ProjectSpecialFundDTO> projectSpecialFundList = v2Dto.getProjectSpecialFundList();
        Asserts.fail(CollUtil.isEmpty(projectSpecialFundList), "预算信息不能为空");
        Asserts.fail(projectSpecialFundList.stream()
                .anyMatch(item -> ObjectUtil.isNull(item.getControlDimensionId()) || ObjectUtil.isNull(item.getAllocationDimensionId())),
            "当前时间未分配预算");

        // A total of zero is rejected as well as a missing one, so a plan must request a non-zero
        // amount.
        Asserts.fail(projectInfoDto.getTotalAmount() == null || projectInfoDto.getTotalAmount().compareTo(BigDecimal.ZERO) == 0,
            "申请金额错误");
        Asserts.fail(CollUtil.isEmpty(v2Dto.getItemList()), "请填写方案条款信息");

        for (ProjectItemV2DTO itemDTO : v2Dto.getItemList()) {
            Asserts.fail(itemDTO.getDetailIndex() == null, "请传入条款行号");
            Asserts.fail(itemDTO.getAmountWithTax() == null, "请填写含税金额");
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(itemDTO.getExpenseTypeCode()), "费用科目编码不能为空");
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(itemDTO.getBudgetOwnerCode()), "预算部门编码不能为空");
            // Start and end dates must be non-null here, or the comparison throws; an end date
            // before the project start is not checked, only the start date is.
            Asserts.fail(itemDTO.getStartDate().isBefore(projectInfoDto.getProjectStartDate())
                || itemDTO.getStartDate().isAfter(projectInfoDto.getProjectEndDate())
                || itemDTO.getEndDate().isAfter(projectInfoDto.getProjectEndDate()),
                "条款时间要在方案的时间范围内");
            // When an item gives no apply end date, it defaults to the item's end date, so later
            // steps always see a value for this field.
            if (itemDTO.getApplyEndDate() == null) {
                itemDTO.setApplyEndDate(itemDTO.getEndDate());
            } else {
                Asserts.fail(itemDTO.getApplyEndDate().isAfter(itemDTO.getEndDate()), "申请截止时间不能晚于申请结束时间");
            }
        }

        // The item amounts are summed exactly as BigDecimal, and compareTo ignores scale, so 100
        // and 100.00 count as equal. For example, items of 60.00 and 40 match a total of 100.
        BigDecimal budgetTs = v2Dto.getItemList().stream()
            .map(ProjectItemV2DTO::getAmountWithTax)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
        Asserts.fail(budgetTs.compareTo(v2Dto.getProjectInfo().getTotalAmount()) != 0,
            "预算的总金额不等于条款总金额");

        // 校验条款维度组合不能重复（预算部门+品牌+费用科目+项目预算+渠道）
        java.util.Set<String> itemDimensionKeys = new java.util.HashSet<>();
        for (ProjectItemV2DTO itemDTO : v2Dto.getItemList()) {
            // Blank dimension codes become empty strings, so two items that both leave a dimension
            // empty count as the same combination, for example "D1||E1||".
            String dimensionKey = String.join("|",
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getBudgetOwnerCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getMaterialSeriesCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getExpenseTypeCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getBudgetTypeCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getChannelCode()));
            // Set.add returns false on a repeat, so the first duplicated combination stops the
            // save.
            Asserts.fail(!itemDimensionKeys.add(dimensionKey), "条款维度组合不允许重复（预算部门+品牌+费用科目+项目预算+渠道）");
        }

        // BOM 爆量规则唯一性校验：品牌 + 品类 + 规格 不能重复
        checkBomBurstRuleDuplicate(v2Dto);

        // 品牌关联校验：爆量规则品牌必须在方案明细中存在且为有效品牌
        checkBomBurstBrandValid(v2Dto);
    }

    /**
     * BOM 爆量规则唯一性校验：品牌 + 品类 + 规格 不能重复
     */
    private void checkBomBurstRuleDuplicate(ProjectFullV2DTO v2Dto) {
        if (CollUtil.isEmpty(v2Dto.getBomBurstRules())) {
            return;
        }
        java.util.Set<String> bomBurstUniqueKeys = new java.util.HashSet<>();
        for (ProjectBomBurstDTO rule : v2Dto.getBomBurstRules()) {
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(rule.getBudgetBrandCode()), "爆量规则预算品牌不能为空");
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(rule.getCategoryName()), "爆量规则品类不能为空");
            Asserts.fail(CollUtil.isEmpty(rule.getSpecificationCodes()), "爆量规则规格不能为空");
            // Each specification in a rule gives its own key, so the same brand and category may
            // appear in several rules as long as no specification repeats across them.
            for (String specificationCode : rule.getSpecificationCodes()) {
                Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(specificationCode), "爆量规则规格不能为空");
                String duplicateKey = String.join("|",
                    org.apache.commons.lang3.StringUtils.defaultString(rule.getBudgetBrandCode()),
                    org.apache.commons.lang3.StringUtils.defaultString(rule.getCategoryName()),
                    org.apache.commons.lang3.StringUtils.defaultString(specificationCode));
                Asserts.fail(!bomBurstUniqueKeys.add(duplicateKey),
                    String.format("爆量规则重复：品牌[%s]、品类[%s]、规格[%s] 在同一方案下不可重复",
                        rule.getBudgetBrandCode(), rule.getCategoryName(), specificationCode));
            }
        }
    }

    /**
     * 品牌关联校验：爆量类活动的爆量规则品牌必须在方案明细条款中存在且为有效品牌
     */
    private void checkBomBurstBrandValid(ProjectFullV2DTO v2Dto) {
        List<String> categoryCodes = v2Dto.getProjectInfo().getActivityTypeCodes();
        // Plans without the volume activity category skip the brand checks entirely, even when
        // burst rules are present.
        if (CollUtil.isEmpty(categoryCodes) || !categoryCodes.contains(ParentCategoryEnum.VOLUME_ACTIVITY.getCode())) {
            return;
        }
        if (CollUtil.isEmpty(v2Dto.getBomBurstRules())) {
            return;
        }
        // 1. 本地校验：爆量规则品牌必须在方案明细条款的品牌列表中存在
        List<String> allBrandCodes = v2Dto.getBomBurstRules().stream()
            .map(ProjectBomBurstDTO::getBudgetBrandCode)
            .filter(org.apache.commons.lang3.StringUtils::isNotBlank)
            .distinct()
            .collect(java.util.stream.Collectors.toList());
        if (CollUtil.isEmpty(allBrandCodes)) {
            return;
        }
        // Brands are matched against item materialSeriesCode, the same field used as the brand
        // part of the item dimension key.
        java.util.Set<String> itemBrandCodeSet = CollUtil.emptyIfNull(v2Dto.getItemList()).stream()
            .map(ProjectItemV2DTO::getMaterialSeriesCode)
            .filter(org.apache.commons.lang3.StringUtils::isNotBlank)
            .collect(java.util.stream.Collectors.toSet());
        List<String> missingInItemBrands = allBrandCodes.stream()
            .filter(code -> !itemBrandCodeSet.contains(code))
            .collect(java.util.stream.Collectors.toList());
        Asserts.fail(CollUtil.isNotEmpty(missingInItemBrands),
            "爆量规则品牌编码[" + String.join("，", missingInItemBrands) + "]在方案明细品牌中不存在，请先维护方案明细品牌");

        // 2. 远程校验：爆量规则品牌必须在有效品牌列表中存在
        List<String> validBrandCodes = FeignUtil.data(bomBurstVarietyClient.getValidBrandCodes(allBrandCodes));
        if (validBrandCodes == null) {
            // A null remote result is treated as no valid brands, so every requested brand is then
            // reported as missing.
            validBrandCodes = java.util.Collections.emptyList();
        }
        final List<String> finalValidBrandCodes = validBrandCodes;
        List<String> missingBrands = allBrandCodes.stream()
            .filter(code -> !finalValidBrandCodes.contains(code))
            .collect(java.util.stream.Collectors.toList());
        if (CollUtil.isNotEmpty(missingBrands)) {
            String missingBrandStr = String.join("，", missingBrands);
            Asserts.fail("爆量类活动（对应品牌" + missingBrandStr + "）尚未设置的爆量明细规则，请完善");
        }
    }




	@Override
	@Transactional(rollbackFor = Exception.class)
	public Long saveV2(ProjectFullV2DTO dto, TokenUser tokenUser) {
		log.info("V2保存方案 开始");

		// 1. 获取财务日历数据（YearMonth -> VO）
		List<CalendarFiscalInfoAndDaysVO> calendarData = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, dto.getProjectInfo().getProjectStartDate(), dto.getProjectInfo().getProjectEndDate())));

		// Keys are fiscal year times 100 plus fiscal month, e.g. year 2024 and month 3 give
		// 202403; the same shape is built from calendar dates in calculateMonthSplit, so the
		// lookup there only hits when fiscal and calendar months line up. Duplicate keys keep the
		// first entry.
		Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = calendarData.stream().collect(Collectors.toMap(calendarItem -> Integer.valueOf(calendarItem.getFiscalYearCode()) * 100 + Integer.valueOf(calendarItem.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));

		// 2. 校验主信息 + 所有Items
		checkProjectInfoV2(dto, daysVOMap);

		ProjectInfo projectInfo = toDealSaveProjectInfoV2(dto.getProjectInfo());
		log.info("V2保存方案 主信息已保存，projectId={}, projectCode={}", projectInfo.getId(), projectInfo.getProjectCode());

		// 3. 保存拆分维度规则
		saveProjectBomBurstRules(dto.getBomBurstRules(), projectInfo.getId(), projectInfo.getBusinessZoneId());

		// 清理旧的明细/层级/拆分数据
		List<ProjectItem> oldItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, projectInfo.getId()));
		// Old items and their hierarchy and split rows are removed before the new ones are
		// written, so a resave replaces the detail set rather than adding to it; edited items keep
		// their IDs but are re-created through saveOrUpdate.
		if (CollUtil.isNotEmpty(oldItems)) {
			List<Long> oldItemIds = oldItems.stream().map(ProjectItem::getId).collect(Collectors.toList());
			projectItemMapper.deleteByIds(oldItemIds);
			projectItemHierarchyMapper.delete(Wrappers.<ProjectItemHierarchy>lambdaQuery().in(ProjectItemHierarchy::getItemId, oldItemIds));
			projectItemHierarchySplitMapper.delete(Wrappers.<ProjectItemHierarchySplit>lambdaQuery().in(ProjectItemHierarchySplit::getItemId, oldItemIds));
		}

		if (CollUtil.isNotEmpty(dto.getItemList())) {
			List<ProjectItemHierarchy> allHierarchyList = new ArrayList<>();
			List<ProjectItemHierarchySplit> allSplitList = new ArrayList<>(); // 收集拆分数据

			// detailIndex -> (YearMonth -> AmountWithTax)
			Map<Integer, Map<String, BigDecimal>> splitMap = new HashMap<>();

			for (ProjectItemV2DTO itemDTO : dto.getItemList()) {
				// 生成 itemId
				long itemId = IdWorker.getId();

				// 计算税率和不含税金额
				BigDecimal taxRate = getTaxRateByExpenseTypeCode(itemDTO.getExpenseTypeCode());
				BigDecimal amountWithoutTax = calculateAmountWithoutTax(itemDTO.getExpenseTypeCode(), itemDTO.getAmountWithTax());

				// 3.1 保存投入项目
				ProjectItem item = new ProjectItem();
				// 前端传了行ID（编辑回显传入）且本次为编辑模式，则继承前端ID，否则使用新生成的itemId
				item.setId(!Objects.isNull(itemDTO.getProjectItemId()) && Objects.equals(dto.getProjectInfo().getId(), projectInfo.getId()) ? itemDTO.getProjectItemId() : itemId);
				item.setExpenseTypeCode(itemDTO.getExpenseTypeCode());
				item.setBudgetOwnerCode(itemDTO.getBudgetOwnerCode());
				item.setIsVirtualDept(itemDTO.getIsVirtualDept());
				item.setMaterialSeriesCode(itemDTO.getMaterialSeriesCode());
				item.setChannelCode(itemDTO.getChannelCode());
				item.setBudgetTypeCode(itemDTO.getBudgetTypeCode());
				item.setAvailableTs(itemDTO.getAvailableTs());
				item.setStartDate(itemDTO.getStartDate());
				item.setEndDate(itemDTO.getEndDate());
				item.setApplyEndDate(itemDTO.getApplyEndDate());
				item.setAmountWithTax(itemDTO.getAmountWithTax());
				item.setTaxRate(taxRate);
				item.setAmountWithoutTax(amountWithoutTax);
				item.setPlanGs(itemDTO.getPlanGs());
				item.setDetailIndex(itemDTO.getDetailIndex());
				// The item code is the project code followed by the detail index padded to three
				// digits, e.g. index 7 gives suffix 007; indexes above 999 produce a longer
				// suffix.
				item.setItemCode(projectInfo.getProjectCode() + String.format("%03d", itemDTO.getDetailIndex()));
				item.setPlanRatio(itemDTO.getPlanRatio());
				item.setRemark(itemDTO.getRemark());
				item.setProjectId(projectInfo.getId());
				item.setBusinessZoneId(projectInfo.getBusinessZoneId());
				projectItemMapper.saveOrUpdate(item, getTokenUser());

				// 3.2 保存投入项目层级（按预算所有人作为层级）
				ProjectItemHierarchy hierarchy = new ProjectItemHierarchy();
				hierarchy.setId(IdWorker.getId());
				// Each item gets exactly one top-level hierarchy row, so its split row number
				// always ends in -001.
				hierarchy.setSplitRowNum(item.getItemCode() + "-001");
				hierarchy.setDetailIndex(Long.valueOf(itemDTO.getDetailIndex()));
				hierarchy.setItemId(item.getId());
				hierarchy.setProjectId(projectInfo.getId());
				hierarchy.setHierarchyCode(itemDTO.getBudgetOwnerCode());
				hierarchy.setHierarchyName(null);
				hierarchy.setHierarchyLevel(null);
				hierarchy.setLevel(0);
				hierarchy.setParentId(0L);
				hierarchy.setStatus(ProjectItemStatusEnum.NOT_EFFECTIVE.getCode());
				hierarchy.setIsAvailable(ProjectItemHierarchy.YES);
				hierarchy.setNeedSplitDown(Boolean.FALSE);
				hierarchy.setBusinessZoneId(projectInfo.getBusinessZoneId());
				projectItemHierarchyMapper.setOperationUser(hierarchy, tokenUser, Boolean.TRUE);
				allHierarchyList.add(hierarchy);

				// 3.3 按月拆分金额
				List<ProjectItemHierarchySplit> monthSplits = calculateMonthSplit(projectInfo.getProjectStartDate(), projectInfo.getProjectEndDate(), itemDTO.getAmountWithTax(), itemDTO.getExpenseTypeCode(), daysVOMap, projectInfo.getId(), item.getId(), hierarchy.getId(), tokenUser, projectInfo.getBusinessZoneId());

				allSplitList.addAll(monthSplits); // 添加到列表

				// 存储到 splitMap，供专项资金使用
				Map<String, BigDecimal> splitMonthTs = monthSplits.stream().collect(Collectors.toMap(split -> split.getYearMonth().toString(), ProjectItemHierarchySplit::getAmountWithTax, (x, y) -> y));
				// Keyed by detail index, so two items with the same index leave only the later
				// item's months here.
				splitMap.put(item.getDetailIndex(), splitMonthTs);
			}

			// 3.5 批量保存层级
			if (CollUtil.isNotEmpty(allHierarchyList)) {
				projectItemHierarchyMapper.insertBatch(allHierarchyList);
			}

			// 3.6 批量保存投入项目层级拆分数据
			if (CollUtil.isNotEmpty(allSplitList)) {
				projectItemHierarchySplitMapper.insertBatch(allSplitList);
			}

			// 4. 保存专项资金
			if (CollUtil.isNotEmpty(splitMap)) {
				saveProjectSpecialFundV2(dto.getProjectSpecialFundList(), dto.getProjectInfo(), projectInfo.getId(), splitMap);
			}
		}

		log.info("V2保存方案 完成，projectId={}", projectInfo.getId());
		return projectInfo.getId();
	}

	/**
	 * V2保存专项资金
	 *
	 * @param splitMap key:detailIndex, value:{yearMonth: amountWithTax}
	 */
	private void saveProjectSpecialFundV2(List<ProjectSpecialFundDTO> projectSpecialFundList, ProjectInfoDTO projectInfoDto, Long projectId, Map<Integer, Map<String, BigDecimal>> splitMap) {
		checkProjectSpecialFund(projectSpecialFundList, projectInfoDto);
		// Runs after checkProjectSpecialFund, so that check must tolerate an empty or null list.
		Asserts.fail(CollUtil.isEmpty(projectSpecialFundList), "方案预算不能为空");
		List<ProjectSpecialFundEntity> entityList = projectSpecialFundList.stream().map(item -> {
			ProjectSpecialFundEntity entity = new ProjectSpecialFundEntity();
			entity.setDimensionJson(JSON.toJSONString(item));
			BeanUtils.copyProperties(item, entity);
			entity.setId(item.getId());
			entity.setProjectId(projectId);
			entity.setBusinessZoneId(projectInfoDto.getBusinessZoneId());

			// 从 splitMap 中获取 ts 值
			Map<String, BigDecimal> decimalMap = splitMap.get(item.getIndex());
			if (CollUtil.isNotEmpty(decimalMap)) {
				entity.setTs(decimalMap.get(item.getAllocationTime()));
			}

			projectSpecialFundMapper.setOperationUser(entity, getTokenUser());
			return entity;
		}).collect(Collectors.toList());

		projectSpecialFundMapper.deleteByProjectId(projectId);
		if (CollUtil.isNotEmpty(entityList)) {
			projectSpecialFundMapper.batchSave(entityList);
		}
	}

	/**
	 * 保存拆分维度规则
	 */
	private void saveProjectBomBurstRules(List<ProjectBomBurstDTO> bomBurstRules, Long projectId, Long businessZoneId) {
		// 先删除旧数据
		projectBomBurstService.deleteByProjectId(projectId);

		if (CollUtil.isNotEmpty(bomBurstRules)) {
			List<ProjectBomBurst> entityList = bomBurstRules.stream().map(dto -> {
				ProjectBomBurst entity = ProjectBomBurst.toEntity(dto);
				entity.setProjectId(projectId);
				entity.setBusinessZoneId(businessZoneId);
				return entity;
			}).collect(Collectors.toList());

			projectBomBurstService.batchSave(entityList);
		}
	}

	/**
	 * 按月拆分金额
	 *
	 * @param startDate     开始日期
	 * @param endDate       结束日期
	 * @param amountWithTax 含税总金额
	 * @return 月度拆分列表
	 */
	private List<ProjectItemHierarchySplit> calculateMonthSplit(LocalDate startDate, LocalDate endDate, BigDecimal amountWithTax, String expenseTypeCode, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap, Long projectId, Long itemId, Long itemHierarchyId, TokenUser tokenUser, Long businessZoneId) {
		List<ProjectItemHierarchySplit> splitList = new ArrayList<>();

		// A null or zero amount produces no month rows at all, and that item then has an empty map
		// in splitMap.
		if (amountWithTax == null || amountWithTax.compareTo(BigDecimal.ZERO) == 0) {
			return splitList;
		}

		// 计算期间内的月份列表
		List<Integer> yearMonthList = new ArrayList<>();
		// Both ends are moved to the first of the month so a partial first or last month still
		// counts as a whole month. Example: 15 Jan to 10 Mar gives 3 months.
		LocalDate cursor = startDate.withDayOfMonth(1);
		LocalDate endMonth = endDate.withDayOfMonth(1);
		while (!cursor.isAfter(endMonth)) {
			yearMonthList.add(cursor.getYear() * 100 + cursor.getMonthValue());
			cursor = cursor.plusMonths(1);
		}

		// Only reachable when the end date lies in an earlier month than the start date.
		if (yearMonthList.isEmpty()) {
			return splitList;
		}

		int monthCount = yearMonthList.size();
		// Every month but the last gets the total divided evenly and truncated to two decimals;
		// the last month takes the remainder so the months always sum exactly to the total.
		// Example: 100.00 over 3 months gives 33.33, 33.33 and 33.34.
		BigDecimal baseTax = amountWithTax.divide(BigDecimal.valueOf(monthCount), 2, RoundingMode.DOWN);
		BigDecimal lastMonthTax = amountWithTax.subtract(baseTax.multiply(BigDecimal.valueOf(monthCount - 1)));

		BigDecimal taxRate = getTaxRateByExpenseTypeCode(expenseTypeCode);

		for (int i = 0; i < monthCount; i++) {
			Integer yearMonth = yearMonthList.get(i);
			BigDecimal monthAmountWithTax = (i == monthCount - 1) ? lastMonthTax : baseTax;
			BigDecimal monthAmountWithoutTax = calculateAmountWithoutTax(expenseTypeCode, monthAmountWithTax);

			// 创建拆分记录
			ProjectItemHierarchySplit split = new ProjectItemHierarchySplit();
			split.setId(IdWorker.getId());
			split.setItemHierarchyId(itemHierarchyId);
			split.setProjectId(projectId);
			split.setItemId(itemId);
			split.setYearMonth(yearMonth);
			split.setAmountWithTax(monthAmountWithTax);
			split.setAmountWithoutTax(monthAmountWithoutTax);
			split.setTaxRate(taxRate);
			split.setBusinessZoneId(businessZoneId);

			// 设置会计年度和季度
			CalendarFiscalInfoAndDaysVO calendarVO = daysVOMap.get(yearMonth);
			// Months missing from the fiscal calendar are still saved, just without fiscal year
			// and quarter.
			if (calendarVO != null) {
				split.setFiscalYear(Integer.valueOf(calendarVO.getFiscalYearCode()));
				split.setFiscalQuarter(Integer.valueOf(calendarVO.getFiscalQuarterCode()));
			}
			projectItemHierarchySplitMapper.setOperationUser(split, tokenUser, Boolean.TRUE);

			splitList.add(split);
		}

		return splitList;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Boolean submitV2(Long id) {
		log.info("V2方案提交 开始，projectId={}", id);

		// 1. 校验方案存在
		ProjectInfo projectInfo = baseMapper.selectById(id);
		Asserts.fail(projectInfo == null, "方案不存在");

		// 仅OPEN或RE_OPEN状态可提交
		Asserts.fail(!Arrays.asList(ProjectStatusEnum.OPEN.getCode(), ProjectStatusEnum.RE_OPEN.getCode()).contains(projectInfo.getStatus()), I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));

		// 2. 调用预算YTD余额校验
		checkYtdBudgetBalance(id, projectInfo.getProjectCode());

		// 3. 失效同Code的旧版本，新版本设为已发布
		ProjectInfo oldVersion = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode()).eq(ProjectInfo::getIsCalculate, true).ne(EntityImpl::getId, projectInfo.getId()));
		if (oldVersion != null) {
			oldVersion.setIsCalculate(Boolean.FALSE);
			baseMapper.updateById(oldVersion, getTokenUser());
		}

		// 4. 更新方案状态为已发布
		projectInfo.setStatus(ProjectStatusEnum.APPROVED.getCode());
		projectInfo.setIsCalculate(Boolean.TRUE);
		projectInfo.setPublishUserId(getTokenUser().getUserId());
		projectInfo.setPublishUserName(getTokenUser().getUserName());
		projectInfo.setPublishTime(LocalDateTime.now());

		baseMapper.updateById(projectInfo, getTokenUser());

		// 5.预算占用
		projectSpecialFund(id, ProjectStatusEnum.APPROVED.getCode());
		log.info("V2方案提交 预算占用完成，projectId={}", id);
		log.info("V2方案提交 完成，projectId={}，状态已变更为APPROVED", id);

		return true;
	}

	/**
	 * 校验YTD预算余额是否充足
	 *
	 * @param projectId   方案ID
	 * @param projectCode 方案编码
	 */
	private void checkYtdBudgetBalance(Long projectId, String projectCode) {
		// 1. 查询方案下所有专项资金明细
		List<ProjectSpecialFundEntity> fundList = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, projectId));
		if (CollUtil.isEmpty(fundList)) {
			return;
		}

		// 2. 按控制维度汇总当前方案总申请金额
		Map<Long, BigDecimal> fundAggregateMap = new HashMap<>();
		for (ProjectSpecialFundEntity fund : fundList) {
			// Funds lacking a control dimension or a ts value are left out of the sum and so are
			// never checked.
			if (fund.getControlDimensionId() == null || fund.getTs() == null) {
				continue;
			}

			fundAggregateMap.merge(fund.getControlDimensionId(), fund.getTs(), BigDecimal::add);
		}

		if (fundAggregateMap.isEmpty()) {
			return;
		}

		List<Long> controlDimensionIds = new ArrayList<>(fundAggregateMap.keySet());

		// 3. 调用预算YTD余额查询接口
		List<BudgetYtdUsableTsVO> ytdList;
		try {
			BudgetYtdUsableBalanceDTO ytdQueryDTO = new BudgetYtdUsableBalanceDTO();
			ytdQueryDTO.setControlDimensionIds(controlDimensionIds);
			ytdQueryDTO.setProjectCodes(Collections.singletonList(projectCode));
			ytdList = FeignUtil.data(budgetClient.getYtdUsableBalance(ytdQueryDTO));
		} catch (Exception e) {
			log.error("V2方案提交 YTD预算余额查询异常，projectId={}", projectId, e);
			throw new BusinessException(BusinessErrorCode.PARAM_ERROR.getCode(), "预算余额查询失败，请稍后重试");
		}

		// 4. 构建YTD余额映射 控制维度ID -> 可用余额
		Map<Long, BigDecimal> ytdMap = new HashMap<>();
		if (CollUtil.isNotEmpty(ytdList)) {
			for (BudgetYtdUsableTsVO vo : ytdList) {
				if (vo.getControlDimensionId() != null && vo.getYtdUsableTs() != null) {
					ytdMap.put(vo.getControlDimensionId(), vo.getYtdUsableTs());
				}
			}
		}

		// 5. 逐控制维度校验余额是否充足
		StringBuilder insufficientMsg = new StringBuilder();
		for (Map.Entry<Long, BigDecimal> entry : fundAggregateMap.entrySet()) {
			Long dimensionId = entry.getKey();
			BigDecimal totalApplyAmount = entry.getValue();
			// A dimension the budget service did not return counts as zero balance, so any
			// positive request for it fails.
			BigDecimal ytdBalance = ytdMap.getOrDefault(dimensionId, BigDecimal.ZERO);

			if (ytdBalance.compareTo(totalApplyAmount) < 0) {
				insufficientMsg.append(String.format("控制维度[%d] YTD可用余额%.2f，申请金额%.2f；", dimensionId, ytdBalance, totalApplyAmount));
			}
		}

		// All short dimensions are gathered first so one message lists every shortfall.
		if (!insufficientMsg.isEmpty()) {
			Asserts.fail("预算余额不足：" + insufficientMsg);
		}

	}














    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProjectFullVO saveSplit(ProjectFullDTO projectInfoDto, TokenUser tokenUser) {
        ProjectInfo projectInfo = baseMapper.selectById(projectInfoDto.getProjectInfo().getId());
        // Closed projects are rejected first, then anything not in approved status. Only approved
        // projects can be split a second time.
        Asserts.fail(ProjectStatusEnum.CLOSE.getCode().equals(projectInfo.getStatus()), "方案已关闭，无法修改");
        Asserts.fail(!StringUtils.equals(projectInfo.getStatus(), ProjectStatusEnum.APPROVED.getCode()),"操作失败, 仅有已审批单据可以二次拆解操作!");
        //相关基础数据
        Map<Long, ProjectItem> itemMap = projectItemMapper.selectList(new LambdaQueryWrapper<ProjectItem>()
                .in(ProjectItem::getId, projectInfoDto.getItemDto().stream().map(ProjectItemDTO::getProjectItemId).collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(ProjectItem::getId, Function.identity(), (v1, v2) -> v1));
        //年月日相关数据集合
        List<CalendarFiscalInfoAndDaysVO> daysList = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH,projectInfo.getProjectStartDate(),projectInfo.getProjectEndDate())));
        // Each fiscal month is keyed as year*100 + month, e.g. year "2024" and month "03" give
        // 202403. Month rows in the split tree are looked up by this key, so a yearMonth outside
        // the project's date range finds no entry. If two calendar rows share a key, the first one
        // is kept.
        Map<Integer,CalendarFiscalInfoAndDaysVO> daysVOMap = daysList.stream().collect(Collectors.toMap(daysVO ->Integer.parseInt(daysVO.getFiscalYearCode()) * 100 + Integer.parseInt( daysVO.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));
        String data = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        Map<String, List<ProjectItemSplitOccupy>> occupyMap = new HashMap<>();
        Map<String, List<ProjectItemSplitRelease>> releaseMap = new HashMap<>();
        //专项基金信息
        List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId()));
        //方案修改需要校验层级权限
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(projectInfoDto.getProjectInfo().getFunctionCode()),tokenUser.getUserId()).getData();
        // Existing occupation by activities limits the edit. Budget-template dimensions in use may
        // not be dropped, and activity data is checked against the new split. Occupy and release
        // rows are grouped by split row number for checkSplit.
        List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, projectInfo.getProjectCode()));
        if(CollUtil.isNotEmpty(occupies)){
            //校验专项基金维度
            List<Long> collect = projectInfoDto.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getControlDimensionId).distinct().collect(Collectors.toList());
            // Every stored special-fund dimension must still appear in the submitted list once any
            // occupation exists.
            projectSpecialFundEntities.forEach(f->Asserts.fail(!collect.contains(f.getControlDimensionId()),"已经有活动占用方案预算，预算模板维度不能删除"));
            occupyMap = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));
            //校验活动信息
            List<ActivityBudgetOccupyTs> activityBudgetOccupyTs = activityBudgetOccupyTsMapper.selectList(Wrappers.<ActivityBudgetOccupyTs>lambdaQuery().eq(ActivityBudgetOccupyTs::getProjectCode, projectInfo.getProjectCode()));
            checkProjectActivity(activityBudgetOccupyTs,projectInfoDto,occupies);
        }
        List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, projectInfo.getProjectCode()));
        if(CollUtil.isNotEmpty(releaseList)){
            releaseMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));
        }
        Set<String> hierarchyCodeSet = new HashSet<>();
        // Split trees from all items are flattened so that their hierarchy codes can be resolved
        // with one remote call.
        List<ProjectItemSplitVO> trees = projectInfoDto.getItemDto().stream().flatMap(itemDto->itemDto.getItemSplitVo().stream()).collect(Collectors.toList());
        getHierarchyCodeList(trees, hierarchyCodeSet);
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(hierarchyCodeSet)));
        Map<String, HierarchyVO> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
       //修改方案校验方案拆解信息
        checkSplit(projectInfoDto, daysVOMap, occupyMap, releaseMap, new HashMap<>(), data, new ArrayList<>(), hierarchyVOMap);
        List<ProjectItemHierarchy> itemSplitList = new ArrayList<>();
        List<ProjectItemHierarchySplit> hierarchySplitList = new ArrayList<>();
        //修改方案时下级部门需要重新编制部分数据
        Map<String,List<SysUserVO>> needTodoUsers = new HashMap<>();
        //修改方案时上级部门需要删除部分数据
        List<String> needDeleteHierarchyCodes = new ArrayList<>();
        for (ProjectItemDTO itemDTO : projectInfoDto.getItemDto()) {
            ProjectItem item = itemMap.get(itemDTO.getProjectItemId());
            //处理方案拆解数据
            if(CollUtil.isNotEmpty(itemDTO.getItemSplitVo())){
                toDealSplitVo(tokenUser, itemDTO.getItemSplitVo(), item, projectInfo, itemSplitList, daysVOMap,
                        hierarchySplitList, 0, null, hierarchyVOMap, hierarchyChainCodes,false,projectInfoDto.getProjectInfo().getFunctionCode(),needTodoUsers,needDeleteHierarchyCodes);
                //去掉不在当前用户层级下的拆分行及其月份数据
                List<Long> splitIds = itemSplitList.stream().filter(s -> !isParentHierarchy(hierarchyVOMap.get(s.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)).map(ProjectItemHierarchy::getId).collect(Collectors.toList());
                itemSplitList.removeIf(s->splitIds.contains(s.getId()));
                hierarchySplitList.removeIf(m -> splitIds.contains(m.getItemHierarchyId()));
            }
        }
        // Inserts run before the explicit deletes below, and to-do changes go out through the
        // remote sys client inside this transaction. A later failure rolls back the local writes
        // but not the remote ones.
        insertSplitDataList(itemSplitList, hierarchySplitList,needTodoUsers,needDeleteHierarchyCodes,projectInfo);
        List<Long> splitDeletedIds = projectInfoDto.getItemSplitDeletedIds();
        if(CollUtil.isNotEmpty(splitDeletedIds)) {
            // Deleted split rows are matched by project id as well as by id, so ids from another
            // project are ignored. Their month rows are removed by itemHierarchyId.
            projectItemHierarchyMapper.delete(new LambdaQueryWrapper<ProjectItemHierarchy>()
                .eq(ProjectItemHierarchy::getProjectId, projectInfo.getId())
                .in(ProjectItemHierarchy::getId, splitDeletedIds));
            projectItemHierarchySplitMapper.delete(new LambdaQueryWrapper<ProjectItemHierarchySplit>()
                .eq(ProjectItemHierarchySplit::getProjectId, projectInfo.getId())
                .in(ProjectItemHierarchySplit::getItemHierarchyId, splitDeletedIds));
        }
        return info(projectInfoDto.getProjectInfo().getId(), projectInfoDto.getProjectInfo().getFunctionCode(), Boolean.TRUE);
    }

    /**
     * Depth-first collection of every hierarchy code in the split tree, children included. Results
     * go into the caller's set, which is also returned.
     */
    private Set<String> getHierarchyCodeList(List<ProjectItemSplitVO> projectItemSplitVOTree, Set<String> set) {
        if (CollUtil.isNotEmpty(projectItemSplitVOTree)) {
            for (ProjectItemSplitVO projectItemSplitVO : projectItemSplitVOTree) {
                set.add(projectItemSplitVO.getHierarchyCode());
                getHierarchyCodeList(projectItemSplitVO.getChild(), set);
            }
        }
        return set;
    }

    /**
     * Same traversal as getHierarchyCodeList, over occupy nodes.
     */
    private Set<String> getOccupyHierarchyCodeList(List<ProjectItemSplitOccupyVO> projectItemSplitVOTree, Set<String> set) {
        if (CollUtil.isNotEmpty(projectItemSplitVOTree)) {
            for (ProjectItemSplitOccupyVO projectItemSplitVO : projectItemSplitVOTree) {
                set.add(projectItemSplitVO.getHierarchyCode());
                getOccupyHierarchyCodeList(projectItemSplitVO.getChild(), set);
            }
        }
        return set;
    }


    /**
     * Both batch inserts are skipped when their list is empty. To-dos get one entry per user per
     * hierarchy code, typed as project to-dos and owned by the project creator.
     */
    private void insertSplitDataList(List<ProjectItemHierarchy> itemSplitList, List<ProjectItemHierarchySplit> hierarchySplitList,Map<String,List<SysUserVO>> needTodoUsers,List<String> needDeleteHierarchyCodes,ProjectInfo projectInfo) {
        TokenUser tokenUser = this.getTokenUser();
        if(CollUtil.isNotEmpty(itemSplitList)) {
            projectItemHierarchyMapper.insertBatch(itemSplitList);
        }
        if(CollUtil.isNotEmpty(hierarchySplitList)) {
            projectItemHierarchySplitMapper.insertBatch(hierarchySplitList);
        }
        if(CollUtil.isNotEmpty(needTodoUsers)){
            List<SysBusinessToDoListDto> todoList = needTodoUsers.entrySet().stream().map(t -> new ArrayList<>(t.getValue().stream().map(v -> {
                SysBusinessToDoListDto toDo = new SysBusinessToDoListDto(SysBusinessToDoListTypeEnum.TYPE_PROJECT.getCode(), projectInfo.getId(), projectInfo.getProjectCode(),
                        projectInfo.getProjectName(), "TODO", t.getKey(), projectInfo.getCreatedUserId(), projectInfo.getCreatedUserName(), v.getId(), v.getName());
                toDo.setBusinessZoneId(projectInfo.getBusinessZoneId());
                return toDo;
            }).collect(Collectors.toList()))).flatMap(Collection::stream).collect(Collectors.toList());
            sysClient.batchInsert(todoList);
        }
        if(CollUtil.isNotEmpty(needDeleteHierarchyCodes)){
            // Closes the to-dos for the collected hierarchy codes on this project, acting as the
            // current token user.
            sysClient.updateToDoStatus(new SysBusinessToDoListUpdateStatusQueryDto(projectInfo.getProjectCode(), projectInfo.getId(), tokenUser.getUserId(), null, needDeleteHierarchyCodes));
        }

    }

    /**
     * 处理方案拆分树，把拆分行数据和拆分月数据分别加入对应列表
     *
     * @param isAdjust           调整使用，调整不需要保存id
     */
    private void toDealSplitVo(TokenUser tokenUser, List<ProjectItemSplitVO> itemSplitVo, ProjectItem item, ProjectInfo projectInfo, List<ProjectItemHierarchy> itemSplitList, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap,
                               List<ProjectItemHierarchySplit> hierarchySplitList, Integer level, Long parentId, Map<String, HierarchyVO> hierarchyVOMap, List<String> hierarchyChainCodes, boolean isAdjust,String functionCode,Map<String,List<SysUserVO>> needTodoUsers,List<String> needDeleteHierarchyCodes) {
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            for (ProjectItemSplitVO splitVO : itemSplitVo) {
                // A node's own level wins, otherwise the depth passed in from the recursion is
                // used. The top call passes 0 and each child call passes splitLevel + 1.
                Integer splitLevel = ObjectUtil.isNotEmpty(splitVO.getLevel()) ? splitVO.getLevel() : level;
                // An explicit parentId from the recursion overrides the node's stored parent.
                // Top-level nodes keep the parent they were sent with.
                Long splitParentId = ObjectUtil.isEmpty(parentId) ? splitVO.getParentId() : parentId;
                ProjectItemHierarchy itemSplit = new ProjectItemHierarchy();
                HierarchyVO hierarchyVO = hierarchyVOMap.getOrDefault(splitVO.getHierarchyCode(), new HierarchyVO());
                // Adjustments clear ids so the rows insert as new. Otherwise the incoming ids are
                // kept, and children and month rows link to them. A null id in non-adjust mode
                // therefore gives children a null parentId.
                itemSplit.setId(isAdjust ? null : splitVO.getId());
                // When no row number is sent, it is built from the item code and a three-digit
                // detail index, e.g. item "P01" with index 7 gives "P01-007".
                itemSplit.setSplitRowNum(Optional.ofNullable(splitVO.getSplitRowNum()).orElse(item.getItemCode() + "-" + String.format("%03d", splitVO.getDetailIndex())));
                itemSplit.setDetailIndex(splitVO.getDetailIndex());
                itemSplit.setItemId(item.getId());
                itemSplit.setProjectId(projectInfo.getId());
                itemSplit.setHierarchyCode(splitVO.getHierarchyCode());
                itemSplit.setHierarchyName(hierarchyVO.getHierarchyName());
                itemSplit.setHierarchyLevel(hierarchyVO.getLevel());
                itemSplit.setLevel(ObjectUtil.isNotEmpty(splitVO.getLevel()) ? splitVO.getLevel() : splitLevel);
                itemSplit.setParentId(splitParentId);
                // A row with children is marked effective and a leaf is marked not effective.
                itemSplit.setStatus(CollUtil.isNotEmpty(splitVO.getChild()) ? ProjectItemStatusEnum.IS_EFFECTIVE.getCode() : ProjectItemStatusEnum.NOT_EFFECTIVE.getCode());
                //方案拆解是否需要下钻
                itemSplit.setNeedSplitDown(Boolean.FALSE.equals(projectInfo.getNeedSplitDown()) || ObjectUtil.equals(projectInfo.getSplitDownToLevel(), itemSplit.getHierarchyLevel()) ? Boolean.FALSE : Boolean.TRUE);
                itemSplit.setMaterialTagType(splitVO.getMaterialTagType());
                itemSplit.setMaterialTag(splitVO.getMaterialTag());
                itemSplit.setMaterialRange(splitVO.getMaterialRange());
                itemSplit.setMaterialSeriesRange(splitVO.getMaterialSeriesRange());
                itemSplit.setIsAvailable(Boolean.FALSE.equals(projectInfo.getNeedSplitDown()) || ObjectUtil.equals(projectInfo.getSplitDownToLevel(), itemSplit.getHierarchyLevel()) ? ProjectItemHierarchy.YES : ProjectItemHierarchy.NO);
                //上级部门修改下级拆分信息
                if(CollUtil.isNotEmpty(splitVO.getChild()) && ObjectUtil.isNotEmpty(splitVO.getSplitUserId())){
                    itemSplit.setSplitUserId(tokenUser.getUserId());
                    itemSplit.setSplitUserName(tokenUser.getUserName());
                    itemSplit.setSplitTime(LocalDateTime.now());
                }
                projectItemHierarchyMapper.setOperationUser(itemSplit, tokenUser, true);
                itemSplit.setBusinessZoneId(projectInfo.getBusinessZoneId());
                itemSplitList.add(itemSplit);
                //收集拆分月份
                for (ProjectItemSplitMonthVO monthVO : splitVO.getMonthVo()) {
                    ProjectItemHierarchySplit hierarchySplit = new ProjectItemHierarchySplit();
                    hierarchySplit.setId(isAdjust ? null : monthVO.getId());
                    hierarchySplit.setItemHierarchyId(itemSplit.getId());
                    hierarchySplit.setProjectId(projectInfo.getId());
                    hierarchySplit.setItemId(item.getId());
                    hierarchySplit.setYearMonth(monthVO.getYearMonth());
                    // This lookup has no fallback. A month that is not in daysVOMap throws here,
                    // which rolls back the whole save.
                    hierarchySplit.setFiscalYear(Integer.valueOf(daysVOMap.get(monthVO.getYearMonth()).getFiscalYearCode()));
                    hierarchySplit.setFiscalQuarter(Integer.valueOf(daysVOMap.get(monthVO.getYearMonth()).getFiscalQuarterCode()));
                    hierarchySplit.setAmountWithoutTax(monthVO.getAmountWithoutTax());
                    hierarchySplit.setAmountWithTax(monthVO.getAmountWithTax());
                    hierarchySplit.setTaxRate(splitVO.getTaxRate());
                    projectItemHierarchySplitMapper.setOperationUser(hierarchySplit, tokenUser, true);
                    hierarchySplit.setBusinessZoneId(projectInfo.getBusinessZoneId());
                    hierarchySplitList.add(hierarchySplit);
                }
                //如果是下级，进行通知创建
                if(Boolean.TRUE.equals(projectInfo.getNeedSplitDown()) && !ObjectUtil.equals(projectInfo.getSplitDownToLevel(), itemSplit.getHierarchyLevel()) && (needTodoUsers != null) && isParentHierarchy(hierarchyVOMap.get(itemSplit.getHierarchyCode()).getHierarchyCodeChain(),hierarchyChainCodes)){
                    if(CollUtil.isEmpty(splitVO.getChild())){
                        // Any earlier user list stored for the same hierarchy code is replaced.
                        needTodoUsers.put(splitVO.getHierarchyCode(),FeignUtil.data(sysClient.getUserByFunctionCodeAndDeptCode(functionCode,splitVO.getHierarchyCode())));
                    }else {
                        needDeleteHierarchyCodes.add(splitVO.getHierarchyCode());
                    }
                }
                //处理子集
                toDealSplitVo(tokenUser, splitVO.getChild(), item, projectInfo, itemSplitList, daysVOMap, hierarchySplitList, splitLevel + 1, itemSplit.getId(), hierarchyVOMap,hierarchyChainCodes,isAdjust,functionCode,needTodoUsers,needDeleteHierarchyCodes);
            }
        }
    }











    private void checkProjectInfo(ProjectFullDTO dto, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap) {
        log.info("方案保存专项数据校验==,{}", daysVOMap);
        ProjectInfoDTO projectInfoDto = dto.getProjectInfo();
        String data = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        Asserts.fail(LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                .isAfter(projectInfoDto.getProjectEndDate()), "申请截止时间不能大于申请结束时间");
        List<ProjectSpecialFundDTO> projectSpecialFundList = dto.getProjectSpecialFundList();
        // More than one distinct budget index is rejected. Several fund rows sharing one index are
        // allowed.
        Asserts.fail(projectSpecialFundList.stream().map(ProjectSpecialFundDTO::getIndex).distinct().count() > 1, "当前只能最多填写一条与预算信息");
        List<ProjectAgreementTemplateDTO> projectAgreementTemplateList = dto.getProjectAgreementTemplateList();
        // This emptiness check runs after the stream above has already read the list, so a null
        // list would fail earlier with an NPE rather than this message.
        Asserts.fail(CollUtil.isEmpty(dto.getProjectSpecialFundList()), "预算信息不能为空");
        Asserts.fail(dto.getProjectSpecialFundList().get(0).getControlDimensionId() == null, "当前时间未分配预算");
        //判断金额是否报错
        if (Boolean.TRUE.equals(projectInfoDto.getIsSpecialFund())) {
            //申请金额不能为空且要等于预算金额合计
            BigDecimal applyAmount = projectSpecialFundList.stream().map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
            // For special funds the apply amount must be non-zero and equal the sum of fund ts.
            // For example, fund rows of 300 and 200 require an apply amount of exactly 500.
            // compareTo is used so that 500 and 500.00 count as equal.
            Asserts.fail(projectInfoDto.getApplyAmount() == null ||
                    projectInfoDto.getApplyAmount().compareTo(BigDecimal.ZERO) == 0 ||
                    applyAmount.compareTo(projectInfoDto.getApplyAmount()) != 0, "申请金额错误");
        } else {
            //申请金额不能为空且不能为0
            Asserts.fail(projectInfoDto.getApplyAmount() == null || projectInfoDto.getApplyAmount().compareTo(BigDecimal.ZERO) == 0, "申请金额错误");
        }
        List<String> expenseTypeRange = projectInfoDto.getExpenseTypeRange();
        //根据code查询
        List<ExpenseVO> expenseTyListByCodes = FeignUtil.data(expenseRelatedClient.getExpenseTyListByCodes(expenseTypeRange));
        // If any of the range codes resolve to an expense type, agreement templates are required.
        // Otherwise they must be absent.
        if (CollUtil.isNotEmpty(expenseTyListByCodes)) {
            Asserts.fail(CollUtil.isEmpty(projectAgreementTemplateList),"专项费用科目限定包含sfa执行,门店终端执行设置不能为空");
        } else {
            Asserts.fail(CollUtil.isNotEmpty(projectAgreementTemplateList),"专项费用科目限定不包含sfa执行,门店终端执行设置要为空");
        }
        //时间不能有交叉
        log.info("方案保存专项数据校验：同一个方案的条款 相同费用科目时不允许时间有重叠");
        Asserts.fail(CollUtil.isEmpty(dto.getItemDto()), "请填写方案条款信息");
        Map<String, List<ProjectItemDTO>> itemListMap = dto.getItemDto().stream().collect(Collectors.groupingBy(ProjectItemDTO::getExpenseTypeCode));
        for (Map.Entry<String, List<ProjectItemDTO>> entry : itemListMap.entrySet()) {
            List<ProjectItemDTO> costType = entry.getValue();
            // Overlap only matters between items sharing an expense type code, so single-item
            // groups are skipped.
            if (costType.size() <= 1) {
                continue;
            }
            // 判断条目时间范围是否有交叉  相同费用科目才校验
            Asserts.fail(hasOverlap(entry.getValue()), "相同费用科目的条款时间不允许存在重叠");
        }

        //方案子项条目数据校验
        for (ProjectItemDTO itemDTO : dto.getItemDto()) {
            Asserts.fail(itemDTO.getDetailIndex() == null, "请传入条款行号");
            Asserts.fail(itemDTO.getAmountWithTax() == null, "请填写含税金额");
            Asserts.fail(itemDTO.getTaxRate() == null, "请选择税率");
            // An item must start inside the project range and end by the project end date.
            Asserts.fail(itemDTO.getStartDate().isBefore(projectInfoDto.getProjectStartDate()) ||
                    itemDTO.getStartDate().isAfter(projectInfoDto.getProjectEndDate()) ||
                    itemDTO.getEndDate().isAfter(projectInfoDto.getProjectEndDate()), "条款时间要在方案的时间范围内");
            Asserts.fail(CollUtil.isEmpty(itemDTO.getItemSplitVo()), "请填写费用拆分明细");
            // A new item (no id) must not carry a range id from the client.
            if (itemDTO.getProjectItemId() == null) {
                itemDTO.setProjectRangeId(null);
            }
            //申请截止时间赋值
            if (itemDTO.getApplyEndDate() == null) {
                // When no apply end date is given, it defaults to the item's end date.
                itemDTO.setApplyEndDate(itemDTO.getEndDate());
            } else {
                Asserts.fail(itemDTO.getApplyEndDate().isAfter(itemDTO.getEndDate()), "申请截止时间不能晚于申请结束时间");
            }
            if (CollUtil.isNotEmpty(itemDTO.getItemSplitVo())) {
                //拆分明细数据校验
                for (ProjectItemSplitVO projectItemSplitVO : itemDTO.getItemSplitVo()) {
                    Asserts.fail(projectItemSplitVO.getAmountWithTax() == null, "拆分金额不能为空");
                }
                //校验条目明细的合计是否一致
                BigDecimal codeAdd = itemDTO.getItemSplitVo().stream().map(ProjectItemSplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                // Both the per-split totals and the per-month totals inside each split must equal
                // the item's taxed amount. For example, an item of 100 split into 60 and 40 also
                // needs the month values in each split to add up to 60 and 40.
                BigDecimal detailAdd = itemDTO.getItemSplitVo().stream().map(item -> item.getMonthVo().stream().map(ProjectItemSplitMonthVO::getAmountWithTax)
                        .reduce(BigDecimal.ZERO, BigDecimal::add)).reduce(BigDecimal.ZERO, BigDecimal::add);
                Asserts.fail(itemDTO.getAmountWithTax().compareTo(codeAdd) != 0 || itemDTO.getAmountWithTax().compareTo(detailAdd) != 0, "明细汇总金额不等于条款金额，请检查");

            }
        }
        log.info("方案保存专项数据校验：金额校验");
        //预算的总金额要与条目总金额要一致
        BigDecimal budgetTs = dto.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
        //根据方案预算配置 保存的时候使用用含税或者不含税金额
        BigDecimal itemAll = dto.getItemDto().stream().map(item -> StringUtils.equals("1", data) ?
                item.getAmountWithTax() : item.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
        Asserts.fail(budgetTs.compareTo(itemAll) != 0, "预算的总金额不等于条款总金额");
        //校验已经占用和释放的
        log.info("方案保存专项数据校验：校验已经占用和释放的");
        Map<String, List<ProjectItemSplitOccupy>> occupyMap = new HashMap<>();
        List<String> oldOccupyKeys = new ArrayList<>();
        //组织被占用的不能删除
        Map<String, HierarchyVO> hierarchyMap = new HashMap<>();
        // Hierarchy codes from the new split rows are gathered first. Codes from old occupy and
        // release rows are added below, so their names can be shown in error messages.
        List<String> hierarchyCodeList = new ArrayList<>(getHierarchyCodeList(dto.getItemDto().stream()
                .flatMap(item -> item.getItemSplitVo().stream()).collect(Collectors.toList()), new HashSet<>()));
        Map<String, List<ProjectItemSplitRelease>> releaseMap = new HashMap<>();
        List<String> oldReleaseKeys = new ArrayList<>();
        //如果是编辑 判断是否有被占用了 如果占用了 将该占用的数据带出来
        if (projectInfoDto.getId() != null) {
            ProjectInfo info = baseMapper.selectById(projectInfoDto.getId());
            // Once a project is not OPEN and its stored start date has passed, the start date
            // cannot change. An OPEN project may still move its start date.
            Asserts.fail(!info.getStatus().equals(ProjectStatusEnum.OPEN.getCode()) && LocalDate.now().isAfter(info.getProjectStartDate()) &&
                    !projectInfoDto.getProjectStartDate().isEqual(info.getProjectStartDate()), "当前时间已经超过方案开始时间，不能修改开始时间");
            // 查询同编码且已计算的方案
            ProjectInfo info1 = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, info.getProjectCode()).eq(ProjectInfo::getIsCalculate, true));
            if (Objects.nonNull(info1)) {
                List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, info.getId()));
                // Old items are loaded from the calculated version (info1), while the special-fund
                // rows and occupy rows use the edited project's id and code.
                List<ProjectItem> oldItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, info1.getId()));
                Set<Integer> newIDS = dto.getItemDto().stream().map(ProjectItemDTO::getDetailIndex).collect(Collectors.toSet());
                // This fails only when none of the approved version's detail indexes survive.
                // Removing some approved items while keeping at least one still passes.
                Asserts.fail(oldItems.stream().map(ProjectItem::getDetailIndex).noneMatch(newIDS::contains), "已经审批通过的方案条款不能删除");
                List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, info.getProjectCode()));
                if (CollUtil.isNotEmpty(occupies)) {
                    List<Long> collect = dto.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getControlDimensionId).distinct().collect(Collectors.toList());
                    projectSpecialFundEntities.forEach(item -> Asserts.fail(!collect.contains(item.getControlDimensionId()), "已经有活动占用方案预算，预算模板维度不能删除"));
                    //必须要新单据里面都有 否则要报错
                    oldOccupyKeys = occupies.stream().map(item -> item.getProjectItemCode() + "," + item.getExpenseTypeCode() + "," + item.getHierarchyCode() + "," + item.getExpenseMonth()).collect(Collectors.toList());
                    // Occupy and release rows are grouped by split row number so checkSplit can
                    // match them to the incoming split rows.
                    occupyMap = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));
                    List<String> hierarchyCodeList2 = occupies.stream().map(ProjectItemSplitOccupy::getHierarchyCode).collect(Collectors.toList());
                    hierarchyCodeList.addAll(hierarchyCodeList2);
                    //活动预算占用数据
                    List<ActivityBudgetOccupyTs> activityBudgetOccupyTs = activityBudgetOccupyTsMapper.selectList(Wrappers.<ActivityBudgetOccupyTs>lambdaQuery().eq(ActivityBudgetOccupyTs::getProjectCode, info.getProjectCode()));
                    // 校验方案是否能被删除
                    checkProjectActivity(activityBudgetOccupyTs, dto, occupies);
                }
                //方案释放数据
                List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, info.getProjectCode()));
                if (CollUtil.isNotEmpty(releaseList)) {
                    releaseMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));
                    oldReleaseKeys = releaseList.stream().map(item -> item.getProjectItemCode() + "," + item.getExpenseTypeCode() + "," + item.getHierarchyCode() + "," + item.getExpenseMonth()).collect(Collectors.toList());
                    List<String> releaseHierarchyList = releaseList.stream().map(ProjectItemSplitRelease::getHierarchyCode).collect(Collectors.toList());
                    hierarchyCodeList.addAll(releaseHierarchyList);
                }
            }
        }
        if (CollUtil.isNotEmpty(hierarchyCodeList)) {
            // Duplicate hierarchy codes from the service keep the first entry, so toMap does not
            // throw on repeats.
            hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(CollUtil.distinct(hierarchyCodeList)))
                    .stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
        }
        //比较金额  查询出方案的预算分配维度信息
        log.info("方案保存专项数据校验：预算金额 按月份匹配条款金额  要相等");
        // Budget ts is summed per allocation time and matched later against per-month split
        // totals.
        Map<String, BigDecimal> fundMonthMap = dto.getProjectSpecialFundList().stream()
                .collect(Collectors.groupingBy(ProjectSpecialFundDTO::getAllocationTime, Collectors.reducing(BigDecimal.ZERO, ProjectSpecialFundDTO::getTs, BigDecimal::add)));
        Map<String, BigDecimal> itenMonthMap = new HashMap<>();
        List<String> newItemKeys = new ArrayList<>();
        // checkSplit fills itenMonthMap (month to split total, taxed or untaxed per the
        // ProjectBudgetIsHaveTax value) and newItemKeys (keys matching oldOccupyKeys and
        // oldReleaseKeys). Both must be filled before the checks below read them.
        checkSplit(dto, daysVOMap, occupyMap, releaseMap, itenMonthMap, data, newItemKeys, hierarchyMap);
        log.info("方案保存专项数据校验：校验条款是否已经被活动占用和释放，不能被删除");
        if (oldOccupyKeys.size() > 0) {
            for (String item : oldOccupyKeys) {
                // Each old occupy key is
                // "projectItemCode,expenseTypeCode,hierarchyCode,expenseMonth" and must appear in
                // newItemKeys as filled by checkSplit, so a split row already occupied by an
                // activity cannot vanish from the new data. The row number shown is the item code
                // with the expense type code removed from it. The hierarchy name lookup expects
                // hierarchyMap to hold the code, which is why occupy hierarchy codes were added to
                // the lookup list.
                Asserts.fail(!newItemKeys.contains(item),
                        MessageFormat.format(I18nUtil.getMessage("条款行号：{0}，拆分组织层级：{1}，月份：{2}已经被活动占用，不能被删除"), item.split(",")[0].replace(item.split(",")[1], ""),
                                hierarchyMap.get(item.split(",")[2]).getHierarchyName(), item.split(",")[3]));
            }
        }
        if (oldReleaseKeys.size() > 0) {
            for (String item : oldReleaseKeys) {
                // Released rows follow the same rule and key format as occupied rows: a split row
                // with released money must still exist after the edit.
                Asserts.fail(!newItemKeys.contains(item),
                        MessageFormat.format(I18nUtil.getMessage("条款行号：{0}，拆分组织层级：{1}，月份：{2}已有金额被释放，不能被删除"), item.split(",")[0].replace(item.split(",")[1], ""),
                                hierarchyMap.get(item.split(",")[2]).getHierarchyName(), item.split(",")[3]));
            }
        }
        // Each month that carries item amounts must also be a budget allocation month. The check
        // is skipped when either map is empty.
        Asserts.fail(CollUtil.isNotEmpty(fundMonthMap) && CollUtil.isNotEmpty(itenMonthMap) &&
                !fundMonthMap.keySet().containsAll(itenMonthMap.keySet()), "预算的时间范围与条款的时间范围不匹配，请检查");
        if (CollUtil.isNotEmpty(itenMonthMap)) {
            // This walks the budget months rather than the item months, so each budget month needs
            // an item total. A budget month with no split amounts gets null from itenMonthMap, and
            // compareTo is then called on it.
            fundMonthMap.entrySet().forEach(item -> Asserts.fail(itenMonthMap.get(item.getKey()).compareTo(item.getValue()) != 0, MessageFormat.format(I18nUtil.getMessage("{0}的预算金额和明细拆分金额不匹配，请检查"), item.getKey())));
        }
        log.info("方案保存专项数据校验通过");
    }



    /**
     * Validates a project's item splits before save. hierarchyMap is filled here and passed on to
     * checkSplitOccupyTs, so callers see the looked-up hierarchies. Total and material checks run
     * only when the project flag and the user's hierarchy authority both hold; the per-item occupy
     * check always runs.
     */
    private void checkSplit(ProjectFullDTO projectInfo, Map<Integer, CalendarFiscalInfoAndDaysVO> daytimeMap,
                            Map<String, List<ProjectItemSplitOccupy>> occupyMap, Map<String, List<ProjectItemSplitRelease>> releaseMap,
                            Map<String, BigDecimal> itemTsMap, String data,
                            List<String> newItemKeys, Map<String, HierarchyVO> hierarchyMap) {
        // Hierarchy chain codes the current user holds for the project's function code, used below
        // to decide whether the user covers every split.
        List<String> haveAuthCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(Collections.singletonList(projectInfo.getProjectInfo().getFunctionCode()), getTokenUser().getUserId()));
        // 收集所有拆分的层级编码并查询层级信息
        Set<String> hierarchyCodeSet = new HashSet<>();
        getHierarchyCodeList(projectInfo.getItemDto().stream().flatMap(a -> a.getItemSplitVo().stream()).collect(Collectors.toList()), hierarchyCodeSet);
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(hierarchyCodeSet)));
        // Duplicate hierarchy codes keep the first entry, so toMap never throws on repeats.
        hierarchyMap.putAll(hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1)));
        // A split whose hierarchy code was not returned by the lookup gives a null here and fails
        // with NullPointerException.
        List<String> firstLevelCodeList = projectInfo.getItemDto().stream().flatMap(a -> a.getItemSplitVo().stream()).map(e -> hierarchyMap.get(e.getHierarchyCode()).getHierarchyCodeChain()).collect(Collectors.toList());
        boolean haveAllAuth = isParentHierarchy(firstLevelCodeList, haveAuthCodes);
        // 预算时间维度的控制层级
        DimensionSettingVO dimensionSettingVO = FeignUtil.data(budgetClient.getDimensionSettingByControlDimensionId(BudgetTemplateEnum.TIME.getDimensionCode(), projectInfo.getProjectSpecialFundList().get(0).getControlDimensionId()));
        String controllerType = dimensionSettingVO.getControlLevel();
        log.info("方案保存专项数据校验：按条款校验信息和金额，是否含税： {}", controllerType);
        if (Boolean.TRUE.equals(projectInfo.getProjectInfo().getHavaAllAuth()) && haveAllAuth) {
            BigDecimal budgetTs;
            // For a saved project with at least one displayed fund, the budget total comes from
            // stored fund rows rather than the submitted ones.
            if(ObjectUtil.isNotEmpty(projectInfo.getProjectInfo().getId()) &&
                    projectInfo.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getIsDisplay).distinct().collect(Collectors.toList()).contains(true)){
                List<ProjectSpecialFundEntity> projectSpecialFundList = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                        .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getProjectInfo().getId()));
                // Empty ts values are skipped, so a fund list with no amounts sums to zero, not
                // null.
                budgetTs = projectSpecialFundList.stream().map(ProjectSpecialFundEntity::getTs).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
            } else {
                budgetTs = projectInfo.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getTs).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
            }
            // data "1" sums amounts with tax; any other value, including null, sums amounts
            // without tax. A null split amount makes the sum throw.
            BigDecimal splitTotalTs = projectInfo.getItemDto().stream().flatMap(itemDTO->itemDTO.getItemSplitVo().stream())
                    .map(itemSplitVO -> StringUtils.equals(data, "1") ? itemSplitVO.getAmountWithTax() : itemSplitVO.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
            // compareTo ignores scale, so 100.0 and 100.00 count as equal, which equals() would
            // not.
            boolean tsNotEqual = budgetTs.compareTo(splitTotalTs) != 0;
            Asserts.fail(tsNotEqual, I18nUtil.getMessage("拆分总金额不等于预算金额, 请检查!"));

            for (ProjectItemDTO itemDTO : projectInfo.getItemDto()) {
                // 物料维度
                String materialTagType = itemDTO.getMaterialTagType() == null ? projectInfo.getProjectInfo().getMaterialTagType() : itemDTO.getMaterialTagType();
                List<String> materialSeriesRange = itemDTO.getMaterialSeriesRange() == null ? projectInfo.getProjectInfo().getMaterialSeriesRange() : itemDTO.getMaterialSeriesRange();
                List<Long> materialTag = itemDTO.getMaterialTag() == null ? projectInfo.getProjectInfo().getMaterialTag() : itemDTO.getMaterialTag();
                List<String> materialRange = itemDTO.getMaterialRange() == null ? projectInfo.getProjectInfo().getMaterialRange() : itemDTO.getMaterialRange();
                List<String> itemMaterialScopeList = getMaterialScopeList(materialTagType, materialSeriesRange, materialTag, materialRange);
                // 查询当前条款下所有拆分的物料维度
                List<String> materialScopeList = itemDTO.getItemSplitVo().stream().map(d -> getMaterialScopeList(d.getMaterialTagType(), d.getMaterialSeriesRange(), d.getMaterialTag(), d.getMaterialRange())).flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // With the ALL tag type the item covers every product, so any split that names its
                // own material scope is rejected.
                if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.ALL.code)) {
                    Asserts.fail(CollUtil.isNotEmpty(materialScopeList),
                            MessageFormat.format(I18nUtil.getMessage("第{0}行与拆分的产品维度不一致, 请检查!"), itemDTO.getDetailIndex()));
                } else {
                    // Otherwise every split scope must lie within the item's scope; splits with no
                    // material scope at all pass.
                    Asserts.fail(CollUtil.isNotEmpty(materialScopeList) && !new HashSet<>(itemMaterialScopeList).containsAll(materialScopeList),
                            MessageFormat.format(I18nUtil.getMessage("第{0}行与子级拆分的产品维度不一致, 请检查!"), itemDTO.getDetailIndex()));
                }
            }
        }
        for (ProjectItemDTO itemDTO : projectInfo.getItemDto()) {
            // Runs for every item even when the checks above were skipped, so an item with no
            // splits is always rejected.
            Asserts.fail(CollUtil.isEmpty(itemDTO.getItemSplitVo()), "条款拆分明细不能为空");
            // Expands the item's hierarchy range to child codes; an empty range skips the remote
            // call and passes an empty list.
            List<String> itemDTOHierarchyRange = CollUtil.isNotEmpty(itemDTO.getHierarchyRange()) ? FeignUtil.data(customerRelatedClient.queryChildCodesByParentCodes(itemDTO.getHierarchyRange())) : List.of();
            checkSplitOccupyTs(daytimeMap, occupyMap, releaseMap, controllerType, itemTsMap, data, newItemKeys, hierarchyMap, itemDTO, itemDTOHierarchyRange, itemDTO.getItemSplitVo(), null, haveAuthCodes);
        }
    }


    //递归校验拆分树：子级与上级拆分的金额、层级、产品维度及权限，并校验各期间金额不小于已占用和已释放金额
    private void checkSplitOccupyTs(Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap,
            Map<String, List<ProjectItemSplitOccupy>> occupyMap, Map<String, List<ProjectItemSplitRelease>> releaseMap,
            String controllerType, Map<String, BigDecimal> itemMonthMap, String data, List<String> newItemKeys,
            Map<String, HierarchyVO> hierarchyMap, ProjectItemDTO itemDTO, List<String> itemDTOHierarchyRange,
            List<ProjectItemSplitVO> splitList, ProjectItemSplitVO parentSplitVO, List<String> haveAuthCodes) {
        if (CollUtil.isNotEmpty(splitList)) {
            Map<String, List<ProjectItemSplitVO>> mapByHierarchyCode = splitList.stream()
                    .collect(Collectors.groupingBy(ProjectItemSplitVO::getHierarchyCode));
            if (parentSplitVO != null) {
                HierarchyVO parentHierarchy = hierarchyMap.getOrDefault(parentSplitVO.getHierarchyCode(),
                        new HierarchyVO());
                String errMsg = MessageFormat.format(I18nUtil.getMessage("\u7b2c{0}\u884c\uff0c\u7ec4\u7ec7\u5c42\u7ea7\uff1a{1}"),
                        itemDTO.getDetailIndex(),
                        Optional.ofNullable(parentHierarchy.getHierarchyName()).orElse(parentSplitVO.getHierarchyCode()));
                // Child with-tax and without-tax totals are summed separately, skipping empty
                // amounts. Either total exceeding the parent's amount fails; for example, children
                // of 60 and 50 under a parent of 100 fail.
                BigDecimal totalAmountWithTax = splitList.stream()
                        .map(ProjectItemSplitVO::getAmountWithTax).filter(ObjectUtil::isNotEmpty)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal totalAmountWithoutTax = splitList.stream()
                        .map(ProjectItemSplitVO::getAmountWithoutTax).filter(ObjectUtil::isNotEmpty)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                Asserts.fail(totalAmountWithTax.compareTo(parentSplitVO.getAmountWithTax()) > 0
                        || totalAmountWithoutTax.compareTo(parentSplitVO.getAmountWithoutTax()) > 0,
                        errMsg
                        + I18nUtil.getMessage("\u62c6\u5206\u660e\u7ec6\u603b\u989d\u8981\u5c0f\u4e8e\u7b49\u4e8e\u5206\u89e3\u603b\u989d, \u8bf7\u68c0\u67e5!"));
                // Every child must sit at a deeper hierarchy level than its parent, meaning a
                // strictly larger level number; equal or smaller levels fail.
                Asserts.fail(CollUtil.isNotEmpty(splitList.stream().map(ProjectItemSplitVO::getHierarchyLevel)
                        .filter(item -> item.intValue() <= parentSplitVO.getHierarchyLevel().intValue())
                        .collect(Collectors.toList())),
                        errMsg
                        + I18nUtil.getMessage("\u7ec4\u7ec7\u5c42\u7ea7\u8981\u5c0f\u4e8e\u4e0a\u5c42\u7ec4\u7ec7, \u8bf7\u68c0\u67e5!"));
                List<String> parentMaterialScopeList = getMaterialScopeList(parentSplitVO.getMaterialTagType(),
                        parentSplitVO.getMaterialSeriesRange(), parentSplitVO.getMaterialTag(),
                        parentSplitVO.getMaterialRange());
                // The dimension checks are grouped by child hierarchy code, so duplicates are only
                // looked for among children of the same hierarchy.
                mapByHierarchyCode.forEach((key, value) -> {
                    boolean parentSelectAll = StringUtils.equals(parentSplitVO.getMaterialTagType(),
                            MaterialScopeTabEnum.ALL.code);
                    // When the parent covers all products, each child hierarchy may hold only one
                    // split row.
                    Asserts.fail(parentSelectAll && value.size() > 1,
                            errMsg
                            + I18nUtil.getMessage("\u7684\u5b50\u7ea7\u5b58\u5728\u91cd\u590d\u7ef4\u5ea6, \u8bf7\u68c0\u67e5!"));
                    List<String> materialTagTypeList = value.stream().map(ProjectItemSplitVO::getMaterialTagType)
                            .distinct().collect(Collectors.toList());
                    // All children of one hierarchy must use exactly one material tag type, and it
                    // must equal the parent's.
                    Asserts.fail(CollUtil.isNotEmpty(materialTagTypeList) && (materialTagTypeList.size() > 1
                            || !StringUtils.equals(materialTagTypeList.get(0), parentSplitVO.getMaterialTagType())),
                            errMsg
                            + I18nUtil.getMessage("\u4e0e\u5b50\u7ea7\u62c6\u5206\u7684\u4ea7\u54c1\u7ef4\u5ea6\u4e0d\u4e00\u81f4, \u8bf7\u68c0\u67e5!"));
                    List<String> materialScopeList = value.stream()
                            .map(item -> getMaterialScopeList(item.getMaterialTagType(), item.getMaterialSeriesRange(),
                            item.getMaterialTag(), item.getMaterialRange())).flatMap(Collection::stream)
                            .collect(Collectors.toList());
                    // Under an "all" parent, a child must also resolve to an empty scope list; any
                    // explicit products count as a mismatch.
                    if (parentSelectAll) {
                        Asserts.fail(CollUtil.isNotEmpty(materialScopeList),
                                errMsg
                                + I18nUtil.getMessage("\u4e0e\u5b50\u7ea7\u62c6\u5206\u7684\u4ea7\u54c1\u7ef4\u5ea6\u4e0d\u4e00\u81f4, \u8bf7\u68c0\u67e5!"));
                    } else {
                        // A product that shows up more than once among the children of one
                        // hierarchy is a duplicate split.
                        List<Map.Entry<String, List<String>>> repeatList = materialScopeList.stream()
                                .collect(Collectors.groupingBy(Function.identity())).entrySet().stream()
                                .filter(entry1 -> entry1.getValue().size() > 1).collect(Collectors.toList());
                        Asserts.fail(CollUtil.isNotEmpty(repeatList),
                                errMsg
                                + I18nUtil.getMessage("\u5b50\u7ea7\u62c6\u5206\u4e2d\u51fa\u73b0\u91cd\u590d\u62c6\u5206\u7684\u4ea7\u54c1, \u8bf7\u68c0\u67e5!"));
                        // Each child product must lie within the parent's resolved product scope.
                        // An empty child scope passes.
                        Asserts.fail(CollUtil.isNotEmpty(materialScopeList)
                                && !new HashSet<>(parentMaterialScopeList).containsAll(materialScopeList),
                                errMsg
                                + I18nUtil.getMessage("\u4e0e\u5b50\u7ea7\u62c6\u5206\u7684\u4ea7\u54c1\u7ef4\u5ea6\u4e0d\u4e00\u81f4, \u8bf7\u68c0\u67e5!"));
                    }
                });
            }
            for (ProjectItemSplitVO splitVO : splitList) {
                // The hierarchy range check only runs when the item has a hierarchy range. The
                // split's hierarchy must then appear in either itemDTOHierarchyRange or the item's
                // own range.
                if (CollUtil.isNotEmpty(itemDTO.getHierarchyRange())) {
                    Asserts.fail(!itemDTOHierarchyRange.contains(splitVO.getHierarchyCode())
                            && !itemDTO.getHierarchyRange().contains(splitVO.getHierarchyCode()),
                            "\u6761\u6b3e\u7ec4\u7ec7\u5c42\u7ea7\u8303\u56f4\u4e0d\u5305\u542b\u6761\u6b3e\u62c6\u5206\u7ec4\u7ec7\u5c42\u7ea7\uff0c\u8bf7\u68c0\u67e5");
                }
                HierarchyVO splitHierarchy = hierarchyMap.getOrDefault(splitVO.getHierarchyCode(), new HierarchyVO());
                if (parentSplitVO != null) {
                    HierarchyVO parentHierarchy = hierarchyMap.getOrDefault(parentSplitVO.getHierarchyCode(),
                            new HierarchyVO());
                    // When the user has no authority on the parent hierarchy, existing child
                    // splits (those with an id) may stay, but adding a new one (id null) is
                    // refused.
                    Boolean haveParentAuth = isParentHierarchy(parentHierarchy.getHierarchyCodeChain(), haveAuthCodes);
                    //上级无权限时不允许新增子级拆分
                    if (!haveParentAuth && splitVO.getId() == null) {
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("\u7b2c{0}\u884c\uff0c\u7ec4\u7ec7\u5c42\u7ea7\uff1a{1}\u6ca1\u6709\u6743\u9650, \u8bf7\u68c0\u67e5!"),
                                itemDTO.getDetailIndex(),
                                Optional.ofNullable(splitHierarchy.getHierarchyName())
                                .orElse(splitVO.getHierarchyCode())));
                    }
                }
                Boolean haveCurrentAuth = isParentHierarchy(splitHierarchy.getHierarchyCodeChain(), haveAuthCodes);
                //同一组织下其他拆分行的产品范围
                List<String> otherScope = mapByHierarchyCode.getOrDefault(splitVO.getHierarchyCode(), List.of())
                        .stream().filter(item -> !ObjectUtil.equals(item.getDetailIndex(), splitVO.getDetailIndex()))
                        .map(item -> getMaterialScopeList(item.getMaterialTagType(), item.getMaterialSeriesRange(),
                        item.getMaterialTag(), item.getMaterialRange())).flatMap(Collection::stream).distinct()
                        .collect(Collectors.toList());
                List<String> currentScopeList = getMaterialScopeList(splitVO.getMaterialTagType(),
                        splitVO.getMaterialSeriesRange(), splitVO.getMaterialTag(), splitVO.getMaterialRange());
                Asserts.fail(CollUtil.isNotEmpty(otherScope) && currentScopeList.stream().anyMatch(otherScope::contains),
                        MessageFormat.format(I18nUtil.getMessage("\u7b2c{0}\u884c\uff0c\u7ec4\u7ec7\u5c42\u7ea7\uff1a{1}\u4ea7\u54c1\u8303\u56f4\u5b58\u5728\u91cd\u590d, \u8bf7\u68c0\u67e5!"),
                        itemDTO.getDetailIndex(),
                        Optional.ofNullable(splitHierarchy.getHierarchyName()).orElse(splitVO.getHierarchyCode())));
                //key：条款编码,费用类型,组织,期间（月/季/年取决于控制类型）
                Map<String, BigDecimal> map = new HashMap<>();
                // For each month the split amount, minus what is already occupied and released in
                // that month for this split row, is added into a bucket whose period is set by
                // controllerType: "3" per month, "2" per fiscal quarter, "0" per fiscal year. Any
                // other controllerType leaves the map empty, so no period check applies. Example
                // with quarters: months of 100-30-20 and 50-60-0 in one quarter give 50 + (-10) =
                // 40, which passes even though the second month alone is negative.
                for (ProjectItemSplitMonthVO vo : splitVO.getMonthVo()) {
                    // data equal to "1" selects the with-tax amounts, both for the split and for
                    // the occupy/release totals; any other value selects the without-tax amounts.
                    BigDecimal splitAmount = StringUtils.equals("1", data) ? vo.getAmountWithTax()
                            : vo.getAmountWithoutTax();
                    // daysVOMap must hold every yearMonth that appears in monthVo; a missing month
                    // throws here. The fiscal year and quarter are written back onto the month VO
                    // before they are used as bucket keys below.
                    vo.setFiscalYear(Integer.valueOf(daysVOMap.get(vo.getYearMonth()).getFiscalYearCode()));
                    vo.setFiscalQuarter(Integer.valueOf(daysVOMap.get(vo.getYearMonth()).getFiscalQuarterCode()));
                    // Occupy and release amounts are only subtracted for rows that already carry a
                    // split row number and have isAvailable equal to 1. New or unavailable rows
                    // never reach the period check and are never recorded in newItemKeys.
                    if (StringUtils.isNotBlank(splitVO.getSplitRowNum())
                            && ObjectUtil.equals(splitVO.getIsAvailable(), Integer.valueOf(1))) {
                        List<ProjectItemSplitOccupy> occupyList = StringUtils.isNotBlank(splitVO.getSplitRowNum())
                                ? occupyMap.getOrDefault(splitVO.getSplitRowNum(), List.of()) : List.of();
                        BigDecimal oldOccupy = occupyList.stream()
                                .filter(item -> item.getExpenseMonth().equals(vo.getYearMonth()))
                                .map(amount -> StringUtils.equals("1", data) ? amount.getActivityAmountWithTax()
                                : amount.getActivityAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
                        List<ProjectItemSplitRelease> releaseList = StringUtils.isNotBlank(splitVO.getSplitRowNum())
                                ? releaseMap.getOrDefault(splitVO.getSplitRowNum(), List.of()) : List.of();
                        BigDecimal oldRelease = releaseList.stream()
                                .filter(item -> item.getExpenseMonth().equals(vo.getYearMonth()))
                                .map(amount -> StringUtils.equals("1", data) ? amount.getReleaseAmountWithTax()
                                : amount.getReleaseAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
                        if (controllerType.equals("3")) {
                            map.put(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode() + ","
                                    + splitVO.getHierarchyCode() + "," + vo.getYearMonth(),
                                    splitAmount.subtract(oldOccupy).subtract(oldRelease)
                                    .add(map.getOrDefault(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode()
                                    + "," + splitVO.getHierarchyCode() + "," + vo.getYearMonth(), BigDecimal.ZERO)));
                        } else if (controllerType.equals("2")) {
                            map.put(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode() + ","
                                    + splitVO.getHierarchyCode() + "," + vo.getFiscalQuarter(),
                                    splitAmount.subtract(oldOccupy).subtract(oldRelease)
                                    .add(map.getOrDefault(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode()
                                    + "," + splitVO.getHierarchyCode() + "," + vo.getFiscalQuarter(), BigDecimal.ZERO)));
                        } else if (controllerType.equals("0")) {
                            map.put(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode() + ","
                                    + splitVO.getHierarchyCode() + "," + vo.getFiscalYear(),
                                    splitAmount.subtract(oldOccupy).subtract(oldRelease)
                                    .add(map.getOrDefault(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode()
                                    + "," + splitVO.getHierarchyCode() + "," + vo.getFiscalYear(), BigDecimal.ZERO)));
                        }
                        newItemKeys.add(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode() + ","
                                + splitVO.getHierarchyCode() + "," + vo.getYearMonth());
                    }
                    //顶层且有权限的拆分累计到条款月度金额
                    if (ObjectUtil.equals(splitVO.getLevel(), Integer.valueOf(0))
                            && Boolean.TRUE.equals(haveCurrentAuth)) {
                        itemMonthMap.put("" + vo.getYearMonth(),
                                itemMonthMap.getOrDefault("" + vo.getYearMonth(), BigDecimal.ZERO).add(splitAmount));
                    }
                }
                // A bucket that is still negative means the new split amount in that period is
                // smaller than what has already been occupied plus released, and the save is
                // rejected.
                for (Map.Entry<String, BigDecimal> entry : map.entrySet()) {
                    Asserts.fail(entry.getValue().compareTo(BigDecimal.ZERO) < 0,
                            MessageFormat.format(I18nUtil.getMessage("\u6761\u6b3e\u884c\u53f7\uff1a{0}\uff0c\u7ec4\u7ec7\u5c42\u7ea7\uff1a{1} \u91d1\u989d\u5c0f\u4e8e\u88ab\u91ca\u653e\u548c\u88ab\u5360\u7528\u7684\u91d1\u989d"),
                            entry.getKey().split(",")[0].replace(entry.getKey().split(",")[1], ""),
                            hierarchyMap.getOrDefault(entry.getKey().split(",")[2], new HierarchyVO())
                            .getHierarchyName()));
                }
                // Recurse into the children. This split is passed as their parent only when the
                // current user has authority on its hierarchy. Without that authority the children
                // are checked as if top-level, so the parent-sum, level and dimension checks are
                // skipped for them.
                checkSplitOccupyTs(daysVOMap, occupyMap, releaseMap, controllerType, itemMonthMap, data, newItemKeys,
                        hierarchyMap, itemDTO, itemDTOHierarchyRange, splitVO.getChild(),
                        Boolean.TRUE.equals(haveCurrentAuth) ? splitVO : null, haveAuthCodes);
            }
        }
    }


    /**
     * Turns the selected material dimension into a flat list of string keys so that scopes can be
     * compared. Tag types "1", "2" and "3" use the series range, TAG uses tag ids turned into
     * strings, and SKU uses the material range. Any other type, including null, gives a new empty
     * list.
     */
    private List<String> getMaterialScopeList(String materialTagType, List<String> materialSeriesRange, List<Long> materialTag, List<String> materialRange) {
        if (org.apache.commons.lang3.StringUtils.equalsAnyIgnoreCase(materialTagType, "1", "2", "3")) {
            return materialSeriesRange;
        } else if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.TAG.code)) {
            // materialTag must not be null when the type is TAG.
            return materialTag.stream().map(String::valueOf).collect(Collectors.toList());
        } else if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.SKU.code)) {
            return materialRange;
        }
        return new ArrayList<>();
    }


    private void checkProjectActivity(List<ActivityBudgetOccupyTs> activityBudgetOccupyTs, ProjectFullDTO dto, List<ProjectItemSplitOccupy> occupies) {
        // The .get() calls need at least one occupy record, so callers must pass a non-empty list;
        // an empty one throws NoSuchElementException before any rule is checked.
        LocalDate min = activityBudgetOccupyTs.stream().min(Comparator.comparing(ActivityBudgetOccupyTs::getExpenseStartDate)).map(ActivityBudgetOccupyTs::getExpenseStartDate).get();
        // isBefore is strict, so an earliest activity start equal to the project start passes.
        // Only an activity starting before the project start is rejected.
        Asserts.fail(min.isBefore(dto.getProjectInfo().getProjectStartDate()), "方案开始时间需要小于已占用活动的开始时间");
        LocalDate max = activityBudgetOccupyTs.stream().max(Comparator.comparing(ActivityBudgetOccupyTs::getExpenseEndDate)).map(ActivityBudgetOccupyTs::getExpenseEndDate).get();
        // Same rule for the end: an activity may end on the project end date, but not after it.
        Asserts.fail(max.isAfter(dto.getProjectInfo().getProjectEndDate()), "方案结束时间需要大于已占用活动的结束时间");
        // Occupies are grouped by project item code. Items with no occupy are skipped below, so
        // newly added or unused items are not checked.
        Map<String, List<ProjectItemSplitOccupy>> map = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getProjectItemCode));
        for (ProjectItemDTO itemDTO : dto.getItemDto()) {
            List<ProjectItemSplitOccupy> occupies1 = map.get(itemDTO.getItemCode());
            if (CollUtil.isEmpty(occupies1)) {
                continue;
            }
            final List<String> occupySplitRowNum = occupies1.stream().map(ProjectItemSplitOccupy::getSplitRowNum).collect(Collectors.toList());
            // Removing split rows is only blocked when a removed row's split row number is among
            // those already occupied for this item.
            if (CollUtil.isNotEmpty(itemDTO.getSplitDeletedIds()) && CollUtil.isNotEmpty(occupySplitRowNum)) {
                List<String> deleteSplitRowNums = projectItemHierarchyMapper.selectBatchIds(itemDTO.getSplitDeletedIds()).stream().map(ProjectItemHierarchy::getSplitRowNum).collect(Collectors.toList());
                Asserts.fail(deleteSplitRowNums.stream().anyMatch(occupySplitRowNum::contains), MessageFormat.format(I18nUtil.getMessage("条款: {0}存在已发生占用的拆分被删除, 请检查"), itemDTO.getItemCode()));
            }

            // An activity line is matched by joining the activity code and the activity item code
            // into one string; for example "A01" and "I02" give "A01I02". The same join is used in
            // the filter below, so both sides must build the key the same way.
            List<String> list = occupies1.stream().map(item -> item.getActivityCode() + item.getActivityItemCode()).distinct().collect(Collectors.toList());
            List<ActivityBudgetOccupyTs> collect = activityBudgetOccupyTs.stream().filter(item -> list.contains(item.getActivityCode() + item.getActivityItemCode())).collect(Collectors.toList());

            if (CollUtil.isNotEmpty(collect)) {
                // 时间范围检验
                collect.forEach(item -> Asserts.fail(item.getExpenseStartDate().isBefore(itemDTO.getStartDate()) || item.getExpenseEndDate().isAfter(itemDTO.getEndDate()), MessageFormat.format(I18nUtil.getMessage("活动：{0}，条款：{1}， 条款时间范围与已占用活动的时间范围不匹配，请检查"), item.getActivityCode(), item.getActivityItemCode())));
                List<String> activityPaymentList = collect.stream().flatMap(item -> item.getPaymentMethod().stream()).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activityPaymentList)) {
                    // Each payment method used by an occupying activity must still be in the
                    // item's payment types. Only the first missing one is named in the message.
                    List<String> notInPayment = activityPaymentList.stream().filter(item -> !itemDTO.getPaymentType().contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInPayment)) {
                        Map<String, String> paymentMap = dictUtil.getValueNameMap("payment_method");
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("支付方式：{0}已经被活动占用，不能删除"), paymentMap.get(notInPayment.get(0))));
                    }
                }
                List<String> activitySoltToList = collect.stream().map(ActivityBudgetOccupyTs::getSoldToCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activitySoltToList)) {
                    DistributorDataQueryDTO distributorDataQueryDTO = new DistributorDataQueryDTO();
                    // Empty ranges are sent as null rather than as empty lists. A sold-to code is
                    // kept if the distributor query built from the item's current ranges still
                    // returns it.
                    distributorDataQueryDTO.setChannelCodes(CollUtil.isNotEmpty(itemDTO.getChannelRange()) ? itemDTO.getChannelRange() : null);
                    distributorDataQueryDTO.setSoldToCodeList(CollUtil.isNotEmpty(itemDTO.getSoldToRange()) ? itemDTO.getSoldToRange() : null);
                    distributorDataQueryDTO.setDistributorTypes(CollUtil.isNotEmpty(itemDTO.getDistributorTypeRange()) ? itemDTO.getDistributorTypeRange() : null);
                    if (CollUtil.isNotEmpty(itemDTO.getHierarchyRange())) {
                        // The hierarchy range is widened to its child hierarchies before querying,
                        // so a sold-to under a child of a selected hierarchy still counts as
                        // covered.
                        List<HierarchyVO> data = FeignUtil.data(customerRelatedClient.getHierarchyVOChildList(itemDTO.getHierarchyRange(), null));
                        List<String> hierarchyList = data.stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
                        distributorDataQueryDTO.setHierarchyCodes(hierarchyList);
                    }
                    List<ActivityMetadataVO> vos = FeignUtil.data(customerRelatedClient.distributorData(distributorDataQueryDTO));
                    List<String> soldList = vos.stream().map(item -> item.getSoldToCode()).collect(Collectors.toList());
                    List<String> notInSoldTo = activitySoltToList.stream().filter(item -> !soldList.contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInSoldTo)) {
                        // The message lists the names of all sold-to codes that fall outside the
                        // item's scope, not just the first.
                        Map<String, String> data = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(notInSoldTo));
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("售达方：{0}已经被活动占用，不能删除"), data.values()));
                    }
                }
                List<String> activityCustomerGroupList = collect.stream().filter(item -> StringUtils.isNotBlank(item.getAccountGroupCode())).map(ActivityBudgetOccupyTs::getAccountGroupCode).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activityCustomerGroupList)) {
                    List<String> notInCustomerGroup = activityCustomerGroupList.stream().filter(item -> !itemDTO.getAccountGroupRange().contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInCustomerGroup)) {
                        Map<String, String> data = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(notInCustomerGroup));
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("客户组：{0}已经被活动占用，不能删除"), data.values()));
                    }
                }
                List<String> activityChannelList = collect.stream().map(ActivityBudgetOccupyTs::getChannelCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activityChannelList)) {
                    // The channel range is expanded to child channels, so an activity on a
                    // sub-channel of a kept channel is still accepted.
                    List<String> projectChannelList = FeignUtil.<List<ChannelVO>>data(customerRelatedClient.getChildDataByCodeAndLevel(itemDTO.getChannelRange(), null)).stream().map(ChannelVO::getChannelCode).collect(Collectors.toList());
                    List<String> notInChannel = activityChannelList.stream().filter(item -> !projectChannelList.contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInChannel)) {
                        List<ChannelVO> data = FeignUtil.data(customerRelatedClient.getChannelListByCodes(notInChannel));
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("渠道：{0}已经被活动占用，不能删除"), data.stream().map(ChannelVO::getChannelLocalName).collect(Collectors.toList())));
                    }
                }
                List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                // A material scope type set on the item overrides the project-level one; the
                // project value is used only when the item has none.
                String materialTagType = Optional.ofNullable(itemDTO.getMaterialTagType()).orElse(dto.getProjectInfo().getMaterialTagType());
                if (materialTagType.equals(MaterialScopeTabEnum.SKU.code)) {
                    // SKU
                    List<String> activityMaterialList = collect.stream().map(ActivityBudgetOccupyTs::getMaterialCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(activityMaterialList)) {
                        List<String> notInMaterial = activityMaterialList.stream().filter(item -> !itemDTO.getMaterialRange().contains(item)).collect(Collectors.toList());
                        if (CollUtil.isNotEmpty(notInMaterial)) {
                            List<MaterialVO> data = FeignUtil.data(materialRelatedClient.queryListByCodes(notInMaterial));
                            Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("产品：{0}已经被活动占用，不能删除"), data.stream().map(MaterialVO::getMaterialLocalName).collect(Collectors.toList())));
                        }
                    }
                } else if (materialTagType.equals(MaterialScopeTabEnum.TAG.code)) {
                    // 产品标签
                    List<String> activityTagList = collect.stream().map(ActivityBudgetOccupyTs::getMaterialTagCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(activityTagList)) {
                        // Activity tag codes are held as strings, while the item's tags are Long
                        // values. A tag code that is not numeric throws NumberFormatException
                        // here.
                        List<String> notInTag = activityTagList.stream().filter(item -> !itemDTO.getMaterialTag().contains(Long.parseLong(item))).collect(Collectors.toList());
                        Asserts.fail(CollUtil.isNotEmpty(notInTag), MessageFormat.format(I18nUtil.getMessage("产品标签：{0}已经被活动占用，不能删除"), notInTag));
                    }
                } else if (!materialScopeTabList.contains(materialTagType)) {
                    /// 产品系列
                    List<String> activityMaterialSeriesList = collect.stream().map(ActivityBudgetOccupyTs::getMaterialSeriesCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(activityMaterialSeriesList)) {
                        // The series range is expanded to child series before comparing, so
                        // occupied sub-series of a kept series pass.
                        List<String> list1 = FeignUtil.<List<MaterialSeriesVO>>data(materialSeriesClient.getChildDataByCodeAndLevel(itemDTO.getMaterialSeriesRange(), null)).stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
                        List<String> notInMaterialSeries = activityMaterialSeriesList.stream().filter(item -> !list1.contains(item)).collect(Collectors.toList());
                        if (CollUtil.isNotEmpty(notInMaterialSeries)) {
                            SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
                            seriesQueryDTO.setCodeList(notInMaterialSeries);
                            List<MaterialSeriesVO> data = FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
                            Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("产品系列：{0}已经被活动占用，不能删除"), data.stream().map(MaterialSeriesVO::getName).collect(Collectors.toList())));
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns true when any two item date ranges overlap. Ranges are sorted by start date with
     * null starts first, and each one is compared with the one just before it.
     */
    public static boolean hasOverlap(List<ProjectItemDTO> intervals) {
        List<ProjectItemDTO> sortedIntervals = intervals.stream().sorted(Comparator.comparing(ProjectItemDTO::getStartDate, Comparator.nullsFirst(Comparator.naturalOrder()))).collect(Collectors.toList());//先排序

        for (int i = 1; i < sortedIntervals.size(); i++) {
            ProjectItemDTO currentInterval = sortedIntervals.get(i);
            ProjectItemDTO previousInterval = sortedIntervals.get(i - 1);

            // 如果当前区间的开始时间在前一个区间的结束时间之后，则可以认为没有重叠，继续检查下一个区间
            if (!currentInterval.getStartDate().isAfter(previousInterval.getEndDate())) {
                // 否则，存在时间重叠，返回true
                return true;
            }
        }

        // 遍历完所有区间都没有发现重叠部分，所以没有时间交叉
        return false;
    }

    @Override
    public IPage<ProjectPageListVO> pageList(ProjectListQuery query) {
        // The token user is resolved with the requested business zones. Its user id is then put
        // into the query, so the listing is scoped to that user.
        TokenUser tokenUser = getTokenUserWithBuIdList(query.getBusinessZoneIdList());
        Page<ProjectInfo> page = MybatisPlusUtil.startPage(query);
        query.setUserId(tokenUser.getUserId());
        Page<ProjectInfo> projectInfoPage = getBaseMapper().selectInfoPage(page, query, null);
        // With no rows, the method returns early and skips the theme lookup and the name maps;
        // every lookup argument passed is null.
        if (projectInfoPage.getTotal() == 0) {
            return projectInfoPage.convert(item -> item.toVo(null, null, null, null, null));
        }
        List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(projectInfoPage.getRecords().stream().map(ProjectInfo::getProjectTheme).collect(Collectors.toList())));
        // If a theme code appears twice, the first name is kept, so duplicates never make toMap
        // throw.
        Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1,v2)->v1));
        Map<String, String> activityTypeNameMap = buildActivityTypeNameMap(projectInfoPage.getRecords());
        // The status code-to-message map comes from the enum. Codes not in the enum get no name.
        Map<String, String> statusMap = Arrays.stream(ProjectStatusEnum.values()).collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage,(v1,v2)->v1));
        return projectInfoPage.convert(item -> {
            // The last argument tells the VO whether the current user created the project.
            ProjectPageListVO vo = item.toVoV2(statusMap, projectTopicsMap, activityTypeNameMap, tokenUser.getUserId().equals(item.getCreatedUserId()));
            vo.setBusinessZoneId(item.getBusinessZoneId());
            if(vo.getBusinessZoneId() != null){
                // The business zone name comes from configured properties. A zone id missing from
                // that map gives a null name.
                vo.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(vo.getBusinessZoneId()));
            }
            return vo;
        });
    }













    @Override
    public IPage<ProjectApprovalListVO> pageApprovedList(ProjectListDTO projectListDto) {
        Page<ProjectInfo> page = MybatisPlusUtil.startPage(projectListDto);
        LambdaQueryWrapper<ProjectInfo> projectInfoLambdaQueryWrapper = Wrappers.<ProjectInfo>lambdaQuery()
            .eq(ProjectInfo::getIsEffective, true)
            .in(CollUtil.isNotEmpty(projectListDto.getIdList()), ProjectInfo::getId, projectListDto.getIdList())
            .like(StringUtils.isNotBlank(projectListDto.getProjectCode()), ProjectInfo::getProjectCode, projectListDto.getProjectCode())
            .like(StringUtils.isNotBlank(projectListDto.getProjectName()), ProjectInfo::getProjectName, projectListDto.getProjectName())
            .like(StringUtils.isNotBlank(projectListDto.getProjectType()), ProjectInfo::getProjectType, projectListDto.getProjectType())
            .eq(StringUtils.isNotBlank(projectListDto.getProjectTheme()), ProjectInfo::getProjectTheme, projectListDto.getProjectTheme())
            .gt(projectListDto.getStartDate() != null && projectListDto.getEndDate() == null, ProjectInfo::getProjectEndDate, projectListDto.getStartDate())
            .lt(projectListDto.getEndDate() != null && projectListDto.getStartDate() == null, ProjectInfo::getProjectStartDate, projectListDto.getEndDate());
        if (StringUtils.isNotBlank(projectListDto.getKeyword())) {
            // keyword alternatives are grouped so they do not bypass the filters above
            projectInfoLambdaQueryWrapper.and(wrapper -> wrapper
                .like(ProjectInfo::getProjectName, projectListDto.getKeyword())
                .or()
                .like(ProjectInfo::getProjectCode, projectListDto.getKeyword())
                .or()
                .like(ProjectInfo::getApplyUserName, projectListDto.getKeyword()));
        }

        if (StringUtils.isNotBlank(projectListDto.getSortField()) &&
            StringUtils.isNotBlank(projectListDto.getSort())) {
            String sortField = projectListDto.getSortField();
            String sort = projectListDto.getSort();
            switch (sortField) {
                case "amount":
                    // The first argument is the condition, so the sort direction is ascending only
                    // for the exact string "ASC". Any other value, including "asc", sorts
                    // descending.
                    projectInfoLambdaQueryWrapper.orderBy(sort.equals("ASC"), true, ProjectInfo::getApplyAmount);
                    break;
                case "time":
                    projectInfoLambdaQueryWrapper.orderBy(sort.equals("ASC"), true, ProjectInfo::getApplyTime);
                    break;
                default:
                    log.info("排序字段错误");
                    break;
            }
        }
        // 修改排序以及拼接SQL
        projectInfoLambdaQueryWrapper.orderByDesc(ProjectInfo::getCreatedTime);
        if (projectListDto.getEndDate() != null && projectListDto.getStartDate() != null) {
            // When both dates are given, the filter keeps projects whose period overlaps the
            // requested range. It excludes only projects that end before startDate or start after
            // endDate. Example: a request for 2024-03-01..2024-03-31 keeps a project running
            // 2024-02-15..2024-03-05. The dates are formatted as yyyy-MM-dd and inlined into the
            // SQL text.
            projectInfoLambdaQueryWrapper.apply("not (project_end_date < '"
                    + projectListDto.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "' or project_start_date > '"
                            + projectListDto.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "')");
        }
        Page<ProjectInfo> projectInfoPage = baseMapper.selectPage(page, projectInfoLambdaQueryWrapper);
        // An empty page is converted without theme or status maps, which skips the remote theme
        // lookup. Each record's toApprovedListVo therefore receives null maps on this path.
        if (projectInfoPage.getTotal() == 0) {
            return projectInfoPage.convert(item -> item.toApprovedListVo(null, null) );
        }

        // Theme codes are resolved only for the records on this page. Duplicate codes returned by
        // the client keep the first name, so a repeated code does not throw.
        Map<String, String> projectTopicsMap = FeignUtil.data(projectThemeClient.getList(projectInfoPage.getRecords()
                .stream().map(ProjectInfo::getProjectTheme).collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));

        Map<String, String> statusMap = Arrays.stream(ProjectStatusEnum.values())
                .collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage, (v1, v2) -> v1));

        return projectInfoPage.convert(item -> {
            ProjectApprovalListVO approvedListVo = item.toApprovedListVo(statusMap, projectTopicsMap);
            // A zone id with no entry in the configured name map leaves the name null rather than
            // failing.
            if(approvedListVo.getBusinessZoneId()!=null){
                approvedListVo.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(approvedListVo.getBusinessZoneId()));
            }
            return approvedListVo;
        });
    }

    @Override
    public List<ProjectApprovalListVO> approvalPageList(Map<Long, FlowTaskInfoVo> flowTaskInfoVoMap) {
        // Only the keys of the flow task map are used here. The task info values are not read in
        // this method.
        List<Long> ids = new ArrayList<>(flowTaskInfoVoMap.keySet());
        List<ProjectInfo> projectInfoList = projectInfoMapper.selectProjectInfoList(ids);
        // Returning early avoids calling the theme client with an empty code list.
        if(projectInfoList.isEmpty()){
            return Collections.emptyList();
        }
        Map<String, String> projectTopicsMap = FeignUtil.data(projectThemeClient.getList(projectInfoList.stream()
        .map(ProjectInfo::getProjectTheme).collect(Collectors.toList())))
        .stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));

        // Unlike pageApprovedList, this map has no merge function. Two ProjectStatusEnum constants
        // sharing a code would make toMap throw IllegalStateException.
        Map<String, String> statusMap = Arrays.stream(ProjectStatusEnum.values())
        .collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage));

        return projectInfoList.stream().map(item -> item.toApprovedListVo(statusMap, projectTopicsMap)).collect(Collectors.toList());
    }



    /**
     * Builds the full detail view of a project. A project whose info carries itemInfo is treated
     * as temporary. For a temporary project, the range, special funds, agreement templates and
     * items come from that embedded payload. Otherwise they are loaded from the range, item and
     * hierarchy tables, and items may be narrowed by the data-permission filter.
     */
    @Override
    public ProjectFullVO info(Long id, String functionCode, Boolean isAuthFilter) {
        ProjectFullVO fullVO = new ProjectFullVO();
        ProjectInfoVO projectInfoVO = selectProjectInfoVoById(id);
        if(StringUtils.isNotEmpty(projectInfoVO.getProjectTheme())){
            Map<String, String> projectTopicsMap = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())))
                    .stream()
                    .collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
            projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
        }
        // 数据权限
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
        //是否创建人
        boolean isCreatedUser = ObjectUtil.equals(projectInfoVO.getCreatedUserId(), getTokenUser().getUserId());
        //是否临时项目
        Boolean isTemporary = projectInfoVO.getItemInfo() != null;
        ProjectRange projectRangeByInfo = null;
        if (isTemporary) {
            projectRangeByInfo = new ProjectRange(projectInfoVO.getItemInfo().getProjectInfo());
        } else {
            // The project-level range is the row with no item id. selectOne fails if more than one
            // such row exists. If none exists, projectRangeByInfo stays null and the material tag
            // check below dereferences it.
            projectRangeByInfo = projectRangeMapper.selectOne(
                    Wrappers.<ProjectRange>lambdaQuery()
                            .eq(ProjectRange::getProjectId, id)
                            .isNull(ProjectRange::getProjectItemId)
            );
        }

        toRangeVO(projectRangeByInfo, projectInfoVO);
        if (StringUtils.isNotBlank(projectRangeByInfo.getMaterialTagType())) {
            projectInfoVO.setMaterialTagTypeName(MaterialSelectEnum.getDescByCode(projectRangeByInfo.getMaterialTagType()));
        }
        fullVO.setProjectInfo(projectInfoVO);

        //临时项目明细
        if (isTemporary) {
            List<ProjectSpecialFundDTO> projectSpecialFundList = projectInfoVO.getItemInfo().getProjectSpecialFundList();
            fullVO.setProjectSpecialFundList(specialFundListToVO(projectSpecialFundList));
            List<ProjectAgreementTemplateDTO> projectAgreementTemplateList = projectInfoVO.getItemInfo().getProjectAgreementTemplateList();
            if (CollUtil.isNotEmpty(projectAgreementTemplateList)) {
                List<ProjectAgreementTemplateVO> list = new ArrayList<>();
                for (ProjectAgreementTemplateDTO projectAgreementTemplateDTO : projectAgreementTemplateList) {
                    ProjectAgreementTemplateVO projectAgreementTemplateVO = new ProjectAgreementTemplateVO();
                    BeanUtils.copyProperties(projectAgreementTemplateDTO, projectAgreementTemplateVO);
                    if (CollUtil.isNotEmpty(projectAgreementTemplateDTO.getRuleList())) {
                        projectAgreementTemplateVO.setRuleList(projectAgreementTemplateDTO.getRuleList().stream().map(item -> {
                            ProjectAgreementTemplateRuleVO ruleVO = new ProjectAgreementTemplateRuleVO();
                            BeanUtils.copyProperties(item, ruleVO);
                            return ruleVO;
                        }).collect(Collectors.toList()));
                    }
                    list.add(projectAgreementTemplateVO);
                }
                fullVO.setProjectAgreementTemplateList(list);
            }
            List<ProjectItemDTO> itemDtoList = projectInfoVO.getItemInfo().getItemDto();
            if (CollUtil.isNotEmpty(itemDtoList)) {
                // Blank expense codes are dropped, and the expense client is called only when at
                // least one code remains.
                List<String> expenseTypeCodes = itemDtoList.stream().map(ProjectItemDTO::getExpenseTypeCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                Map<String, String> expenseMap = new HashMap<>();
                if (CollUtil.isNotEmpty(expenseTypeCodes)) {
                    expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodes)).stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                }
                // The dictionaries are fetched together in one call. Each lookup below reads one
                // named sub-map, and a code missing from a dictionary yields a null name.
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system", "execution_template", "payment_method", "tax_rate"));
                ProjectItemVO vo;
                List<ProjectItemVO> projectItemVOList = new ArrayList<>();
                for (ProjectItemDTO projectItemDTO : itemDtoList) {
                    vo = new ProjectItemVO();
                    BeanUtils.copyProperties(projectItemDTO, vo);
                    // The range is mapped before the tax, payment and other names are set. The
                    // bean copy runs first here, so toRangeVO may overwrite copied fields. The
                    // stored-item branch below uses the opposite order.
                    toRangeVO(new ProjectRange(projectItemDTO), vo);
                    if (StringUtils.isNotBlank(projectItemDTO.getExpenseTypeCode())) {
                        vo.setExpenseTypeName(expenseMap.get(projectItemDTO.getExpenseTypeCode()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutiveSystem())) {
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(projectItemDTO.getExecutiveSystem()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutionTemplate())) {
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(projectItemDTO.getExecutionTemplate()));
                    }
                    if (projectItemDTO.getTaxRate() != null) {
                        // Trailing zeros are stripped so that the decimal scale does not matter
                        // for the key. For example, both 0.130 and 0.13 look up "0.13", and 6.00
                        // looks up "6".
                        vo.setTaxRateName(mapMay.get("tax_rate").get(projectItemDTO.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    List<ProjectPaymentTypeVo> paymentTypeList = new ArrayList<>();
                    if (CollUtil.isNotEmpty(projectItemDTO.getPaymentType())) {
                        List<String> payList = projectItemDTO.getPaymentType();
                        for (String code : payList) {
                            ProjectPaymentTypeVo typeVo = new ProjectPaymentTypeVo();
                            typeVo.setPaymentTypeCode(code);
                            typeVo.setPaymentTypeName(mapMay.get("payment_method").get(code));
                            paymentTypeList.add(typeVo);
                        }
                    }
                    vo.setPaymentTypeList(paymentTypeList);
                    // The detail index is set explicitly so each item keeps its position from the
                    // temporary payload.
                    vo.setDetailIndex(projectItemDTO.getDetailIndex());
                    projectItemVOList.add(vo);
                }

                fullVO.setItemDto(projectItemVOList);
            }

        } else {
            fullVO.setProjectSpecialFundList(this.selectSpecialFundList(id));
            List<ProjectAgreementTemplateVO> list = projectAgreementTemplateServiceImpl.list(id);
            fullVO.setProjectAgreementTemplateList(list);

            List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                    .eq(ProjectItem::getProjectId, id));
            if (CollUtil.isNotEmpty(projectItems)) {
                // Unlike the temporary branch, blank or null expense codes are not filtered out
                // before this call.
                Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient
                        .getExpenseTypeByExpenseCode(projectItems.stream()
                                .map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList()))).stream()
                        .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system",
                        "execution_template", "payment_method", "tax_rate"));
                // Item ranges are keyed by range id. Each item finds its own range through
                // getProjectRangeId. Duplicate ids keep the first row.
                Map<Long, ProjectRange> rangeMap = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery()
                                .eq(ProjectRange::getProjectId, id)
                                .isNotNull(ProjectRange::getProjectItemId))
                        .stream().collect(Collectors.toMap(ProjectRange::getId, Function.identity(), (v1, v2) -> v1));

                List<ProjectItemHierarchy> splitList = projectItemHierarchyMapper.selectList(
                        Wrappers.<ProjectItemHierarchy>lambdaQuery()
                                .in(ProjectItemHierarchy::getItemId,projectItems.stream()
                                        .map(ProjectItem::getId).collect(Collectors.toList())));
                // This call runs before the mapping below and receives projectItems, so any items
                // it removes are never turned into view objects.
                getDataByAuthFilter(isAuthFilter, projectItems, splitList, isCreatedUser, hierarchyChainCodes);
                fullVO.setItemDto(projectItems.stream().map(item -> {
                    ProjectItemVO vo1 = new ProjectItemVO();
                    ProjectRange projectRangeItem = rangeMap.get(item.getProjectRangeId());
                    // The range is applied before the bean copy, so item fields with the same
                    // names take precedence over range values. An item whose range id has no match
                    // passes null to toRangeVO.
                    toRangeVO(projectRangeItem, vo1);
                    BeanUtils.copyProperties(item, vo1);
                    vo1.setProjectItemId(item.getId());
                    vo1.setItemCode(item.getItemCode());
                    vo1.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
                    vo1.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
                    vo1.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
                    if (item.getTaxRate() != null) {
                        vo1.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    List<ProjectPaymentTypeVo> paymentTypeList1 = new ArrayList<>();
                    if (StringUtils.isNotBlank(item.getPaymentType())) {
                        // Stored payment types are comma-separated codes, for example "A,B"
                        // becomes two entries. Entries are not trimmed, so "A, B" looks up " B".
                        List<String> payList1 = Arrays.stream(item.getPaymentType().split(",")).collect(Collectors.toList());
                        for (String code1 : payList1) {
                            ProjectPaymentTypeVo typeVo1 = new ProjectPaymentTypeVo();
                            typeVo1.setPaymentTypeCode(code1);
                            typeVo1.setPaymentTypeName(mapMay.get("payment_method").get(code1));
                            paymentTypeList1.add(typeVo1);
                        }
                    }
                    vo1.setPaymentTypeList(paymentTypeList1);
                    return vo1;
                }).collect(Collectors.toList()));
            }
        }


        // The assembled view always passes through the permission control using the chain codes
        // fetched above.
        return toDealProjectInfoAuthControl(fullVO, hierarchyChainCodes);
    }




    @Override
    public List<BudgetOwnerVO> listBudgetOwnerWithoutFirstLevel(String name, Long projectId) {
        // With no project id, the full list without first-level owners is returned unfiltered.
        if (projectId == null) {
            return FeignUtil.data(budgetOwnerClient.listWithoutFirstLevel(name));
        }
        List<String> projectBudgetOwnerCodes = projectItemService.listBudgetOwnerCodesByProjectId(projectId);
        // A project with no budget owner codes on its items yields an empty list, not every owner.
        if (CollUtil.isEmpty(projectBudgetOwnerCodes)) {
            return Collections.emptyList();
        }
        List<BudgetOwnerVO> budgetOwnerList;
        // A blank name fetches exactly the project's owners. A non-blank name searches all owners
        // by name, and the filter below then keeps only those that belong to the project.
        if (StringUtils.isBlank(name)) {
            budgetOwnerList = FeignUtil.data(budgetOwnerClient.listVO(projectBudgetOwnerCodes));
        } else {
            budgetOwnerList = FeignUtil.data(budgetOwnerClient.listWithoutFirstLevel(name));
        }
        // Returns whatever the client gave when it is empty, which may be null if FeignUtil passes
        // null through.
        if (CollUtil.isEmpty(budgetOwnerList)) {
            return budgetOwnerList;
        }
        // The set is for membership checks only. Output order follows the client's list, not the
        // project's code order.
        Set<String> projectBudgetOwnerCodeSet = new LinkedHashSet<>(projectBudgetOwnerCodes);
        return budgetOwnerList.stream()
                .filter(budgetOwnerVO -> projectBudgetOwnerCodeSet.contains(budgetOwnerVO.getCode()))
                .toList();
    }

    @Override
    public ProjectFullV2VO infoV2(Long id, String functionCode, Boolean isAuthFilter, String activityCategory) {
        ProjectFullV2VO fullVO = new ProjectFullV2VO();
        ProjectInfoVO projectInfoVO = selectProjectInfoVoById(id);
        if (CollUtil.isNotEmpty(projectInfoVO.getProjectCategoryCodes())) {
            Map<String, String> activityCategoryNameMap = dictUtil.getValueNameMap("activity_type");
            // Category codes with no dictionary entry map to null and are filtered out, so the
            // names list can be shorter than the codes list and is not index-aligned with it.
            List<String> projectCategoryNames = projectInfoVO.getProjectCategoryCodes().stream()
                    .map(activityCategoryNameMap::get)
                    .filter(StringUtils::isNotBlank)
                    .distinct()
                    .toList();
            projectInfoVO.setProjectCategoryNames(projectCategoryNames);
        }
        if (CollUtil.isNotEmpty(projectInfoVO.getActivityTypeCodes())) {
            // Blank activity type codes are removed and duplicates collapsed while order is kept.
            // The cleaned list is written back to the view, so the codes, names and types shown
            // all derive from the same list.
            List<String> activityTypeCodes = CollUtil.distinct(CollUtil.filter(new ArrayList<>(projectInfoVO.getActivityTypeCodes()),
                    StringUtils::isNotBlank));
            if (CollUtil.isNotEmpty(activityTypeCodes)) {
                Map<String, String> parentCategoryNameMap = dictUtil.getValueNameMap("parent_category_code");
                Map<String, ActivityType> activityTypeMap = activityTypeMapper.selectList(Wrappers.<ActivityType>lambdaQuery()
                                .select(ActivityType::getActivityTypeCode, ActivityType::getActivityTypeName, ActivityType::getParentCategoryCode, ActivityType::getActivityCategory)
                                .in(ActivityType::getActivityTypeCode, activityTypeCodes))
                        .stream()
                        .collect(Collectors.toMap(ActivityType::getActivityTypeCode, Function.identity(), (v1, v2) -> v1));

                List<String> activityTypeNames = activityTypeCodes.stream()
                        .map(activityTypeMap::get)
                        .filter(Objects::nonNull)
                        .map(ActivityType::getActivityTypeName)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .toList();
                projectInfoVO.setActivityTypeCodes(activityTypeCodes);
                projectInfoVO.setActivityTypeNames(activityTypeNames);
                // When activityCategory is blank, every known type is kept. Otherwise only types
                // of that category appear in activityTypes and activityParentCategories.
                // activityTypeCodes and activityTypeNames are set before this filter and stay
                // unfiltered.
                List<ActivityType> matchedActivityTypes = activityTypeCodes.stream()
                        .map(activityTypeMap::get)
                        .filter(Objects::nonNull)
                        .filter(activityType -> StringUtils.isBlank(activityCategory)
                                || StringUtils.equals(activityCategory, activityType.getActivityCategory()))
                        .toList();
                List<ActivityParentCategoryAndTypeVO> activityParentCategoryAndTypeVOList = matchedActivityTypes.stream().map(activityType -> {
                    ActivityParentCategoryAndTypeVO activityParentCategoryAndTypeVO = new ActivityParentCategoryAndTypeVO();
                    CommonVO activityTypeVO = new CommonVO(activityType.getActivityTypeCode(), activityType.getActivityTypeName());
                    CommonVO activityParentCategoryVO = new CommonVO(activityType.getParentCategoryCode(), parentCategoryNameMap.get(activityType.getParentCategoryCode()));
                    activityParentCategoryAndTypeVO.setActivityType(activityTypeVO);
                    activityParentCategoryAndTypeVO.setActivityParentCategory(activityParentCategoryVO);
                    return activityParentCategoryAndTypeVO;
                }).toList();
                projectInfoVO.setActivityTypes(activityParentCategoryAndTypeVOList);
                // Parent categories are de-duplicated by code, so two activity types under one
                // parent produce a single entry. A code missing from the dictionary keeps its code
                // with a null name.
                List<CommonVO> activityParentCategories = matchedActivityTypes.stream()
                        .map(ActivityType::getParentCategoryCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .map(parentCategoryCode -> new CommonVO(parentCategoryCode, parentCategoryNameMap.get(parentCategoryCode)))
                        .toList();
                projectInfoVO.setActivityParentCategories(activityParentCategories);
            }
        }

        if (StringUtils.isNotEmpty(projectInfoVO.getProjectTheme())) {
            List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())));
            // Theme codes are unique keys here; on duplicates the first name wins.
            Map<String, String> projectTopicsMap = data.stream()
                    .collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
            projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
        }
        ObjectUtil.equals(projectInfoVO.getCreatedUserId(), getTokenUser().getUserId());
        // A project carrying itemInfo is treated as temporary. For a temporary project, funds, BOM
        // bursts and items all come from that embedded data rather than from the tables keyed by
        // the project id. The same flag drives both branches below, so the two sources are never
        // mixed.
        boolean isTemporary = projectInfoVO.getItemInfo() != null;
        fullVO.setProjectInfo(projectInfoVO);

        List<ProjectSpecialFundVO> projectSpecialFundVOList;
        List<ProjectBomBurstVO> projectBomBurstVOList;
        if (isTemporary) {
            List<ProjectSpecialFundDTO> projectSpecialFundList = projectInfoVO.getItemInfo().getProjectSpecialFundList();
            projectSpecialFundVOList = specialFundListToVO(projectSpecialFundList);
            projectBomBurstVOList = projectBomBurstService.toVOList(projectInfoVO.getItemInfo().getProjectBomBurstList());
        } else {
            projectSpecialFundVOList = selectSpecialFundList(id);
            projectBomBurstVOList = projectBomBurstService.list(id);
        }
        fullVO.setProjectSpecialFundList(projectSpecialFundVOList);
        fullVO.setProjectBomBurstList(projectBomBurstVOList);

        if (isTemporary) {
            List<ProjectItemDTO> itemDtoList = projectInfoVO.getItemInfo().getItemDto();
            if (CollUtil.isNotEmpty(itemDtoList)) {
                // Blank expense codes are left out of the remote lookup. When none remain, the
                // call is skipped and every expense name stays unset.
                List<String> expenseTypeCodes = itemDtoList.stream()
                        .map(ProjectItemDTO::getExpenseTypeCode)
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.toList());
                Map<String, String> expenseMap = new HashMap<>();
                if (CollUtil.isNotEmpty(expenseTypeCodes)) {
                    expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodes))
                            .stream()
                            .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                }
                // All four dictionaries are fetched in one call before the loop instead of once
                // per item.
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system", "execution_template", "payment_method", "tax_rate"));
                List<ProjectItemVO> projectItemVOList = new ArrayList<>();
                for (ProjectItemDTO projectItemDTO : itemDtoList) {
                    ProjectItemVO vo = new ProjectItemVO();
                    BeanUtils.copyProperties(projectItemDTO, vo);
                    fillProjectItemNames(vo);
                    if (StringUtils.isNotBlank(projectItemDTO.getExpenseTypeCode())) {
                        vo.setExpenseTypeName(expenseMap.get(projectItemDTO.getExpenseTypeCode()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutiveSystem())) {
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(projectItemDTO.getExecutiveSystem()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutionTemplate())) {
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(projectItemDTO.getExecutionTemplate()));
                    }
                    if (projectItemDTO.getTaxRate() != null) {
                        // Tax rate dictionary keys are plain decimal strings. stripTrailingZeros
                        // plus toPlainString turns 0.130 into "0.13" and 6.00 into "6", and avoids
                        // scientific notation such as "6E+0" that toString could produce after
                        // stripping.
                        vo.setTaxRateName(mapMay.get("tax_rate").get(projectItemDTO.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    List<ProjectPaymentTypeVo> paymentTypeList = new ArrayList<>();
                    if (CollUtil.isNotEmpty(projectItemDTO.getPaymentType())) {
                        List<String> payList = projectItemDTO.getPaymentType();
                        for (String code : payList) {
                            ProjectPaymentTypeVo typeVo = new ProjectPaymentTypeVo();
                            typeVo.setPaymentTypeCode(code);
                            typeVo.setPaymentTypeName(mapMay.get("payment_method").get(code));
                            paymentTypeList.add(typeVo);
                        }
                    }
                    vo.setPaymentTypeList(paymentTypeList);

                    // detailIndex is set explicitly so each item can be matched to its special
                    // fund columns in fillProjectItemColumnList.
                    vo.setDetailIndex(projectItemDTO.getDetailIndex());
                    projectItemVOList.add(vo);
                }
                fullVO.setItemDto(projectItemVOList);
            }
        } else {
            List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, id));
            if (CollUtil.isNotEmpty(projectItems)) {
                // One batched expense lookup covers all stored items. Duplicate expense codes keep
                // the first name.
                Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(projectItems.stream().map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList())))
                        .stream()
                        .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system", "execution_template", "payment_method", "tax_rate"));
                // 获取层级信息
                List<ProjectItemHierarchy> itemHierarchyList = projectItemHierarchyMapper.selectList(Wrappers.<ProjectItemHierarchy>lambdaQuery().in(ProjectItemHierarchy::getItemId, projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
                List<String> itemCodes = projectItems.stream()
                        .map(ProjectItem::getItemCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .toList();
                // Occupancy and release are looked up by item code, so items with blank codes are
                // dropped first. When no usable codes remain, both lookups are skipped and empty
                // collections are used instead of running an IN query with an empty list.
                List<ProjectItemSplitOccupy> occupyList = CollUtil.isEmpty(itemCodes)
                        ? Collections.emptyList()
                        : getProjectOccupyInfo(itemCodes);
                // Keyed by project item code. If several occupancy rows share a code, only the
                // first is kept, so a later duplicate row never reaches the view.
                Map<String, ProjectItemSplitOccupy> occupyMap = CollUtil.isEmpty(occupyList)
                        ? Collections.emptyMap()
                        : occupyList.stream()
                        .filter(Objects::nonNull)
                        .filter(occupy -> StringUtils.isNotBlank(occupy.getProjectItemCode()))
                        .collect(Collectors.toMap(ProjectItemSplitOccupy::getProjectItemCode, Function.identity(), (v1, v2) -> v1));
                // Release rows are narrowed by both project code and item code. Item codes alone
                // could match rows under another project that reuses the same item code.
                List<ProjectItemSplitRelease> releaseList = CollUtil.isEmpty(itemCodes)
                        ? Collections.emptyList()
                        : itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery()
                        .eq(ProjectItemSplitRelease::getProjectCode, projectInfoVO.getProjectCode())
                        .in(ProjectItemSplitRelease::getProjectItemCode, itemCodes));
                // Unlike occupancy, release rows are grouped into a list per item code, because
                // one item can have several releases. Rows with null or blank codes are dropped so
                // grouping never receives a null key.
                Map<String, List<ProjectItemSplitRelease>> releaseMap = CollUtil.isEmpty(releaseList)
                        ? Collections.emptyMap()
                        : releaseList.stream()
                        .filter(Objects::nonNull)
                        .filter(release -> StringUtils.isNotBlank(release.getProjectItemCode()))
                        .collect(java.util.stream.Collectors.groupingBy(ProjectItemSplitRelease::getProjectItemCode));
                if(!projectItems.isEmpty()) {
                    List<ProjectItemVO> projectItemVOList = projectItems.stream().map(item -> {
                        ProjectItemVO vo = new ProjectItemVO();
                        BeanUtils.copyProperties(item, vo);
                        fillProjectItemNames(vo);
                        // The commitment item is resolved per item using the expense code and the
                        // year of the item's start date, so items in different years can map to
                        // different commitment items. This is one remote call per item. When no
                        // data comes back, the commitment fields stay as copied.
                        ExpenseTypeCommitmentItemQueryDTO expenseTypeCommitmentItemDTO = new ExpenseTypeCommitmentItemQueryDTO();
                        expenseTypeCommitmentItemDTO.setExpenseCode(vo.getExpenseTypeCode());
                        expenseTypeCommitmentItemDTO.setSettingYear(String.valueOf(vo.getStartDate().getYear()));
                        CommitmentItemVO data = expenseRelatedClient.queryCommitmentItemCodeByExpenseCode(expenseTypeCommitmentItemDTO).getData();
                        if(Objects.nonNull(data)){
                            vo.setCommitmentItemCode(data.getItemCode());
                            vo.setCommitmentItemName(data.getItemLocalName());
                        }
                        // The entity id is exposed as projectItemId so the view can reference the
                        // stored row.
                        vo.setProjectItemId(item.getId());
                        vo.setItemCode(item.getItemCode());
                        vo.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
                        if (item.getTaxRate() !=null) {
                            // Same normalisation as for temporary items: for example, a stored
                            // 9.000 is looked up as "9".
                            vo.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
                        }

                        // 付款方式名称
                        List<ProjectPaymentTypeVo> paymentTypeList = new ArrayList<>();
                        if (StringUtils.isNotBlank(item.getPaymentType())) {
                            // Stored items keep payment types as one comma-separated string, for
                            // example "A,B" gives two entries, while temporary items already carry
                            // a list. Codes are not trimmed, so a value like "A, B" yields the
                            // code " B", which has no dictionary name.
                            List<String> payList = Arrays.stream(item.getPaymentType().split(",")).collect(Collectors.toList());
                            for (String code : payList) {
                                ProjectPaymentTypeVo typeVo = new ProjectPaymentTypeVo();
                                typeVo.setPaymentTypeCode(code);
                                typeVo.setPaymentTypeName(mapMay.get("payment_method").get(code));
                                paymentTypeList.add(typeVo);
                            }
                        }
                        vo.setPaymentTypeList(paymentTypeList);

                        // Usage is filled last, after BeanUtils.copyProperties and the name
                        // lookups. This keeps the copy from overwriting it. An item with no
                        // occupancy or release entry is looked up in maps that may be empty.
                        fillProjectItemUsage(vo, item, occupyMap, releaseMap);
                        return vo;
                    }).toList();
                    fullVO.setItemDto(projectItemVOList);
                }
            }
        }
        // Runs for both temporary and stored projects. It does nothing when either the items or
        // the funds are empty.
        fillProjectItemColumnList(fullVO.getItemDto(), fullVO.getProjectSpecialFundList());
        return fullVO;
    }

    private void fillProjectItemColumnList(List<ProjectItemVO> itemList,
                                           List<ProjectSpecialFundVO> specialFundList) {
        if (CollUtil.isEmpty(itemList) || CollUtil.isEmpty(specialFundList)) {
            return;
        }
        Map<Integer, List<ProjectSpecialFundVO.ColumnVO>> columnMap = specialFundList.stream()
                .filter(Objects::nonNull)
                .filter(fund -> fund.getIndex() != null)
                .collect(Collectors.toMap(ProjectSpecialFundVO::getIndex,
                        fund -> Optional.ofNullable(fund.getColumnList()).orElse(Collections.emptyList()),
                        (v1, v2) -> v1));
        itemList.forEach(item -> {
            if (item == null || item.getDetailIndex() == null) {
                return;
            }
            item.setColumnList(columnMap.getOrDefault(item.getDetailIndex(), Collections.emptyList()));
        });
    }








    /**
     * 填充项目相关属性的名称.
     *
     * @param vo 要填充名称的项目
     */
    private void fillProjectItemNames(ProjectItemVO vo) {
        if (vo == null) {
            return;
        }
        // 设置预算拥有者名称
        if (StringUtils.isNotBlank(vo.getBudgetOwnerCode())) {
            // Each name lookup below makes its own remote call, and only the first match is used;
            // when no match comes back, the name field keeps its existing value.
            List<BudgetOwnerVO> budgetOwnerList = FeignUtil.data(budgetOwnerClient.listVO(Collections.singletonList(vo.getBudgetOwnerCode())));
            if (CollUtil.isNotEmpty(budgetOwnerList)) {
                vo.setBudgetOwner(budgetOwnerList.get(0).getName());
            }
        }

        // 设置物料系列名称
        if (StringUtils.isNotBlank(vo.getMaterialSeriesCode())) {
            SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
            seriesQueryDTO.setCode(vo.getMaterialSeriesCode());
            List<MaterialSeriesVO> materialSeriesList = FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
            if (CollUtil.isNotEmpty(materialSeriesList)) {
                vo.setMaterialSeries(materialSeriesList.get(0).getName());
            }
        }

        // 设置预算类型名称
        if (StringUtils.isNotBlank(vo.getBudgetTypeCode())) {
            List<BudgetTypeVO> budgetTypeList = FeignUtil.data(expenseRelatedClient
                    .queryBudgetType(new BudgetQueryDTO(Collections.singletonList(vo.getBudgetTypeCode()))));
            if (CollUtil.isNotEmpty(budgetTypeList)) {
                vo.setBudgetType(budgetTypeList.get(0).getBudgetTypeName());
            }
        }

        // 设置渠道名称
        if (StringUtils.isNotBlank(vo.getChannelCode())) {
            List<ChannelVO> channelList = FeignUtil.data(customerRelatedClient.getChannelListByCodes(Collections.singletonList(vo.getChannelCode())));
            if (CollUtil.isNotEmpty(channelList)) {
                vo.setChannel(channelList.get(0).getChannelLocalName());
            }
        }
    }

    /**
     * 填充项目金额使用相关字段.
     *
     * @param vo          要填充信息的项目VO
     * @param item        项目实体
     * @param occupyMap   占用映射表
     * @param releaseMap  释放记录映射表
     */
    private void fillProjectItemUsage(ProjectItemVO vo, ProjectItem item,
                                      Map<String, ProjectItemSplitOccupy> occupyMap,
                                      Map<String, List<ProjectItemSplitRelease>> releaseMap) {
        // 获取项目编码
        String itemCode = item.getItemCode();

        // 获取项目占用信息
        ProjectItemSplitOccupy occupy = occupyMap.get(itemCode);
        // 获取项目释放记录
        List<ProjectItemSplitRelease> releases = releaseMap.getOrDefault(itemCode, Collections.emptyList());

        // 计算占用金额
        BigDecimal occupyAmountWithTax = occupy == null ? BigDecimal.ZERO :
                Optional.ofNullable(occupy.getActivityAmountWithTax()).orElse(BigDecimal.ZERO);
        // Missing occupy records and null amounts both count as zero, so the available amount
        // falls back to the plan amount minus releases.
        BigDecimal occupyAmountWithoutTax = occupy == null ? BigDecimal.ZERO :
                Optional.ofNullable(occupy.getActivityAmountWithoutTax()).orElse(BigDecimal.ZERO);

        // 计算释放金额
        BigDecimal releaseAmountWithTax = releases.stream()
                .map(ProjectItemSplitRelease::getReleaseAmountWithTax)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal releaseAmountWithoutTax = releases.stream()
                .map(ProjectItemSplitRelease::getReleaseAmountWithoutTax)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // 获取含税和不含税金额，若为空则默认为零
        BigDecimal amountWithTax = Optional.ofNullable(vo.getAmountWithTax()).orElse(BigDecimal.ZERO);
        BigDecimal amountWithoutTax = Optional.ofNullable(vo.getAmountWithoutTax()).orElse(BigDecimal.ZERO);

        // 设置占用和释放金额
        vo.setOccupyAmountWithTax(occupyAmountWithTax);
        vo.setOccupyAmountWithoutTax(occupyAmountWithoutTax);
        vo.setReleaseAmountWithTax(releaseAmountWithTax);
        vo.setReleaseAmountWithoutTax(releaseAmountWithoutTax);

        // 计算并设置可用金额
        vo.setAvailableAmountWithTax(amountWithTax.subtract(occupyAmountWithTax).subtract(releaseAmountWithTax));
        // Available = plan − occupied − released. For example, a plan of 1000 with 300 occupied
        // and releases of 50 and 20 gives 1000 − 300 − 70 = 630. The result can be negative, and
        // no floor is applied.
        vo.setAvailableAmountWithoutTax(amountWithoutTax.subtract(occupyAmountWithoutTax).subtract(releaseAmountWithoutTax));
    }

    private void clearProjectItemAmountsForAuth(ProjectItemVO item) {
        // 清除权限相关金额与计划字段
        item.setAmountWithTax(null);
        item.setAmountWithoutTax(null);
        item.setPlanGs(null);
        item.setPlanRatio(null);
        item.setOccupyAmountWithTax(null);
        item.setOccupyAmountWithoutTax(null);
        item.setReleaseAmountWithTax(null);
        item.setReleaseAmountWithoutTax(null);
        item.setAvailableAmountWithTax(null);
        item.setAvailableAmountWithoutTax(null);

        // isDisplay TRUE marks the row with the read-only style after its amounts are hidden.
        item.setIsDisplay(Boolean.TRUE);
    }

    private void getDataByAuthFilter(Boolean isAuthFilter, List<ProjectItem> projectItems,
                                     List<ProjectItemHierarchy> splitList, boolean isCreatedUser, List<String> hierarchyChainCodes) {
        // The creator and callers who pass a non-TRUE isAuthFilter keep every row with its
        // needRemove flag unchanged. Other callers get the flags recomputed from the hierarchy.
        if (Boolean.TRUE.equals(isAuthFilter) && !isCreatedUser) {
            // 拆分行的层级与当前用户层级互为上下级时视为有权限
            Map<String, HierarchyVO> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(splitList.stream().map(ProjectItemHierarchy::getHierarchyCode).distinct().collect(Collectors.toList()))).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (k1, k2) -> k1));
            splitList.forEach(item -> {
                // The fallback in getOrDefault is evaluated for every row, so each row makes a
                // remote call even when the map already holds its code. If the lookup returns
                // nothing, get(0) throws.
                HierarchyVO hierarchyVO = hierarchyMap.getOrDefault(item.getHierarchyCode(), FeignUtil.data(customerRelatedClient.getHierarchyByCodes(List.of(item.getHierarchyCode()))).get(0));
                String hierarchyCodeChain = hierarchyVO.getHierarchyCodeChain();

                // Access is granted when either chain is an ancestor of the other, so both users
                // above and users below the split's level can see it.
                boolean haveAuth = isAnyParentHierarchy(List.of(hierarchyCodeChain), hierarchyChainCodes)
                        || isAnyParentHierarchy(hierarchyChainCodes, List.of(hierarchyCodeChain));

                item.setNeedRemove(haveAuth ? Boolean.FALSE : Boolean.TRUE);
            });

            // 构建有权限的拆分行映射
            Map<Long, List<ProjectItemHierarchy>> splitMap = splitList.stream()
                    .filter(item -> Boolean.FALSE.equals(item.getNeedRemove()))
                    .collect(Collectors.groupingBy(ProjectItemHierarchy::getItemId));

            // 遍历并更新项目表 需要删除的标识 -若所有拆分都被移除，则认为当前用户看不到该项目
            projectItems.forEach(item -> {

                // An item stays visible only if at least one of its splits survived the filter; an
                // item with no splits at all is marked for removal.
                item.setNeedRemove(splitMap.containsKey(item.getId()) ? Boolean.FALSE : Boolean.TRUE);
            });
        }
    }

    private ProjectFullVO toDealProjectInfoAuthControl(ProjectFullVO fullVO, List<String> hierarchyChainCodes) {

        //项目权限控制参数
        String projectInfoAuthControl = FeignUtil.data(sysClient.getParamValueByCode("ProjectInfoAuthControl"));
        // The project-level masking below applies only when the system parameter equals the YES
        // code; for any other value, or null, the VO is returned unchanged.
        if (StringUtils.equals(projectInfoAuthControl, YesOrNo.YES.getCode())) {
            // 校验项目层级权限
            List<String> collect = fullVO.getProjectSpecialFundList().stream().map(DimensionWithoutTimeDTO::getHierarchyCode).collect(Collectors.toList());
            Map<String, HierarchyVO> hierarchyVOMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(collect)).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
            fullVO.getProjectSpecialFundList().forEach(item -> {
                // A fund row whose hierarchy code the lookup did not return would throw here,
                // because the map get returns null.
                if (!isParentHierarchy(hierarchyVOMap.get(item.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)) {
                    item.setTotalTs(null); //置空汇总及各列数据
                    item.setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                    item.getColumnList().forEach(column -> column.setTs(null));
                }
            });

            // 校验行项目层级权限
            AtomicBoolean haveAllSplitHierarchyCode = new AtomicBoolean(true); //是否有所有行项目的科目权限
            if (CollUtil.isNotEmpty(fullVO.getItemDto())) {
                fullVO.getItemDto().forEach(item -> {
                    if (Boolean.TRUE.equals(item.getNeedRemove())) {
                        haveAllSplitHierarchyCode.set(false);
                        clearProjectItemAmountsForAuth(item);
                    }
                });
                // Amounts are cleared before the rows are removed, and the project header is
                // masked when even one item was hidden. This way the header totals never reveal
                // amounts from rows the user cannot see.
                fullVO.getItemDto().removeIf(ote -> Objects.equals(ote.getNeedRemove(), Boolean.TRUE));
            }
            //存在无权限的行项目时，置空项目金额相关字段
            if (!haveAllSplitHierarchyCode.get()) {
                fullVO.getProjectInfo().setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                fullVO.getProjectInfo().setApplyAmount(null);
                fullVO.getProjectInfo().setPlanGs(null);
                fullVO.getProjectInfo().setPlanRatio(null);
                fullVO.getProjectInfo().setPlanBaseSales(null);
                fullVO.getProjectInfo().setPlanSalesIncrement(null);

                fullVO.getProjectInfo().setHavaAllAuth(Boolean.FALSE);
            }
        }
        return fullVO;
    }

    private ProjectFullV2VO toDealProjectInfoAuthControlV2(ProjectFullV2VO fullV2VO) {

        //项目权限控制参数
        String projectInfoAuthControl = FeignUtil.data(sysClient.getParamValueByCode("ProjectInfoAuthControl"));
        if (StringUtils.equals(projectInfoAuthControl, YesOrNo.YES.getCode())) {
            // This list is built but never read; the V2 variant does no fund-row masking and only
            // applies the item-level rules.
            List<String> collect = fullV2VO.getProjectSpecialFundList().stream().map(DimensionWithoutTimeDTO::getHierarchyCode).collect(Collectors.toList());

            // 校验行项目层级权限
            AtomicBoolean haveAllSplitHierarchyCode = new AtomicBoolean(true); //是否有所有行项目的科目权限
            if (CollUtil.isNotEmpty(fullV2VO.getItemDto())) {
                fullV2VO.getItemDto().forEach(item -> {
                    if (Boolean.TRUE.equals(item.getNeedRemove())) {
                        haveAllSplitHierarchyCode.set(false);
                        clearProjectItemAmountsForAuth(item);
                    }
                });
                fullV2VO.getItemDto().removeIf(ote -> Objects.equals(ote.getNeedRemove(), Boolean.TRUE));
            }
            //存在无权限的行项目时，置空项目金额相关字段
            if (!haveAllSplitHierarchyCode.get()) {
                fullV2VO.getProjectInfo().setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                fullV2VO.getProjectInfo().setApplyAmount(null);
                fullV2VO.getProjectInfo().setPlanGs(null);
                fullV2VO.getProjectInfo().setPlanRatio(null);
                fullV2VO.getProjectInfo().setPlanBaseSales(null);
                fullV2VO.getProjectInfo().setPlanSalesIncrement(null);

                fullV2VO.getProjectInfo().setHavaAllAuth(Boolean.FALSE);
            }
        }
        return fullV2VO;
    }

    private void toDealSplitAuth(List<ProjectItemSplitVO> itemSplitVo, List<String> hierarchyChainCodes, Map<String, HierarchyVO> hierarchyMap, boolean isCreatedUser) {
        // Rows flagged for removal are dropped first, so the permission check only runs on rows
        // that stay in the result.
        itemSplitVo.removeIf(ote -> Objects.equals(ote.getNeedRemove(), Boolean.TRUE));
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            itemSplitVo.forEach(splitVO -> {
                // 按父级层级权限计算当前行是否可修改
                String parentCode = hierarchyMap.getOrDefault(splitVO.getHierarchyCode(), new HierarchyVO()).getParentCode();
                HierarchyVO hierarchyVO = null;
                // A root row has a null parentCode and can only be modified by the creator.
                // Otherwise the user must sit above the parent's hierarchy to modify the row.
                if (parentCode != null) {
                    // This branch reads getData() directly instead of going through FeignUtil, and
                    // takes the first result without checking that one came back.
                    hierarchyVO = hierarchyMap.containsKey(parentCode) ? hierarchyMap.get(parentCode) : customerRelatedClient.getHierarchyByCodes(Collections.singletonList(parentCode)).getData().get(0);
                }
                splitVO.setIsCanModify(isCreatedUser || (hierarchyVO != null && isParentHierarchy(hierarchyVO.getHierarchyCodeChain(), hierarchyChainCodes)));

                // Amounts are masked when the user is not an ancestor of the row's own hierarchy.
                // Children are only visited when the parent is masked, so the children of a
                // visible parent keep their amounts and keep their needRemove rows.
                if (!isParentHierarchy(hierarchyMap.get(splitVO.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)) {
                    splitVO.setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                    splitVO.setAmountWithTax(null);
                    splitVO.setAmountWithoutTax(null);
                    if (CollUtil.isNotEmpty(splitVO.getMonthVo())) {
                        splitVO.getMonthVo().forEach(month -> {
                            month.setAmountWithTax(null);
                            month.setAmountWithoutTax(null);
                        });
                    }
                    if (CollUtil.isNotEmpty(splitVO.getChild())) {
                        toDealSplitAuth(splitVO.getChild(), hierarchyChainCodes, hierarchyMap, isCreatedUser);
                    }
                }
            });
        }
    }

    /**
     * 项目拆分列表转树列表.
     *
     * @param splitList    拆分列表
     * @param splitMonthMap 每月拆分
     * @return 树列表
     */
    @Override
    public List<ProjectItemSplitVO> toSplitTreeList(List<ProjectItemHierarchy> splitList, Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap) {
        // Builds a forest from flat hierarchy rows; an empty or null list returns an immutable
        // empty list, so callers must not add to the result.
        if (CollUtil.isNotEmpty(splitList)) {
            List<ProjectItemSplitVO> voList = new ArrayList<>();
            // 定义并获取物料系列和标签数据
            Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap = new HashMap<>();
            Map<Long, TagVO> tagVOMap = new HashMap<>();
            Map<String, MaterialVO> materialMap = new HashMap<>();
            // Looks up material series, tags and materials for all rows at once and fills the
            // three maps, so the loop below only reads from them.
            processMaterialData(splitList, materialSeriesScopeMap, tagVOMap, materialMap);
            for (ProjectItemHierarchy projectItemHierarchy : splitList) {
                ProjectItemSplitVO splitVO = BeanUtil.copyProperties(projectItemHierarchy, ProjectItemSplitVO.class);
                // 将每月分配金额累加到汇总行，并生成每月明细列表
                List<ProjectItemHierarchySplit> monthSplitList = splitMonthMap.getOrDefault(projectItemHierarchy.getId(), List.of());
                // Each summary amount is the sum of its monthly rows; a row with no monthly
                // entries sums to zero. A null monthly amount would throw here, because nulls are
                // not filtered out before the sum.
                splitVO.setAmountWithoutTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setAmountWithTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                //处理物料范围，系列的话，范围系列转范围vo
                // 类型不在物料范围枚举中时，按materialSeriesRange中的系列编码转换
                List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                // Any type code outside MaterialScopeTabEnum is treated as a series-scope type and
                // resolved through its own map. Unknown series codes are dropped, not kept as
                // empty entries.
                if (!materialScopeTabList.contains(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialSeriesRange())) {
                    Map<String, MaterialSeriesScopeVO> mapByType = materialSeriesScopeMap.getOrDefault(splitVO.getMaterialTagType(), new HashMap<>());
                    List<MaterialSeriesScopeVO> data = splitVO.getMaterialSeriesRange().stream().map(item -> mapByType.getOrDefault(item, null)).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    // The scope entries are turned into range VOs by writing them to JSON and
                    // reading them back, so only fields with the same names carry over.
                    splitVO.setMaterialSeriesRangeList(data.stream().map(item -> JSONUtil.toBean(JSONUtil.toJsonStr(item), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.TAG.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialTag())) {
                    List<TagVO> tagList = splitVO.getMaterialTag().stream().map(tagVOMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialTagVO(tagList.stream().map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.SKU.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialRange())) {
                    List<MaterialVO> datas = splitVO.getMaterialRange().stream().map(materialMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialList(datas.stream().map(item -> BeanUtil.copyProperties(item, ProjectMaterialVO.class)).collect(Collectors.toList()));
                }
                splitVO.setMonthVo(monthSplitList.stream().map(split -> BeanUtil.copyProperties(split, ProjectItemSplitMonthVO.class)).collect(Collectors.toList()));

                voList.add(splitVO);
            }
            // 找到最小和最大层级
            ImmutablePair<Integer, Integer> minMaxLevel = ImmutablePair.of(
                    voList.stream().map(ProjectItemSplitVO::getLevel).min(Comparator.naturalOrder()).orElse(voList.get(voList.size() - 1).getLevel()),
                    voList.stream().map(ProjectItemSplitVO::getLevel).max(Comparator.naturalOrder()).orElse(voList.get(0).getLevel()));

            // 找到所有的 子级父级ID 映射
            Map<Long, List<ProjectItemSplitVO>> parentIdMap = voList.stream().collect(Collectors.groupingBy(ProjectItemSplitVO::getParentId));

            // 按层级从高到低挂载子级，只返回最小层级的根节点
            return voList.stream()
                    .sorted(Comparator.comparing(ProjectItemSplitVO::getLevel).reversed())
                    .peek(split -> {
                        if (!Objects.equals(split.getLevel(), minMaxLevel.getRight())) {
                            split.setChild(parentIdMap.getOrDefault(split.getId(), List.of()).stream().sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex)).collect(Collectors.toList()));
                        }
                    }).filter(budgetOwnerVO -> Objects.equals(budgetOwnerVO.getLevel(), minMaxLevel.getLeft()))
                    .sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex))
                    .collect(Collectors.toList());
        }

        return List.of();
    }




    @Override
    public List<ProjectItemSplitVO> toSplitTreeList(List<ProjectItemHierarchy> splitList,
            Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap, String projectCode) {
        if (CollUtil.isNotEmpty(splitList)) {
            List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                    .eq(ProjectItemSplitOccupy::getProjectCode, projectCode));
            // groupingBy throws on a null key, so every occupy row needs a projectItemCode and a
            // splitRowNum, even though only the splitRowNum grouping is read below. The same rule
            // applies to release rows.
            Map<String, List<ProjectItemSplitOccupy>> occupyMap = occupies.stream().collect(Collectors
                    .groupingBy(ProjectItemSplitOccupy::getProjectItemCode));
            Map<String, List<ProjectItemSplitOccupy>> occupySplitMap = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));

            List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery()
                    .eq(ProjectItemSplitRelease::getProjectCode, projectCode));
            Map<String, List<ProjectItemSplitRelease>> releaseListMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getProjectItemCode));
            Map<String, List<ProjectItemSplitRelease>> releaseSplitMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));

            List<ProjectItemSplitVO> voList = new ArrayList<>();
            Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap = new HashMap<>();
            Map<Long, TagVO> tagVOMap = new HashMap<>();
            Map<String, MaterialVO> materialMap = new HashMap<>();
            // 分组查询系列、标签、SKU范围
            processMaterialData(splitList, materialSeriesScopeMap, tagVOMap, materialMap);
            for (ProjectItemHierarchy projectItemHierarchy : splitList) {
                ProjectItemSplitVO splitVO = BeanUtil.copyProperties(projectItemHierarchy, ProjectItemSplitVO.class);
                // A row with no monthly splits gets zero amounts and an empty month list.
                List<ProjectItemHierarchySplit> monthSplitList = splitMonthMap.getOrDefault(projectItemHierarchy.getId(), List.of());
                splitVO.setAmountWithoutTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setAmountWithTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));

                // Occupies and releases are matched to a row by splitRowNum only. Rows that share
                // a splitRowNum within the project would each receive the same totals.
                List<ProjectItemSplitOccupy> splitOccupies = occupySplitMap.getOrDefault(splitVO.getSplitRowNum(), List.of());
                splitVO.setOccupyAmountWithTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setOccupyAmountWithoutTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

                List<ProjectItemSplitRelease> splitReleases = releaseSplitMap.getOrDefault(splitVO.getSplitRowNum(), List.of());
                splitVO.setReleaseAmountWithTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setReleaseAmountWithoutTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

                List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                // Any tag type outside the enum codes is treated as a series type, and its series
                // lookups were prefetched under that type in processMaterialData. Codes that the
                // remote lookup did not return are silently dropped.
                if (!materialScopeTabList.contains(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialSeriesRange())) {
                    Map<String, MaterialSeriesScopeVO> mapByType = materialSeriesScopeMap.getOrDefault(splitVO.getMaterialTagType(), new HashMap<>());
                    List<MaterialSeriesScopeVO> data = splitVO.getMaterialSeriesRange().stream()
                            .map(item -> mapByType.getOrDefault(item, null))
                            .filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    // The series VO is converted by a JSON round trip, so only properties with
                    // matching JSON names carry over.
                    splitVO.setMaterialSeriesRangeList(data.stream().map(item -> JSONUtil.toBean
                            (JSONUtil.toJsonStr(item), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.TAG.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialTag())) {
                    List<TagVO> tagList = splitVO.getMaterialTag().stream().map(tagVOMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialTagVO(tagList.stream().map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.SKU.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialRange())) {
                    List<MaterialVO> datas = splitVO.getMaterialRange().stream().map(materialMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialList(datas.stream().map(item2 -> (ProjectMaterialVO) BeanUtil.copyProperties(item2, ProjectMaterialVO.class)).collect(Collectors.toList()));
                }
                splitVO.setMonthVo(monthSplitList.stream().map(split -> BeanUtil.copyProperties(split, ProjectItemSplitMonthVO.class)).collect(Collectors.toList()));
                voList.add(splitVO);
            }
            // The orElse fallbacks never fire: splitList is non-empty, so voList is too, and
            // min/max always have a value. A null level in any row would make the comparator
            // throw.
            ImmutablePair<Integer, Integer> minMaxLevel = ImmutablePair
                    .of(voList.stream().map(ProjectItemSplitVO::getLevel).min(Comparator.naturalOrder())
                                    .orElse(voList.get(voList.size() - 1).getLevel())
                            , voList.stream().map(ProjectItemSplitVO::getLevel).max(Comparator.naturalOrder())
                                    .orElse(voList.get(0).getLevel()));
            // groupingBy rejects null keys, so every row must carry a non-null parentId, including
            // the roots.
            Map<Long, List<ProjectItemSplitVO>> parentIdMap = voList.stream().collect(Collectors.groupingBy(ProjectItemSplitVO::getParentId));
            // Parents are visited deepest level first, so a parent at level N is processed after
            // its children at level N+1 have already been rolled up. The stream is lazy, so this
            // ordering holds only because sorted() buffers every element before peek runs;
            // removing the sort would let a parent read child totals that have not been computed
            // yet.
            return voList.stream().sorted(Comparator.comparing(ProjectItemSplitVO::getLevel).reversed()).peek(split -> {
                // Leaf rows, those at the deepest level, keep the occupy and release sums read
                // from the occupy and release tables. Every shallower row has its direct-query
                // values overwritten by the roll-up from its children.
                if (!Objects.equals(split.getLevel(), minMaxLevel.getRight())) {
                    List<ProjectItemSplitVO> splitOccupyList = parentIdMap.getOrDefault(split.getId(), List.of());
                    // A parent's occupied amount is the sum of (child split amount minus child
                    // released amount), with null treated as zero. For example, children of 100/20
                    // and 50/0 give 130. Leaves contribute their monthly split totals, not their
                    // own occupy sums.
                    split.setOccupyAmountWithTax(CollUtil.isNotEmpty(splitOccupyList) ? splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithTax()).orElse(BigDecimal.ZERO).subtract(Optional.ofNullable(occupy.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO);
                    split.setOccupyAmountWithoutTax(CollUtil.isNotEmpty(splitOccupyList) ? splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithoutTax()).orElse(BigDecimal.ZERO).subtract(Optional.ofNullable(occupy.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO);
                    if (CollUtil.isNotEmpty(splitOccupyList)) {
                        BigDecimal releaseAmountWithTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal releaseAmountWithoutTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        // The children's releases are added on top of the parent's own release
                        // rows, which were matched by splitRowNum. They are not a replacement for
                        // those rows.
                        split.setReleaseAmountWithTax(BigDecimalUtil.add(split.getReleaseAmountWithTax(), releaseAmountWithTax));
                        split.setReleaseAmountWithoutTax(BigDecimalUtil.add(split.getReleaseAmountWithoutTax(), releaseAmountWithoutTax));
                    }
                    // The child list is built even when it is empty, so every non-leaf row gets a
                    // non-null child list ordered by detailIndex.
                    split.setChild(splitOccupyList.stream().sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex)).collect(Collectors.toList()));
                }
            }).filter(item -> Objects.equals(item.getLevel(), minMaxLevel.getLeft()))
                    .sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex)).collect(Collectors.toList());
        }
        return List.of();
    }

    /**
     * This fills the three caller-supplied maps in place with one remote call per series type, and
     * at most one each for tags and SKUs, instead of one call per row. Duplicate keys keep the
     * first value returned.
     */
    public void processMaterialData(List<ProjectItemHierarchy> splitList, Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap
            , Map<Long, TagVO> tagVOMap, Map<String, MaterialVO> materialMap) {
        // ALL is excluded here as well as TAG and SKU, so no series lookup is made for it.
        List<String> list = List.of(MaterialScopeTabEnum.ALL.code, MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.SKU.code);
        List<String> typeList = splitList.stream().map(ProjectItemHierarchy::getMaterialTagType).distinct().filter(item -> !list.contains(item)).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(typeList)) {
            typeList.forEach(type -> {
                // Codes are collected per type, because the series service resolves codes within
                // one type.
                List<String> collect = splitList.stream().filter(item -> CollUtil.isNotEmpty(item.getMaterialSeriesRange()) && ObjectUtil.equals(item.getMaterialTagType(), type))
                        .flatMap(h -> h.getMaterialSeriesRange().stream()).distinct().collect(Collectors.toList());
                materialSeriesScopeMap.put(type, FeignUtil.data(materialSeriesClient.selectMaterialScopeData(type, collect)).stream().collect(Collectors.toMap(MaterialSeriesScopeVO::getCode, Function.identity(), (v1, v2) -> v1)));
            });
        }
        // Tags and SKU codes are collected from every row whatever its tag type. This can fetch
        // more than the rows later read, but it never fetches less.
        List<Long> materialTags = splitList.stream().filter(item -> CollUtil.isNotEmpty(item.getMaterialTag())).flatMap(i -> i.getMaterialTag().stream()).distinct().collect(Collectors.toList());
        List<String> materialRanges = splitList.stream().filter(item -> CollUtil.isNotEmpty(item.getMaterialRange())).flatMap(h -> h.getMaterialRange().stream()).distinct().collect(Collectors.toList());
        if (CollUtil.isNotEmpty(materialTags)) {
            MaterialTagScopeVO tagData = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTags, null)));
            // A null tag response leaves tagVOMap empty, and the tag rows then resolve to empty
            // lists.
            if (tagData != null) {
                tagVOMap.putAll(tagData.getCompanyTagList().stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (v1, v2) -> v1)));
            }
        }
        if (CollUtil.isNotEmpty(materialRanges)) {
            MaterialQueryDTO queryDTO = new MaterialQueryDTO();
            // Pagination is turned off so that every requested material code comes back in a
            // single page. With paging on, codes beyond the first page would be missing from
            // materialMap.
            queryDTO.nonPagination();
            queryDTO.setMaterialCodeList(materialRanges);
            materialMap.putAll(FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(queryDTO)).getDatas().stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity(), (v1, v2) -> v1)));
        }
    }

    /**
     * This copies a stored range onto the DTO and resolves its series, tag or SKU references with
     * one remote call. When projectRangeByInfo is null, the DTO is left untouched.
     */
    private void toRangeVO(ProjectRange projectRangeByInfo, ProjectRangeDTO projectRangeDTO) {
        if (projectRangeByInfo != null) {
            // The ids are excluded from the copy, and the range's own id is exposed separately as
            // projectRangeId so that it does not overwrite the DTO's id.
            BeanUtils.copyProperties(projectRangeByInfo, projectRangeDTO, "id", "businessZoneId", "createdUserId");
            projectRangeDTO.setProjectRangeId(projectRangeByInfo.getId());
            List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
            // Branch order matters: any non-enum tag type with series codes is handled as a series
            // before the TAG and SKU checks run.
            if (!materialScopeTabList.contains(projectRangeByInfo.getMaterialTagType()) && CollUtil.isNotEmpty(projectRangeByInfo.getMaterialSeriesRange())) {
                // 系列
                List<MaterialSeriesScopeVO> data1 = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(projectRangeByInfo.getMaterialTagType(), projectRangeByInfo.getMaterialSeriesRange()));
                List<MaterialSeriesScopeRangeVO> rangeVOS = data1.stream().map(item -> {
                    String jsonStr = JSONUtil.toJsonStr(item);
                    MaterialSeriesScopeRangeVO vo = JSONUtil.toBean(jsonStr, MaterialSeriesScopeRangeVO.class);
                    return vo;
                }).collect(Collectors.toList());
                projectRangeDTO.setMaterialSeriesRangeList(rangeVOS);
            } else if (MaterialScopeTabEnum.TAG.code.equals(projectRangeByInfo.getMaterialTagType())) { // 标签
                // Unlike processMaterialData, there is no null check on the tag response here.
                MaterialTagScopeVO data1 = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(projectRangeByInfo.getMaterialTag(), null)));
                projectRangeDTO.setMaterialTagVO(data1.getCompanyTagList().stream().map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
            } else if (MaterialScopeTabEnum.SKU.code.equals(projectRangeByInfo.getMaterialTagType())) { // 物料SKU
                MaterialQueryDTO queryDTO = new MaterialQueryDTO();
                queryDTO.nonPagination();
                queryDTO.setMaterialCodeList(projectRangeByInfo.getMaterialRange());
                List<MaterialVO> datas = FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(queryDTO)).getDatas();
                List<ProjectMaterialVO> voList = datas.stream().map(item2 -> {
                    ProjectMaterialVO vo = new ProjectMaterialVO();
                    BeanUtils.copyProperties(item2, vo);
                    return vo;
                }).collect(Collectors.toList());
                projectRangeDTO.setMaterialList(voList);
            }
        }
    }



    @Override
    public List<ProjectSpecialFundVO> selectSpecialFundList(Long id) {
        List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, id));

        // Rows are grouped by index, and each group becomes one VO whose columns are that group's
        // rows. The groups come out of a HashMap, so the order of the returned list is not tied to
        // the index value.
        Map<Integer, List<ProjectSpecialFundEntity>> collect = projectSpecialFundEntities.stream().collect(Collectors.groupingBy(ProjectSpecialFundEntity::getIndex));
        List<ProjectSpecialFundVO> projectSpecialFundLists = new ArrayList<>();
        for (Map.Entry<Integer, List<ProjectSpecialFundEntity>> entry : collect.entrySet()) {
            List<ProjectSpecialFundEntity> valueList = entry.getValue();
            // This sort uses the entity's natural ordering, and the dimension JSON below is read
            // from the first row after sorting.
            Collections.sort(valueList);
            // Unlike specialFundListToVO, null ts values are not filtered here, so every stored
            // row must carry a ts for the reduce to succeed.
            BigDecimal totalTs = valueList.stream().map(ProjectSpecialFundEntity::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
            String dimensionJson = valueList.get(0).getDimensionJson();
            DimensionWithoutTimeDTO dimensionWithoutTimeDTO = JSON.parseObject(dimensionJson,DimensionWithoutTimeDTO.class);
            ProjectSpecialFundVO projectSpecialFundVO = new ProjectSpecialFundVO(entry.getKey(),totalTs);
            BeanUtils.copyProperties(dimensionWithoutTimeDTO,projectSpecialFundVO);
            List<ProjectSpecialFundVO.ColumnVO> columnVOS = new ArrayList<>();
            for (ProjectSpecialFundEntity projectSpecialFundEntity : valueList) {
                columnVOS.add(new ProjectSpecialFundVO.ColumnVO(projectSpecialFundEntity.getId(),projectSpecialFundEntity.getControlDimensionId(),projectSpecialFundEntity.getAllocationDimensionId(),
                        projectSpecialFundEntity.getAllocationTime(),projectSpecialFundEntity.getAllocationTimeName(),projectSpecialFundEntity.getTs()));
            }
            projectSpecialFundVO.setColumnList(columnVOS);
            projectSpecialFundLists.add(projectSpecialFundVO);
        }
        return projectSpecialFundLists;

    }

    @Override
    public List<ProjectSpecialFundEntity> selectSpecialFundList(String projectCode) {
        // Only the row flagged isCalculate is used for a project code, so other versions sharing
        // the code are ignored.
        ProjectInfo projectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode).eq(ProjectInfo::getIsCalculate, true));
        Asserts.fail(projectInfo == null, "方案不存在");
        return projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId()));
    }

    @Override
    public List<ProjectSpecialFundVO> specialFundListToVO(List<ProjectSpecialFundDTO> dtoList){
        List<ProjectSpecialFundVO> voList = new ArrayList<>();
        if(CollUtil.isNotEmpty(dtoList)) {
            Map<Integer, List<ProjectSpecialFundDTO>> collect = dtoList.stream().collect(Collectors.groupingBy(ProjectSpecialFundDTO::getIndex));
            for (Map.Entry<Integer, List<ProjectSpecialFundDTO>> entry : collect.entrySet()) {
                List<ProjectSpecialFundDTO> valueList = entry.getValue();
                Collections.sort(valueList);
                // Null ts values are skipped, so a group with ts 100, null and 50 totals 150.
                BigDecimal totalTs = valueList.stream().filter(item -> item.getTs() != null).map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                ProjectSpecialFundVO projectSpecialFundVO = new ProjectSpecialFundVO(entry.getKey(), totalTs);
                // The dimension fields are copied from the first DTO of the sorted group. The
                // index and total come from the constructor above.
                BeanUtils.copyProperties(valueList.get(0), projectSpecialFundVO);
                List<ProjectSpecialFundVO.ColumnVO> columnVOS = new ArrayList<>();
                for (ProjectSpecialFundDTO projectSpecialFundDTO : valueList) {
                    columnVOS.add(new ProjectSpecialFundVO.ColumnVO(projectSpecialFundDTO.getId(), projectSpecialFundDTO.getControlDimensionId(), projectSpecialFundDTO.getAllocationDimensionId(),
                            projectSpecialFundDTO.getAllocationTime(), projectSpecialFundDTO.getAllocationTimeName(), projectSpecialFundDTO.getTs()));
                }
                projectSpecialFundVO.setColumnList(columnVOS);
                voList.add(projectSpecialFundVO);
            }
        }
        return voList;
    }

    @Override
    public ProjectInfoVO selectProjectInfoVoById(Long id) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        ProjectInfoVO projectInfoVO = projectInfo.toInfoVo();
        if (projectInfoVO.getBusinessZoneId() != null) {
            projectInfoVO.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(projectInfoVO.getBusinessZoneId()));
        }
        // From version 2 on, the row flagged isCalculate for the same project code is exposed as
        // calculateDataId. Version 1 never gets one.
        if (projectInfo.getVersion() > 1) {
            ProjectInfo calculateData = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode()).eq(ProjectInfo::getIsCalculate, true));
            if (calculateData != null) {
                projectInfoVO.setCalculateDataId(calculateData.getId());
            }
        }
        // The apply end date is rendered as yyyy-MM-dd, or left null when unset.
        projectInfoVO.setApplyEndDate(projectInfo.getApplyEndDate() == null ? null : projectInfo.getApplyEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        return projectInfoVO;
    }

    @Override
    public Boolean updateProjectConclusion(ProjectConclusionUpdateDTO dto, TokenUser tokenUser) {
        ProjectInfo projectInfo = baseMapper.selectById(dto.getId());
        Asserts.fail(projectInfo == null, "方案不存在");
        // Every property with a matching name on the DTO overwrites the loaded entity, including
        // null values.
        BeanUtils.copyProperties(dto, projectInfo);
        return baseMapper.updateById(projectInfo,tokenUser) > 0;
    }

    @Override
    public Boolean delete(Long id, TokenUser tokenUser) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        // Deletion is allowed only for an OPEN project, or a REJECTED one still at version 1. A
        // rejected project of a later version, or any other status, is refused.
        Asserts.fail((!projectInfo.getStatus().equals(ProjectStatusEnum.OPEN.getCode()) && !projectInfo.getStatus().equals(ProjectStatusEnum.REJECTED.getCode()))
                || (projectInfo.getStatus().equals(ProjectStatusEnum.REJECTED.getCode()) && projectInfo.getVersion() > 1), "方案状态错误, 请刷新页面后进行操作");
        // The project row, its ranges, its special fund rows and its agreement templates are all
        // removed by project id.
        baseMapper.deleteById(id);
        projectRangeMapper.delete(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id));
        projectSpecialFundMapper.delete(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, id));
        //删除方案使用的协议模板
        projectAgreementTemplateServiceImpl.delete(id);
        return true;
    }

    @Override
    public Boolean isEnable(Long id,String isEnable) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        // Only an APPROVED project can be toggled, and the new flag must differ from the current
        // one, so repeating the same request is rejected.
        Asserts.fail(!projectInfo.getStatus().equals(ProjectStatusEnum.APPROVED.getCode()) || StringUtils.equals(isEnable,projectInfo.getIsEnable()), "方案状态错误, 请刷新页面后进行操作");
        projectInfo.setIsEnable(isEnable);
        return baseMapper.updateById(projectInfo) > 0;
    }

    @Override
    public ProjectInfo getProjectInfo(String projectCode) {
        // An empty project code is rejected before querying. Otherwise the result may be null when
        // no isCalculate row exists.
        Asserts.fail(StringUtils.isEmpty(projectCode), "projectCode不能为空");
        return baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode).eq(ProjectInfo::getIsCalculate, true));
    }

    @Override
    public List<ProjectActivityOccupyTsDTO> setProjectSpecialFundIdList(List<ProjectActivityOccupyTsDTO> occupyTsDTOList){
        return null;
    }

    @Override
    public List<ProjectUseListVO> useActivityList(Long id) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        List<UseActivityVO> useActivityVOS = FeignUtil.data(budgetFeign.useActivityList(projectInfo.getProjectCode()));
        // A row number can occur more than once. Its amounts are summed, so 30 and 20 for the same
        // row give an occupied ts of 50.
        Map<String, BigDecimal> map = useActivityVOS.stream().collect(Collectors.toMap(UseActivityVO::getRowNum, UseActivityVO::getAmount, BigDecimal::add));
        List<String> rowNums = useActivityVOS.stream().map(UseActivityVO::getRowNum).distinct().collect(Collectors.toList());
        // Returning here avoids querying with an empty row number list.
        if (CollUtil.isEmpty(rowNums)) {
            return Collections.emptyList();
        }
        List<ProjectUseListVO> projectUseListVOS = baseMapper.queryProjectUseList(projectInfo.getProjectCode(), rowNums);
        if (CollUtil.isEmpty(projectUseListVOS)) {
            return projectUseListVOS;
        }

        Map<String, String> soldToCodeNameMap = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(projectUseListVOS.stream().map(ProjectUseListVO::getDistributorCode).collect(Collectors.toList())));
        Map<String, String> accountGroupCodeNameMap = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(projectUseListVOS.stream().map(ProjectUseListVO::getAccountGroupCode).collect(Collectors.toList())));

        // Collectors.toMap throws IllegalStateException if two parent entries share a key, because
        // no merge function is given.
        Map<String, HierarchyParentCodesVO> hierarchyParentCodesVOMap = FeignUtil.<List<HierarchyParentCodesVO>>data(customerRelatedClient.getParentsByCode(projectUseListVOS.stream().map(ProjectUseListVO::getHierarchyCode).collect(Collectors.toList()))).stream().collect(Collectors.toMap(HierarchyParentCodesVO::getKey, item -> item));
        // If several payment entries share a row number, only the first amount is kept. They are
        // not summed.
        Map<String, BigDecimal> amountMap = FeignUtil.<List<ActivityPaymentListVO>>data(paymentClient.queryPaymentList(projectUseListVOS.stream().map(ProjectUseListVO::getRowNum).collect(Collectors.toList()))).stream().collect(Collectors.toMap(ActivityPaymentListVO::getRowNum, ActivityPaymentListVO::getAmount, (v1, v2) -> v1));
        for (ProjectUseListVO projectUseListVO : projectUseListVOS) {
            HierarchyParentCodesVO hierarchyParentCodesVO = hierarchyParentCodesVOMap.get(projectUseListVO.getHierarchyCode());
            // A hierarchy code with no parent entry gets an empty VO, so its department names are
            // set to null instead of failing.
            if (hierarchyParentCodesVO == null) {
                hierarchyParentCodesVO = new HierarchyParentCodesVO();
            }
            projectUseListVO.setOccupyTs(map.get(projectUseListVO.getRowNum()));
            projectUseListVO.setDeptNameL1(hierarchyParentCodesVO.getL1Name());
            projectUseListVO.setDeptNameL2(hierarchyParentCodesVO.getL2Name());
            projectUseListVO.setDeptNameL3(hierarchyParentCodesVO.getL3Name());
            projectUseListVO.setDistributorName(soldToCodeNameMap.get(projectUseListVO.getDistributorCode()));
            projectUseListVO.setAccountGroupName(accountGroupCodeNameMap.get(projectUseListVO.getAccountGroupCode()));
            projectUseListVO.setPaymentAmount(amountMap.get(projectUseListVO.getRowNum()));
            ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.queryByCode(projectUseListVO.getStatus());
            // The status code must map to a known ActivityStatusEnum, because the result is used
            // without a null check.
            projectUseListVO.setStatusName(activityStatusEnum.getMessage());
        }
        return projectUseListVOS;
    }

    @Override
    public IPage<ProjectSpecialPageListVO> specialPageList(ProjectSpecialListDTO dto) {
        IPage<ProjectSpecialPageListVO> result = new Page<>();
        return result;
    }

    @Override
    public List<ProjectSpecialUsageVO> specialUsageList(ProjectSpecialUsageDTO dto) {
        // When an activity id list is given, a check result of 2 makes the first listed activity
        // the one evaluated. Any other result, or an exception (which is only logged), keeps the
        // activityId already on the DTO.
        if (CollUtil.isNotEmpty(dto.getActivityIdList())) {
            Integer integer = null;
            try {
                integer = activityService.checkSpecialFund(dto.getActivityIdList());
            } catch (Exception e) {
                log.error(e.getMessage());
            }
            if (integer != null && integer == 2) {
                dto.setActivityId(dto.getActivityIdList().get(0));
            }
        }

        List<ProjectSpecialUsageVO> result = new ArrayList<>();
        // The activity must exist; its id, project code and activity code drive everything below.
        ActivityInfo activity = activityInfoMapper.selectById(dto.getActivityId());
        if (Boolean.TRUE.equals(activityService.isSpecialFund(activity.getId(), null))) {
            // 实时获取部门节点
            HierarchyVO vo = FeignUtil.data(customerRelatedClient.byHierarchyTree(dto.getHierarchyCode()));
            List<String> hierarchyCodeList = new ArrayList<>();
            Map<String, String> hierarchyMap = new HashMap<>();
            // Collects every node under the requested hierarchy into the code list and the
            // code-to-name map. The map is used later to name the occupying department.
            this.getDeptAllNode(vo, hierarchyCodeList, hierarchyMap);
            dto.setProjectCode(activity.getProjectCode());
            dto.setHierarchyCodeList(hierarchyCodeList);
            // 预算占据
            List<BudgetOccupyTsVO> budgetOccupyTsVOS = null;
            // Nothing is added unless there are occupy rows and at least one of them belongs to
            // the current activity, so the result is otherwise an empty list.
            if (CollUtil.isNotEmpty(budgetOccupyTsVOS)) {
                List<BudgetOccupyTsVO> currentActivityOccupyList = budgetOccupyTsVOS.stream().filter(item -> StringUtils.equals(item.getActivityCode(), activity.getActivityCode())).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(currentActivityOccupyList)) {
                    ProjectSpecialUsageVO usageVO = new ProjectSpecialUsageVO();
                    // 方案相关
                    ProjectInfo projectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, activity.getProjectCode()));
                    usageVO.setProjectId(projectInfo.getId());
                    usageVO.setProjectCode(projectInfo.getProjectCode());
                    usageVO.setProjectName(projectInfo.getProjectName());
                    // 控制资金
                    BigDecimal totalTs = budgetOccupyTsVOS.stream().filter(item -> StringUtils.isBlank(item.getActivityCode())).map(BudgetOccupyTsVO::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                    usageVO.setTs(totalTs);
                    // 活动预占
                    usageVO.setHierarchyName(hierarchyMap.get(currentActivityOccupyList.get(0).getHierarchyCode()));
                    BigDecimal pendingTs = currentActivityOccupyList.stream().map(BudgetOccupyTsVO::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                    usageVO.setCurrentTs(pendingTs);
                    // 其他活动预占
                    BigDecimal approvedTs = budgetOccupyTsVOS.stream().filter(item -> !StringUtils.equals(item.getActivityCode(), activity.getActivityCode()) && StringUtils.isNotBlank(item.getActivityCode())).map(BudgetOccupyTsVO::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                    usageVO.setOccupyTs(approvedTs);
                    // 预占执行差额
                    usageVO.setAfterTs(usageVO.getTs().subtract(approvedTs).subtract(pendingTs));
                    // Only a strictly negative balance counts as overspent. A balance of exactly
                    // zero does not.
                    Boolean isOverspend = usageVO.getAfterTs().compareTo(BigDecimal.ZERO) < 0 ? Boolean.TRUE : Boolean.FALSE;
                    usageVO.setIsOverspend(isOverspend);

                    result.add(usageVO);
                }
            }
        }
        return result;
    }



    private void getDeptAllNode(HierarchyVO vo, List<String> result, Map<String, String> map) {
        result.add(vo.getHierarchyCode());
        map.put(vo.getHierarchyCode(), vo.getHierarchyName());
        if(ObjectUtils.isNotEmpty(vo.getChild())) {
            vo.getChild().forEach(v -> getDeptAllNode(v, result, map));
        }
    }

    @Override
    public void export(ProjectFundExportDTO projectFundExportDTO, HttpServletResponse response) {
        // Column order here must match the selectMap keys 0 to 4 below: key N feeds the dropdown
        // or hidden values of header column N.
        String[] headers = new String[]{"分配组织", "预算科目", "产品系列", "渠道", "分配金额"};
        Map<Integer, List<String>> selectMap = new HashMap<>();
        //汇总分配选择预算组织节点
        List<SelectVO> deptCodes = FeignUtil.data(budgetFeign.allocationDeptList("40103",
                projectFundExportDTO.getLevel(),
                projectFundExportDTO.getProjectStartDate().getYear()+"",
                projectFundExportDTO.getProjectEndDate().getYear()+""));
        // One DTO is reused for three lookups; only the dimension code changes between calls, so
        // the year fields set here apply to all three.
        SpecialDimensionDTO specialDimensionDTO = new SpecialDimensionDTO();
        specialDimensionDTO.setStartYear(projectFundExportDTO.getProjectStartDate().getYear() + "");
        specialDimensionDTO.setEndYear(projectFundExportDTO.getProjectEndDate().getYear() + "");
        specialDimensionDTO.setDimensionCode("budgetType");
        List<BudgetSelectorVO> budgetTypeCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
        specialDimensionDTO.setDimensionCode("materialSeries");
        List<BudgetSelectorVO> materialSeriesCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
        specialDimensionDTO.setDimensionCode("channel");
        List<BudgetSelectorVO> channelCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
        // These three values go into the template as key 4; importData reads them back from the
        // second sheet, column 4, rows 0 to 2, and rejects a file whose values differ. The
        // "yyyy-MM-dd" pattern must stay in step with the date strings the import is called with.
        List<String> param = Arrays.asList(
                projectFundExportDTO.getProjectStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                projectFundExportDTO.getProjectEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                projectFundExportDTO.getLevel()
        );
        // A null result from the budget service becomes an empty option list, so the column is
        // still written but offers no choices.
        selectMap.put(0, deptCodes == null ? Collections.emptyList() : deptCodes.stream().map(SelectVO::getLabel).collect(Collectors.toList()));
        selectMap.put(1, budgetTypeCodes == null ? Collections.emptyList() : budgetTypeCodes.stream().map(BudgetSelectorVO::getLabel).collect(Collectors.toList()));
        selectMap.put(2, materialSeriesCodes == null ? Collections.emptyList() : materialSeriesCodes.stream().map(BudgetSelectorVO::getLabel).collect(Collectors.toList()));
        selectMap.put(3, channelCodes == null ? Collections.emptyList() : channelCodes.stream().map(BudgetSelectorVO::getLabel).collect(Collectors.toList()));
        selectMap.put(4, param);
        // The template is written with no data rows; only headers, dropdowns and the check values
        // are filled.
        EasyExcelExportUtils.export("分配导入", headers, Collections.emptyList(), response, selectMap);
    }

    @Override
    public List<ProjectSpecialFundDTO> importData(MultipartFile file, String projectStartDate, String projectEndDate, String level) {
        Workbook wb = null;
        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream();
            wb = WorkbookFactory.create(inputStream);
            // Index 1 is the second sheet, where the template stores the start date, end date and
            // level in cells (0,4), (1,4) and (2,4). A file with one sheet, or with those cells
            // empty, fails here before any data is read.
            Sheet sheet = wb.getSheetAt(1);
            String excelProjectStartDate = sheet.getRow(0).getCell(4).getStringCellValue();
            String excelProjectEndDate = sheet.getRow(1).getCell(4).getStringCellValue();
            String excelProjectLevel = sheet.getRow(2).getCell(4).getStringCellValue();
            // Every check value must equal the request string exactly; a template made for other
            // dates or another level is refused with the expired-template message.
            Asserts.fail(!projectStartDate.equals(excelProjectStartDate)
                    || !projectEndDate.equals(excelProjectEndDate)
                    || !level.equals(excelProjectLevel), "模板已过期,请下载最新模板");
            // The rows come from sheet 0 with one header row, the same layout export writes.
            List<ProjectSpecialFundDTO> rows = EasyPoiUtil.importExcel(file, 0, 1, ProjectSpecialFundDTO.class);

            List<SelectVO> deptCodes = FeignUtil.data(budgetFeign.allocationDeptList("40103",
                    level,
                    projectStartDate.substring(0, 4),
                    projectEndDate.substring(0, 4)));
            if (deptCodes == null) { deptCodes = new ArrayList<>(); }
            // Each map goes from the label shown in the spreadsheet dropdown to its code. When two
            // options share a label, the first one wins.
            Map<String, String> deptMap = deptCodes.stream()
                    .collect(Collectors.toMap(SelectVO::getLabel, SelectVO::getValue, (v1, v2) -> v1));
            SpecialDimensionDTO specialDimensionDTO = new SpecialDimensionDTO();
            specialDimensionDTO.setStartYear(projectStartDate.substring(0, 4));
            specialDimensionDTO.setEndYear(projectEndDate.substring(0, 4));
            specialDimensionDTO.setDimensionCode("budgetType");
            List<BudgetSelectorVO> budgetTypeCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
            if (budgetTypeCodes == null) { budgetTypeCodes = new ArrayList<>(); }
            Map<String, String> budgetTypeMap = budgetTypeCodes.stream()
                    .collect(Collectors.toMap(BudgetSelectorVO::getLabel, BudgetSelectorVO::getValue, (v1, v2) -> v1));
            specialDimensionDTO.setDimensionCode("materialSeries");
            List<BudgetSelectorVO> materialSeriesCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
            if (materialSeriesCodes == null) { materialSeriesCodes = new ArrayList<>(); }
            Map<String, String> materialSeriesMap = materialSeriesCodes.stream()
                    .collect(Collectors.toMap(BudgetSelectorVO::getLabel, BudgetSelectorVO::getValue, (v1, v2) -> v1));
            specialDimensionDTO.setDimensionCode("channel");
            List<BudgetSelectorVO> channelCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
            if (channelCodes == null) { channelCodes = new ArrayList<>(); }
            Map<String, String> channelMap = channelCodes.stream()
                    .collect(Collectors.toMap(BudgetSelectorVO::getLabel, BudgetSelectorVO::getValue, (v1, v2) -> v1));

            // Each row keeps its labels and gets the codes they stand for. Callers get an empty
            // list only when an IOException was caught.
            rows.forEach(row -> {
                row.setHierarchyCode(deptMap.get(row.getHierarchyName()));
                row.setBudgetTypeCode(budgetTypeMap.get(row.getBudgetTypeName()));
                row.setSeriesCode(materialSeriesMap.get(row.getSeriesName()));
                row.setChannelCode(channelMap.get(row.getChannelName()));
            });
            return rows;
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            // The stream and the workbook are closed separately, so a failure closing one still
            // lets the other be closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
            try {
                if (wb != null) {
                    wb.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        return Collections.emptyList();
    }

    /**
     * This walks up through parentCode until it finds an entry at the requested level. The start
     * code and every ancestor must be in the map, and the level must exist on that path; otherwise
     * get returns null and the next call throws.
     */
    private HierarchyVO matchingHierarchy(Map<String, HierarchyVO> hierarchyMap, String code, Integer level) {
        HierarchyVO hierarchyVO = hierarchyMap.get(code);
        if (hierarchyVO.getLevel().equals(level)) {
            return hierarchyVO;
        }
        return matchingHierarchy(hierarchyMap, hierarchyVO.getParentCode(), level);
    }

    /**
     * This uses the same upward walk as matchingHierarchy, over budget types, with the same need
     * for a complete parent chain.
     */
    private BudgetTypeVO matchingBudgetType(Map<String, BudgetTypeVO> budgetTypeVOMap, String code, Integer level) {
        BudgetTypeVO budgetTypeVO = budgetTypeVOMap.get(code);
        if (budgetTypeVO.getLevel().equals(level)) {
            return budgetTypeVO;
        }
        return matchingBudgetType(budgetTypeVOMap, budgetTypeVO.getParentCode(), level);
    }

    /**
     * This uses the same upward walk as matchingHierarchy, over material series.
     */
    private MaterialSeriesVO matchingMaterialSeries(Map<String, MaterialSeriesVO> materialSeriesVOMap, String code, Integer level) {
        MaterialSeriesVO materialSeriesVO = materialSeriesVOMap.get(code);
        if (materialSeriesVO.getLevel().equals(level)) {
            return materialSeriesVO;
        }
        return matchingMaterialSeries(materialSeriesVOMap, materialSeriesVO.getParentCode(), level);
    }

    @Override
    public ProjectInfo queryInfoByCode(String projectCode) {
        // selectOne expects at most one project per code.
        return getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectCode));
    }

    @Override
    public List<ProjectInfo> queryInfoByCodes(List<String> projectCodes) {
        return getBaseMapper().selectList(Wrappers.<ProjectInfo>lambdaQuery()
                .in(ProjectInfo::getProjectCode, projectCodes));
    }

    @Override
    public BigDecimal getProjectActivityOccupy(String key) {
        // The result is the sum of ts over rows that are not deleted and match the control key. No
        // matching rows gives BigDecimal.ZERO, not null.
        return projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                .eq(ProjectSpecialFundEntity::getControlKey, key)
                .eq(BaseEntity::getDeleted, 0))
                .stream().map(ProjectSpecialFundEntity::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public BigDecimal getProjectActivityOccupyByDimension(String controlTime, String controlChannel, String hierarchyCode, String budgetTypeCode, String materialSeriesCode) {
        return null;
    }

    @Override
    public List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO dto) {
        return projectSpecialFundMapper.getByDimension(dto);
    }

    @Override
    public Boolean closed(ProjectClosedDTO dto, TokenUser tokenUser) {
        ProjectInfo projectInfo = getBaseMapper().selectById(dto.getId());
        // This runs before any change, so a project that still has unclosed activities is stopped
        // before its status, amounts or funds are touched.
        activityService.queryUnCloseActivityByProjectCode(projectInfo.getProjectCode());
        //修改项目状态为结案
        projectInfo.setStatus(ProjectStatusEnum.CLOSE.getCode());
        // The steps run in this order: the project status is set to closed, then the remaining
        // amount is released, then the fund rows get the closed status.
        getBaseMapper().updateById(projectInfo);
        //释放当前剩余费用
        this.releaseItemAmount(dto.getId());
        //更新费用状态
        projectSpecialFund(projectInfo.getId(), ProjectStatusEnum.CLOSE.getCode());
        return Boolean.TRUE;
    }

    @Override
    public PageResult<ProjectApprovalListVO> approvalPage(ProjectListDTO dto) {
        List<ProjectApprovalListVO> voList = new ArrayList<>();
        // The approval list is built from workflow tasks of business type "project"; project rows
        // are loaded afterwards by business key.
        BaseTaskQueryDTO baseTaskQueryDTO = BaseTaskQueryDTO.buildByBusinessType(dto, "project", ApprovalStatusEnum.getStatusByCode(dto.getStatus()));
        //业务区域id
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        com.renrelin.mp.bc.common.api.Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(baseTaskQueryDTO, flowTaskInfoPageDto -> {
            Optional.ofNullable(dto.getProjectCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
            Optional.ofNullable(dto.getProjectName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
            Optional.ofNullable(dto.getProjectTheme()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4);
            Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
            Optional.ofNullable(dto.getProjectType()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);
            // Tasks are always filtered by the caller's business zone when the request carries
            // one.
            Optional.ofNullable(requestBusinessZoneId).ifPresent(flowTaskInfoPageDto::setExtLongField1);
            //是否退回
            if (StringUtils.isNotBlank(dto.getIsReject())) {
                // Only "Y" and "N" are mapped to 1 and 0; any other non-blank value adds no reject
                // filter.
                if ("Y".equals(dto.getIsReject())) {
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
                } else if ("N".equals(dto.getIsReject())) {
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
                }
            }
            if (Objects.nonNull(dto.getStartDate()) && Objects.nonNull(dto.getEndDate())) {
                // When start and end are the same day, the end moves forward one day so that a
                // single-day search covers that whole day. For example, 2024-05-10 to 2024-05-10
                // becomes the range from midnight on the 10th to midnight on the 11th.
                if (dto.getStartDate().isEqual(dto.getEndDate())) {
                    dto.setEndDate(dto.getEndDate().plusDays(1));
                }
                flowTaskInfoPageDto.setExtDateField1Le(Date.from(dto.getEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                flowTaskInfoPageDto.setExtDateField2Ge(Date.from(dto.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            }
            // Only "time" and "amount" can be sorted; any other field leaves the workflow's
            // default order in place. Without both a sort field and a direction, the newest
            // instance comes first.
            if (StringUtils.isNotBlank(dto.getSortField()) && StringUtils.isNotBlank(dto.getSort())) {
                String sortField = null;
                if ("time".equals(dto.getSortField())) {
                    sortField = "instanceStartTime";
                } else if ("amount".equals(dto.getSortField())) {
                    sortField = "extLongField2";
                }
                if (sortField != null) {
                    flowTaskInfoPageDto.setOrderField(sortField);
                    flowTaskInfoPageDto.setOrderDirection(dto.getSort());
                }
            } else {
                flowTaskInfoPageDto.setOrderField("instanceStartTime");
                flowTaskInfoPageDto.setOrderDirection("DESC");
            }
            return flowTaskInfoPageDto;
        });
        // An empty task page returns an empty result and skips the project and zone lookups.
        if (CollUtil.isEmpty(flowTaskInfoVoPage.getDatas())) {
            return PageResult.restPage(new com.baomidou.mybatisplus.extension.plugins.pagination.Page());
        }
        // When several tasks share one business key, only the first is kept for this map. The loop
        // below still goes over every task in the page.
        Map<Long, FlowTaskInfoVo> flowTaskInfoVoMap = flowTaskInfoVoPage.getDatas().stream().collect(Collectors.toMap(FlowTaskInfoVo::getBusinessKey, v -> v, (v1, v2) -> v1));
        List<ProjectApprovalListVO> projectApprovalList = this.approvalPageList(flowTaskInfoVoMap);
        Map<Long, ProjectApprovalListVO> projectApprovalListVOMap = projectApprovalList.stream().collect(Collectors.toMap(ProjectApprovalListVO::getId, Function.identity(), (v1, v2) -> v1));
        //业务组织映射
        Map<Long, String> buMap = FeignUtil.<List<BusinessZoneVO>>data(sysClient.businessZoneList(projectApprovalList.stream().map(BaseBusinessZonePojo::getBusinessZoneId).distinct().collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        // Tasks whose project row was not found are dropped, so a page may hold fewer items than
        // the workflow returned.
        flowTaskInfoVoPage.getDatas().forEach(flowTaskInfoVo -> {
            ProjectApprovalListVO vo1 = projectApprovalListVOMap.getOrDefault(flowTaskInfoVo.getBusinessKey(), null);
            if (vo1 != null) {
                // A fresh copy is filled for each task, so two tasks on one project do not
                // overwrite each other's approval fields.
                ProjectApprovalListVO vo = new ProjectApprovalListVO();
                BeanUtils.copyProperties(vo1, vo);
                //填充审批状态等值
                WorkflowUtil.fillApprovalInfo(vo, flowTaskInfoVo);
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
                vo.setApprovalStatus(statusEnum.getCode());
                vo.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
                vo.setBusinessZoneName(buMap.get(vo.getBusinessZoneId()));
                //审批退回人，退回原因
                FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
                if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {//审批退回人，退回原因
                    // This field holds "rejecting user,reason", split on the first comma only; a
                    // value without a comma gives no reason.
                    String[] split = extFields.getExtStringField10().split(",", 2);
                    vo.setRejectUserName(split[0]);
                    vo.setRejectReason(split.length > 1 ? split[1] : null);
                }
                voList.add(vo);
            }
        });
        return workflowUtil.convertPage(flowTaskInfoVoPage, voList);
    }

    @Override
    public Boolean pass(List<Long> taskIds, String remark) {
        List<TaskDTO> taskDTOList = taskIds.stream().map(id -> {
            TaskDTO taskDTO = new TaskDTO("project");
            taskDTO.setFlowTaskId(id);
            taskDTO.setRemark(remark);
            return taskDTO;
        }).collect(Collectors.toList());
        // All tasks are completed in one batch call. A false result stops the request with the
        // message the workflow returned.
        ImmutablePair<Boolean, String> data = workflowUtil.batchComplete(taskDTOList);
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }



    @Override
    public Boolean reject(List<Long> taskIds, String remark) {
        List<TaskDTO> taskDTOList = taskIds.stream().map(id -> {
            TaskDTO taskDTO = new TaskDTO("project");
            taskDTO.setFlowTaskId(id);
            taskDTO.setRemark(remark);
            return taskDTO;
        }).collect(Collectors.toList());
        ImmutablePair<Boolean, String> data = workflowUtil.batchReject(taskDTOList);
        // This fails the whole call with the workflow's message when the batch reject does not
        // succeed. Otherwise the result is always true.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    @Override
    public String getApprovalStatus(Long id, Long taskId) {
        TaskDTO dto = new TaskDTO("project", id);
        dto.setFlowTaskId(taskId);
        TaskDTO task = workflowUtil.getLastTaskByBusinessKey(getTokenUser().getUserId(), dto);
        if (task != null) {
            // A workflow status with no matching approval status maps to an empty string, and so
            // does a missing task.
            return ApprovalStatusEnum.getStatusByFcStatus(task.getStatus()) == null ? "" : ApprovalStatusEnum.getStatusByFcStatus(task.getStatus()).getCode();
        }
        return "";
    }

    @Override
    public List<SplitAmountByMonthVO> splitBudgetAmount(BigDecimal amount, LocalDate projectStartDate, LocalDate projectEndDate) {
        // Each returned entry is one fiscal month in the date range, along with its day count. The
        // list order is also the order of the result.
        List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDays = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, projectStartDate, projectEndDate)));
        // This sums the days in every month the calendar service returns for the range, and it is
        // the denominator for each month's share.
        Integer totalDays = fiscalInfoAndDays.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0, Integer::sum);
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<SplitAmountByMonthVO> monthResult = new ArrayList<>();
        for (CalendarFiscalInfoAndDaysVO fiscalInfoAndDay : fiscalInfoAndDays) {
            SplitAmountByMonthVO splitAmountByMonthVO = new SplitAmountByMonthVO();
            // 总额*当前月天数/总月天数
            BigDecimal a = amount.multiply(new BigDecimal(fiscalInfoAndDay.getDays())).divide(new BigDecimal(totalDays), 2, RoundingMode.DOWN);
            splitAmountByMonthVO.setControlTime(fiscalInfoAndDay.getYearMonth());
            splitAmountByMonthVO.setColumn(fiscalInfoAndDay.getFiscalMonthDesc());
            splitAmountByMonthVO.setAmount(a);
            totalAmount = totalAmount.add(a);
            monthResult.add(splitAmountByMonthVO);
        }
        // The truncation shortfall goes to the month with the largest share, so the returned
        // amounts always add back to the input amount exactly. In the example above, 50.81 becomes
        // 50.82.
        if (amount.compareTo(totalAmount) != 0) {
            BigDecimal amount1 = amount.subtract(totalAmount);
            // If the calendar service returns no months, this get() throws on the empty list. An
            // earlier step fails first, because the division by a zero totalDays throws
            // ArithmeticException.
            SplitAmountByMonthVO splitAmountByMonthVO = monthResult.stream().max(Comparator.comparing(SplitAmountByMonthVO::getAmount)).get();
            splitAmountByMonthVO.setAmount(splitAmountByMonthVO.getAmount().add(amount1));
        }
        return monthResult;
    }

    @Override
    public String dataChangeType(ProjectFullDTO dto, ProjectFullVO oldProjectFullVO) {
        // 2. 比较数据
        // 2.1 主信息比较
        boolean equalsInfo = dto.getProjectInfo().equals(oldProjectFullVO.getProjectInfo());
        // Approval is skipped only when the main info is equal and the apply amount has not grown.
        // A lower amount with otherwise equal info still goes on to the detail checks.
        if (equalsInfo && dto.getProjectInfo().getApplyAmount().compareTo(oldProjectFullVO.getProjectInfo().getApplyAmount()) <= 0) {
            // 2.2 预算信息比较
            List<ProjectSpecialFundDTO> oldProjectSpecialFundList = oldProjectFullVO.getProjectSpecialFundList().stream().flatMap(item -> {
                List<ProjectSpecialFundDTO> list = new ArrayList<>(item.getColumnList().size());
                for (ProjectSpecialFundVO.ColumnVO columnVO : item.getColumnList()) {
                    ProjectSpecialFundDTO projectSpecialFundDTO = new ProjectSpecialFundDTO();
                    // Properties are copied first and the column-specific fields are set
                    // afterwards, so the column values win over any fields with the same name on
                    // the parent item.
                    BeanUtils.copyProperties(item, projectSpecialFundDTO);
                    projectSpecialFundDTO.setControlDimensionId(columnVO.getControlDimensionId());
                    projectSpecialFundDTO.setAllocationDimensionId(columnVO.getAllocationDimensionId());
                    projectSpecialFundDTO.setTs(columnVO.getTs());
                    projectSpecialFundDTO.setAllocationTime(columnVO.getAllocationTime());
                    projectSpecialFundDTO.setAllocationTimeName(columnVO.getAllocationTimeName());
                    list.add(projectSpecialFundDTO);
                }
                return list.stream();
            }).collect(Collectors.toList());
            // Both lists are sorted by index and then by allocation time, so the order-sensitive
            // list comparison below only reports real differences. A null index or allocation time
            // throws here.
            if (dto.getProjectSpecialFundList() != null) {
                dto.getProjectSpecialFundList().sort((o1, o2) -> {
                    if (o1.getIndex().compareTo(o2.getIndex()) != 0) {
                        return o1.getIndex().compareTo(o2.getIndex());
                    }
                    return o1.getAllocationTime().compareTo(o2.getAllocationTime());
                });
            }
            oldProjectSpecialFundList.sort((o1, o2) -> {
                if (o1.getIndex().compareTo(o2.getIndex()) != 0) {
                    return o1.getIndex().compareTo(o2.getIndex());
                }
                return o1.getAllocationTime().compareTo(o2.getAllocationTime());
            });
            // This compares element by element in order. A null incoming list counts as a change
            // unless the old list also compares equal to it.
            boolean equalsProjectSpecialFundList = CollUtil.isEqualList(dto.getProjectSpecialFundList(), oldProjectSpecialFundList);
            if (!equalsProjectSpecialFundList) {
                log.info("预算信息不一致");
                log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getProjectSpecialFundList()));
                log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectSpecialFundList));
                return ChangeTypeEnum.NEED_APPROVE.getCode();
            }
            // 2.3 DISCOUNT比较
            if (this.needsApprovalForDiscountList(dto.getDiscountList(), oldProjectFullVO.getDiscountList())) {
                log.info("DISCOUNT不一致");
                log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getDiscountList()));
                log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectFullVO.getDiscountList()));
                return ChangeTypeEnum.NEED_APPROVE.getCode();
            }
            // 2.4 BOGO比较
            if (this.needsApprovalForBaseBogoList(dto.getBaseBogoList(), oldProjectFullVO.getBaseBogoList())) {
                log.info("BOGO不一致");
                log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getBaseBogoList()));
                log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectFullVO.getBaseBogoList()));
                return ChangeTypeEnum.NEED_APPROVE.getCode();
            }
            return ChangeTypeEnum.NO_NEED_APPROVE.getCode();
        }
        log.info("主信息不一致");
        log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getProjectInfo()));
        log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectFullVO.getProjectInfo()));
        return ChangeTypeEnum.NEED_APPROVE.getCode();
    }

    /**
     * 判断是否需要 走审批
     */
    private boolean needsApprovalForDiscountList(List<ProjectItemDiscountDTO> dtoList, List<ProjectItemDiscountVO> oldList) {
        // An empty or null incoming list never needs approval, even when the old list still has
        // rows.
        if (CollUtil.isNotEmpty(dtoList)) {
            // Any row without an id is new, so it needs approval no matter what the other rows
            // hold.
            if (dtoList.stream().anyMatch(item -> item.getId() == null)) {// 新增一条无id 则需要走审批
                return true;
            }
            // Removed rows show up only as a difference in size. This check runs before the map
            // lookup, which would miss them otherwise.
            if (dtoList.size() != oldList.size()) {// 数据数量不一致 则需要走审批
                return true;
            }
            // Old rows are keyed by detail index. On a duplicate index the first row is kept, so
            // later duplicates are never compared.
            Map<Integer, ProjectItemDiscountVO> dataMap = oldList.stream().collect(Collectors.toMap(ProjectItemDiscountDTO::getDetailIndex, Function.identity(), (v1, v2) -> v1));
            // A new row whose detail index has no old match is passed to compareTo as null. The
            // result then depends on how compareTo handles null.
            boolean anyNotEqual = dtoList.stream().map(item -> item.compareTo(dataMap.get(item.getDetailIndex()))).anyMatch(equal -> !equal);
            return anyNotEqual;// 有一条数据不一致 则需要走审批
        }
        return false;
    }

    /**
     * 判断是否需要 走审批
     */
    private boolean needsApprovalForBaseBogoList(List<ProjectItemBaseBogoDTO> dtoList, List<ProjectItemBaseBogoVO> oldList) {
        if (CollUtil.isNotEmpty(dtoList)) {
            // Each bogo row is stamped with its parent's detail index before the key is built. The
            // keys depend on this, so rows under different parents do not collide. The peek writes
            // into the caller's objects as a side effect.
            List<ProjectItemBogoDTO> itemBogoList = dtoList.stream().flatMap(item -> item.getBogoList().stream().peek(bogo -> bogo.setInfoIndex(item.getDetailIndex()))).collect(Collectors.toList());
            List<ProjectItemBogoVO> oldItemBogoList = oldList.stream().flatMap(item -> item.getBogoList().stream().peek(bogo -> bogo.setInfoIndex(item.getDetailIndex()))).collect(Collectors.toList());
            if (itemBogoList.stream().anyMatch(item -> item.getId() == null)) {// 新增一条无id 则需要走审批
                return true;
            }
            if (itemBogoList.size() != oldItemBogoList.size()) {// 数据数量不一致 则需要走审批
                return true;
            }
            // Rows are matched by the combined key index. On a duplicate key the first old row is
            // kept.
            Map<String, ProjectItemBogoVO> dataMap = oldItemBogoList.stream().collect(Collectors.toMap(ProjectItemBogoDTO::getKeyIndex, Function.identity(), (v1, v2) -> v1));
            boolean anyNotEqual = itemBogoList.stream().map(item -> item.compareTo(dataMap.get(item.getKeyIndex()))).anyMatch(equal -> !equal);
            return anyNotEqual;// 有一条数据不一致 则需要走审批
        }
        return false;
    }

    @Override
    public ProjectInfo getProjectInfo(Long id) {
        return baseMapper.selectById(id);
    }

    @Override
    public List<ProjectInfo> selectNeedCloseProject(String projectType, LocalDate priceChangeEndDate, LocalDate projectEndDate) {
        return this.baseMapper.selectList(new LambdaQueryWrapper<ProjectInfo>()
                .eq(ProjectInfo::getProjectType, projectType)
                .lt(priceChangeEndDate != null, ProjectInfo::getPriceChangeEndDate, priceChangeEndDate)
                .lt(projectEndDate != null, ProjectInfo::getProjectEndDate, projectEndDate));
    }

    @Override
    public List<ProjectActivityVO> getProjectActivityVO(Long id) {
        List<ProjectActivityVO> list = new ArrayList<>();
        ProjectInfo info = baseMapper.selectById(id);
        Asserts.fail(Objects.isNull(info), "方案不存在");
        // 1、根据方案ID，查询项目费用信息明细
        List<ProjectItem> items = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, id));
        if (CollUtil.isEmpty(items)) {
            return list;
        }
        // Items are keyed by item code, and the first item wins on a duplicate code.
        Map<String, ProjectItem> itemMap = items.stream().collect(Collectors.toMap(ProjectItem::getItemCode, Function.identity(), (v1, v2) -> v1));
        // 2、根据费用类型编码，查询费用类型名称
        Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(items.stream().map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
        // 3、查询费用项已拆分占用表信息
        List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                .eq(ProjectItemSplitOccupy::getProjectCode, info.getProjectCode())
                .in(ProjectItemSplitOccupy::getProjectItemCode, items.stream().map(ProjectItem::getItemCode).collect(Collectors.toList())));
        // Projects whose items have no split-occupy rows return an empty list, not entries with
        // zero amounts.
        if (CollUtil.isEmpty(occupies)) {
            return list;
        }
        // 4、以“费用项编码+活动编码”分组，汇总申请金额、含税金额、费用占用信息
        Map<String, List<ProjectItemSplitOccupy>> map = occupies.stream()
                .collect(Collectors.groupingBy(item -> item.getProjectItemCode() + "_" + item.getActivityCode()));
        for (Map.Entry<String, List<ProjectItemSplitOccupy>> entry : map.entrySet()) {
            ProjectActivityVO vo = new ProjectActivityVO();
            vo.setProjectId(id);
            String projectItemCode = entry.getValue().get(0).getProjectItemCode();
            // 费用编号
            vo.setProjectItemIndex(itemMap.get(projectItemCode).getDetailIndex());
            // 费用类型编码
            vo.setExpenseTypeCode(itemMap.get(projectItemCode).getExpenseTypeCode());
            // 费用类型名称
            vo.setExpenseTypeName(expenseMap.get(itemMap.get(projectItemCode).getExpenseTypeCode()));
            // 活动编码
            vo.setActivityCode(entry.getValue().get(0).getActivityCode());
            // 活动名称
            vo.setActivityName(entry.getValue().get(0).getActivityName());
            // 含税总金额
            vo.setAmountWithTax(entry.getValue().stream().map(ProjectItemSplitOccupy::getItemAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            // 不含税金额
            vo.setApplyAmount(entry.getValue().stream().map(ProjectItemSplitOccupy::getItemAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

            vo.setApplyUserName(entry.getValue().get(0).getApplyUserName());
            // A null created time on the first row throws here.
            vo.setApplyTime(entry.getValue().get(0).getCreatedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            list.add(vo);
        }
        return list;
    }




    /**
     * Builds the occupy view of a project's items. A non-null itemInfo means the project is a
     * draft: items come from that embedded DTO and the method returns early, so the table queries,
     * data-permission filtering and split trees below never apply to drafts.
     */
    @Override
    public List<ProjectItemOccupyVo> getProjectItemOccupy(Long id,String functionCode) {
        List<ProjectItemOccupyVo> list = new ArrayList<>();

        ProjectInfo info=baseMapper.selectById(id);
        // Fails when no project row exists for the id, so every later read of info may assume it
        // is non-null.
        Asserts.fail(Objects.isNull(info),"方案不存在");
        // Creator status is computed once here and is only consumed by the permission filter on
        // the table path; the draft path ignores it.
        boolean isCreatedUser=ObjectUtil.equals(info.getCreatedUserId(), getTokenUser().getUserId());
        //草稿
        if(info.getItemInfo()!=null){
            // A draft with a null or empty item list still returns the empty list below instead of
            // falling through to the table queries.
            if(CollUtil.isNotEmpty(info.getItemInfo().getItemDto())){
                //当标签类型及以下 需要设置标签关系
                List<String> MaterialScopeTabList=Arrays.stream(MaterialScopeTabEnum.values()).map(e -> e.code).collect(Collectors.toList());
                // Expense type codes are collected and deduplicated so one remote call resolves
                // every item's expense name, instead of one call per item.
                List<String> expenseTypeCodes=info.getItemInfo().getItemDto().stream().filter(v->StringUtils.isNotBlank(v.getExpenseTypeCode())).map(ProjectItemDTO::getExpenseTypeCode).distinct().collect(Collectors.toList());
                Map<String,String> expenseMap=new HashMap<>();
                // The remote lookup is skipped when no item carries a code, so an empty list is
                // never sent.
                if(CollUtil.isNotEmpty(expenseTypeCodes)){
                    List<ExpenseVO> expenseVOS=FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodes));
                    // Duplicate expense codes in the response keep the first name rather than
                    // throwing from toMap.
                    expenseMap.putAll(expenseVOS.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName,(v1, v2)->v1)));
                }

                // Hierarchy codes are gathered from every draft split row that has one, so the
                // names can be looked up in a single call and reused by toDealDraftSplitVo.
                List<String> hierarchyCodes=info.getItemInfo().getItemDto().stream().filter(v->v.getItemSplitVo()!=null).flatMap(v->v.getItemSplitVo().stream().filter(split->split.getHierarchyCode()!=null).map(ProjectItemSplitVO::getHierarchyCode)).
                        distinct().collect(Collectors.toList());
                Map<String,String> hierarchyMap=new HashMap<>();
                if(CollUtil.isNotEmpty(hierarchyCodes)){
                    List<HierarchyVO> hierarchyVos=FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes));
                    hierarchyMap.putAll(hierarchyVos.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName,(v1, v2)->v1)));
                }

                // All four dictionaries are fetched in one call; each get below returns null for a
                // code missing from its dictionary.
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of(
                        "executive_system","execution_template","payment_method","tax_rate"));

                for (ProjectItemDTO item : info.getItemInfo().getItemDto()) {
                    ProjectItemOccupyVo vo = new ProjectItemOccupyVo();
                    BeanUtils.copyProperties(item, vo);

                    // The series branch needs both a non-tab tag type and a non-empty series
                    // range; with an empty range no material data is attached.
                    if (!MaterialScopeTabList.contains(item.getMaterialTagType()) && CollUtil.isNotEmpty(item.getMaterialSeriesRange())) {
                        // 产品系列
                        List<MaterialSeriesScopeVO> data1 = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(item.getMaterialTagType(), item.getMaterialSeriesRange()));
                        // Each series scope entry is copied into the range view by a JSON round
                        // trip, which carries over fields whose names match.
                        List<MaterialSeriesScopeRangeVO> rangeVOS=data1.stream().map(v->{
                            String jsonStr=JSONUtil.toJsonStr(v);
                            MaterialSeriesScopeRangeVO vo1=JSONUtil.toBean(jsonStr,MaterialSeriesScopeRangeVO.class);
                            return vo1;
                        }).collect(Collectors.toList());
                        vo.setMaterialSeriesRangeList(rangeVOS);
                    } else if (MaterialScopeTabEnum.TAG.code.equals(item.getMaterialTagType())) {
                        // 标签
                        MaterialTagScopeVO data1 = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(item.getMaterialTag(), null)));
                        vo.setMaterialTagVO(data1.getCompanyTagList().stream().map(e1 -> new ProjectTagVO(e1.getTagName(), e1.getTagType(),e1.getStatus(),e1.getId())).collect(Collectors.toList()));
                    } else if (MaterialScopeTabEnum.SKU.code.equals(item.getMaterialTagType())) {
                        // sku
                        MaterialGetDTO dto = new MaterialGetDTO();
                        dto.setMaterialCodeList(item.getMaterialRange());
                        List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.getMaterial(dto));
                        List<ProjectMaterialVO> voList = datas.stream().map(e1 -> {
                            ProjectMaterialVO vo1 = new ProjectMaterialVO();
                            BeanUtils.copyProperties(e1, vo1);
                            return vo1;
                        }).collect(Collectors.toList());
                        vo.setMaterialList(voList);
                    }
                    // Draft items may lack these codes, so each name is set only when its source
                    // value is present; otherwise the name stays as copied from the item.
                    if(StringUtils.isNotBlank(item.getExpenseTypeCode())){
                        vo.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
                    }
                    if (StringUtils.isNotBlank(item.getExecutiveSystem())) {
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
                    }
                    if (StringUtils.isNotBlank(item.getExecutionTemplate())) {
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
                    }
                    if (item.getTaxRate()!=null) {
                        // Trailing zeros are stripped so the dictionary key matches its plain
                        // form: a rate of 0.1300 becomes the key "0.13", and 13.00 becomes "13".
                        vo.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    // In a draft the payment types are already a list; an unknown code adds a
                    // null, which String.join writes as "null".
                    List<String> paymentTypeList=new ArrayList<>();
                    if(CollUtil.isNotEmpty(item.getPaymentType())) {
                        for(String code:item.getPaymentType()) {
                            paymentTypeList.add(mapMay.get("payment_method").get(code));
                        }
                    }
                    // With no payment types the name is set to an empty string, not null.
                    vo.setPaymentTypeName(String.join(",",paymentTypeList));
                    vo.setItemSplitOccupyVo(toDealDraftSplitVo(item.getItemSplitVo(),hierarchyMap));

                    list.add(vo);
                }
            }
            // The draft result skips toDealProjectInfoAuthControl, so it is returned without the
            // data-permission pass applied below.
            return list;
        }
        //草稿结束，去表中拿数据

        //方案明细
        List<ProjectItem> items = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, id));
        // A saved project without items returns an empty list before any remote call is made.
        if (CollUtil.isEmpty(items)) {
            return list;
        }

        // Ranges are keyed by their own id and matched to items through projectRangeId; range rows
        // without an item id are excluded.
        Map<Long, ProjectRange> rangeMap = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id).isNotNull(ProjectRange::getProjectItemId)).stream().collect(Collectors.toMap(EntityImpl::getId, Function.identity(), (v1, v2) -> v1));
        List<String> MaterialScopeTabList=Arrays.stream(MaterialScopeTabEnum.values()).map(e -> e.code).collect(Collectors.toList());

        // Occupy rows are limited to this project's code and its items' codes, then grouped twice:
        // per item for the item totals and per split row for the tree.
        List<ProjectItemSplitOccupy> occupies=projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().
                        eq(ProjectItemSplitOccupy::getProjectCode,info.getProjectCode()).
                        in(ProjectItemSplitOccupy::getProjectItemCode,items.stream().map(ProjectItem::getItemCode).collect(Collectors.toList())));
        Map<String, List<ProjectItemSplitOccupy>> occupyMap=occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getProjectItemCode));
        // Grouping by split row number assumes those numbers are distinct across every item of
        // this project, because the map holds all items together.
        Map<String, List<ProjectItemSplitOccupy>> occupySplitMap=occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));
        // Release rows follow the same two groupings as the occupy rows.
        List<ProjectItemSplitRelease> releaseList =itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().
                eq(ProjectItemSplitRelease::getProjectCode,info.getProjectCode()).
                in(ProjectItemSplitRelease::getProjectItemCode,items.stream().map(ProjectItem::getItemCode).collect(Collectors.toList())));
        Map<String, List<ProjectItemSplitRelease>> releaseListMap=releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getProjectItemCode));
        Map<String, List<ProjectItemSplitRelease>> releaseSplitMap=releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));


        // 查询费用类型
        Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(items.stream().map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList()))).stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName,(v1, v2)->v1));
        // Unlike the draft path, the lookups below do not check for blank codes; a null tax rate
        // on an item would throw when it is stripped.
        Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of(
                "executive_system","execution_template","payment_method","tax_rate"));

        List<ProjectItemHierarchy> hierarchySplits=projectItemHierarchyMapper.selectList(Wrappers.<ProjectItemHierarchy>lambdaQuery().
                in(ProjectItemHierarchy::getItemId, items.stream().map(EntityImpl::getId).collect(Collectors.toList())));

        //数据权限
        List<String> hierarchyChainCodes=sysClient.getHierarchyChainCodes(Collections.singletonList(functionCode), getTokenUser().getUserId()).getData();
        // The filter runs before the grouping below, so only the hierarchy rows left by the
        // permission check reach the split trees.
        getDataByAuthFilter(Boolean.TRUE,items,hierarchySplits,isCreatedUser, hierarchyChainCodes);


        Map<Long, List<ProjectItemHierarchy>> hierarchySplitsMap=hierarchySplits.stream().collect(Collectors.groupingBy(ProjectItemHierarchy::getItemId));

        // Month splits are queried by item id but grouped by item hierarchy id, so each hierarchy
        // node finds its own month rows.
        Map<Long,List<ProjectItemHierarchySplit>> splitMonthMap=projectItemHierarchySplitMapper.selectList(Wrappers.<ProjectItemHierarchySplit>lambdaQuery().
                in(ProjectItemHierarchySplit::getItemId, items.stream().map(EntityImpl::getId).collect(Collectors.toList()))).
                stream().collect(Collectors.groupingBy(ProjectItemHierarchySplit::getItemHierarchyId));

        for (ProjectItem item : items) {
            ProjectItemOccupyVo vo = new ProjectItemOccupyVo();
            BeanUtils.copyProperties(item, vo);

            ProjectRange projectRangeItem = rangeMap.get(item.getProjectRangeId());
            if (projectRangeItem != null) {
                // The range's id is excluded from the copy so it cannot overwrite the item id
                // already copied into vo; it is stored separately as projectRangeId.
                BeanUtils.copyProperties(projectRangeItem, vo, "id");
                vo.setProjectRangeId(projectRangeItem.getId());

                if (!MaterialScopeTabList.contains(projectRangeItem.getMaterialTagType()) && CollUtil.isNotEmpty(projectRangeItem.getMaterialSeriesRange())) {
                    // 产品系列
                    List<MaterialSeriesScopeVO> data1 = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(projectRangeItem.getMaterialTagType(), projectRangeItem.getMaterialSeriesRange()));
                    List<MaterialSeriesScopeRangeVO> rangeVOS=data1.stream().map(v->{
                        String jsonStr=JSONUtil.toJsonStr(v);
                        MaterialSeriesScopeRangeVO vo1=JSONUtil.toBean(jsonStr,MaterialSeriesScopeRangeVO.class);
                        return vo1;
                    }).collect(Collectors.toList());
                    vo.setMaterialSeriesRangeList(rangeVOS);
                } else if (MaterialScopeTabEnum.TAG.code.equals(projectRangeItem.getMaterialTagType())) {
                    // 标签
                    MaterialTagScopeVO data1 = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(projectRangeItem.getMaterialTag(), null)));
                    vo.setMaterialTagVO(data1.getCompanyTagList().stream().map(e1 -> new ProjectTagVO(e1.getTagName(), e1.getTagType(),e1.getStatus(),e1.getId())).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.SKU.code.equals(projectRangeItem.getMaterialTagType())) {
                    // sku
                    MaterialGetDTO dto = new MaterialGetDTO();
                    dto.setMaterialCodeList(projectRangeItem.getMaterialRange());
                    List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.getMaterial(dto));
                    List<ProjectMaterialVO> voList = datas.stream().map(e1 -> {
                        ProjectMaterialVO vo1 = new ProjectMaterialVO();
                        BeanUtils.copyProperties(e1, vo1);
                        return vo1;
                    }).collect(Collectors.toList());
                    vo.setMaterialList(voList);
                }
            }
            // Set after the range copy so the item id always wins over any same-named range field.
            vo.setProjectItemId(item.getId());

            vo.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
            vo.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
            vo.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
            vo.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
            vo.setDetailIndex(item.getDetailIndex());
            List<String> paymentTypeList=new ArrayList<>();
            if(StringUtils.isNotBlank(item.getPaymentType())) {
                List<String> payList = Arrays.stream(item.getPaymentType().split(",")).collect(Collectors.toList());
                for(String code:payList) {
                    paymentTypeList.add(mapMay.get("payment_method").get(code));
                }
            }
            vo.setPaymentTypeName(String.join(",",paymentTypeList));
            //占用
            List<ProjectItemSplitOccupy> occupyList = occupyMap.get(item.getItemCode());
            // Items with no occupy rows report zero rather than null, and the same holds for the
            // releases below.
            vo.setOccupyAmountWithTax(CollUtil.isEmpty(occupyList)?BigDecimal.ZERO:occupyList.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            vo.setOccupyAmountWithoutTax(CollUtil.isEmpty(occupyList)?BigDecimal.ZERO:occupyList.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            //释放
            List<ProjectItemSplitRelease> itemSplitReleases=releaseListMap.get(item.getItemCode());
            vo.setReleaseAmountWithTax(CollUtil.isEmpty(itemSplitReleases)?BigDecimal.ZERO:itemSplitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            vo.setReleaseAmountWithoutTax(CollUtil.isEmpty(itemSplitReleases)?BigDecimal.ZERO:itemSplitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));


            List<ProjectItemHierarchy> itemHierarchySplits =hierarchySplitsMap.get(item.getId());

            // An item whose hierarchy rows were all filtered out gets an empty tree.
            List<ProjectItemSplitOccupyVO> itemSplitOccupyVo = CollUtil.isNotEmpty(itemHierarchySplits)? toSplitTreeList(itemHierarchySplits,splitMonthMap,
                    occupySplitMap,releaseSplitMap,hierarchyChainCodes,item):List.of();
            // Only items that still have split rows after filtering are returned, so items fully
            // outside the user's hierarchies drop out of the result.
            if (CollUtil.isNotEmpty(itemSplitOccupyVo)){
                vo.setItemSplitOccupyVo(itemSplitOccupyVo);
                list.add(vo);
            }
        }
        // A final permission pass over the assembled views, using the same chain codes.
        return toDealProjectInfoAuthControl(list,hierarchyChainCodes);
    }





    /**
     * 将草稿拆分行转换为占用视图，并补充层级名称
     */
    private List<ProjectItemSplitOccupyVO> toDealDraftSplitVo(List<ProjectItemSplitVO> itemSplitVo, Map<String, String> hierarchyMap) {
        List<ProjectItemSplitOccupyVO> occupyList = new ArrayList<>();
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            for (ProjectItemSplitVO projectItemSplitVO : itemSplitVo) {
                ProjectItemSplitOccupyVO projectItemSplitOccupyVO = new ProjectItemSplitOccupyVO();
                BeanUtils.copyProperties(projectItemSplitVO, projectItemSplitOccupyVO);
                if (StringUtils.isNotBlank(projectItemSplitVO.getHierarchyCode())) {
                    // The name is replaced only when the code is known. Otherwise the copied name
                    // is kept.
                    projectItemSplitOccupyVO.setHierarchyName(hierarchyMap.getOrDefault(projectItemSplitVO.getHierarchyCode(), projectItemSplitOccupyVO.getHierarchyName()));
                }
                projectItemSplitOccupyVO.setChild(toDealDraftSplitVo( projectItemSplitVO.getChild(), hierarchyMap ));
                occupyList.add( projectItemSplitOccupyVO );
            }
        }
        return occupyList;
    }

    private List<ProjectItemSplitOccupyVO> toSplitTreeList(List<ProjectItemHierarchy> splitList,
                                                              Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap,
                                                              Map<String, List<ProjectItemSplitOccupy>> occupySplitMap,
                                                              Map<String, List<ProjectItemSplitRelease>> releaseSplitMap,
                                                              List<String> hierarchyChainCodes,
                                                              ProjectItem item) {
        List<ProjectItemSplitOccupyVO> voList = new ArrayList<>();
        if (CollUtil.isEmpty(splitList)) {
            return voList;
        }

        // 处理物料/标记扩展信息
        Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap = new HashMap<>();
        Map<Long, TagVO> tagVOMap = new HashMap<>();
        Map<String, MaterialVO> materialMap = new HashMap<>();
        processMaterialData(splitList, materialSeriesScopeMap, tagVOMap, materialMap);

        // 转换拆分行并汇总金额
        for (ProjectItemHierarchy split : splitList) {
            // Missing entries fall back to empty lists, so the sums become zero instead of
            // failing. Amounts come from the monthly split rows keyed by hierarchy id. Occupy and
            // release amounts are keyed by split row number.
            List<ProjectItemHierarchySplit> monthSplitList = splitMonthMap.getOrDefault(split.getId(), List.of());
            ProjectItemSplitOccupyVO splitVO = BeanUtil.copyProperties(split, ProjectItemSplitOccupyVO.class);
            splitVO.setAmountWithoutTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            splitVO.setAmountWithTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            List<ProjectItemSplitOccupy> splitOccupies = occupySplitMap.getOrDefault(split.getSplitRowNum(), List.of());
            splitVO.setOccupyAmountWithTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            splitVO.setOccupyAmountWithoutTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            List<ProjectItemSplitRelease> splitReleases = releaseSplitMap.getOrDefault(split.getSplitRowNum(), List.of());
            splitVO.setReleaseAmountWithTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            splitVO.setReleaseAmountWithoutTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

            // Any tag type that is not a known MaterialScopeTabEnum code is treated as a series
            // type. Its range keys are then looked up in the map for that type. Range values with
            // no match are dropped.
            List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item1 -> item1.code).collect(Collectors.toList());
            if (!materialScopeTabList.contains(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialSeriesRange())){
                Map<String,MaterialSeriesScopeVO> mapByType = materialSeriesScopeMap.getOrDefault(splitVO.getMaterialTagType(), new HashMap<>());
                List<MaterialSeriesScopeVO> data = splitVO.getMaterialSeriesRange().stream().map(item1 -> mapByType.getOrDefault(item1, null)).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                // Each series scope entry is converted to the range view type through a JSON round
                // trip, which copies fields by name.
                splitVO.setMaterialSeriesRangeList(data.stream().map(item1 -> JSONUtil.toBean(JSONUtil.toJsonStr(item1), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
                splitVO.setMaterialSeriesRangeList(data.stream().map(item1 -> JSONUtil.toBean(JSONUtil.toJsonStr(item1), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
            } else if (MaterialScopeTabEnum.TAG.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialTag())) {
                // Tag ids and material codes that are not found in the loaded maps are silently
                // dropped.
                List<TagVO> tagList = splitVO.getMaterialTag().stream().map(tagVOMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                splitVO.setMaterialTagVO(tagList.stream().map( item1 -> new ProjectTagVO(item1.getTagName(), item1.getTagType(), item1.getStatus(), item1.getId()) ).collect(Collectors.toList()));
            } else if (MaterialScopeTabEnum.SKU.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialRange())) {
                List<MaterialVO> datas = splitVO.getMaterialRange().stream().map(materialMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                splitVO.setMaterialList(datas.stream().map( item2 -> BeanUtil.copyProperties(item2, ProjectMaterialVO.class)).collect(Collectors.toList()));
            }
            voList.add( splitVO );
        }

        // The orElse fallbacks never run, since voList is non-empty after the early return. Min is
        // the root level and max is the leaf level. If every row shares one level, all rows are
        // leaves and all are returned as roots.
        ImmutablePair<Integer, Integer> minMaxLevel = ImmutablePair.of(voList.stream().map(ProjectItemSplitOccupyVO::getLevel).min(Comparator.naturalOrder()).orElse(voList.get(voList.size() - 1).getLevel()),
                voList.stream().map(ProjectItemSplitOccupyVO::getLevel).max(Comparator.naturalOrder()).orElse(voList.get(0).getLevel()));

        // The grouping key here is getParentId. A null parent id makes groupingBy throw, so every
        // row is expected to carry one.
        Map<Long, List<ProjectItemSplitOccupyVO>> parentIdMap = voList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupyVO::getParentId));
        List<String> hierarchyCodes = voList.stream().map(ProjectItemSplitOccupyVO::getHierarchyCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        Map<String, HierarchyVO> hierarchyVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(hierarchyCodes)) {
            // On a duplicate hierarchy code, the first record returned wins.
            hierarchyVOMap.putAll(FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes)).stream()
                    .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1)));
        }

        // Parents have to be finished before they are read, so rows run from the highest level
        // number down. When a row is handled, its children (one level higher) already have their
        // own occupy and release totals. Only rows at the maximum level are skipped, because they
        // are leaves with no children to roll up.
        return voList.stream().sorted(Comparator.comparing(ProjectItemSplitOccupyVO::getLevel).reversed()).peek(split -> {
            if (!Objects.equals(split.getLevel(), minMaxLevel.getRight())) {
                List<ProjectItemSplitOccupyVO> splitOccupyList = parentIdMap.getOrDefault(split.getId(), List.of());
                HierarchyVO hierarchyVO = hierarchyVOMap.get(split.getHierarchyCode());
                // A parent rolls up its children only when every code in its own hierarchy chain
                // starts with one of the given chain codes. Otherwise its amounts are nulled and
                // it is flagged for display masking. Its children are still attached either way.
                if (hierarchyVO != null && this.isParentHierarchy(Arrays.asList(hierarchyVO.getHierarchyCodeChain()), hierarchyChainCodes)) {
                    // A parent's occupy amount is the sum over its direct children of (amount
                    // minus release), with null read as zero. This overwrites the figure summed
                    // from occupy rows earlier. For example, children of 100/20 and 50/0 give 130.
                    split.setOccupyAmountWithTax(
                            CollUtil.isNotEmpty(splitOccupyList) ?
                                    splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithTax()).orElse(BigDecimal.ZERO)
                                            .subtract(Optional.ofNullable(occupy.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add)
                                    : BigDecimal.ZERO
                    );
                    split.setOccupyAmountWithoutTax(
                            CollUtil.isNotEmpty(splitOccupyList) ?
                                    splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithoutTax()).orElse(BigDecimal.ZERO)
                                            .subtract(Optional.ofNullable(occupy.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add)
                                    : BigDecimal.ZERO
                    );
                    if(CollUtil.isNotEmpty(splitOccupyList)){
                        // 汇总子节点的释放金额
                        BigDecimal releaseAmountWithTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal releaseAmountWithoutTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        // The children's release totals are added onto the parent's own release
                        // total, which came from its release rows in the first loop.
                        split.setReleaseAmountWithTax(BigDecimalUtil.add(split.getReleaseAmountWithTax(), releaseAmountWithTax));
                        split.setReleaseAmountWithoutTax(BigDecimalUtil.add(split.getReleaseAmountWithoutTax(), releaseAmountWithoutTax));
                    }
                } else {
                    split.setOccupyAmountWithTax(null);
                    split.setOccupyAmountWithoutTax(null);
                    split.setReleaseAmountWithTax(null);
                    split.setReleaseAmountWithoutTax(null);
                    split.setIsDisplay(Boolean.TRUE);
                }
                split.setChild(splitOccupyList);
            }
        }).filter(budgetOwnerVO -> Objects.equals(budgetOwnerVO.getLevel(), minMaxLevel.getLeft())).collect(Collectors.toList());
    }

    /**
     * True when at least one chain falls under any parent chain.
     */
    private Boolean isAnyParentHierarchy(List<String> childChains, List<String> parentChains) {
        for (String childChain : childChains) {
            Boolean parentHierarchy = isParentHierarchy(childChain, parentChains);
            if (parentHierarchy) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every chain falls under at least one parent chain. An empty list gives true.
     * "Falls under" means a string prefix match, so a parent chain also matches any sibling code
     * that merely starts with the same characters.
     */
    private Boolean isParentHierarchy(List<String> childChains, List<String> parentChains) {
        for (String childChain : childChains) {
            Boolean parentHierarchy = isParentHierarchy(childChain, parentChains);
            if (!parentHierarchy) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null child chain never matches. Matching is a plain prefix check, and an empty parent list
     * gives false.
     */
    private Boolean isParentHierarchy(String childChain, List<String> parentChains) {
        for (String parentChain : parentChains) {
            if (childChain != null && childChain.startsWith(parentChain)) {
                return true;
            }
        }
        return false;
    }

    private List<ProjectItemOccupyVo> toDealProjectInfoAuthControl(List<ProjectItemOccupyVo> projectItemOccupyList,
                                                                   List<String> hierarchyChainCodes) {
        // Masking applies only when the system parameter equals the YES code. Any other value,
        // including a missing one, returns the list unchanged, and the rows marked needRemove are
        // kept in that case.
        String projectInfoAuthControl = FeignUtil.data(sysClient.getParamValueByCode("ProjectInfoAuthControl"));
        if (StringUtils.equals(projectInfoAuthControl, YesOrNo.YES.getCode())) {
            projectItemOccupyList.removeIf(ote -> Boolean.TRUE.equals(ote.getNeedRemove()));
            // 处理无权限数据掩码
            projectItemOccupyList.forEach(item -> {
                // 查找这项的所有拆分层级代码列表
                Set<String> allSplitHierarchyCodes = new HashSet<>();
                // Hierarchy records are fetched once per item for every split code in its tree.
                // The same map is then reused for the recursive masking below.
                getOccupyHierarchyCodeList(item.getItemSplitOccupyVo(), allSplitHierarchyCodes);
                Map<String, HierarchyVO> allHierarchyVOMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(allSplitHierarchyCodes))).stream()
                        .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
                // 当前节点所有拆分节点层级均在给定层级链之下时，当前节点数据不掩码
                if (isParentHierarchy(allHierarchyVOMap.values().stream().map(HierarchyVO::getHierarchyCodeChain).collect(Collectors.toList()), hierarchyChainCodes)) {
                    return;
                }
                // The item's amounts, plan figures and available amounts are cleared, and the item
                // is flagged for display masking. Its split rows are then checked one by one.
                item.setIsDisplay(Boolean.TRUE);
                item.setAmountWithTax(null);
                item.setAmountWithoutTax(null);
                item.setPlanGs(null);
                item.setPlanRatio(null);
                item.setOccupyAmountWithTax(null);
                item.setOccupyAmountWithoutTax(null);
                item.setReleaseAmountWithTax(null);
                item.setReleaseAmountWithoutTax(null);
                item.setAvailableAmountWithTax(null);
                item.setAvailableAmountWithoutTax(null);
                item.getItemSplitOccupyVo().removeIf(ote -> Boolean.TRUE.equals(ote.getNeedRemove()));
                if (CollUtil.isNotEmpty(item.getItemSplitOccupyVo())) {
                    item.getItemSplitOccupyVo().forEach(splitVO -> {
                        // A split whose code is missing from the fetched map makes the get return
                        // null and throws here.
                        if (isParentHierarchy(Arrays.asList(allHierarchyVOMap.get(splitVO.getHierarchyCode()).getHierarchyCodeChain()), hierarchyChainCodes)) {
                            return;
                        }
                        splitVO.setIsDisplay(Boolean.TRUE);
                        splitVO.setAmountWithTax(null);
                        splitVO.setAmountWithoutTax(null);
                        splitVO.setOccupyAmountWithTax(null);
                        splitVO.setOccupyAmountWithoutTax(null);
                        splitVO.setReleaseAmountWithTax(null);
                        splitVO.setReleaseAmountWithoutTax(null);
                        splitVO.setAvailableAmountWithTax(null);
                        splitVO.setAvailableAmountWithoutTax(null);
                        // Children are examined only beneath splits that were masked. An unmasked
                        // split keeps its whole subtree as is.
                        this.toDealSplitAuth(splitVO.getChild(), hierarchyChainCodes, allHierarchyVOMap);
                    });
                }
            });
        }
        return projectItemOccupyList;
    }

    /**
     * This recursively masks split rows outside the caller's chains after dropping rows flagged
     * needRemove. The list is edited in place, so it must be mutable.
     */
    private void toDealSplitAuth(List<ProjectItemSplitOccupyVO> itemSplitVo, List<String> hierarchyChainCodes, Map<String, HierarchyVO> hierarchyMap) {
        if (CollUtil.isEmpty(itemSplitVo)) {
            return;
        }

        itemSplitVo.removeIf(ote -> Boolean.TRUE.equals(ote.getNeedRemove()));
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            itemSplitVo.forEach(splitVO -> {
                // Here the chain is matched directly as a single string, unlike the list form used
                // for top-level splits.
                if (this.isParentHierarchy(hierarchyMap.get(splitVO.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)) {
                    return;
                }
                splitVO.setIsDisplay(Boolean.TRUE);
                splitVO.setAmountWithTax(null);
                splitVO.setAmountWithoutTax(null);
                splitVO.setOccupyAmountWithTax(null);
                splitVO.setOccupyAmountWithoutTax(null);
                splitVO.setReleaseAmountWithTax(null);
                splitVO.setReleaseAmountWithoutTax(null);
                splitVO.setAvailableAmountWithTax(null);
                splitVO.setAvailableAmountWithoutTax(null);

                if (CollUtil.isNotEmpty(splitVO.getChild())) {
                    this.toDealSplitAuth(splitVO.getChild(), hierarchyChainCodes, hierarchyMap);
                }
            });
        }
    }














    @Override
    public Boolean occupyProject(List<ProjectOccupyDTO> dtoList, Boolean isApply) {
        TokenUser tokenUser = getTokenUser();
        List<ProjectItemSplitOccupy> list = new ArrayList<>();
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        // Requests are grouped by project code, so each project's budget is loaded once and
        // checked against the sum of all requested activities.
        Map<String, List<ProjectOccupyDTO>> map = dtoList.stream().collect(Collectors.groupingBy(ProjectOccupyDTO::getProjectCode));
        for (Map.Entry<String, List<ProjectOccupyDTO>> entry : map.entrySet()) {
            ProjectInfo info = getProjectInfo(entry.getKey());
            // Throws when the project code resolves to no usable project; non special-fund
            // projects are refused here.
            Asserts.fail(Objects.isNull(info), "方案不可使用,或不存在");
            Asserts.fail(!info.getIsSpecialFund(), MessageFormat.format(I18nUtil.getMessage("方案：{0}不是专项资金项目，请直接占用预算分配金额"), info.getProjectName()));

            // A newer pending, effective version of the same project, if any, is checked next to
            // the current one, so occupation never exceeds either version's budget for a split
            // row.
            ProjectInfo projectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, info.getProjectCode())
                    .eq(ProjectInfo::getStatus, ProjectStatusEnum.PENDING.getCode())
                    .eq(ProjectInfo::getIsEffective, true)
                    .gt(ProjectInfo::getVersion, info.getVersion())
                    .last("limit 1"));

            List<CalendarFiscalInfoAndDaysVO> data = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, info.getProjectStartDate(), info.getProjectEndDate())));
            // Months are keyed as year*100+month; fiscal year 2024, month 3 gives 202403. This
            // must match the form of getYearMonth on the item rows, or the lookups below return
            // null and throw.
            Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = data.stream().collect(Collectors.toMap(item -> Integer.valueOf(item.getFiscalYearCode()) * 100 + Integer.valueOf(item.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));

            List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                    .eq(ProjectSpecialFundEntity::getProjectId, info.getId()));
            List<ProjectItem> itemList = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                    .eq(ProjectItem::getProjectId, info.getId()));

            //方案拆分条款信息
            List<ProjectItemHierarchySplitVO> hierarchySplits = projectItemHierarchySplitMapper.selectListVOByItemIds(itemList.stream().map(ProjectItem::getId).collect(Collectors.toList()));
            //如果存在待生效数据，出现相同的splitRowNum时，预算以金额较小的为准
            //第一步：获取未生效数据
            if (projectInfo != null) {
                List<ProjectItem> pendingItemList = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                        .eq(ProjectItem::getProjectId, projectInfo.getId()));
                List<ProjectItemHierarchySplitVO> pendingHierarchySplits = projectItemHierarchySplitMapper.selectListVOByItemIds(pendingItemList.stream().map(ProjectItem::getId).collect(Collectors.toList()));
                //第二步：生效的拆分条款，splitRowNum不存在待生效，则直接赋0
                List<String> pendingSplitRowNum = pendingHierarchySplits.stream().map(ProjectItemHierarchySplitVO::getSplitRowNum).distinct().collect(Collectors.toList());
                // Effective split rows whose row number is missing from the pending version are
                // zeroed, so nothing can be occupied on them while a newer version is pending.
                hierarchySplits.stream().filter(item -> !pendingSplitRowNum.contains(item.getSplitRowNum())).forEach(item -> {
                    item.setAmountWithoutTax(BigDecimal.ZERO);
                    item.setAmountWithTax(BigDecimal.ZERO);
                });
                List<String> sameSplitItemNum = hierarchySplits.stream().filter(item -> pendingSplitRowNum.contains(item.getSplitRowNum())).map(ProjectItemHierarchySplitVO::getSplitRowNum).distinct().collect(Collectors.toList());

                Map<String, List<ProjectItemHierarchySplitVO>> pendingHierarchySplitsMap = pendingHierarchySplits.stream().collect(Collectors.groupingBy(item -> item.getSplitRowNum()));
                Map<String, List<ProjectItemHierarchySplitVO>> hierarchySplitsMap = hierarchySplits.stream().collect(Collectors.groupingBy(item -> item.getSplitRowNum()));
                for (String splitRowNum : sameSplitItemNum) {
                    BigDecimal pendingAmountWithoutTax = pendingHierarchySplitsMap.get(splitRowNum).stream().map(item -> item.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal amountWithoutTax = hierarchySplitsMap.get(splitRowNum).stream().map(item -> item.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (pendingAmountWithoutTax.compareTo(amountWithoutTax) < 0) {
                        // The pending version wins only when its total is strictly smaller; on a
                        // tie the effective rows stay. For example, effective 1000 and pending 800
                        // for the same row number means 800 becomes the budget for that row.
                        hierarchySplits.removeIf(item -> item.getSplitRowNum().equals(splitRowNum));
                        hierarchySplits.addAll(pendingHierarchySplitsMap.get(splitRowNum));
                    }
                }
            }
            //其他活动对该方案的已占用金额
            List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                    .eq(ProjectItemSplitOccupy::getProjectCode, info.getProjectCode())
                    .notIn(ProjectItemSplitOccupy::getActivityCode, entry.getValue().stream().map(ProjectOccupyDTO::getActivityCode).collect(Collectors.toList())));
            Map<String, List<ProjectItemSplitOccupy>> occupyMap = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey));

            List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery()
                    .eq(ProjectItemSplitRelease::getProjectCode, info.getProjectCode()));
            Map<String, List<ProjectItemSplitRelease>> releaseMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey));
            for (ProjectItemHierarchySplitVO split : hierarchySplits) {
                List<ProjectItemSplitOccupy> occupies = occupyMap.get(split.getMapKey());
                BigDecimal amountWithTax = CollUtil.isEmpty(occupies) ? BigDecimal.ZERO : occupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal amountWithoutTax = CollUtil.isEmpty(occupies) ? BigDecimal.ZERO : occupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);

                List<ProjectItemSplitRelease> releases = releaseMap.get(split.getMapKey());
                BigDecimal releaseAmountWithTax = CollUtil.isEmpty(releases) ? BigDecimal.ZERO : releases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal releaseAmountWithoutTax = CollUtil.isEmpty(releases) ? BigDecimal.ZERO : releases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);

                // Remaining balance is the split amount minus what other activities hold minus
                // what has been released. For example, 1000 budgeted, 300 occupied and 100
                // released leaves 600. This changes the split objects in place, so later checks
                // and the item amounts stored on occupation rows use the remaining balance.
                split.setAmountWithTax(split.getAmountWithTax().subtract(amountWithTax).subtract(releaseAmountWithTax));
                split.setAmountWithoutTax(split.getAmountWithoutTax().subtract(amountWithoutTax).subtract(releaseAmountWithoutTax));
            }
            // Keyed by the split map key; when several rows share a key, the first is kept. Rows
            // added from the pending version come after removed effective rows, so the key
            // resolves to the smaller version.
            Map<String, ProjectItemHierarchySplitVO> projectItemHierarchySplitMap = hierarchySplits.stream().collect(Collectors.toMap(ProjectItemHierarchySplitVO::getMapKey, Function.identity(), (v1, v2) -> v1));
            // Control level comes only from the first special-fund row of the project; it throws
            // when the project has no special-fund rows. Only levels "3" (per month), "2" (per
            // fiscal quarter) and "0" (per fiscal year) are checked; any other value skips the
            // balance check but still writes occupation rows.
            String controllerType = (FeignUtil.data(budgetClient.getDimensionSettingByControlDimensionId(BudgetTemplateEnum.TIME.getDimensionCode(), projectSpecialFundEntities.get(0).getControlDimensionId()))).getControlLevel();
            // Finance month uses the calendar month of the server clock in the same year*100+month
            // form, not the fiscal calendar.
            Integer financeMonth = LocalDateTime.now().getYear() * 100 + LocalDateTime.now().getMonthValue();
            Map<String, ProjectItem> projectItemMap = itemList.stream().collect(Collectors.toMap(ProjectItem::getItemCode, Function.identity()));

            Map<String, List<ProjectOccupyItemDTO>> projectOccupyItemDTOMap = entry.getValue().stream().flatMap(item -> item.getProjectOccupyItemDTOList().stream()).collect(Collectors.groupingBy(ProjectOccupyItemDTO::getProjectSplitCode));
            for (Map.Entry<String, List<ProjectOccupyItemDTO>> projectOccupyItemDTOEntry : projectOccupyItemDTOMap.entrySet()) {


                // 设置年度和季度
                projectOccupyItemDTOEntry.getValue().forEach(itemDTO -> {
                    // Throws if an item's month lies outside the project's start and end dates,
                    // since the fiscal calendar was fetched only for that span.
                    itemDTO.setFiscalQuarter(Integer.valueOf(daysVOMap.get(itemDTO.getYearMonth()).getFiscalQuarterCode()));
                    itemDTO.setFiscalYear(Integer.valueOf(daysVOMap.get(itemDTO.getYearMonth()).getFiscalYearCode()));
                });
                ProjectItem projectItem = projectItemMap.get(projectOccupyItemDTOEntry.getValue().get(0).getProjectItemCode());
                Asserts.fail(projectItem == null, MessageFormat.format(I18nUtil.getMessage("方案条款号：{0}未查询到"), projectOccupyItemDTOEntry.getValue().get(0).getProjectItemCode()));
                // The apply-date check runs only when isApply is true, so other callers may occupy
                // after the item's apply end date.
                Asserts.fail(isApply && LocalDate.now().isAfter(projectItem.getApplyEndDate()), MessageFormat.format(I18nUtil.getMessage("方案条款号：{0}已超过可申请日期"), projectOccupyItemDTOEntry.getValue().get(0).getProjectItemCode()));

                if ("3".equals(controllerType)) {
                    Map<Integer, List<ProjectOccupyItemDTO>> collect = projectOccupyItemDTOEntry.getValue().stream().collect(Collectors.groupingBy(ProjectOccupyItemDTO::getYearMonth));
                    collect.forEach((yearMonth, projectOccupyItemDTOList) -> {
                        // 可使用按条款拆分 匹配条款号 与月
                        ProjectItemHierarchySplitVO projectItemHierarchySplitVO = projectItemHierarchySplitMap.get(projectOccupyItemDTOEntry.getKey() + "&&" + yearMonth);
                        Asserts.fail(projectItemHierarchySplitVO == null, MessageFormat.format(I18nUtil.getMessage("{0}的{1}月拆分条款不存在"), projectOccupyItemDTOEntry.getKey(), yearMonth));
                        // The parameter picks the amount checked: "1" checks amounts with tax; any
                        // other value, including null, checks amounts without tax.
                        if ("1".equals(isHaveTax)) {
                            BigDecimal activityAmountWithTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithTax.compareTo(projectItemHierarchySplitVO.getAmountWithTax()) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}月拆分条款余额不足"), projectItemHierarchySplitVO.getHierarchyName(), yearMonth));
                        } else {
                            BigDecimal activityAmountWithoutTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithoutTax.compareTo(projectItemHierarchySplitVO.getAmountWithoutTax()) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}月拆分条款余额不足"), projectItemHierarchySplitVO.getHierarchyName(), yearMonth));
                        }
                    });
                } else if ("2".equals(controllerType)) {
                    Map<Integer, List<ProjectOccupyItemDTO>> collect = projectOccupyItemDTOEntry.getValue().stream().collect(Collectors.groupingBy(ProjectOccupyItemDTO::getFiscalQuarter));
                    collect.forEach((fiscalQuarter, projectOccupyItemDTOList) -> {
                        // 获取需要占用的值 并与 按财政季度拆分 条款号及季度 匹配
                        List<ProjectItemHierarchySplitVO> projectItemHierarchySplitVOS = hierarchySplits.stream().filter(item -> ObjectUtil.equals(fiscalQuarter, item.getFiscalQuarter()) && StringUtils.equals(projectOccupyItemDTOEntry.getKey(), item.getSplitRowNum())).collect(Collectors.toList());
                        Asserts.fail(CollUtil.isEmpty(projectItemHierarchySplitVOS), MessageFormat.format(I18nUtil.getMessage("{0}的{1}季度拆分条款不存在"), projectOccupyItemDTOEntry.getKey(), fiscalQuarter));
                        if ("1".equals(isHaveTax)) {
                            BigDecimal activityAmountWithTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithTax.compareTo(projectAmountWithTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}季度拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalQuarter));
                        } else {
                            BigDecimal activityAmountWithoutTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithoutTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithoutTax.compareTo(projectAmountWithoutTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}季度拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalQuarter));
                        }
                    });
                } else if ("0".equals(controllerType)) {
                    Map<Integer, List<ProjectOccupyItemDTO>> collect = projectOccupyItemDTOEntry.getValue().stream().collect(Collectors.groupingBy(ProjectOccupyItemDTO::getFiscalYear));
                    collect.forEach((fiscalYear, projectOccupyItemDTOList) -> {
                        // 获取需要占用的值 并与 按财政年度拆分 条款号及年度 匹配
                        List<ProjectItemHierarchySplitVO> projectItemHierarchySplitVOS = hierarchySplits.stream().filter(item -> ObjectUtil.equals(fiscalYear, item.getFiscalYear()) && StringUtils.equals(projectOccupyItemDTOEntry.getKey(), item.getSplitRowNum())).collect(Collectors.toList());
                        Asserts.fail(CollUtil.isEmpty(projectItemHierarchySplitVOS), MessageFormat.format(I18nUtil.getMessage("{0}的{1}年拆分条款不存在"), projectOccupyItemDTOEntry.getKey(), fiscalYear));
                        if ("1".equals(isHaveTax)) {
                            BigDecimal activityAmountWithTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithTax.compareTo(projectAmountWithTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}年拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalYear));

                        } else {
                            BigDecimal activityAmountWithoutTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithoutTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithoutTax.compareTo(projectAmountWithoutTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}年拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalYear));
                        }
                    });
                }
            }
            for (ProjectOccupyDTO dto : entry.getValue()) {
                for (ProjectOccupyItemDTO itemDTO : dto.getProjectOccupyItemDTOList()) {
                    // Items are not checked again here; a project item code or map key missing
                    // from the maps throws a null pointer at this point.
                    ProjectItem projectItem = projectItemMap.get(itemDTO.getProjectItemCode());
                    ProjectItemHierarchySplitVO projectItemHierarchySplitVO = projectItemHierarchySplitMap.get(itemDTO.getMapKey());
                    ProjectItemSplitOccupy occupy = new ProjectItemSplitOccupy();
                    occupy.setProjectCode(info.getProjectCode());
                    occupy.setProjectItemCode(projectItem.getItemCode());
                    occupy.setHierarchyCode(projectItemHierarchySplitVO.getHierarchyCode());
                    occupy.setExpenseTypeCode(projectItem.getExpenseTypeCode());
                    occupy.setActivityCode(dto.getActivityCode());
                    occupy.setActivityName(dto.getActivityName());
                    occupy.setActivityStatus(dto.getStatus());
                    occupy.setActivityItemCode(itemDTO.getActivityItemCode());
                    occupy.setActivityHierarchyCode(itemDTO.getActivityHierarchyCode());
                    occupy.setExpenseMonth(itemDTO.getYearMonth());
                    // An expense month in the past is booked to the current month; a future month
                    // keeps its own value.
                    occupy.setFinanceMonth(financeMonth > itemDTO.getYearMonth() ? financeMonth : itemDTO.getYearMonth());
                    occupy.setItemAmountWithTax(projectItemHierarchySplitVO.getAmountWithTax());
                    occupy.setItemAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax());
                    occupy.setActivityAmountWithTax(itemDTO.getActivityAmountWithTax());
                    occupy.setActivityAmountWithoutTax(itemDTO.getActivityAmountWithoutTax());
                    occupy.setSplitRowNum(itemDTO.getProjectSplitCode());
                    occupy.setMaterialTagType(itemDTO.getMaterialTagType());
                    occupy.setMaterialSeriesRange(itemDTO.getMaterialSeriesRange());
                    occupy.setMaterialTag(itemDTO.getMaterialTag());
                    occupy.setMaterialRange(itemDTO.getMaterialRange());
                    occupy.setApplyUserId(dto.getApplyUserId());
                    occupy.setApplyUserName(dto.getApplyUserName());
                    projectItemSplitOccupyMapper.setOperationUser(occupy, tokenUser, true);
                    list.add(occupy);
                }
            }
        }
        if (CollUtil.isNotEmpty(list)) {
            // All prior occupation rows of the given activities are replaced, across every
            // project, but only when at least one new row was built; if the list is empty, old
            // rows stay and false is returned.
            projectItemSplitOccupyMapper.delete(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().in(ProjectItemSplitOccupy::getActivityCode, dtoList.stream().map(ProjectOccupyDTO::getActivityCode).collect(Collectors.toList())));
            projectItemSplitOccupyMapper.insertBatch(list);
            return true;
        }
        return false;
    }








    @Override
    public Boolean occupyProject(List<ProjectOccupyDTO> dtoList) {
        return occupyProject(dtoList, false);
    }

    @Override
    public Boolean deleteOccupyProject(List<String> activityCodeList) {
        log.info("删除占用项目，activityCode:{}", activityCodeList);
        // Only occupations whose source is the activity source or null are deleted. Occupations
        // from other sources for the same activity codes are kept.
        int delete = projectItemSplitOccupyMapper.delete(new LambdaQueryWrapper<ProjectItemSplitOccupy>()
                .in(ProjectItemSplitOccupy::getActivityCode, activityCodeList).and(f -> {
                    f.eq(ProjectItemSplitOccupy::getOccupySource, BudgetOccupySourceEnum.ACTIVITY.getCode()).or()
                            .isNull(ProjectItemSplitOccupy::getOccupySource);
                }));
        // Returns false when no row matched, including for activity codes that were already
        // deleted.
        return delete > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean releaseItemAmount(List<ProjectReleaseDTO> dto) {
        Asserts.fail(CollUtil.isEmpty(dto), "releaseItemAmount传参不能为空");
        ProjectReleaseDTO first = dto.get(0);
        Asserts.fail(first == null || first.getProjectId() == null, "projectId传参不能为空");

        log.info("释放项目金额， {}", JSON.toJSONString(dto));
        ProjectInfo info = baseMapper.selectById(first.getProjectId());
        Asserts.fail(info == null, "方案不存在");
        for (ProjectReleaseDTO projectReleaseDTO : dto) {
            Asserts.fail(projectReleaseDTO == null || CollUtil.isEmpty(projectReleaseDTO.getProjectItemHierarchyIds()), "projectItemHierarchyIds传参不能为空");
        }
        // Only entries with releaseType 2 contribute ids. Other entries are validated but ignored.
        // The project is always taken from the first element, so every element is expected to
        // belong to that project.
        List<Long> projectItemHierarchyIds = dto.stream().filter(Objects::nonNull)
                .filter(item -> item.getReleaseType() != null && item.getReleaseType() == 2)
                .flatMap(item -> item.getProjectItemHierarchyIds().stream())
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        return releaseItemAmountByHierarchyIds(info, projectItemHierarchyIds);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean releaseItemAmountV2(ProjectReleaseV2DTO dto) {
        Asserts.fail(dto == null, "releaseItemAmountV2传参不能为空");
        Asserts.fail(dto.getProjectId() == null, "projectId传参不能为空");
        Asserts.fail(CollUtil.isEmpty(dto.getProjectItemIdList()), "projectItemIdList传参不能为空");
        // Null item ids are rejected outright, so the later null filter only removes duplicates in
        // effect.
        Asserts.fail(dto.getProjectItemIdList().stream().anyMatch(Objects::isNull), "projectItemIdList存在空条款id");

        log.info("释放项目金额V2， {}", JSON.toJSONString(dto));
        ProjectInfo info = baseMapper.selectById(dto.getProjectId());
        Asserts.fail(info == null, "方案不存在");

        List<Long> projectItemIdList = dto.getProjectItemIdList().stream()
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isEmpty(projectItemIdList), "projectItemIdList传参不能为空");

        List<ProjectItemHierarchy> hierarchyList = projectItemHierarchyMapper.selectList(new LambdaQueryWrapper<ProjectItemHierarchy>()
                .eq(ProjectItemHierarchy::getProjectId, dto.getProjectId())
                .in(ProjectItemHierarchy::getItemId, projectItemIdList)
                .eq(ProjectItemHierarchy::getIsAvailable, 1));

        Asserts.fail(CollUtil.isEmpty(hierarchyList), "待释放条款未找到可释放拆分节点");
        Set<Long> matchedProjectItemIdSet = hierarchyList.stream()
                .map(ProjectItemHierarchy::getItemId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Every requested item must have at least one available hierarchy node in this project.
        // Otherwise the missing item ids are reported together.
        List<Long> missedProjectItemIds = projectItemIdList.stream()
                .filter(itemId -> !matchedProjectItemIdSet.contains(itemId))
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isNotEmpty(missedProjectItemIds), "以下条款未找到可释放拆分节点:" + JSON.toJSONString(missedProjectItemIds));
        // The request is rejected only when every matched node is already released. A mix of
        // released and unreleased nodes goes through.
        Asserts.fail(hierarchyList.stream().allMatch(ProjectItemHierarchy::getRelease), "所选条款已释放，请勿重复提交");

        List<Long> projectItemHierarchyIds = hierarchyList.stream()
                .map(EntityImpl::getId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isEmpty(projectItemHierarchyIds), "待释放条款未找到可释放拆分节点");
        return releaseItemAmountByHierarchyIds(info, projectItemHierarchyIds);
    }

    private Boolean releaseItemAmountByHierarchyIds(ProjectInfo info, List<Long> projectItemHierarchyIds) {
        Asserts.fail(info == null, "方案不存在");
        // Releasing is allowed only for projects in the approved status. The V1 and V2 entry
        // points both reach this check.
        Asserts.fail(!ProjectStatusEnum.APPROVED.getCode().equals(info.getStatus()), "只有审批通过的方案才可进行释放");

        List<Long> distinctHierarchyIds = CollUtil.isEmpty(projectItemHierarchyIds)
                ? Collections.emptyList()
                : projectItemHierarchyIds.stream()
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        // Nothing to release, such as when no entry has releaseType 2, counts as success with no
        // writes.
        if (CollUtil.isEmpty(distinctHierarchyIds)) {
            return true;
        }

        // 当前用户信息
        TokenUser tokenUser = getTokenUser();

        List<String> childIds = projectItemHierarchyMapper.getSubTree(MybatisPlusUtil.getTableName(ProjectItemHierarchy.class),
                "id", "parent_id", distinctHierarchyIds);

        // If the subtree query returns nothing, only the requested hierarchy ids are treated as
        // the release scope.
        List<Long> childHierarchyIds = CollUtil.isEmpty(childIds) ? distinctHierarchyIds : childIds.stream().map(Long::valueOf).distinct()
                .collect(Collectors.toList());
        // 获取条款拆分节点信息
        List<ProjectItemHierarchySplitVO> hierarchySplitsAll = projectItemHierarchySplitMapper.selectListVOByHierarchyItemIds(childHierarchyIds, null);

        Asserts.fail(CollUtil.isEmpty(hierarchySplitsAll), "条款没有拆分金额");

        for (ProjectItemHierarchySplitVO projectItemHierarchySplitVO : hierarchySplitsAll) {
            // Only nodes that were requested directly fail here when already released. Already
            // released descendants are recalculated and usually fall below zero, so they are
            // skipped.
            Asserts.fail(distinctHierarchyIds.contains(projectItemHierarchySplitVO.getId())
                    && Boolean.TRUE.equals(projectItemHierarchySplitVO.getIsRelease()), projectItemHierarchySplitVO.getSplitRowNum() + "已释放");
        }

        // Occupations and earlier releases are loaded by split row number. They are then matched
        // to nodes through mapKey, so both must build mapKey the same way as the split VO.
        List<String> splitRowNums = hierarchySplitsAll.stream().map(ProjectItemHierarchySplitVO::getSplitRowNum).distinct().collect(Collectors.toList());
        // 总占用
        List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(new LambdaQueryWrapper<ProjectItemSplitOccupy>()
                .in(ProjectItemSplitOccupy::getSplitRowNum, splitRowNums));

        // 已释放
        List<ProjectItemSplitRelease> oldReleaseList = itemSplitReleaseMapper.selectList(new LambdaQueryWrapper<ProjectItemSplitRelease>()
                .in(ProjectItemSplitRelease::getSplitRowNum, splitRowNums));

        // The finance month is an integer in yyyyMM form (year times 100 plus month), so it
        // compares directly with the split node's yearMonth. For example, year 2030 and month 7
        // give 203007.
        Integer financeMonth = LocalDateTime.now().getYear() * 100 + LocalDateTime.now().getMonthValue();
        List<ProjectItemSplitRelease> releaseList = Lists.newArrayList();
        // 以mapKey为key的拆分map
        Map<String, ProjectItemHierarchySplitVO> splitMap = hierarchySplitsAll.stream().collect(Collectors.toMap(e -> e.getMapKey(), Function.identity()));

        // 占用金额（含税）
        Map<String, BigDecimal> occupyMapWithTax = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithTax, BigDecimal::add)));
        // 占用金额（不含税）
        Map<String, BigDecimal> occupyMapWithoutTax = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithoutTax, BigDecimal::add)));
        // 释放金额（含税）
        Map<String, BigDecimal> releaseMapWithTax = oldReleaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithTax, BigDecimal::add)));
        // 释放金额（不含税）
        Map<String, BigDecimal> releaseMapWithoutTax = oldReleaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithoutTax, BigDecimal::add)));

        for (Map.Entry<String, ProjectItemHierarchySplitVO> entry : splitMap.entrySet()) {
            ProjectItemHierarchySplitVO projectItemHierarchySplitVO = entry.getValue();
            ProjectItemSplitRelease splitRelease = new ProjectItemSplitRelease();
            // A missing map entry means nothing was released or occupied for that key, so it
            // counts as zero.
            BigDecimal releaseWithTax = releaseMapWithTax.get(entry.getKey()) == null ? BigDecimal.ZERO : releaseMapWithTax.get(entry.getKey());
            BigDecimal releaseWithOutTax = releaseMapWithoutTax.get(entry.getKey()) == null ? BigDecimal.ZERO : releaseMapWithoutTax.get(entry.getKey());
            // Available nodes release what is neither occupied nor already released. For example,
            // an amount of 100 with 30 occupied and 20 released gives 50. Nothing is released when
            // the result is zero or below.
            if (1 == projectItemHierarchySplitVO.getIsAvailable()) {
                // 可用的拆分释放金额 = 拆分节点金额 - 占用 - 已释放
                BigDecimal occupyWithTax = occupyMapWithTax.get(entry.getKey()) == null ? BigDecimal.ZERO : occupyMapWithTax.get(entry.getKey());
                BigDecimal occupyWithoutTax = occupyMapWithoutTax.get(entry.getKey()) == null ? BigDecimal.ZERO : occupyMapWithoutTax.get(entry.getKey());
                BigDecimal surplusAmountWithTax = projectItemHierarchySplitVO.getAmountWithTax().subtract(occupyWithTax).subtract(releaseWithTax);
                if (surplusAmountWithTax.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                splitRelease.setReleaseAmountWithTax(surplusAmountWithTax);
                // Only the with-tax surplus decides whether a row is written. The without-tax
                // amount is taken as computed, even if it is zero or negative.
                splitRelease.setReleaseAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax().subtract(occupyWithoutTax).subtract(releaseWithOutTax));
            } else {
                // 其他拆分释放金额 = 拆分节点金额 - 下级拆分节点占用 - 已释放金额
                List<ProjectItemHierarchySplitVO> childProjectItemHierarchySplitVOList = hierarchySplitsAll.stream()
                        .filter(item -> projectItemHierarchySplitVO.getYearMonth().equals(item.getYearMonth())
                                && item.getParentId().equals(projectItemHierarchySplitVO.getId()))
                        .collect(Collectors.toList());
                BigDecimal occupyWithTax = childProjectItemHierarchySplitVOList.stream().map(ProjectItemHierarchySplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal occupyWithoutTax = childProjectItemHierarchySplitVOList.stream().map(ProjectItemHierarchySplitVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (projectItemHierarchySplitVO.getAmountWithTax().subtract(releaseWithTax).compareTo(occupyWithTax) <= 0) {
                    continue;
                }
                splitRelease.setReleaseAmountWithTax(projectItemHierarchySplitVO.getAmountWithTax().subtract(occupyWithTax).subtract(releaseWithTax));
                splitRelease.setReleaseAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax().subtract(occupyWithoutTax).subtract(releaseWithOutTax));
            }
            splitRelease.setProjectCode(info.getProjectCode());
            splitRelease.setSplitRowNum(projectItemHierarchySplitVO.getSplitRowNum());
            splitRelease.setProjectItemCode(projectItemHierarchySplitVO.getItemCode());
            splitRelease.setExpenseTypeCode(projectItemHierarchySplitVO.getExpenseTypeCode());
            splitRelease.setHierarchyCode(projectItemHierarchySplitVO.getHierarchyCode());
            splitRelease.setExpenseMonth(projectItemHierarchySplitVO.getYearMonth());
            splitRelease.setMaterialTag(projectItemHierarchySplitVO.getMaterialTag());
            splitRelease.setMaterialRange(projectItemHierarchySplitVO.getMaterialRange());
            splitRelease.setMaterialSeriesRange(projectItemHierarchySplitVO.getMaterialSeriesRange());
            splitRelease.setMaterialTagType(projectItemHierarchySplitVO.getMaterialTagType());
            // Release rows are booked to the later of the current finance month and the node's
            // expense month. An expense month already in the past is moved forward to the current
            // month.
            splitRelease.setFinanceMonth(financeMonth > projectItemHierarchySplitVO.getYearMonth() ? financeMonth : projectItemHierarchySplitVO.getYearMonth());
            splitRelease.setBusinessZoneId(info.getBusinessZoneId());
            itemSplitReleaseMapper.setOperationUser(splitRelease, tokenUser);
            releaseList.add(splitRelease);
        }

        // The whole subtree is marked released even when no release row was produced. The
        // transaction rolls this back together with the insert if anything later throws.
        projectItemHierarchyMapper.updateIsRelease(childHierarchyIds);
        if (CollUtil.isNotEmpty(releaseList)) {
            itemSplitReleaseMapper.insertBatch(releaseList);
            // The special fund update runs only when at least one release row was inserted.
            projectSpecialFund(info.getId(), ProjectStatusEnum.APPROVED.getCode());
        }
        return true;
    }




    /**
     * Writes one release record for each split row of the project that still has an unused amount,
     * then marks the rows as released. It returns true on success and also when there are no split
     * rows.
     */
    public Boolean releaseItemAmount(Long projectId) {
        TokenUser tokenUser = getTokenUser();
        ProjectInfo info = baseMapper.selectById(projectId);
        List<ProjectItemHierarchySplitVO> hierarchySplitsAll = projectItemHierarchySplitMapper.selectListVOByHierarchyItemIds(null,projectId);
        // A project with no split rows has nothing to release, so the method returns true without
        // touching the release flags.
        if (CollUtil.isEmpty(hierarchySplitsAll)) {
            return true;
        }
        List<String> splitRowNums = hierarchySplitsAll.stream().map(ProjectItemHierarchySplitVO::getSplitRowNum).distinct().collect(Collectors.toList());
        List<Long> projectItemHierarchyIds = hierarchySplitsAll.stream().map(ProjectItemHierarchySplitVO::getId).distinct().collect(Collectors.toList());
        //占用明细
        List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().in(ProjectItemSplitOccupy::getSplitRowNum,splitRowNums));
        List<ProjectItemSplitRelease> oldReleaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().in(ProjectItemSplitRelease::getSplitRowNum,splitRowNums));
        // Finance month as yyyyMM from the current clock, e.g. March 2024 gives 2024 * 100 + 3 =
        // 202403. The two now() calls are separate reads, so a call exactly at a month boundary
        // could mix year and month from different instants.
        Integer financeMonth = LocalDateTime.now().getYear() * 100 + LocalDateTime.now().getMonthValue();
        List<ProjectItemSplitRelease> releaseList = Lists.newArrayList();
        // toMap throws IllegalStateException if two split rows share a map key, so getMapKey must
        // be unique within the project's split rows.
        Map<String, ProjectItemHierarchySplitVO> splitMap = hierarchySplitsAll.stream().collect(Collectors.toMap(ProjectItemHierarchySplitVO::getMapKey, Function.identity()));
        // Occupy and release totals are grouped by the same map key as the split rows so each
        // split row can look up its own figures. A key with no records gives null, which the loop
        // treats as zero.
        Map<String, BigDecimal> occupyMapWithTax = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey, Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithTax, BigDecimal::add)));
        Map<String, BigDecimal> occupyMapWithoutTax = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey, Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithoutTax, BigDecimal::add)));
        Map<String, BigDecimal> releaseMapWithTax = oldReleaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey, Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithTax, BigDecimal::add)));
        Map<String, BigDecimal> releaseMapWithoutTax = oldReleaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey, Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithoutTax, BigDecimal::add)));
        for (Map.Entry<String, ProjectItemHierarchySplitVO> entry : splitMap.entrySet()) {
            ProjectItemHierarchySplitVO projectItemHierarchySplitVO = entry.getValue();
            //释放记录
            ProjectItemSplitRelease splitRelease = new ProjectItemSplitRelease();
            BigDecimal releaseWithTax = releaseMapWithTax.get(entry.getKey()) == null ? BigDecimal.ZERO : releaseMapWithTax.get(entry.getKey());
            BigDecimal releaseWithOutTax = releaseMapWithoutTax.get(entry.getKey()) == null ? BigDecimal.ZERO : releaseMapWithoutTax.get(entry.getKey());
            //普通拆分行
            if (1 == projectItemHierarchySplitVO.getIsAvailable()) {
                //当前行金额占用情况
                BigDecimal occupyWithTax = occupyMapWithTax.get(entry.getKey()) == null ? BigDecimal.ZERO : occupyMapWithTax.get(entry.getKey());
                BigDecimal occupyWithoutTax = occupyMapWithoutTax.get(entry.getKey()) == null ? BigDecimal.ZERO : occupyMapWithoutTax.get(entry.getKey());
                // Releasable amount with tax = split amount - occupied - already released.
                // Example: 1000 split, 600 occupied, 100 released earlier leaves 300 to release.
                // Earlier releases are subtracted, so running this again only releases what is
                // left.
                BigDecimal surplusAmountWithTax = projectItemHierarchySplitVO.getAmountWithTax().subtract(occupyWithTax).subtract(releaseWithTax);
                //没有可释放的金额 直接跳过
                if (surplusAmountWithTax.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                //有可释放的金额写记录
                splitRelease.setReleaseAmountWithTax(surplusAmountWithTax);
                // The amount without tax is computed on its own and is not checked for being
                // positive; only the with-tax figure decides whether the row is skipped.
                splitRelease.setReleaseAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax().subtract(occupyWithoutTax).subtract(releaseWithOutTax));
            } else {
                // A non-available row acts as a parent: its children are the rows whose parentId
                // is this row's id and which share its year-month. The children's split amounts
                // count as occupied, in place of occupy records.
                List<ProjectItemHierarchySplitVO> childProjectItemHierarchySplitVOList = hierarchySplitsAll.stream().filter(item->projectItemHierarchySplitVO.getYearMonth().equals(item.getYearMonth()) &&
                        item.getParentId().equals(projectItemHierarchySplitVO.getId())).collect(Collectors.toList());
                // 子行占用部分
                BigDecimal occupyWithTax = childProjectItemHierarchySplitVOList.stream().map(ProjectItemHierarchySplitVO::getAmountWithTax).reduce(BigDecimal.ZERO,BigDecimal::add);
                BigDecimal occupyWithoutTax = childProjectItemHierarchySplitVOList.stream().map(ProjectItemHierarchySplitVO::getAmountWithoutTax).reduce(BigDecimal.ZERO,BigDecimal::add);
                //没有可释放的金额 （子拆分行占用金额已经超过父拆分行拆分金额）直接跳过
                if (projectItemHierarchySplitVO.getAmountWithTax().subtract(releaseWithTax).compareTo(occupyWithTax) <=0){
                    continue;
                }
                //有可释放的金额写记录
                splitRelease.setReleaseAmountWithTax(projectItemHierarchySplitVO.getAmountWithTax().subtract(occupyWithTax).subtract(releaseWithTax));
                splitRelease.setReleaseAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax().subtract(occupyWithoutTax).subtract(releaseWithOutTax));
            }
            splitRelease.setProjectCode(info.getProjectCode());
            splitRelease.setSplitRowNum(projectItemHierarchySplitVO.getSplitRowNum());
            splitRelease.setProjectItemCode(projectItemHierarchySplitVO.getItemCode());
            splitRelease.setExpenseTypeCode(projectItemHierarchySplitVO.getExpenseTypeCode());
            splitRelease.setHierarchyCode(projectItemHierarchySplitVO.getHierarchyCode());
            splitRelease.setExpenseMonth(projectItemHierarchySplitVO.getYearMonth());
            splitRelease.setMaterialTag(projectItemHierarchySplitVO.getMaterialTag());
            splitRelease.setMaterialRange(projectItemHierarchySplitVO.getMaterialRange());
            splitRelease.setMaterialSeriesRange(projectItemHierarchySplitVO.getMaterialSeriesRange());
            splitRelease.setMaterialTagType(projectItemHierarchySplitVO.getMaterialTagType());
            // The finance month never falls before the split row's own expense month: a row for
            // 202406 released in 202403 is booked to 202406, and a row for 202401 released in
            // 202403 is booked to 202403.
            splitRelease.setFinanceMonth(financeMonth > projectItemHierarchySplitVO.getYearMonth() ? financeMonth : projectItemHierarchySplitVO.getYearMonth());
            splitRelease.setBusinessZoneId(info.getBusinessZoneId());
            itemSplitReleaseMapper.setOperationUser(splitRelease,tokenUser);
            releaseList.add(splitRelease);
        }
        //修改拆分行是否已释放标志
        projectItemHierarchyMapper.updateIsRelease(projectItemHierarchyIds);
        itemSplitReleaseMapper.insertBatch(releaseList);
        return true;
    }


    @Override
    public Boolean projectSpecialFund(Long id, String projectStatusEnum) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Map<String, BigDecimal> decimalMapWithTax = new HashMap<>();
        Map<String, BigDecimal> decimalMapWithoutTax = new HashMap<>();
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectInfo.getProjectType());
        // A general project that is not a special fund needs no budget move, so the method returns
        // early. Other project types always go on.
        if (projectInfo.getProjectType().equals(ProjectTypeEnum.GENERAL.getCode()) && !projectInfo.getIsSpecialFund() ) {
            return true;
        }
        switch (projectTypeEnum) {
            case GENERAL:
                // For a general project, closing sums the occupied amounts, any other status the
                // released amounts, by item and expense month, so that each item's fund row gets
                // its own item's amounts (see occupyBudget). On submission occupyBudget merges the
                // fund rows per control dimension, so there they are summed by expense month only.
                boolean byItem = !projectStatusEnum.equals(ProjectStatusEnum.PENDING.getCode());
                if (projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                    List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, projectInfo.getProjectCode()));
                    decimalMapWithTax = occupyList.stream().collect(Collectors.groupingBy(item -> (byItem ? item.getProjectItemCode() + "_" : "") + item.getExpenseMonth(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithTax, BigDecimal::add)));
                    decimalMapWithoutTax = occupyList.stream().collect(Collectors.groupingBy(item -> (byItem ? item.getProjectItemCode() + "_" : "") + item.getExpenseMonth(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithoutTax, BigDecimal::add)));
                } else {
                    List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, projectInfo.getProjectCode()));
                    decimalMapWithTax = releaseList.stream().collect(Collectors.groupingBy(item -> (byItem ? item.getProjectItemCode() + "_" : "") + item.getExpenseMonth(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithTax, BigDecimal::add)));
                    decimalMapWithoutTax = releaseList.stream().collect(Collectors.groupingBy(item -> (byItem ? item.getProjectItemCode() + "_" : "") + item.getExpenseMonth(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithoutTax, BigDecimal::add)));
                }
                break;
            case DISCOUNT:
                if (projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                    List<ExecResultDiscount> execResultDiscounts = execResultDiscountMapper.selectList(new LambdaQueryWrapper<ExecResultDiscount>().eq(ExecResultDiscount::getProjectCode, projectInfo.getProjectCode()));
                    // Merge function is add, so several discount results on the same order date
                    // are summed rather than causing a duplicate-key error. For these result-based
                    // types, a status other than CLOSE leaves both maps empty.
                    decimalMapWithTax = execResultDiscounts.stream().collect(Collectors.toMap(ExecResultDiscount::getOrderDateStr, ExecResultDiscount::getDiscountAmountWithTax, BigDecimal::add));
                    decimalMapWithoutTax = execResultDiscounts.stream().collect(Collectors.toMap(ExecResultDiscount::getOrderDateStr, ExecResultDiscount::getDiscountAmount, BigDecimal::add));
                }
                break;
            case BOGO:
                if (projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                    List<ExecResultBogo> execResultBogos = execResultBogoMapper.selectList(new LambdaQueryWrapper<ExecResultBogo>().eq(ExecResultBogo::getProjectCode, projectInfo.getProjectCode()));
                    decimalMapWithTax = execResultBogos.stream().collect(Collectors.toMap(ExecResultBogo::getOrderDateStr, ExecResultBogo::getDiscountWithTax, BigDecimal::add));
                    decimalMapWithoutTax = execResultBogos.stream().collect(Collectors.toMap(ExecResultBogo::getOrderDateStr, ExecResultBogo::getDiscount, BigDecimal::add));
                }
                break;
            case SAMPLE_FEE:
                if (projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                    List<ExecResultSampling> execResultSamplings = execResultSamplingMapper.selectList(new LambdaQueryWrapper<ExecResultSampling>().eq(ExecResultSampling::getProjectCode, projectInfo.getProjectCode()));
                    decimalMapWithTax = execResultSamplings.stream().collect(Collectors.toMap(ExecResultSampling::getOrderDateStr, ExecResultSampling::getOrderAmountWithTax, BigDecimal::add));
                    decimalMapWithoutTax = execResultSamplings.stream().collect(Collectors.toMap(ExecResultSampling::getOrderDateStr, ExecResultSampling::getOrderAmount, BigDecimal::add));
                }
                break;
            case PRPO:
                if (projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                    List<ExecResultGr> execResultGrs = execResultGrMapper.selectList(new LambdaQueryWrapper<ExecResultGr>().eq(ExecResultGr::getProjectCode, projectInfo.getProjectCode()));
                    // Goods-receipt amounts are grouped by receipt date string, occupy amounts by
                    // expense month, and mergeMaps joins the two into one map per key.
                    Map<String, BigDecimal> grMapWithTax = execResultGrs.stream().collect(Collectors.toMap(ExecResultGr::getGrDateStr, ExecResultGr::getDeliveryWithTaxAmount, BigDecimal::add));
                    Map<String, BigDecimal> grMapWithoutTax = execResultGrs.stream().collect(Collectors.toMap(ExecResultGr::getGrDateStr, ExecResultGr::getDeliveryAmount, BigDecimal::add));
                    //费用占用明细
                    List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, projectInfo.getProjectCode()));
                    Map<String, BigDecimal> activityMapWithTax = occupyList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithTax, BigDecimal::add)));
                    Map<String, BigDecimal> activityMapWithoutTax = occupyList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithoutTax, BigDecimal::add)));
                    decimalMapWithTax = mergeMaps(grMapWithTax, activityMapWithTax);
                    decimalMapWithoutTax = mergeMaps(grMapWithoutTax, activityMapWithoutTax);
                }else {
                    List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, projectInfo.getProjectCode()));
                    decimalMapWithTax = releaseList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithTax, BigDecimal::add)));
                    decimalMapWithoutTax = releaseList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithoutTax, BigDecimal::add)));
                }
                break;
            default:
                // Reached for any project type not handled by a case above.
                Asserts.fail("项目类型不存在");
                break;
        }
        // The with-tax and without-tax maps are keyed by a month or date string (a general
        // project's by item code and month), and these are what get passed on to the budget step.
        return occupyBudget(projectInfo, projectStatusEnum, decimalMapWithTax, decimalMapWithoutTax);

    }

    @Override
    public List<ProjectVersionVO> getProjectVersion(String projectCode) {
        List<ProjectVersionVO> list = baseMapper.getProjectVersion(projectCode);
        // If two status enums share a code, the first one wins, so building the map cannot fail on
        // a duplicate key.
        Map<String, String> statusMap = Arrays.stream(ProjectStatusEnum.values()).collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage, (v1, v2) -> v1));
        list.forEach(item -> {
            item.setStatusName(I18nUtil.getMessage(statusMap.get(item.getStatus())));
        });
        return list;
    }

    @Override
    public IPage<ProjectPageListVO> pageListByActivity(ProjectListDTO projectListDto) {
        TokenUser tokenUser = getTokenUser();
        Page<ProjectInfo> page = MybatisPlusUtil.startPage(projectListDto);
        Page<ProjectInfo> projectInfoPage = getBaseMapper().selectInfoPageByActivity(page,projectListDto, "");
        if (CollUtil.isEmpty(projectInfoPage.getRecords())) {
            // With an empty page, the VOs are built with no lookup maps and the theme client is
            // never called.
            return projectInfoPage.convert(item -> item.toVo(null, null, null, null, null));
        }
        List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(projectInfoPage.getRecords().stream().map(ProjectInfo::getProjectTheme).collect(Collectors.toList())));
        // Duplicate theme codes keep the first name returned.
        Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
        Map<String, String> activityTypeNameMap = buildActivityTypeNameMap(projectInfoPage.getRecords());
        Map<String, String> statusMap =  Arrays.stream(ProjectStatusEnum.values()).collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage, (v1, v2) -> v1));
        // The "is mine" flag is true when the current user created the project.
        // tokenUser.getUserId() is dereferenced here, so it must be non-null for every record.
        return projectInfoPage.convert(item->item.toVo(statusMap,projectTopicsMap,activityTypeNameMap,tokenUser.getUserId().equals(item.getCreatedUserId()),null));
    }





    /**
     * This maps activity type code to name for all codes used by the given projects. Blank codes
     * are skipped, and for a duplicate code the first name wins. Empty input returns an empty map
     * without a query.
     */
    private Map<String, String> buildActivityTypeNameMap(List<ProjectInfo> projectInfoList) {
        if (CollUtil.isEmpty(projectInfoList)) {
            return Collections.emptyMap();
        }
        List<String> activityTypeCodes = projectInfoList.stream()
                .map(ProjectInfo::getActivityTypeCodes)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        if (CollUtil.isEmpty(activityTypeCodes)) {
            return Collections.emptyMap();
        }
        return activityTypeMapper.selectList(Wrappers.<ActivityType>lambdaQuery()
                        .in(ActivityType::getActivityTypeCode, activityTypeCodes))
                .stream()
                .collect(Collectors.toMap(ActivityType::getActivityTypeCode, ActivityType::getActivityTypeName, (left, right) -> left));
    }

    /**
     * This returns a new map, and neither input is modified. Values for the same key are summed,
     * for example {a=1} and {a=2, b=3} give {a=3, b=3}. A null map is treated as empty.
     */
    public static Map<String, BigDecimal> mergeMaps(Map<String, BigDecimal> map1, Map<String, BigDecimal> map2) {
        if (map1 == null) {
            map1 = new HashMap<>();
        }
        if (map2 == null) {
            map2 = new HashMap<>();
        }
        Map<String, BigDecimal> mergedMap = new HashMap<>(map1);
        for (Map.Entry<String, BigDecimal> entry : map2.entrySet()) {
            mergedMap.merge(entry.getKey(), entry.getValue(), BigDecimal::add);
        }
        return mergedMap;
    }

    /**
     * This sends the budget occupation for a project to the budget service. The amounts depend on
     * the given status code. Both maps are keyed by allocation time, or by item code and
     * allocation time, and must be non-null.
     */
    public Boolean occupyBudget(ProjectInfo projectInfo, String projectStatusEnum, Map<String, BigDecimal> decimalMapWithTax, Map<String, BigDecimal> decimalMapWithoutTax) {
        List<ProjectSpecialFundEntity> projectSpecialFundEntityList = new ArrayList<>();
        String status = null;
        if (projectStatusEnum.equals(ProjectStatusEnum.PENDING.getCode())) {
            // Entries sharing a control dimension are summed; amounts per allocation time are kept in tsMap
            projectSpecialFundEntityList.addAll(projectSpecialFundMapper
                    .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                            .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId())).stream().collect(Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> {
                        ProjectSpecialFundEntity k3 = new ProjectSpecialFundEntity();
                        Map<String, BigDecimal> tsMap = new HashMap<>();
                        if (k1.getTsMap() != null) {
                            tsMap.putAll(k1.getTsMap());
                        }
                        if (k2.getTsMap() != null) {
                            k2.getTsMap().forEach((time, ts) -> tsMap.merge(time, ts, BigDecimal::add));
                        }
                        // An entry without its own tsMap adds its ts to its allocation time, as
                        // to ts: 2024-01 with 10 and 2024-01 with 5 give 15 in the map.
                        if (k1.getTsMap() == null) {
                            tsMap.merge(k1.getAllocationTime(), k1.getTs(), BigDecimal::add);
                        }
                        if (k2.getTsMap() == null) {
                            tsMap.merge(k2.getAllocationTime(), k2.getTs(), BigDecimal::add);
                        }
                        // The merged entry keeps every other field from the first entry it met.
                        BeanUtils.copyProperties(k1, k3);
                        // This assumes ts is non-null on both entries, otherwise add throws.
                        k3.setTs(k2.getTs().add(k1.getTs()));
                        k3.setTsMap(tsMap);
                        return k3;
                    })).values());
            ProjectInfo calculateData = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                    .eq(ProjectInfo::getIsCalculate, true));
            if (calculateData != null) {
                // The entries of the last calculated version of the same project code are merged
                // the same way. They are added alongside the current ones so the two sets can be
                // compared per dimension below.
                projectSpecialFundEntityList.addAll(projectSpecialFundMapper
                        .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                                .eq(ProjectSpecialFundEntity::getProjectId, calculateData.getId())).stream()
                        .collect(Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> {
                            ProjectSpecialFundEntity k3 = new ProjectSpecialFundEntity();
                            Map<String, BigDecimal> tsMap = new HashMap<>();
                            if (k1.getTsMap() != null) {
                                tsMap.putAll(k1.getTsMap());
                            }
                            if (k2.getTsMap() != null) {
                                k2.getTsMap().forEach((time, ts) -> tsMap.merge(time, ts, BigDecimal::add));
                            }
                            if (k1.getTsMap() == null) {
                                tsMap.merge(k1.getAllocationTime(), k1.getTs(), BigDecimal::add);
                            }
                            if (k2.getTsMap() == null) {
                                tsMap.merge(k2.getAllocationTime(), k2.getTs(), BigDecimal::add);
                            }
                            BeanUtils.copyProperties(k1, k3);
                            k3.setTs(k2.getTs().add(k1.getTs()));
                            k3.setTsMap(tsMap);
                            return k3;
                        }))
                        .values());
            }
            // Per control dimension keep the larger of the current and the last calculated amount
            Map<Long, ProjectSpecialFundEntity> projectSpecialFundEntityMap = projectSpecialFundEntityList.stream().collect(Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> k1.getTs().compareTo(k2.getTs()) > 0 ? k1 : k2));
            // Expand merged entries back into one entry per allocation time
            projectSpecialFundEntityList = projectSpecialFundEntityMap.values().stream().flatMap(item -> {
                if (item.getTsMap() != null) {
                    return item.getTsMap().entrySet().stream().map(obj -> {
                        ProjectSpecialFundEntity entity = new ProjectSpecialFundEntity();
                        BeanUtils.copyProperties(item, entity);
                        entity.setTs(obj.getValue());
                        entity.setAllocationTime(obj.getKey());
                        return entity;
                    });
                }
                return Stream.of(item);
            }).collect(Collectors.toList());
            status = ProjectStatusEnum.PENDING.getCode();
        }
        if (projectStatusEnum.equals(ProjectStatusEnum.REJECTED.getCode())) {
            ProjectInfo calculateData = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                    .eq(ProjectInfo::getIsCalculate, true));
            if (calculateData != null) {
                List<ProjectSpecialFundEntity> oldProjectSpecialFundEntityList = projectSpecialFundMapper
                        .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                                .eq(ProjectSpecialFundEntity::getProjectId, calculateData.getId()));
                // On REJECTED, the last calculated version's entries are sent as they are, with
                // status APPROVED. If no calculated version exists, the list stays empty.
                projectSpecialFundEntityList.addAll(oldProjectSpecialFundEntityList);
            }
            status = ProjectStatusEnum.APPROVED.getCode();
        }
        if (projectStatusEnum.equals(ProjectStatusEnum.APPROVED.getCode()) || projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
            projectSpecialFundEntityList.addAll(projectSpecialFundMapper
                    .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                            .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId())));
            status = ProjectStatusEnum.APPROVED.getCode();
        }
        List<ProjectItem> projectItems = projectItemMapper.selectList(
                Wrappers.<ProjectItem>lambdaQuery()
                        .eq(ProjectItem::getProjectId, projectInfo.getId())
                        .select(ProjectItem::getDetailIndex, ProjectItem::getTaxRate));
        // The map is keyed by detailIndex, and items with a null index are dropped. When two items
        // share an index, the later one wins.
        Map<Integer, BigDecimal> projectItemTaxRateMap = CollUtil.isEmpty(projectItems)
                ? Collections.emptyMap()
                : projectItems.stream()
                .filter(item -> ObjectUtil.isNotNull(item.getDetailIndex()))
                .collect(Collectors.toMap(
                        ProjectItem::getDetailIndex,
                        item -> ObjectUtil.isNotNull(item.getTaxRate()) ? item.getTaxRate() : BigDecimal.ZERO,
                        (v1, v2) -> v2));
        // If the status matches none of the branches above, status stays null and the detail list
        // is empty.
        BudgetOccupyTsDTO budgetOccupyTsDTO = new BudgetOccupyTsDTO(projectInfo.getProjectCode(), status, null);
        List<BudgetOccupyTsDTO.Detailed> detailedList = projectSpecialFundEntityList.stream().map(item -> {
            BudgetOccupyTsDTO.Detailed detailed = new BudgetOccupyTsDTO.Detailed();
            detailed.setAllocationTime(item.getAllocationTime());
            detailed.setControlDimensionId(item.getControlDimensionId());
            detailed.setAllocationDimensionId(item.getAllocationDimensionId());
            Integer projectBudgetIndex = item.getIndex();
            detailed.setProjectBudgetIndex(projectBudgetIndex);
            // A budget index that has no matching item, or an item with a null tax rate, gets rate
            // zero. With rate zero the net amount equals the gross amount.
            detailed.setTaxRate(projectItemTaxRateMap.getOrDefault(projectBudgetIndex, BigDecimal.ZERO));
            // A fund row takes its own item's amounts where the maps hold them per item (the item
            // code is the project code and the index, e.g. 001), else those of its allocation time.
            String itemKey = projectInfo.getProjectCode() + String.format("%03d", projectBudgetIndex) + "_" + item.getAllocationTime();
            String key = decimalMapWithTax.containsKey(itemKey) ? itemKey : item.getAllocationTime();
            if (!projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                BigDecimal taxFactor = BigDecimal.ONE.add(detailed.getTaxRate());
                // For every status except CLOSE, the amount sent is the fund amount less the
                // amount already deducted for that allocation time. A missing allocation time
                // counts as zero deducted.
                detailed.setTsWithTax(item.getTs().subtract(decimalMapWithTax.getOrDefault(key, BigDecimal.ZERO)));
                // The net amount is ts divided by (1 + tax rate), rounded half-up to 2 places, and
                // then the amount already deducted for that allocation time is subtracted. For
                // example, ts 113.00 at rate 0.13 gives 100.00, and a deducted 20.00 leaves 80.00.
                detailed.setTsWithoutTax(item.getTs().divide(taxFactor, 2, RoundingMode.HALF_UP).subtract(decimalMapWithoutTax.getOrDefault(key, BigDecimal.ZERO)));
            } else {
                // On CLOSE, only the deducted amounts for each allocation time are sent, and the
                // fund amount itself is ignored.
                detailed.setTsWithTax(decimalMapWithTax.getOrDefault(key, BigDecimal.ZERO));
                detailed.setTsWithoutTax(decimalMapWithoutTax.getOrDefault(key, BigDecimal.ZERO));
            }
            return detailed;
        }).collect(Collectors.toList());
        budgetOccupyTsDTO.setDetailedList(detailedList);
        try {
            // This sets the caller context for the business zone before the remote call. Any
            // failure in the setup or in the remote call is only logged, and the method still
            // returns true.
            getTokenUserWithBuId(projectInfo.getBusinessZoneId());
            budgetClient.occupySave(Arrays.asList(budgetOccupyTsDTO));
        } catch (Exception e) {
            log.info(String.format("预算占用报错，传参%s", JSON.toJSONString(budgetOccupyTsDTO)));
            log.error(e.getMessage());
        }
        return true;
    }

    @BusinessLog(operationType = BusinessOperationEnum.ROLLBACK, businessType = "project")
    @Override
    public Boolean reBack(Long id) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        // Only a project in RE_OPEN status can be rolled back.
        Asserts.fail(!Arrays.asList(ProjectStatusEnum.RE_OPEN.getCode()).contains(projectInfo.getStatus()), "方案不能回退");
        ProjectInfo oldProjectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                .eq(ProjectInfo::getIsCalculate, true));
        // The last calculated version is made effective again before the reopened copy and its
        // child rows are removed.
        if (oldProjectInfo != null) {
            oldProjectInfo.setIsEffective(true);
            baseMapper.updateById(oldProjectInfo);
        }
        baseMapper.deleteById(id);
        projectRangeMapper.delete(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id));
        projectSpecialFundMapper.delete(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, id));
        projectAgreementTemplateServiceImpl.delete(id);
        projectItemDiscountMapper.delete(Wrappers.<ProjectItemDiscount>lambdaQuery().eq(ProjectItemDiscount::getProjectId, id));
        projectItemPrpoMapper.delete(Wrappers.<ProjectItemPrpo>lambdaQuery().eq(ProjectItemPrpo::getProjectId, id));
        projectItemBogoMapper.delete(Wrappers.<ProjectItemBogo>lambdaQuery().eq(ProjectItemBogo::getProjectId, id));
        List<Long> samplingIdList = projectItemSamplingMapper.selectList(Wrappers.<ProjectItemSampling>lambdaQuery()
                        .eq(ProjectItemSampling::getProjectId, id))
                .stream().map(ProjectItemSampling::getId)
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(samplingIdList)) {
            // The sampling ids are collected first because the detail rows are linked by itemId
            // and not by project id. Both deletes are skipped when there are no sampling rows.
            projectItemSamplingMapper.deleteBatchIds(samplingIdList);
            projectItemSamplingDetailMapper.delete(Wrappers.<ProjectItemSamplingDetail>lambdaQuery()
                    .in(ProjectItemSamplingDetail::getItemId, samplingIdList));
        }
        // The split step runs only for a restored calculated version of GENERAL type.
        if (oldProjectInfo != null && ProjectTypeEnum.GENERAL.getCode().equals(oldProjectInfo.getProjectType())) {
            toDoSplitBusiness(oldProjectInfo);
        }
        return true;
    }

    @Override
    public ProjectInfo lastCalculateInfo(String projectCode) {
        return baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true));
    }

    @Override
    public Integer updateProjectInfo(ProjectInfo projectInfo) {
        return baseMapper.updateById(projectInfo);
    }

    /**
     * This joins non-empty values, trimmed, with commas. It returns null for a null or empty list,
     * or when every value is empty. For example, [" a", "", "b"] gives "a,b".
     */
    private static String listToStr(List<String> list) {
        if (CollUtil.isEmpty(list)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String val : list) {
            if (ObjectUtil.isEmpty(val)) {
                continue;
            }
            sb.append(val.trim()).append(",");
        }
        if (sb.length() == 0) {
            return null;
        }
        return sb.substring(0, sb.lastIndexOf(","));
    }

    @Override
    public List<String> queryExpenseCodes(String projectCode, String functionCode) {
        ProjectInfo projectInfo = this.lastCalculateInfo(projectCode);
        // Results are limited to items under the hierarchy chain of the function code for the
        // current user. An empty chain returns an empty list.
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        String sql = HierarchySqlBuilder.buildHierarchySql("b.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        // This uses the last calculated version of the project, which must exist, otherwise getId
        // throws.
        List<ProjectItem> projectItems = projectItemMapper.selectListByHierarchyCodesAndProjectId(sql, projectInfo.getId(), LocalDate.now());
        return projectItems.stream().map(ProjectItem::getExpenseTypeCode).distinct().collect(Collectors.toList());
    }

    @Override
    public ProjectItem getProjectItem(String projectCode, String expenseCode) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        // An unknown project code returns null instead of failing.
        if (projectInfo == null || projectInfo.getId() == null) {
            return null;
        }
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .eq(ProjectItem::getProjectId, projectInfo.getId())
                .eq(ProjectItem::getExpenseTypeCode, expenseCode));
        // Exactly one item must match the project and expense code. Zero or several matches fail.
        Asserts.fail(CollUtil.isEmpty(projectItems), "方案类型匹配不到方案条款");
        Asserts.fail(projectItems.size() > 1, "方案类型匹配到多条方案条款");
        return projectItems.get(0);
    }


    /**
     * Gathers the items of this project code for one expense type. When the record found is not
     * the effective one, the effective record's items are added too, but only while that record is
     * still pending. Returns an empty list, never null, when the project is not found.
     */
    @Override
    public List<ProjectItem> getApprovalAndPendingProjectItem(String projectCode, String expenseCode) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if(projectInfo == null){
            return new ArrayList<>();
        }
        List<Long> projectIdList = new ArrayList<>();
        projectIdList.add(projectInfo.getId());
        // Both records share one project code and differ in their effective flag. Querying with
        // isEffective=true finds the other version only when the current one is not effective.
        if(!projectInfo.getIsEffective()){
            ProjectInfo projectInfo1 = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, projectCode)
                    .eq(ProjectInfo::getIsEffective, true));
            if(projectInfo1!=null && ProjectStatusEnum.PENDING.getCode().equals(projectInfo1.getStatus())){
                projectIdList.add(projectInfo1.getId());
            }
        }
        // An IN over one or two ids covers both versions in a single query.
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .in(ProjectItem::getProjectId, projectIdList)
                .eq(ProjectItem::getExpenseTypeCode, expenseCode));
        return projectItems;
    }

    /**
     * An empty or null expenseCodes list turns the IN condition off, so every item of the project
     * comes back. Returns null, not an empty list, when the project or its id is missing.
     */
    @Override
    public List<ProjectItem> getProjectItemList(String projectCode, List<String> expenseCodes) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if(projectInfo == null || projectInfo.getId() == null){
            return  null;
        }
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .eq(ProjectItem::getProjectId, projectInfo.getId())
                .in(CollUtil.isNotEmpty(expenseCodes), ProjectItem::getExpenseTypeCode, expenseCodes));
        return  projectItems;
    }

    /**
     * Merges the ranges of the matched items into one VO by taking, field by field, the
     * intersection of the first two ranges only. Any ranges past index 1 are not read. An empty
     * list means the field is unrestricted. A true noneX flag means both sides had values but
     * nothing in common.
     */
    @Override
    public ProjectRangeVO getProjectRange(String projectCode, String expenseCode) {
        List<ProjectItem> projectItems = getApprovalAndPendingProjectItem(projectCode, expenseCode);
        if(CollUtil.isEmpty(projectItems)){
            return new ProjectRangeVO();
        }
        // The item ids come from getApprovalAndPendingProjectItem, so there are usually one or two
        // of them. Any ranges found are read in query order.
        List<ProjectRange> projectRanges = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery()
                .in(ProjectRange::getProjectItemId, projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
        if(CollUtil.isNotEmpty(projectRanges)){
            List<ProjectRangeVO> projectRangeVOList = projectRanges.stream().map(this::toProjectRangeVO).collect(Collectors.toList());
            //获取范围交集
            if(projectRangeVOList.size()==1){
                return projectRangeVOList.get(0);
            }
            // The first VO is edited in place and returned. A field that no branch below touches
            // keeps the first range's value.
            ProjectRangeVO projectRangeVO = projectRangeVOList.get(0);
            //层级
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getHierarchyRange()) ||
                    CollUtil.isNotEmpty(projectRangeVOList.get(1).getHierarchyRange())){
                // For example, [A,B] with [B,C] gives [B]. [A] with [C] gives an empty list, which
                // sets noneHierarchy. [A] with an empty list gives [A]. The outer check guarantees
                // that at least one side is non-empty, so the result here is never null.
                List<String> hierarchyRange = this.intersection(
                        projectRangeVOList.get(0).getHierarchyRange(),
                        projectRangeVOList.get(1).getHierarchyRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(hierarchyRange)){
                    projectRangeVO.setHierarchyRange(hierarchyRange);
                }else if(hierarchyRange!=null){
                    projectRangeVO.setHierarchyRange(null);
                    projectRangeVO.setNoneHierarchy(true);
                }else{
                    projectRangeVO.setHierarchyRange(null);
                    projectRangeVO.setNoneHierarchy(false);
                }
            }
            //客商
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getSoldToRange()) ||
                    CollUtil.isNotEmpty(projectRangeVOList.get(1).getSoldToRange())){
                List<String> soldToRange = this.intersection(
                        projectRangeVOList.get(0).getSoldToRange(),
                        projectRangeVOList.get(1).getSoldToRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(soldToRange)){
                    projectRangeVO.setSoldToRange(soldToRange);
                }else if(soldToRange != null){
                    projectRangeVO.setSoldToRange(null);
                    projectRangeVO.setNoneSoldTo(true);
                }else{
                    projectRangeVO.setSoldToRange(null);
                    projectRangeVO.setNoneSoldTo(false);
                }

            }
            //渠道
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getChannelRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getChannelRange())){
                List<String> channelRange = this.intersection(
                        projectRangeVOList.get(0).getChannelRange(),
                        projectRangeVOList.get(1).getChannelRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(channelRange)){
                    projectRangeVO.setChannelRange(channelRange);
                }else if(channelRange != null){
                    projectRangeVO.setChannelRange(null);
                    projectRangeVO.setNoneChannel(true);
                }else{
                    projectRangeVO.setChannelRange(null);
                    projectRangeVO.setNoneChannel(false);
                }
            }
            //经销商类型
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getDistributorTypeRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getDistributorTypeRange())){
                List<String> distributorTypeRange = this.intersection(
                        projectRangeVOList.get(0).getDistributorTypeRange(),
                        projectRangeVOList.get(1).getDistributorTypeRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(distributorTypeRange)){
                    projectRangeVO.setDistributorTypeRange(distributorTypeRange);
                }else if(distributorTypeRange != null){
                    projectRangeVO.setDistributorTypeRange(null);
                    projectRangeVO.setNoneDistributorType(true);
                }else{
                    projectRangeVO.setDistributorTypeRange(null);
                    projectRangeVO.setNoneDistributorType(false);
                }
            }
            //客商特性
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getAccountGroupRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getAccountGroupRange())){
                List<String> accountGroupRange = this.intersection(
                        projectRangeVOList.get(0).getAccountGroupRange(),
                        projectRangeVOList.get(1).getAccountGroupRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(accountGroupRange)){
                    projectRangeVO.setAccountGroupRange(accountGroupRange);
                }else if(accountGroupRange != null){
                    projectRangeVO.setAccountGroupRange(null);
                    projectRangeVO.setNoneAccountGroup(true);
                }else{
                    projectRangeVO.setAccountGroupRange(null);
                    projectRangeVO.setNoneAccountGroup(false);
                }

            }
            //门店管控特性
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreRetailAttributeRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreRetailAttributeRange())){
                List<String> storeRetailAttributeRange = this.intersection(
                        projectRangeVOList.get(0).getStoreRetailAttributeRange(),
                        projectRangeVOList.get(1).getStoreRetailAttributeRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeRetailAttributeRange)){
                    projectRangeVO.setStoreRetailAttributeRange(storeRetailAttributeRange);
                }else if(storeRetailAttributeRange != null){
                    projectRangeVO.setStoreRetailAttributeRange(null);
                    projectRangeVO.setNoneStoreRetailAttribute(true);
                }else{
                    projectRangeVO.setStoreRetailAttributeRange(null);
                    projectRangeVO.setNoneStoreRetailAttribute(false);
                }

            }
            //城市等级
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreCityLevelRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreCityLevelRange())){
                List<String> storeCityLevelRange = this.intersection(
                        projectRangeVOList.get(0).getStoreCityLevelRange(),
                        projectRangeVOList.get(1).getStoreCityLevelRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeCityLevelRange)){
                    projectRangeVO.setStoreCityLevelRange(storeCityLevelRange);
                }else if(storeCityLevelRange != null){
                    projectRangeVO.setStoreCityLevelRange(null);
                    projectRangeVO.setNoneStoreCityLevel(true);
                }else{
                    projectRangeVO.setStoreCityLevelRange(null);
                    projectRangeVO.setNoneStoreCityLevel(false);
                }

            }
            //门店区域级别
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreAreaLevelRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreAreaLevelRange())){
                List<String> storeAreaLevelRange = this.intersection(
                        projectRangeVOList.get(0).getStoreAreaLevelRange(),
                        projectRangeVOList.get(1).getStoreAreaLevelRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeAreaLevelRange)){
                    projectRangeVO.setStoreAreaLevelRange(storeAreaLevelRange);
                }else if(storeAreaLevelRange != null){
                    projectRangeVO.setStoreAreaLevelRange(null);
                    projectRangeVO.setNoneStoreAreaLevel(true);
                }else{
                    projectRangeVO.setStoreAreaLevelRange(null);
                    projectRangeVO.setNoneStoreAreaLevel(false);
                }
            }
            //门店类型
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreStatsRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreStatsRange())){
                List<String> storeStatsRange = this.intersection(
                        projectRangeVOList.get(0).getStoreStatsRange(),
                        projectRangeVOList.get(1).getStoreStatsRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeStatsRange)){
                    projectRangeVO.setStoreStatsRange(storeStatsRange);
                }else if(storeStatsRange != null){
                    projectRangeVO.setStoreStatsRange(null);
                    projectRangeVO.setNoneStoreStats(true);
                }else{
                    projectRangeVO.setStoreStatsRange(null);
                    projectRangeVO.setNoneStoreStats(false);
                }
            }
            //门店
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreRange())){
                List<String> storeRange = this.intersection(
                        projectRangeVOList.get(0).getStoreRange(),
                        projectRangeVOList.get(1).getStoreRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeRange)){
                    projectRangeVO.setStoreRange(storeRange);
                }else if(storeRange != null ){
                    projectRangeVO.setStoreRange(null);
                    projectRangeVO.setNoneStore(true);
                }else{
                    projectRangeVO.setStoreRange(null);
                    projectRangeVO.setNoneStore(false);
                }
            }
            //物料范围类型
            if(MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(0).getMaterialTagType()) ||
                    MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(1).getMaterialTagType())){
                if(!MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(0).getMaterialTagType())){
                    projectRangeVO.setMaterialTagType(projectRangeVOList.get(0).getMaterialTagType());
                    projectRangeVO.setMaterialSeriesRange(projectRangeVOList.get(0).getMaterialSeriesRange());
                    projectRangeVO.setMaterialTag(projectRangeVOList.get(0).getMaterialTag());
                    projectRangeVO.setMaterialRange(projectRangeVOList.get(0).getMaterialRange());
                }
                if(!MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(1).getMaterialTagType())){
                    projectRangeVO.setMaterialTagType(projectRangeVOList.get(1).getMaterialTagType());
                    projectRangeVO.setMaterialSeriesRange(projectRangeVOList.get(1).getMaterialSeriesRange());
                    projectRangeVO.setMaterialTag(projectRangeVOList.get(1).getMaterialTag());
                    projectRangeVO.setMaterialRange(projectRangeVOList.get(1).getMaterialRange());
                }
            }else{
                //都是sku
                if(MaterialScopeTabEnum.SKU.code.equals(projectRangeVOList.get(0).getMaterialTagType()) &&
                        MaterialScopeTabEnum.SKU.code.equals(projectRangeVOList.get(1).getMaterialTagType()) ){
                    List<String> materialRange = this.intersection(
                            projectRangeVOList.get(0).getMaterialRange(),
                            projectRangeVOList.get(1).getMaterialRange());
                    //有第一个有第二个去交集
                    if(CollUtil.isNotEmpty(materialRange)){
                        projectRangeVO.setMaterialRange(materialRange);
                    }else if(materialRange != null){
                        projectRangeVO.setMaterialRange(null);
                        projectRangeVO.setNoneMaterial(true);
                    }else{
                        projectRangeVO.setMaterialRange(null);
                        projectRangeVO.setNoneMaterial(false);
                    }
                }
                //都是tag
                if(MaterialScopeTabEnum.TAG.code.equals(projectRangeVOList.get(0).getMaterialTagType()) && MaterialScopeTabEnum.TAG.code.equals(projectRangeVOList.get(1).getMaterialTagType())){
                    // Tags are Long ids, so this uses the Long version of the same rule.
                    List<Long> materialTag = this.intersectionForLong(
                            projectRangeVOList.get(0).getMaterialTag(),
                            projectRangeVOList.get(1).getMaterialTag());
                    //有第一个有第二个去交集
                    if(CollUtil.isNotEmpty(materialTag)){
                        projectRangeVO.setMaterialTag(materialTag);
                    }else if(materialTag != null){
                        projectRangeVO.setMaterialTag(null);
                        projectRangeVO.setNoneMaterialTag(true);
                    }else{
                        projectRangeVO.setMaterialTag(null);
                        projectRangeVO.setNoneMaterialTag(false);
                    }
                }
            }
            //系列
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getMaterialSeriesRange())  || CollUtil.isNotEmpty(projectRangeVOList.get(1).getMaterialSeriesRange())){
                List<String> materialSeriesRange = this.intersection(
                        projectRangeVOList.get(0).getMaterialSeriesRange(),
                        projectRangeVOList.get(1).getMaterialSeriesRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(materialSeriesRange)){
                    projectRangeVO.setMaterialSeriesRange(materialSeriesRange);
                }else if(materialSeriesRange != null){
                    projectRangeVO.setMaterialSeriesRange(null);
                    projectRangeVO.setNoneMaterialSeries(true);
                }else{
                    projectRangeVO.setMaterialSeriesRange(null);
                    projectRangeVO.setNoneMaterialSeries(false);
                }
            }
            return projectRangeVO;
        }
        // Reached when the items exist but none of them has a range row. Callers get an empty VO,
        // not null.
        return  new ProjectRangeVO();
    }
    //根据不同情况获取交集
    private List<String> intersection(List<String> list1,List<String> list2){
        if(CollUtil.isNotEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            // Hutool returns a List-backed collection here, which is why the cast holds. A value
            // that repeats on both sides is kept as many times as its smaller count.
            return (List<String>) CollUtil.intersection(list1, list2);
        }else if(CollUtil.isNotEmpty(list1)&&CollUtil.isEmpty(list2)){
            return list1;
        }else if(CollUtil.isEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            return list2;
        }else{
            return null;
        }
    }
    //根据不同情况获取交集
    private List<Long> intersectionForLong(List<Long> list1,List<Long> list2){
        if(CollUtil.isNotEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            return (List<Long>) CollUtil.intersection(list1, list2);
        }else if(CollUtil.isNotEmpty(list1)&&CollUtil.isEmpty(list2)){
            return list1;
        }else if(CollUtil.isEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            return list2;
        }else{
            return null;
        }
    }

    /**
     * Copies the stored range and turns its hierarchy and channel codes into business codes,
     * including children. A null input gives an empty VO, with no default material type.
     */
    private ProjectRangeVO toProjectRangeVO(ProjectRange projectRange) {
        ProjectRangeVO projectRangeVO = new ProjectRangeVO();
        if (projectRange == null) {
            return projectRangeVO;
        }
        // Spring copies properties by matching names and types. Any VO fields with no entity
        // counterpart stay at their defaults.
        BeanUtils.copyProperties(projectRange, projectRangeVO);
        //层级编码转业务编码
        if (CollUtil.isNotEmpty(projectRangeVO.getHierarchyRange())) {
            // This is a remote call for each range that has hierarchy codes. The result lists
            // child nodes, so the range grows to cover lower levels, and that widened list is what
            // the intersection later compares. The null argument leaves the second filter unset.
            List<String> hierarchyRange = FeignUtil.data(customerRelatedClient.getHierarchyVOChildList(projectRangeVO.getHierarchyRange(), null)).stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
            projectRangeVO.setHierarchyRange(hierarchyRange);
        }
        //渠道编码转业务编码
        if (CollUtil.isNotEmpty(projectRangeVO.getChannelRange())) {
            // This is the same widening for channels, through a separate remote call.
            List<String> channelRange = FeignUtil.data(customerRelatedClient.getChildDataByCodeAndLevel(projectRangeVO.getChannelRange(), null)).stream().map(ChannelVO::getChannelCode).collect(Collectors.toList());
            projectRangeVO.setChannelRange(channelRange);
        }
        // A blank type counts as "all materials". The ALL checks in getProjectRange depend on this
        // default being set.
        if (StringUtils.isBlank(projectRangeVO.getMaterialTagType())) {
            projectRangeVO.setMaterialTagType(MaterialSelectEnum.ALL.getCode());
        }
        return projectRangeVO;
    }

    /**
     * Lists the ranges of every item in the project, not merged, with the same hierarchy and
     * channel widening as toProjectRangeVO. An empty expenseCodes list means all expense types.
     * Returns null when the project is missing, and an empty list when no items or ranges exist.
     */
    @Override
    public List<ProjectRangeVO> getProjectRangeList(String projectCode, List<String> expenseCodes) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if (projectInfo == null || projectInfo.getId() == null) {
            return null;
        }
        // Only the id column is selected, since nothing else of the item is used.
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .eq(ProjectItem::getProjectId, projectInfo.getId())
                .in(CollUtil.isNotEmpty(expenseCodes), ProjectItem::getExpenseTypeCode, expenseCodes)
                .select(ProjectItem::getId));
        List<ProjectRangeVO> projectRangeVOS = new ArrayList<>();
        if (CollUtil.isNotEmpty(projectItems)) {
            List<Long> ids = projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList());
            List<ProjectRange> projectRanges = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery()
                    .in(ProjectRange::getProjectItemId, ids));
            if (CollUtil.isNotEmpty(projectRanges)) {
                for (ProjectRange projectRange : projectRanges) {
                    ProjectRangeVO projectRangeVO = new ProjectRangeVO();
                    if (ObjectUtil.isNotEmpty(projectRange)) {
                        BeanUtils.copyProperties(projectRange, projectRangeVO);
                        // projectItemId is set again after the bulk copy, so each VO always
                        // carries the id of the item that owns it, whatever the copy did.
                        projectRangeVO.setProjectItemId(projectRange.getProjectItemId());
                    }
                    //层级编码转业务编码
                    if (CollUtil.isNotEmpty(projectRangeVO.getHierarchyRange())) {
                        // This is one remote call per range row, so cost grows with the number of
                        // ranges.
                        List<String> hierarchyRange = FeignUtil.data(customerRelatedClient.getHierarchyVOChildList(projectRangeVO.getHierarchyRange(), null)).stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
                        projectRangeVO.setHierarchyRange(hierarchyRange);
                    }
                    //渠道编码转业务编码
                    if (CollUtil.isNotEmpty(projectRangeVO.getChannelRange())) {
                        List<String> channelRange = FeignUtil.data(customerRelatedClient.getChildDataByCodeAndLevel(projectRangeVO.getChannelRange(), null)).stream().map(ChannelVO::getChannelCode).collect(Collectors.toList());
                        projectRangeVO.setChannelRange(channelRange);
                    }
                    if (StringUtils.isBlank(projectRangeVO.getMaterialTagType())) {
                        projectRangeVO.setMaterialTagType(MaterialSelectEnum.ALL.getCode());
                    }
                    projectRangeVOS.add(projectRangeVO);
                }
            }
        }
        return projectRangeVOS;
    }












    @Override
    public Long getProjectIdByCode(String projectCode) {
        // Throws a NullPointerException when no calculable project has this code, because getId is
        // called on the selectOne result.
        return this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true)).getId();
    }

    @Override
    public List<ProjectInfo> queryProjectByCodes(List<String> projectCodes) {
        // An empty or null list returns at once, so the mapper never builds an IN clause with no
        // values.
        if (CollUtil.isEmpty(projectCodes)) {
            return Collections.emptyList();
        }
        return baseMapper.queryProjectByCodes(projectCodes);
    }

    @Override
    public List<DimensionWithoutTimeDTO> getBoByprojectCode(String projectCode) {
        ProjectInfo projectInfo = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true));
        // Fails when no calculable project has this code, before its id is used below.
        Asserts.fail(projectInfo == null, "方案不可使用,或不存在");

        List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId()));
        // Special fund rows are grouped by index; each group holds one dimension set and only its
        // first row's dimension JSON is parsed.
        Map<Integer, List<ProjectSpecialFundEntity>> collect = projectSpecialFundEntities.stream().collect(Collectors.groupingBy(ProjectSpecialFundEntity::getIndex));

        //解析维度数组转换集合
        List<DimensionWithoutTimeDTO> dimensionWithoutTimeDTOS = new ArrayList<>();
        for (Map.Entry<Integer, List<ProjectSpecialFundEntity>> entry : collect.entrySet()) {
            List<ProjectSpecialFundEntity> list = entry.getValue();
            String dimensionJson = list.get(0).getDimensionJson();
            DimensionWithoutTimeDTO dimensionWithoutTimeDTO = JSON.parseObject(dimensionJson, DimensionWithoutTimeDTO.class);
            dimensionWithoutTimeDTOS.add(dimensionWithoutTimeDTO);
        }
        return dimensionWithoutTimeDTOS;
    }

    @Override
    public List<ProjectItemSplitOccupy> getProjectOccupyInfo(List<String> projectItemCodes) {
        return projectItemSplitOccupyMapper.getProjectOccupyInfo(projectItemCodes);
    }

    @Override
    public List<ProjectExecutionInfoVO> getExecutionInfo(String projectCode, String functionCode) {
        // The functionCode argument is not passed on; the query always receives null for it.
        List<ProjectExecutionInfoVO> list = baseMapper.getExecutionInfo(projectCode, null);
        if (CollUtil.isEmpty(list)) {
            return Collections.emptyList();
        }
        // 1.去重：相同活动明细行号与活动编号只保留一条，优先取 PENDING 状态
        Collection<ProjectExecutionInfoVO> projectExecutionInfoVOS = list.stream().collect(Collectors.toMap(item -> item.getActivityItemCode() + item.getActivityCode(), Function.identity(), (o1, o2) -> {
            if (!o1.getStatus().equals(ActivityStatusEnum.PENDING.getCode()) && o2.getStatus().equals(ActivityStatusEnum.PENDING.getCode()))
                return o2;
            return o1;
        })).values();
        // Rows for the same project item and activity are merged into one: tax amounts are summed
        // and every contributing activity item code is gathered into activityItemCodes, so later
        // lookups cover all merged lines. Example: two lines of 100 and 50 under one project item
        // and activity give one row of 150 with both item codes.
        Map<String, ProjectExecutionInfoVO> projectExecutionInfoVOMap = projectExecutionInfoVOS.stream().collect(Collectors.toMap(
                item -> item.getProjectItemCode() + item.getActivityCode(), Function.identity(), (o1, o2) -> {
                    o1.setAmountWithTax(BigDecimalUtil.add(o1.getAmountWithTax(), o2.getAmountWithTax()));
                    o1.setAmountWithoutTax(BigDecimalUtil.add(o1.getAmountWithoutTax(), o2.getAmountWithoutTax()));
                    Set<String> activityItemCodes = new HashSet<>();
                    activityItemCodes.add(o1.getActivityItemCode());
                    activityItemCodes.add(o2.getActivityItemCode());
                    // Both sides may already carry merged codes from earlier merges of the same
                    // key, so their lists are folded into the set as well; the set drops repeated
                    // codes.
                    if (CollUtil.isNotEmpty(o2.getActivityItemCodes())) {
                        activityItemCodes.addAll(o2.getActivityItemCodes());
                    }
                    if (CollUtil.isNotEmpty(o1.getActivityItemCodes())) {
                        activityItemCodes.addAll(o1.getActivityItemCodes());
                    }
                    o1.setActivityItemCodes(new ArrayList<>(activityItemCodes));
                    return o1;
                }));

        // A row that was never merged has no activityItemCodes list, so its single
        // activityItemCode stands in for it; the result is the full set of item codes sent to
        // closure, payment and accrual lookups.
        List<String> activityItemCodes = projectExecutionInfoVOMap.values().stream().flatMap(item -> item.getActivityItemCodes() == null ? Stream.of(item.getActivityItemCode()) : item.getActivityItemCodes().stream()).collect(Collectors.toList());
        List<ActivityClosureListVO> activityClosureListVOS = FeignUtil.data(activityClosureClient.getActivityClosureLog("", activityItemCodes));
        Map<String, List<ActivityClosureListVO>> activityClosureListMap = activityClosureListVOS.stream().collect(Collectors.groupingBy(ActivityClosureListVO::getActivityItemCode));

        // 获取支付金额
        Map<String, ActivityPaymentListVO> paymentAmountMap = FeignUtil.data(paymentClient.queryPaymentList(activityItemCodes)).stream().collect(Collectors.toMap(
                ActivityPaymentListVO::getRowNum,
                Function.identity(),
                (o1, o2) -> {
                    o1.setAmount(BigDecimalUtil.add(o1.getAmount(), o2.getAmount()));
                    o1.setAmountWithoutTax(BigDecimalUtil.add(o1.getAmountWithoutTax(), o2.getAmountWithoutTax()));
                    return o1;
                }));
        // 获取释放金额
        Map<String, List<ActivityFinancialAccrual>> activityFinancialAccrualMap =
            activityFinancialAccrualSplitMapper.queryReleaseAccrualListByActivityItemCode(activityItemCodes).stream().collect(Collectors.groupingBy(ActivityFinancialAccrual::getActivityItemCode));
        List<ProjectExecutionInfoVO> collect = projectExecutionInfoVOMap.values().stream().collect(Collectors.toList());
        collect.forEach(item -> {
            item.setStatusName(ProjectStatusEnum.getMessageByCode(item.getStatus()));
            // Unmerged rows get a one-element list here so the filters below can always call
            // contains on activityItemCodes.
            if (CollUtil.isEmpty(item.getActivityItemCodes())) {
                item.setActivityItemCodes(Arrays.asList(item.getActivityItemCode()));
            }
            // Closure amounts are totalled over every activity item code folded into this row;
            // with no matching closure the total stays zero rather than null.
            BigDecimal closureWithTaxAmount = activityClosureListMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .flatMap(entryMap -> entryMap.getValue().stream())
                    .map(ActivityClosureListVO::getClosureWithTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal closureWithoutTaxAmount = activityClosureListMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .flatMap(entryMap -> entryMap.getValue().stream())
                    .map(ActivityClosureListVO::getClosureWithoutTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            item.setClosureAmountWithTax(closureWithTaxAmount);
            item.setClosureAmountWithoutTax(closureWithoutTaxAmount);

            BigDecimal paymentAmount = paymentAmountMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .map(entryMap -> entryMap.getValue().getAmount())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal paymentAmountWithoutTax = paymentAmountMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .map(entryMap -> entryMap.getValue().getAmountWithoutTax())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            item.setPaymentAmountWithTax(paymentAmount);
            item.setPaymentAmountWithoutTax(paymentAmountWithoutTax);

            // 释放金额
            BigDecimal releaseAmountWithTax = activityFinancialAccrualMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .flatMap(entryMap -> entryMap.getValue().stream())
                    .map(ActivityFinancialAccrual::getPlanTsWithTax)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal releaseAmountWithoutTax = activityFinancialAccrualMap.entrySet().stream()
                .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                .flatMap(entryMap -> entryMap.getValue().stream())
                .map(ActivityFinancialAccrual::getPlanTsWithoutTax)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Release amounts are stored with the opposite sign to how they are shown, so the sums
            // are negated. Example: accrual entries of 30 and 20 show as a release of -50.
            item.setReleaseAmountWithTax(releaseAmountWithTax.negate());
            item.setReleaseAmountWithoutTax(releaseAmountWithoutTax.negate());
        });
        // 根据方案明细行号和活动编号进行排序
        Collections.sort(collect, (o1, o2) -> {
            if (o1.getProjectItemCode().equals(o2.getProjectItemCode())) {
                return o1.getActivityCode().compareTo(o2.getActivityCode());
            } else {
                return o1.getProjectItemCode().compareTo(o2.getProjectItemCode());
            }
        });
        return collect;
    }

    @Override
    public void exportExecutionInfo(String projectCode, String functionCode, HttpServletResponse response) {
        // 导出表头
        final List<List<String>> header = Arrays.asList(
                Arrays.asList("方案明细行号", "方案明细行号"),
                Arrays.asList("方案类型", "方案类型"),
                Arrays.asList("活动编号", "活动编号"),
                Arrays.asList("活动名称", "活动名称"),
                Arrays.asList("活动申请金额", "含税金额"),
                Arrays.asList("活动申请金额", "未税金额"),
                Arrays.asList("结案金额", "含税金额"),
                Arrays.asList("结案金额", "未税金额"),
                Arrays.asList("核销金额", "含税金额"),
                Arrays.asList("核销金额", "未税金额"),
                Arrays.asList("释放金额", "含税金额"),
                Arrays.asList("释放金额", "未税金额"),
                Arrays.asList("活动开始时间", "活动开始时间"),
                Arrays.asList("活动结束时间", "活动结束时间"),
                Arrays.asList("活动状态", "活动状态"),
                Arrays.asList("申请人", "申请人"),
                Arrays.asList("申请时间", "申请时间")
        );


        List<ProjectExecutionInfoVO> executionInfo = getExecutionInfo(projectCode, functionCode);
        List<List<Object>> body = executionInfo.stream().map(ProjectExecutionInfoVO::getRow).collect(Collectors.toList());
        EasyExcelExportUtils.export("项目执行信息", header, body, response);
    }

    @Override
    public List<String> getProjectHierarchyCodes(String projectCode, String expenseCode) {
        // projectInfo is the calculable version and lastProjectInfo the effective one; both are
        // looked up by the same project code.
        ProjectInfo projectInfo = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true));
        ProjectInfo lastProjectInfo = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsEffective, true));
        List<String> last = projectItemHierarchyMapper.selectHierarchyCodes(projectCode, expenseCode);
        // When a different effective version is still PENDING, only hierarchy codes that exist in
        // both versions are returned. projectInfo must not be null here, or getId throws.
        if (lastProjectInfo != null && !projectInfo.getId().equals(lastProjectInfo.getId()) && ProjectStatusEnum.PENDING.getCode().equals(lastProjectInfo.getStatus())) {
            List<String> thisList = projectItemHierarchyMapper.selectHierarchyCodesByProjectId(lastProjectInfo.getId(), expenseCode);
            return last.stream().filter(thisList::contains).collect(Collectors.toList());
        }
        return last;
    }

    @Override
    public List<ProjectItemHierarchy> selectItemHierarchy(String projectCode, List<String> expenseTypeCodes) {
        // Returns null, not an empty list, when no project is found for the code.
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if (projectInfo != null && projectInfo.getId() != null) {
            List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                    .eq(ProjectItem::getProjectId, projectInfo.getId())
                    .in(CollUtil.isNotEmpty(expenseTypeCodes),ProjectItem::getExpenseTypeCode, expenseTypeCodes));
            List<Long> ids = projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList());
            // If the project has no items, ids is empty and the IN clause gets no values.
            return projectItemHierarchyMapper.selectList(Wrappers.<ProjectItemHierarchy>lambdaQuery()
                    .in(ProjectItemHierarchy::getItemId, ids));
        }
        return null;
    }

    @Override
    public Boolean toDoSplitBusiness(ProjectInfo projectInfo) {
        // Splitting runs only when needSplitDown is explicitly true; a null flag counts as false,
        // and the method returns true either way.
        if (Boolean.TRUE.equals(projectInfo.getNeedSplitDown())) {
            List<ProjectItemHierarchy> splitList = projectItemHierarchyMapper.selectList(
                    new LambdaQueryWrapper<ProjectItemHierarchy>()
                    .eq(ProjectItemHierarchy::getProjectId, projectInfo.getId()));
            // Children are grouped by parent id so the walk from level-zero nodes can find each
            // node's children without further queries; a null parentId would make groupingBy
            // throw.
            Map<Long, List<ProjectItemHierarchy>> parentMap = splitList.stream()
                    .collect(Collectors.groupingBy(ProjectItemHierarchy::getParentId));

            List<ProjectItemHierarchy> levelZeroList = splitList.stream().filter(
                    item -> item.getLevel().equals(0)).collect(Collectors.toList());

            Map<String, List<SysUserVO>> needTodoUsers = new HashMap<>();
            // needTodoUsers is filled by toDealToUsers and then passed on, so this call must come
            // before insertSplitDataList.
            toDealToUsers(levelZeroList, parentMap, needTodoUsers);
            insertSplitDataList(List.of(), List.of(), needTodoUsers, List.of(), projectInfo);
        }
        return Boolean.TRUE;
    }




    @Override
    public void batchToDealSaveData(List<ProjectFullDTO> projectFullDTOList, TokenUser tokenUser, List<ProjectInfo> projectInfoList, List<ProjectRange> projectRangeList, List<ProjectSpecialFundEntity> projectSpecialFundEntityList, List<ProjectItem> projectItemList, List<ProjectItemHierarchy> itemSplitList, List<ProjectItemHierarchySplit> hierarchySplitList, Boolean isApply) {
        // Projects are grouped by business zone, and each group sets the read and write zone in
        // the service context before building its rows. A project whose info has a null business
        // zone id makes groupingBy throw NullPointerException.
        Map<Long, List<ProjectFullDTO>> projectMapByBu = projectFullDTOList.stream().collect(Collectors.groupingBy(p -> p.getProjectInfo().getBusinessZoneId()));
        for (Map.Entry<Long, List<ProjectFullDTO>> projectEntry : projectMapByBu.entrySet()) {
            Long businessZoneId = projectEntry.getKey();
            // These context values stay set to the last zone processed when the loop ends. The
            // batch inserts further down therefore run under that zone's context.
            ServiceContext.getContext().set("readBusinessZoneIds", businessZoneId);
            ServiceContext.getContext().set("writeBusinessZoneId", businessZoneId);
            for (ProjectFullDTO projectFullDTO : projectEntry.getValue()) {
                ProjectInfoDTO projectInfoDto = projectFullDTO.getProjectInfo();
                List<CalendarFiscalInfoAndDaysVO> data = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, projectInfoDto.getProjectStartDate(), projectInfoDto.getProjectEndDate())));
                // Keys are fiscal year * 100 + fiscal month, so fiscal year "2024" and month "03"
                // give 202403. If the calendar returns the same period twice, the first entry is
                // kept. A non-numeric code throws NumberFormatException and fails the whole batch.
                Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = data.stream().collect(Collectors.toMap(d -> Integer.parseInt(d.getFiscalYearCode()) * 100 + Integer.parseInt(d.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));
                ProjectInfo projectInfo = BeanUtil.copyProperties(projectFullDTO.getProjectInfo(), ProjectInfo.class);
                // A new project code is generated for every project, even if the incoming DTO
                // already carries one.
                projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "PC", "01"));
                projectInfo.setApplyTime(LocalDateTime.now());
                projectInfo.setApplyUserId(getTokenUser().getUserId());
                projectInfo.setApplyUserName(getTokenUser().getUserName());
                // A blank apply end date is stored as null. A non-blank value must be in ISO
                // yyyy-MM-dd form, or parsing throws.
                projectInfo.setApplyEndDate(StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ? LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
                // An apply request saves the project as PENDING. Anything else, including a null
                // flag, saves it as OPEN.
                projectInfo.setStatus(Boolean.TRUE.equals(isApply) ? ProjectStatusEnum.PENDING.getCode() : ProjectStatusEnum.OPEN.getCode());
                projectInfo.setIsEnable(BaseStatus.ENABLED.name());
                projectInfo.setVersion(1);
                projectInfo.setIsEffective(true);
                projectInfo.setIsCalculate(false);
                projectInfo.setIsSpecialFund(projectInfoDto.getIsSpecialFund());
                projectInfo.setOperationUser(tokenUser, true);
                projectInfoList.add(projectInfo);

                ProjectRange projectRange = new ProjectRange(projectInfoDto);
                projectRange.setProjectId(projectInfo.getId());
                projectRange.setBusinessZoneId(projectInfo.getBusinessZoneId());
                // Ids are compared with != on Long objects, which compares references, not values.
                // Differing boxed ids therefore count as different projects here, and the range
                // gets a freshly generated id.
                projectRange.setId(Objects.isNull(projectRange.getId()) || projectInfoDto.getId() != projectInfo.getId() ? IdWorker.getId() : projectRange.getId());
                projectRange.setOperationUser(tokenUser, true);
                projectRangeList.add(projectRange);

                // Special funds keep the id they arrive with and are attached to this project and
                // zone. The whole fund object is also serialized to JSON as the dimension data.
                projectSpecialFundEntityList.addAll(projectFullDTO.getProjectSpecialFundList().stream().map(specialFund -> {
                    ProjectSpecialFundEntity productSpecialFund = new ProjectSpecialFundEntity();
                    BeanUtils.copyProperties(specialFund, productSpecialFund);
                    productSpecialFund.setId(specialFund.getId());
                    productSpecialFund.setProjectId(projectInfo.getId());
                    productSpecialFund.setBusinessZoneId(businessZoneId);
                    productSpecialFund.setOperationUser(this.getTokenUser(), true);
                    // A null special fund list throws here, because the stream is opened without a
                    // null check.
                    productSpecialFund.setDimensionJson(JSON.toJSONString(specialFund));
                    return productSpecialFund;
                }).collect(Collectors.toList()));
                if (CollUtil.isNotEmpty(projectFullDTO.getItemDto())) {
                    Set<String> allSplitHierarchyCodes = new HashSet<>();
                    // Collects the hierarchy codes of every split across all items of this project
                    // into allSplitHierarchyCodes. They are resolved in one remote call instead of
                    // one call per item.
                    getHierarchyCodeList(projectFullDTO.getItemDto().stream().filter(it -> CollUtil.isNotEmpty(it.getItemSplitVo())).flatMap(it -> it.getItemSplitVo().stream()).collect(Collectors.toList()), allSplitHierarchyCodes);
                    List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(allSplitHierarchyCodes)));
                    // Hierarchies are keyed by their value. If two share a value, the first is
                    // kept.
                    Map<String, HierarchyVO> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getValue, h -> h, (h1, h2) -> h1));

                    for (ProjectItemDTO itemDTO : projectFullDTO.getItemDto()) {
                        long projectRangeId = IdWorker.getId();
                        long projectItemId = IdWorker.getId();
                        ProjectRange projectRangeItem = new ProjectRange(itemDTO);
                        projectRangeItem.setProjectId(projectInfo.getId());
                        // The same Long reference comparison appears here and in the item id and
                        // item range id below. When it holds, the ids generated for this item are
                        // used instead of the ids carried in the DTO.
                        projectRangeItem.setId(Objects.isNull(itemDTO.getProjectRangeId()) || projectFullDTO.getProjectInfo().getId() != projectInfo.getId() ? projectRangeId : itemDTO.getProjectRangeId());
                        projectRangeItem.setProjectItemId(Objects.isNull(itemDTO.getProjectItemId()) ? projectItemId : itemDTO.getProjectItemId());

                        ProjectItem item = new ProjectItem();
                        item.setId(Objects.isNull(itemDTO.getProjectItemId()) || projectFullDTO.getProjectInfo().getId() != projectInfo.getId() ? projectItemId : itemDTO.getProjectItemId());
                        item.setExpenseTypeCode(itemDTO.getExpenseTypeCode());
                        item.setBudgetOwnerCode(itemDTO.getBudgetOwnerCode());
                        item.setMaterialSeriesCode(itemDTO.getMaterialSeriesCode());
                        item.setChannelCode(itemDTO.getChannelCode());
                        item.setBudgetTypeCode(itemDTO.getBudgetTypeCode());
                        item.setAvailableTs(itemDTO.getAvailableTs());
                        item.setExecutiveSystem(itemDTO.getExecutiveSystem());
                        item.setExecutionTemplate(itemDTO.getExecutionTemplate());
                        // 支付方式按逗号拼接入库
                        item.setPaymentType(org.apache.commons.lang3.StringUtils.join(itemDTO.getPaymentType(), ","));
                        item.setStartDate(itemDTO.getStartDate());
                        item.setEndDate(itemDTO.getEndDate());
                        item.setApplyEndDate(itemDTO.getApplyEndDate());
                        item.setAmountWithTax(itemDTO.getAmountWithTax());
                        item.setTaxRate(itemDTO.getTaxRate());
                        item.setAmountWithoutTax(itemDTO.getAmountWithoutTax());
                        item.setPlanGs(itemDTO.getPlanGs());
                        item.setDetailIndex(itemDTO.getDetailIndex());
                        // The item code is the project code followed by the detail index padded to
                        // three digits. For example, index 7 gives the suffix "007". A null detail
                        // index is formatted as the text "null".
                        item.setItemCode(projectInfo.getProjectCode() + String.format("%03d", itemDTO.getDetailIndex()));
                        item.setPlanRatio(itemDTO.getPlanRatio());
                        item.setRemark(itemDTO.getRemark());
                        item.setProjectRangeId(Objects.isNull(itemDTO.getProjectRangeId()) || projectFullDTO.getProjectInfo().getId() != projectInfo.getId() ? projectRangeId : itemDTO.getProjectRangeId());
                        item.setProjectId(projectInfo.getId());
                        item.setBusinessZoneId(projectInfo.getBusinessZoneId());
                        item.setOperationUser(tokenUser, true);
                        projectItemList.add(item);

                        // This overwrites the item id set a few lines above, so the range always
                        // points at the item actually being saved. That matters when the item got
                        // a fresh id while the DTO still held an old one.
                        projectRangeItem.setProjectItemId(item.getId());
                        projectRangeItem.setBusinessZoneId(projectInfo.getBusinessZoneId());
                        projectRangeItem.setOperationUser(tokenUser, true);
                        projectRangeList.add(projectRangeItem);

                        if (CollUtil.isNotEmpty(itemDTO.getItemSplitVo())) {
                            List<ProjectItemHierarchy> itemSplits = new ArrayList<>();
                            List<ProjectItemHierarchySplit> hierarchySplits = new ArrayList<>();
                            // The chain codes are fetched once for every item that has splits,
                            // always with the same fixed code and the current user.
                            List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(Collections.singletonList("190102"), getTokenUser().getUserId()));
                            // Starts the recursive split walk at level 0 with parent id 0. The
                            // item's split rows and hierarchy split rows go into local lists first
                            // and are then appended to the shared output lists.
                            toDealSplitVo(tokenUser, itemDTO.getItemSplitVo(), item, projectInfo, itemSplits, daysVOMap, hierarchySplits, 0, 0L, hierarchyVOMap, hierarchyChainCodes, false, "190102", null, new ArrayList<>());
                            itemSplitList.addAll(itemSplits);
                            hierarchySplitList.addAll(hierarchySplits);
                        }
                    }
                }
            }
        }
        // Inserts run only after every project is built, in this order: info, special funds,
        // ranges, items, then splits. Each insert is skipped when its list is empty. The lists
        // come from the caller and may already hold rows, which are inserted together with the new
        // ones.
        if (CollUtil.isNotEmpty(projectInfoList)) {
            baseMapper.batchInsert(projectInfoList);
        }
        if (CollUtil.isNotEmpty(projectSpecialFundEntityList)) {
            projectSpecialFundMapper.batchSave(projectSpecialFundEntityList);
        }
        if (CollUtil.isNotEmpty(projectRangeList)) {
            projectRangeMapper.batchInsert(projectRangeList);
        }
        if (CollUtil.isNotEmpty(projectItemList)) {
            projectItemMapper.batchInsert(projectItemList);
        }
        if (CollUtil.isNotEmpty(itemSplitList)) {
            insertSplitDataList(itemSplitList, hierarchySplitList, new HashMap<>(), List.of(), null);
        }
    }

    /**
     * Walks the split tree from the given nodes downward. A node marked for further splitting that
     * has children is descended into. A marked node with no children is a leaf, and the users for
     * its hierarchy code are recorded. Unmarked nodes are ignored.
     */
    private void toDealToUsers(List<ProjectItemHierarchy> splitList, Map<Long, List<ProjectItemHierarchy>> parentMap, Map<String, List<SysUserVO>> needTodoUsers) {
        if (CollUtil.isNotEmpty(splitList)) {
            splitList.forEach(s -> {
                List<ProjectItemHierarchy> itemHierarchyList = parentMap.getOrDefault(s.getId(), List.of());
                // getNeedSplitDown is unboxed here, so a null value throws NullPointerException.
                if (CollUtil.isNotEmpty(itemHierarchyList) && s.getNeedSplitDown()) {
                    toDealToUsers(itemHierarchyList, parentMap, needTodoUsers);
                } else if (CollUtil.isEmpty(itemHierarchyList) && s.getNeedSplitDown()) {
                    List<SysUserVO> users = FeignUtil.data(sysClient.getUserByFunctionCodeAndDeptCode("1902", s.getHierarchyCode()));
                    // When two leaves share a hierarchy code, the later lookup replaces the
                    // earlier one.
                    needTodoUsers.put(s.getHierarchyCode(), users);
                }
            });
        }
    }

    @Override
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        // Builds the variables for the approval email. The theme name is looked up only when the
        // project has a theme code.
        ProjectInfoVO projectInfo = selectProjectInfoVoById(taskDTO.getBusinessKey());
        if (StringUtils.isNotEmpty(projectInfo.getProjectTheme())) {
            List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfo.getProjectTheme())));
            // If the theme service returns duplicate codes, the first name is kept. An unknown
            // code leaves the theme name null.
            Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (left, right) -> left));
            projectInfo.setProjectThemeName(projectTopicsMap.get(projectInfo.getProjectTheme()));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("businessZoneName", projectInfo.getBusinessZoneName());
        map.put("projectCode", projectInfo.getProjectCode());
        map.put("projectName", projectInfo.getProjectName());
        map.put("projectTheme", projectInfo.getProjectThemeName());
        // A project type with no matching enum value gives an empty string instead of null.
        map.put("type", ProjectTypeEnum.getByCode(projectInfo.getProjectType()) == null ? "" : ProjectTypeEnum.getByCode(projectInfo.getProjectType()).getName());
        // The project period is rendered as "start~end". A missing date prints as "null".
        map.put("projectTime", projectInfo.getProjectStartDate() + "~" + projectInfo.getProjectEndDate());
        map.put("applyUserName", projectInfo.getApplyUserName());
        map.put("applyTime", projectInfo.getApplyTime());
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("remark", taskDTO.getRemark());
        map.put("sendTime", LocalDate.now());
        map.put("url", tpmUrl);
        return map;
    }

    @Override
    public Map<String, BigDecimal> approvalListTotalAmount(ProjectListDTO dto) {
        return FeignUtil.data(fcClient.approvalListTotalAmount(buildFlowTaskInfoPageDto(dto)));
    }




    @Override
    public void exportApprovalList(ProjectListDTO dto, HttpServletResponse response){
        // The flow service sets which rows exist. Business keys from its pending tasks pick the
        // projects, and each task's extension fields carry the reject information used further
        // down.
        List<FlowTaskDuePageDto> extDtoList =  FeignUtil.data(fcClient.getPendingBusinessExts(buildFlowTaskInfoPageDto(dto)));
        if(CollUtil.isEmpty(extDtoList)){
            Asserts.fail("暂无数据需要导出!");
        }
        // Null business keys are dropped here. Without that, the IN clause of the mapper query and
        // the range query would get a null element.
        List<Long> businessKeys = extDtoList.stream().map(FlowTaskDuePageDto::getBusinessKey).filter(Objects::nonNull).collect(Collectors.toList());
        List<ProjectApprovalListExportVO> exportVOList = projectInfoMapper.selectProjectPendingList(businessKeys);
        if (CollUtil.isEmpty(exportVOList)) {
            Asserts.fail("暂无通用方案待审批数据需要导出！");
        }
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Several tasks can share one business key, and only the first task per project is kept.
        // With the default toMap merge, a repeated key would throw IllegalStateException.
        Map<Long, FlowTaskDuePageDto> extDtoMap = extDtoList.stream().collect(Collectors.toMap(FlowTaskDuePageDto::getBusinessKey, Function.identity(), (v1, v2) -> v1));
        // 获取方案主题
        List<ProjectThemeVO> projectThemeVOS = FeignUtil.data(projectThemeClient.getList(exportVOList.stream().map(ProjectApprovalListExportVO::getProjectTheme).collect(Collectors.toList())));
        // Theme codes that the theme service does not return are left unmapped, so those rows
        // export a null theme name.
        Map<String, String> projectTopicsMap = projectThemeVOS.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName,(v1,v2)->v1));
        // 解析数据字典
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
        Map<String, String> materialRangeTypeMap  = dictUtil.getValueNameMap("material_range_type");
        Map<String, String> executionTemplateMap = dictUtil.getValueNameMap("execution_template");
        Map<String, String> executiveSystemMap = dictUtil.getValueNameMap("executive_system");
        //门店数据字典
        Map<String, String> storeAreaLevelMap = dictUtil.getValueNameMap("store_area_level");
        Map<String, String> storeRetailAttributeMap = dictUtil.getValueNameMap("retail_attributes");
        Map<String, String> storeCityLevelMap = dictUtil.getValueNameMap("store_city_level");
        Map<String, String> storeLocationAttributeMap = dictUtil.getValueNameMap("store_location_attribute");
        // 获取范围
        List<ProjectRange> projectRangeList = projectRangeMapper.selectList(new LambdaQueryWrapper<ProjectRange>().in(ProjectRange::getProjectId, businessKeys));
        // Every store code in every range is collected, so the store service is called once
        // instead of once per row.
        List<String> storeCodes = projectRangeList.stream().map(ProjectRange::getStoreRange).filter(CollUtil::isNotEmpty).flatMap(Collection::stream).collect(Collectors.toList());
        Map<String,String> storeMap = new HashMap<>();
        // The store service is skipped when no range names a store. storeMap then stays empty
        // instead of being null.
        if(CollUtil.isNotEmpty(storeCodes)){
            List<StoreVO> storeVOList = FeignUtil.data(storeClient.queryStoreByCodes(storeCodes));
            storeMap = storeVOList.stream().filter(s -> s.getStoreLocalName() != null).collect(Collectors.toMap(StoreVO::getStoreCode,StoreVO::getStoreLocalName,(v1,v2)->v1));
        }
        // A range with both ids set belongs to an item. One with only a project id is the project
        // default. Ranges with no project id fall into the false group and are filtered out on the
        // next line.
        Map<Boolean, List<ProjectRange>> groupedRanges = projectRangeList.stream()
                .collect(Collectors.partitioningBy(range -> range.getProjectId() != null && range.getProjectItemId() != null));
        List<ProjectRange> projectRanges = groupedRanges.get(false).stream().filter(range -> range.getProjectId() != null).collect(Collectors.toList());
        // Only one default range is kept per project, and later duplicates are ignored.
        Map<Long, ProjectRange> projectRangeMap = projectRanges.stream().collect(Collectors.toMap(ProjectRange::getProjectId, Function.identity(),(v1,v2)->v1));
        List<ProjectRange> itemRanges = groupedRanges.get(true);
        // Item ranges are keyed by item id alone, not by the pair of project and item. Item ids
        // are therefore assumed to be unique across the projects in this export.
        Map<Long, ProjectRange> itemRangeMap = itemRanges.stream().collect(Collectors.toMap(ProjectRange::getProjectItemId, Function.identity(),(v1,v2)->v1));
        //获取物料标签
        List<Long> tagIds = projectRangeList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialTag()))
                .flatMap(item -> item.getMaterialTag().stream())
                .collect(Collectors.toList());
        // Tag ids come from both the range rows and the split-material columns of the export rows.
        // One lookup can then resolve both the range column and the split column.
        tagIds.addAll(exportVOList.stream().map(ProjectApprovalListExportVO::getSplitMaterialTag).filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream).collect(Collectors.toList()));
        // The same id list is sent as both constructor arguments. Company and personal tags are
        // returned as two separate lists.
        MaterialTagScopeVO tagVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(tagIds,tagIds)));
        Map<Long,MaterialListDTO> tagMap = new HashMap<>();
        if(CollUtil.isNotEmpty(tagVO.getCompanyTagList())){
            // Duplicate ids within each list keep their first entry. A personal tag with the same
            // id as a company tag overwrites it, because putAll runs second.
            tagMap = tagVO.getCompanyTagList().stream().distinct().collect(Collectors.toMap(BaseVO::getId, item->{
                MaterialListDTO materialListDTO = new MaterialListDTO();
                materialListDTO.setCode(item.getId().toString());
                materialListDTO.setName(item.getTagName());
                return materialListDTO;
            },(v1, v2)->v1));
        }
        if(CollUtil.isNotEmpty(tagVO.getPersonalTagList())){
            // The putAll needs tagMap to be mutable. Both branches give it a HashMap: the
            // initializer above, and Collectors.toMap, which builds a HashMap.
            tagMap.putAll(tagVO.getPersonalTagList().stream().distinct().collect(Collectors.toMap(BaseVO::getId, item->{
                MaterialListDTO materialListDTO = new MaterialListDTO();
                materialListDTO.setCode(item.getId().toString());
                materialListDTO.setName(item.getTagName());
                return materialListDTO;
            },(v1, v2)->v1)));
        }
        List<String> materialSeriesCodes = projectRangeList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialSeriesRange()))
                .flatMap(item -> item.getMaterialSeriesRange().stream())
                .collect(Collectors.toList());
        materialSeriesCodes.addAll(exportVOList.stream().map(ProjectApprovalListExportVO::getSplitMaterialSeriesRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList()));
        List<CommonVO> materialSeriesList = FeignUtil.data(materialRelatedClient.getMaterialSeries(materialSeriesCodes));
        // Null entries from the series service are skipped before they are keyed by code.
        Map<String, MaterialListDTO> materialSeriesMap = materialSeriesList.stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(CommonVO::getCode, commonVO -> new MaterialListDTO(commonVO.getCode(),commonVO.getName()),(v1, v2)->v1));
        List<String> materialCodes = projectRangeList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialRange()))
                .flatMap(item -> item.getMaterialRange().stream())
                .collect(Collectors.toList());
        materialCodes.addAll(exportVOList.stream().map(ProjectApprovalListExportVO::getSplitMaterialRange).filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream).collect(Collectors.toList()));
        MaterialGetDTO materialGetDTO = new MaterialGetDTO();
        materialGetDTO.setMaterialCodeList(materialCodes);
        List<MaterialVO> materialList = FeignUtil.data(materialRelatedClient.getMaterial(materialGetDTO));
        // Each material is shown as its code with its local name, in the same form as series and
        // tags. This lets handleMaterialRange join all three kinds into one column.
        Map<String, MaterialListDTO> materialMap = materialList.stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, materialVO -> new MaterialListDTO(materialVO.getMaterialCode(),materialVO.getMaterialLocalName()),(v1, v2)->v1));
        //获取费用类型
        List<String> expenseTypeCodes = exportVOList.stream().map(ProjectApprovalListExportVO::getExpenseTypeCode).distinct().collect(Collectors.toList());
        List<ExpenseVO> expenseVOS = FeignUtil.data(expenseRelatedClient.getExpenseTypeByCodes(expenseTypeCodes));
        Map<String, String> expenseTypeMap = expenseVOS.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName,(v1,v2)->v1));
        // 获取客户群组
        List<String> accountGroupCodes = projectRangeList.stream()
                .map(ProjectRange::getAccountGroupRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        Map<String, String> accountGrounpMap = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(accountGroupCodes));
        // 获取渠道
        List<String> channelCodes = projectRangeList.stream()
                .map(ProjectRange::getChannelRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        List<ChannelVO> channelVOList = FeignUtil.data(customerRelatedClient.getChannelListByCodes(channelCodes));
        Map<String, String> channelMap = channelVOList.stream().collect(Collectors.toMap(ChannelVO::getChannelCode, ChannelVO::getChannelLocalName,(v1, v2)->v1));
        // 获取层级
        List<String> hierarchyCodes = projectRangeList.stream()
                .map(ProjectRange::getHierarchyRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes));
        Map<String, String> hierarchyMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName,(v1,v2)->v1));
        // Every code is translated from the lookups built above. A code with no match leaves that
        // name field null and does not fail the row.
        for (ProjectApprovalListExportVO vo : exportVOList) {
            // 编码字段翻译为名称
            vo.setBusinessZoneName(buNameMap.get(vo.getBusinessZoneId()));
            vo.setStatusName(ProjectStatusEnum.getMessageByCode(vo.getStatus()));
            vo.setProjectTypeName(ProjectTypeEnum.getNameByCode(vo.getProjectType()));
            vo.setProjectThemeName(projectTopicsMap.get(vo.getProjectTheme()));
            vo.setExpenseTypeName(expenseTypeMap.get(vo.getExpenseTypeCode()));
            if(StringUtils.isNotBlank(vo.getPaymentType())){
                // The payment type is a comma-separated list of dictionary values. For example,
                // "1,3" becomes the two dictionary names joined by a comma, and any unknown value
                // is dropped.
                List<String> paymentTypeList = Arrays.asList(org.apache.commons.lang3.StringUtils.split(vo.getPaymentType(),","));
                vo.setPaymentTypeName(paymentTypeList.stream().map(paymentMethodMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
            }
            //税率、比例格式化
            vo.setTaxRateName(formatBigDecimal(vo.getTaxRate(), true));
            vo.setPlanRatioName(formatBigDecimal(vo.getPlanRatio(), false));
            vo.setItemPlanRatioName(formatBigDecimal(vo.getItemPlanRatio(), false));
            FlowTaskDuePageDto ext = extDtoMap.get(vo.getProjectId());
            if (ext !=null && org.apache.commons.lang3.StringUtils.isNotBlank(ext.getExtStringField10())) {
                // The extension field is read as "rejecter,reason" and split on the first comma.
                // The two parts fill the reject columns; a value without a comma gives no reason.
                String[] split = ext.getExtStringField10().split(",", 2);
                vo.setRejectUserName(split[0]);
                vo.setRejectReason(split.length > 1 ? split[1] : null);
            }
            vo.setExecutionTemplateName(executionTemplateMap.get(vo.getExecutionTemplate()));
            vo.setExecutiveSystemName(executiveSystemMap.get(vo.getExecutiveSystem()));
            // 范围合并字段拼接
            ProjectRange itemRange = itemRangeMap.get(vo.getProjectItemId());
            ProjectRange projectRange = projectRangeMap.get(vo.getProjectId());
            // The range columns are filled only when both an item range and a project default
            // range exist. If either is missing, those columns stay empty for the row.
            if(itemRange != null && projectRange != null){
                //组装门店范围数据
                handleStoreRange(vo,itemRange,projectRange, storeAreaLevelMap, storeCityLevelMap, storeLocationAttributeMap, storeRetailAttributeMap, storeMap);
                // 客户组、渠道、层级
                handleAccountRange(vo, itemRange, projectRange, accountGrounpMap, channelMap, hierarchyMap);
                // 物料范围
                handleMaterialRange(vo, itemRange, projectRange, tagMap, materialRangeTypeMap, materialSeriesMap, materialMap);
            }
            // 添加拆分物料范围翻译
            vo.setSplitMaterialRangeTypeName(materialRangeTypeMap.get(vo.getSplitMaterialTagType()));
        }
        // 导出excel
        EasyExcelExportUtils.export("通用方案批量导出", EasyExcelExportUtils.formatHead(ProjectApprovalListExportVO.class), exportVOList, response);
    }

    /**
     * Fills the material columns for one row. For each kind (tag, material, series), the item
     * range's list is used when it is non-empty, and otherwise the project default list is used.
     * The kinds are never mixed within one kind.
     */
    private void handleMaterialRange(ProjectApprovalListExportVO vo, ProjectRange itemRange, ProjectRange projectRange, Map<Long, MaterialListDTO> tagMap, Map<String, String> materialRangeTypeMap, Map<String, MaterialListDTO> materialSeriesMap, Map<String, MaterialListDTO> materialMap) {
        // The range type follows the same rule: the item's value first, then the project's.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(itemRange.getMaterialTagType())) {
            vo.setMaterialRangeTypeName(materialRangeTypeMap.get(itemRange.getMaterialTagType()));
        } else if (org.apache.commons.lang3.StringUtils.isNotBlank(projectRange.getMaterialTagType())) {
            vo.setMaterialRangeTypeName(materialRangeTypeMap.get(projectRange.getMaterialTagType()));
        }
        List<MaterialListDTO> materialListDTOList = new ArrayList<>();
        List<MaterialListDTO> spiltMaterialListDTOList = new ArrayList<>();
        // Tags, materials and series all go into one list, so the exported column mixes the three
        // kinds in that order.
        if (CollUtil.isNotEmpty(itemRange.getMaterialTag())) {
            materialListDTOList.addAll(itemRange.getMaterialTag().stream().map(tagMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        } else if (CollUtil.isNotEmpty(projectRange.getMaterialTag())) {
            materialListDTOList.addAll(projectRange.getMaterialTag().stream().map(tagMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(itemRange.getMaterialRange())) {
            materialListDTOList.addAll(itemRange.getMaterialRange().stream().map(materialMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        } else if (CollUtil.isNotEmpty(projectRange.getMaterialRange())) {
            materialListDTOList.addAll(projectRange.getMaterialRange().stream().map(materialMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(itemRange.getMaterialSeriesRange())) {
            materialListDTOList.addAll(itemRange.getMaterialSeriesRange().stream().map(materialSeriesMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        } else if (CollUtil.isNotEmpty(projectRange.getMaterialSeriesRange())) {
            materialListDTOList.addAll(projectRange.getMaterialSeriesRange().stream().map(materialSeriesMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(materialListDTOList)) {
            // Duplicate entries are removed by MaterialListDTO equality before joining. Each entry
            // appears as "code(name)", for example "A01(name),A02(name)".
            vo.setMaterialRangeName(materialListDTOList.stream().distinct().map(item -> item.getCode() + "(" + item.getName() + ")").collect(Collectors.joining(",")));
        }
        // The split columns come from the export row itself, not from the ranges, so they need no
        // item or project fallback.
        if (CollUtil.isNotEmpty(vo.getSplitMaterialSeriesRange())) {
            spiltMaterialListDTOList.addAll(vo.getSplitMaterialSeriesRange().stream().map(materialSeriesMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(vo.getSplitMaterialRange())) {
            spiltMaterialListDTOList.addAll(vo.getSplitMaterialRange().stream().map(materialMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(vo.getSplitMaterialTag())) {
            spiltMaterialListDTOList.addAll(vo.getSplitMaterialTag().stream().map(tagMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(spiltMaterialListDTOList)) {
            vo.setSplitMaterialRangeCodeAndName(spiltMaterialListDTOList.stream().distinct().map(item -> item.getCode() + "(" + item.getName() + ")").collect(Collectors.joining(",")));
        }
    }

    /**
     * Fills the account group, channel and hierarchy columns. Each one uses the item range's codes
     * when present and otherwise the project default codes. Codes with no known name are dropped
     * from the joined text.
     */
    private void handleAccountRange(ProjectApprovalListExportVO vo, ProjectRange itemRange, ProjectRange projectRange, Map<String, String> accountGrounpMap, Map<String, String> channelMap, Map<String, String> hierarchyMap) {
        if (CollUtil.isNotEmpty(itemRange.getAccountGroupRange())) {
            vo.setAccountGroupRangeName(itemRange.getAccountGroupRange().stream().map(accountGrounpMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getAccountGroupRange())) {
            vo.setAccountGroupRangeName(projectRange.getAccountGroupRange().stream().map(accountGrounpMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }
        if (CollUtil.isNotEmpty(itemRange.getChannelRange())) {
            vo.setChannelRangeName(itemRange.getChannelRange().stream().map(channelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getChannelRange())) {
            vo.setChannelRangeName(projectRange.getChannelRange().stream().map(channelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }
        if (CollUtil.isNotEmpty(itemRange.getHierarchyRange())) {
            vo.setHierarchyRangeName(itemRange.getHierarchyRange().stream().map(hierarchyMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getHierarchyRange())) {
            vo.setHierarchyRangeName(projectRange.getHierarchyRange().stream().map(hierarchyMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }
    }



    /**
     * 导出处理门店范围
     */
    private void handleStoreRange(ProjectApprovalListExportVO vo, ProjectRange itemRange, ProjectRange projectRange,
                                  Map<String, String> storeAreaLevelMap, Map<String, String> storeCityLevelMap,
                                  Map<String, String> storeLocationAttributeMap, Map<String, String> storeRetailAttributeMap,
                                  Map<String, String> storeMap) {
        if (CollUtil.isNotEmpty(itemRange.getStoreAreaLevelRange())) {
            // Each store dimension uses the item-level range when it is non-empty and falls back
            // to the project-level range only otherwise; the two ranges are never merged. Codes
            // with no entry in the lookup map are dropped, so an unknown code leaves no gap in the
            // joined text.
            vo.setStoreAreaLevelRangName(itemRange.getStoreAreaLevelRange().stream().map(storeAreaLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreAreaLevelRange())) {
            vo.setStoreAreaLevelRangName(projectRange.getStoreAreaLevelRange().stream().map(storeAreaLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreCityLevelRange())) {
            vo.setStoreCityLevelRangeName(itemRange.getStoreCityLevelRange().stream().map(storeCityLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreCityLevelRange())) {
            vo.setStoreCityLevelRangeName(projectRange.getStoreCityLevelRange().stream().map(storeCityLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreRetailAttributeRange())) {
            vo.setStoreRetailAttributeRangeName(itemRange.getStoreRetailAttributeRange().stream().map(storeRetailAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreRetailAttributeRange())) {
            vo.setStoreRetailAttributeRangeName(projectRange.getStoreRetailAttributeRange().stream().map(storeRetailAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreStatsRange())) {
            vo.setStoreStatsRangeName(itemRange.getStoreStatsRange().stream().map(storeLocationAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreStatsRange())) {
            vo.setStoreStatsRangeName(projectRange.getStoreStatsRange().stream().map(storeLocationAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreRange())) {
            // Unlike the dimensions above, there is no null filter here: a store code missing from
            // storeMap is joined as the text "null".
            vo.setStoreRangeName(itemRange.getStoreRange().stream().map(storeMap::get).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreRange())) {
            vo.setStoreRangeName(projectRange.getStoreRange().stream().map(storeMap::get).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getDistributorTypeRange())) {
            // Distributor types are joined as stored, with no name lookup.
            vo.setDistributorTypeRangeName(String.join(",", itemRange.getDistributorTypeRange()));
        } else if (CollUtil.isNotEmpty(projectRange.getDistributorTypeRange())) {
            vo.setDistributorTypeRangeName(String.join(",", projectRange.getDistributorTypeRange()));
        }
    }

    /**
     * 构建流程任务查询对象
     *
     * @param dto 查询条件
     * @return 流程任务查询对象
     */
    private FlowTaskInfoPageDto buildFlowTaskInfoPageDto(ProjectListDTO dto) {
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();

        TokenUser tokenUser = getTokenUser();
        FlowTaskInfoPageDto flowTaskInfoPageDto = FlowTaskInfoPageDto.FlowTaskInfoListDtoBuilder.newBuilder().build();
        flowTaskInfoPageDto.setFlowProjectCode("project");
        flowTaskInfoPageDto.setAssigneeUserId(tokenUser.getUserId());

        // Blank text filters are skipped rather than sent as empty matches. Code, name and keyword
        // use Like matching, while theme and type must match exactly.
        Optional.ofNullable(dto.getProjectCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
        Optional.ofNullable(dto.getProjectName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
        Optional.ofNullable(dto.getProjectTheme()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4);
        Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
        Optional.ofNullable(dto.getProjectType()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);
        // The business zone filter is applied only when the request context carries one; otherwise
        // tasks are not restricted by zone.
        Optional.ofNullable(requestBusinessZoneId).ifPresent(flowTaskInfoPageDto::setExtLongField1);

        if (dto.getStartDate() != null && dto.getEndDate() != null) {
            LocalDate endDate = dto.getEndDate();
            // When start and end are the same day, the end is pushed to the next midnight so that
            // the single day is not reduced to one instant. When they differ, the end stays at its
            // own midnight, so tasks later on the end day fall outside the Le bound.
            if (dto.getStartDate().isEqual(endDate)) {
                endDate = endDate.plusDays(1L);
            }
            // Both bounds are converted using the server's default zone, so the instants searched
            // depend on where the service runs.
            flowTaskInfoPageDto.setExtDateField1Le(Date.from(endDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            // The start bound goes into a different extension field (Ge on field 2) than the end
            // bound (Le on field 1).
            flowTaskInfoPageDto.setExtDateField2Ge(Date.from(dto.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        // Only "time" and "amount" map to a flow field. Any other sort field leaves the order
        // unset entirely and does not fall back to the default below. The sort direction is passed
        // through unchecked.
        if (StringUtils.isNotBlank(dto.getSortField()) && StringUtils.isNotBlank(dto.getSort())){
            String sortField = null;
            // 将前端排序字段映射为流程查询字段
            if ("time".equals(dto.getSortField())) {
                sortField = "instanceStartTime";
            } else if ("amount".equals(dto.getSortField())) {
                sortField = "extLongField2";
            }
            if(sortField != null) {
                flowTaskInfoPageDto.setOrderField(sortField);
                flowTaskInfoPageDto.setOrderDirection(dto.getSort());
            }
        } else {
            // The default ordering, newest instance first, applies only when the sort field or the
            // direction is blank.
            flowTaskInfoPageDto.setOrderField("instanceStartTime");
            flowTaskInfoPageDto.setOrderDirection("DESC");
        }

        return flowTaskInfoPageDto;
    }


    /**
     * 格式化BigDecimal为百分数字符串，自动去末尾零
     * @param needMultiply 是否乘以100
     */
    private String formatBigDecimal(BigDecimal bigDecimal, boolean needMultiply) {
        // A null value exports as an empty cell with no "%" sign.
        if (bigDecimal == null) {
            return "";
        }
        // 根据需求决定是否转百分比
        BigDecimal percentage = needMultiply ? bigDecimal.multiply(BigDecimal.valueOf(100)) : bigDecimal;
        // 去除末尾多余的零
        String result = percentage.stripTrailingZeros().toPlainString();
        // 去掉末尾的".0"
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result + "%";
    }

}
