package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.utils.Asserts;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    //递归校验拆分树：子级与上级拆分的金额、层级、产品维度及权限，并校验各期间金额不小于已占用和已释放金额
    private void checkSplitOccupyTs(Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap,
            Map<String, List<ProjectItemSplitOccupy>> occupyMap, Map<String, List<ProjectItemSplitRelease>> releaseMap,
            String controllerType, Map<String, BigDecimal> itemMonthMap, String data, List<String> isNewItem,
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
                    // never reach the period check and are never recorded in isNewItem.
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
                        isNewItem.add(itemDTO.getItemCode() + "," + itemDTO.getExpenseTypeCode() + ","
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
                checkSplitOccupyTs(daysVOMap, occupyMap, releaseMap, controllerType, itemMonthMap, data, isNewItem,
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
}
