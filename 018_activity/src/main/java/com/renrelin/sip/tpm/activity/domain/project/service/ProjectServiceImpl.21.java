package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultBogo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultGr;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultSampling;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultBogoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultDiscountMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultGrMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultSamplingMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectVersionVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

/**
 * 项目表服务实现类
 */
@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;
    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;
    @Resource
    private ProjectThemeClient projectThemeClient;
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
                // For a general project, closing sums the occupied amounts by expense month. Any
                // other status sums the released amounts by expense month.
                if (projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                    List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, projectInfo.getProjectCode()));
                    decimalMapWithTax = occupyList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithTax, BigDecimal::add)));
                    decimalMapWithoutTax = occupyList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithoutTax, BigDecimal::add)));
                } else {
                    List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, projectInfo.getProjectCode()));
                    decimalMapWithTax = releaseList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithTax, BigDecimal::add)));
                    decimalMapWithoutTax = releaseList.stream().collect(Collectors.groupingBy(item -> item.getExpenseMonth().toString(), Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithoutTax, BigDecimal::add)));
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
        // The with-tax and without-tax maps are keyed by a month or date string, and these are
        // what get passed on to the budget step.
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


}
