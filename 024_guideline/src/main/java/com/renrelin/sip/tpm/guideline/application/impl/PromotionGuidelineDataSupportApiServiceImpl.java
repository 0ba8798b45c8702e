/*
 * Supplies dropdown and tree data for the promotion guideline screens. Status, control-level and
 * guideline-type options come from local enums, and activity mechanisms come from a dictionary
 * lookup. Everything else is fetched through data-center Feign clients. Two results are reshaped
 * here: the customer hierarchy is linked into a parent-child tree by parent code, and the
 * expense-type tree is copied into the activity module's VO recursively. Most remote results are
 * unwrapped with FeignUtil.data, but materialList returns the remote Result wrapper as-is.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.CommonTree;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.guideline.application.PromotionGuidelineDataSupportApiService;
import com.renrelin.sip.tpm.guideline.enums.ControlLevelEnum;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class PromotionGuidelineDataSupportApiServiceImpl extends BaseApplicationService implements PromotionGuidelineDataSupportApiService {

    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Override
    public List<CommonVO> statusList() {
        // One option per enum constant in declaration order, using the raw message without
        // translation.
        return Arrays.stream(PromotionGuidelineStatusEnum.values()).map(item -> new CommonVO(item.getCode(), item.getMessage())).collect(Collectors.toList());
    }

    @Override
    public List<CommonTree> hierarchyTree() {
        // Maps each hierarchy record to a tree node. With an empty list both min and max fall back
        // to 0, and tree then returns an empty list.
        List<CommonTree> list = FeignUtil.data(customerRelatedClient.getHierarchyAll()).stream().map(item -> new CommonTree(item.getHierarchyCode(), item.getHierarchyName(), item.getParentCode(), item.getLevel())).collect(Collectors.toList());
        Integer min = list.stream().mapToInt(CommonTree::getLevel).min().orElse(0);
        Integer max = list.stream().mapToInt(CommonTree::getLevel).max().orElse(0);
        return tree(min, max, list);
    }

    /**
     * Links flat nodes into a tree in place. Nodes are grouped by parent code, each node not at
     * the deepest level gets its matching group as children, and only the top-level nodes are
     * returned. Example: A(level 1), B(level 2, parent A), C(level 3, parent B) gives the map
     * {A:[B], B:[C]}; A gets [B], B gets [C], C is at max and is skipped, and the result is [A].
     */
    private List<CommonTree> tree(Integer min, Integer max, List<CommonTree> hierarchyVOList) {
        // Nodes with a null parent code are left out because groupingBy rejects null keys; they
        // can still be roots.
        Map<String, List<CommonTree>> map = hierarchyVOList.stream().filter(item -> item.getParentCode() != null).collect(Collectors.groupingBy(CommonTree::getParentCode));
        for (CommonTree hierarchyVO : hierarchyVOList) {
            if (!Objects.equals(hierarchyVO.getLevel(), max)) {
                // A node with no entry in the map gets null children, not an empty list.
                hierarchyVO.setChildren(map.get(hierarchyVO.getCode()));
            }
        }
        // All nodes left after the filter share the minimum level, and the stable sort keeps their
        // input order, so the roots come out in the order the remote list gave them.
        return hierarchyVOList.stream().sorted(Comparator.comparing(CommonTree::getLevel).reversed()).filter(hierarchyVO -> Objects.equals(hierarchyVO.getLevel(), min)).collect(Collectors.toList());
    }

    @Override
    public List<CommonVO> getMaterialSeries() {
        // The metadata call returns several dimension lists keyed by name; only "material_series"
        // is returned, which is null if that key is absent.
        Map<String, List<CommonVO>> data = FeignUtil.data(materialRelatedClient.activityMetadataDimension(null));
        return data.get("material_series");
    }

    @Override
    public Result<PageResult<MaterialVO>> materialList(MaterialQueryDTO query) {
        // Returns the remote Result whole, including its status, rather than unwrapping it like
        // the other methods do.
        return materialRelatedClient.materialList(query);
    }

    @Override
    public List<CommonVO> getChannelData() {
        List<ActivityMetadataVO> metadataVOList = FeignUtil.data(
                customerRelatedClient.distributorData(new DistributorDataQueryDTO(null, null, null, null, null, null)));
        // Distributor rows can repeat a channel, so each row becomes a channel code/name pair and
        // repeats are dropped by CommonVO's equals, keeping first-seen order.
        return metadataVOList.stream()
                .map(item -> new CommonVO(item.getChannelCode(), item.getChannelName()))
                .distinct().collect(Collectors.toList());
    }

    @Override
    public List<CommonVO> getActivityMechanism() {
        // Each dictionary entry's key becomes the code and its value the name; order follows the
        // map returned by DictUtil.
        return dictUtil.getValueNameMap("activity_mechanism").entrySet().stream().map(entry -> {
            CommonVO mechanismVO = new CommonVO();
            mechanismVO.setCode(entry.getKey());
            mechanismVO.setName(entry.getValue());
            return mechanismVO;
        }).collect(Collectors.toList());
    }

    @Override
    public List<CommonVO> getControlLevelList() {
        return Arrays.stream(ControlLevelEnum.values()).map(item -> new CommonVO(item.getCode(), item.getMessage())).collect(Collectors.toList());
    }

    @Override
    public List<CommonVO> getCalculationTypeList(String guidelineType) {
        // getByCode may return null for an unknown or null code, which falls into the empty-list
        // branch.
        GuidelineTypeEnum guidelineTypeEnum = GuidelineTypeEnum.getByCode(guidelineType);
        if (guidelineTypeEnum != null && guidelineTypeEnum.equals(GuidelineTypeEnum.DISCOUNT_LIMITATION)) {
            // Discount-limitation guidelines offer two calculation types and
            // overlapping-investment guidelines add a third. Each option's code equals its display
            // name, and every other type gets no options.
            return Arrays.asList(new CommonVO("随单", "随单"), new CommonVO("销量后补", "销量后补"));
        } else if (guidelineTypeEnum != null && guidelineTypeEnum.equals(GuidelineTypeEnum.OVERLAPPING_INVESTMENT)) {
            return Arrays.asList(new CommonVO("随单", "随单"), new CommonVO("销量后补", "销量后补"), new CommonVO("固定金额", "固定金额"));
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<DataSupportExpenseVO> getExpenseData() {
        // Requests the expense-type tree for the "ACTIVITY" category with the other three
        // arguments null.
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeTreeByParentCode(null, "ACTIVITY", null, null));

        return recursionGetExpense(expenseVOList);
    }

    /**
     * Copies the tree depth first, keeping sibling order; a leaf's childList is left at its
     * default. The list passed in must be non-null.
     */
    private List<DataSupportExpenseVO> recursionGetExpense(List<ExpenseVO> expenseVOList) {
        List<DataSupportExpenseVO> list = new ArrayList<>();
        DataSupportExpenseVO vo;
        for (ExpenseVO expenseVO : expenseVOList) {
            vo = new DataSupportExpenseVO(expenseVO.getExpenseCode(), expenseVO.getExpenseName(), expenseVO.getLevel(), expenseVO.getSfaPerform());
            list.add(vo);
            if (CollUtil.isNotEmpty(expenseVO.getChild())) {
                vo.setChildList(recursionGetExpense(expenseVO.getChild()));
            }
        }

        return list;
    }

    @Override
    public List<CommonVO> getDistributorType() {
        return FeignUtil.data(customerRelatedClient.distributorType());
    }

    @Override
    public List<CommonVO> getGuidelineTypeEnum() {
        // Unlike statusList and getControlLevelList, the message is treated as an i18n key and
        // translated for the current locale.
        return Arrays.stream(GuidelineTypeEnum.values()).map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());    }

    @Override
    public List<CommonVO> selectMaterialScopeTab() {
        // Material-scope tab options pass straight through from the series client.
        return FeignUtil.data(materialSeriesClient.selectMaterialScopeTab());
    }

    @Override
    public List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeDTO dto) {
        // Passes the scope filter to the series client and returns the unwrapped list.
        return FeignUtil.data(materialSeriesClient.selectMaterialScopeData(dto));
    }

    @Override
    public MaterialTagScopeVO selectMaterialTagScope(MaterialTagScopeDTO dto) {
        // Passes the tag-scope filter to the material client and returns the single unwrapped
        // result.
        return FeignUtil.data(materialRelatedClient.selectMaterialTagScope(dto));
    }
}
