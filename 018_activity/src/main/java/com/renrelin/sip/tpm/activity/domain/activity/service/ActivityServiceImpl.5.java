package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.tpm.activity.application.ActivityTypeApiService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncDetailDto;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncRequestDto;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeNameVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    private static final DateTimeFormatter TPM_ACTIVITY_SYNC_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Resource
    private ActivityItemMapper activityItemMapper;

    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private ActivityItemExtendMapper activityItemExtendMapper;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private ActivityTypeApiService activityTypeApiService;

    /**
     * Decides whether an activity item's material selection fits inside a project hierarchy node.
     * A project of type ALL accepts anything; otherwise the item's selection must be a subset of
     * what the project covers at its own level.
     */
    private Boolean skuEquals(ActivityItemDTO activityItemDTO, ProjectItemHierarchy projectItemHierarchy) {
        // 任意品牌品类名称
        if (projectItemHierarchy.getMaterialTagType().equals(MaterialSelectEnum.ALL.getCode())) {
            return true;
        }
        //品牌字库 》品类字库 > 品类
        if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode())
                .contains(activityItemDTO.getMaterialTagType())
                && Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode())
                .contains(projectItemHierarchy.getMaterialTagType())) {
            // Codes compare as strings, so a project level at or before the item level in code
            // order is treated as the wider scope. Only then can the item's series range fall
            // inside it; a narrower project scope never matches here.
            if (projectItemHierarchy.getMaterialTagType().compareTo(activityItemDTO.getMaterialTagType()) <= 0 ) {
                //品牌字库，包括子品牌
                List<String> materialSeriesRange = ((List<MaterialSeriesVO>) FeignUtil.data(materialSeriesClient.getChildDataByCodeAndLevel(projectItemHierarchy.getMaterialSeriesRange(), null))).stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
                // An empty item series range is contained in any list, so it passes this check.
                if (materialSeriesRange.containsAll(activityItemDTO.getMaterialSeriesRange())) {
                    return true;
                }
            }
        }

        if (MaterialSelectEnum.TAG.getCode().equals(activityItemDTO.getMaterialTagType())) {
            if (MaterialSelectEnum.TAG.getCode().equals(projectItemHierarchy.getMaterialTagType())) {
                //标签
                if (projectItemHierarchy.getMaterialTag().containsAll(activityItemDTO.getMaterialTag())) {
                    return true;
                }
            }
        }
        if (MaterialSelectEnum.SKU.getCode().equals(activityItemDTO.getMaterialTagType())) {
            //物料范围
            if (MaterialSelectEnum.SKU.getCode().equals(projectItemHierarchy.getMaterialTagType())) {
                // An SKU item under an SKU project must list only materials the project lists.
                return projectItemHierarchy.getMaterialRange().containsAll(activityItemDTO.getMaterialRange());
            }else if (MaterialSelectEnum.TAG.getCode().equals(projectItemHierarchy.getMaterialTagType())
                    || Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(projectItemHierarchy.getMaterialTagType())) {
                //标签,品类
                MaterialQueryDTO query = new MaterialQueryDTO();
                // Paging is turned off so the whole material set under the project's series and
                // tags is checked, not just the first page.
                query.nonPagination();
                query.setMaterialSeriesCodeList(projectItemHierarchy.getMaterialSeriesRange());
                query.setMaterialTags(projectItemHierarchy.getMaterialTag());
                List<String> materialRange = ((PageResult<MaterialVO>) FeignUtil.data(materialRelatedClient.materialList(query))).getDatas().stream().map(MaterialVO::getMaterialCode).collect(Collectors.toList());
                // Every item material must appear in the materials resolved from the project's
                // series and tags.
                if (materialRange.containsAll(activityItemDTO.getMaterialRange())) {
                    return true;
                }
            }
        }
        // No rule matched, including item types such as ALL that none of the checks above handle.
        return false;
    }

    @Override
    public TpmActivitySyncRequestDto buildTpmActivitySyncRequest(Long activityId) {
        // Fails fast on a null ID before any lookups run.
        Asserts.notNull(activityId, "活动ID不能为空");
        ActivityInfo activityInfo = baseMapper.selectById(activityId);
        Asserts.notNull(activityInfo, "活动不存在");

        List<ActivityItem> activityItemList = activityItemMapper.selectByActivityId(activityId);
        List<ActivityItemExtend> itemExtendList = activityItemExtendMapper.selectByActivityId(activityId);
        List<ActivityItemStore> itemStoreList = activityItemStoreMapper.selectByActivityId(activityId);

        // An item should have at most one extend row; if duplicates exist, the first one loaded
        // wins instead of toMap throwing.
        Map<Long, ActivityItemExtend> itemExtendMap = CollUtil.emptyIfNull(itemExtendList).stream()
                .collect(Collectors.toMap(ActivityItemExtend::getActivityItemId, Function.identity(), (v1, v2) -> v1));
        Map<Long, List<ActivityItemStore>> itemStoreMap = CollUtil.emptyIfNull(itemStoreList).stream()
                .collect(Collectors.groupingBy(ActivityItemStore::getActivityItemId));

        // Names are resolved once per activity here, so the per-line builders only do map lookups
        // and make no remote calls.
        Map<String, ActivityTypeNameVO> activityTypeNameMap = queryTpmSyncActivityTypeNameMap(activityItemList);
        Map<String, StoreVO> storeMap = queryTpmSyncStoreMap(itemStoreList);
        Map<String, String> packageTypeNameMap = queryTpmSyncPackageTypeNameMap();

        // The header is built from the item list too, because the activity type codes and names
        // are gathered from its items.
        TpmActivitySyncRequestDto request = buildTpmSyncMainRequest(activityInfo, activityItemList, activityTypeNameMap);
        request.setDetails(buildTpmSyncDetails(activityItemList, itemExtendMap, itemStoreMap, storeMap, activityTypeNameMap, packageTypeNameMap));
        return request;
    }

    /**
     * Dates go out as yyyy-MM-dd, for example 2024-03-05; a missing date stays null instead of
     * failing.
     */
    private TpmActivitySyncRequestDto buildTpmSyncMainRequest(ActivityInfo activityInfo,
                                                              List<ActivityItem> activityItemList,
                                                              Map<String, ActivityTypeNameVO> activityTypeNameMap) {
        LocalDate activityStartDate = activityInfo.getActivityStartDate();
        LocalDate activityEndDate = activityInfo.getActivityEndDate();
        TpmActivitySyncRequestDto request = new TpmActivitySyncRequestDto();
        request.setActCode(activityInfo.getActivityCode());
        request.setActName(activityInfo.getActivityName());
        request.setActStartTime(activityStartDate == null ? null : activityStartDate.format(TPM_ACTIVITY_SYNC_DATE_FORMATTER));
        request.setActEndTime(activityEndDate == null ? null : activityEndDate.format(TPM_ACTIVITY_SYNC_DATE_FORMATTER));
        request.setProjectTheme(activityInfo.getProjectThemeName());
        request.setApplicant(activityInfo.getApplyUserName());
        request.setApplicantCompany(activityInfo.getApplyCompanyName());
        request.setApplicantDept(activityInfo.getApplyDeptName());
        // Business sign fields are set only when a zone ID exists; the name comes from
        // configuration and is null for an unmapped ID.
        if (activityInfo.getBusinessZoneId() != null) {
            request.setBusinessSignCode(String.valueOf(activityInfo.getBusinessZoneId()));
            request.setBusinessSign(businessZoneProperties.getBuNameMap().get(activityInfo.getBusinessZoneId()));
        }

        List<String> activityTypeCodes = CollUtil.emptyIfNull(activityItemList).stream()
                .map(ActivityItem::getActivityTypeCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        // Codes are distinct and nonblank, joined by commas, e.g. "A01,B02". No codes gives an
        // empty string.
        request.setActTypeCode(String.join(",", activityTypeCodes));
        // Type names follow code order; codes without a resolved or nonblank name are dropped, so
        // the names may not line up one to one with the codes.
        request.setActType(activityTypeCodes.stream()
                .map(activityTypeNameMap::get)
                .filter(Objects::nonNull)
                .map(ActivityTypeNameVO::getActivityTypeName)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.joining(",")));
        return request;
    }

    /**
     * Turns items into detail lines: one line per store code, or one line per store row with no
     * codes, or one line per item with no usable stores.
     */
    private List<TpmActivitySyncDetailDto> buildTpmSyncDetails(List<ActivityItem> activityItemList,
                                                               Map<Long, ActivityItemExtend> itemExtendMap,
                                                               Map<Long, List<ActivityItemStore>> itemStoreMap,
                                                               Map<String, StoreVO> storeMap,
                                                               Map<String, ActivityTypeNameVO> activityTypeNameMap,
                                                               Map<String, String> packageTypeNameMap) {
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }

        List<TpmActivitySyncDetailDto> details = new ArrayList<>();
        for (ActivityItem item : activityItemList) {
            ActivityItemExtend itemExtend = itemExtendMap.get(item.getId());
            List<ActivityItemStore> itemStores = itemStoreMap.getOrDefault(item.getId(), Collections.emptyList());
            // Split rows (totalOrSplit false) take priority; the total rows (true) are used only
            // when an item has no split rows. Rows where the flag is null are never used.
            List<ActivityItemStore> splitStores = itemStores.stream()
                    .filter(store -> Boolean.FALSE.equals(store.getTotalOrSplit()))
                    .collect(Collectors.toList());
            List<ActivityItemStore> sourceStores = CollUtil.isNotEmpty(splitStores)
                    ? splitStores
                    : itemStores.stream().filter(store -> Boolean.TRUE.equals(store.getTotalOrSplit())).collect(Collectors.toList());
            // An item without store rows still produces one line, with no store or store code.
            if (CollUtil.isEmpty(sourceStores)) {
                details.add(buildOneTpmSyncDetail(item, itemExtend, null, null, storeMap, activityTypeNameMap, packageTypeNameMap));
                continue;
            }
            for (ActivityItemStore store : sourceStores) {
                // A store row with an empty store list still yields one line, so its brand and
                // material can be sent.
                if (CollUtil.isEmpty(store.getStoreList())) {
                    details.add(buildOneTpmSyncDetail(item, itemExtend, store, null, storeMap, activityTypeNameMap, packageTypeNameMap));
                    continue;
                }
                // Each store code becomes its own line, e.g. 3 codes give 3 lines sharing the same
                // item fields.
                for (String storeCode : store.getStoreList()) {
                    details.add(buildOneTpmSyncDetail(item, itemExtend, store, storeCode, storeMap, activityTypeNameMap, packageTypeNameMap));
                }
            }
        }
        return details;
    }

    /**
     * Builds one detail line. store and storeCode may be null, and then brand and material fall
     * back to the item's values.
     */
    private TpmActivitySyncDetailDto buildOneTpmSyncDetail(ActivityItem item,
                                                           ActivityItemExtend itemExtend,
                                                           ActivityItemStore store,
                                                           String storeCode,
                                                           Map<String, StoreVO> storeMap,
                                                           Map<String, ActivityTypeNameVO> activityTypeNameMap,
                                                           Map<String, String> packageTypeNameMap) {
        TpmActivitySyncDetailDto detail = new TpmActivitySyncDetailDto();
        detail.setDetailLineId(item.getActivityItemCode());
        detail.setDealerCode(item.getSoldToCode());
        detail.setDealerName(item.getSoldToName());
        detail.setTpmActTypeCode(item.getActivityTypeCode());
        ActivityTypeNameVO activityTypeName = activityTypeNameMap.get(item.getActivityTypeCode());
        if (activityTypeName != null) {
            detail.setTpmActType(activityTypeName.getActivityTypeName());
        }

        if (itemExtend != null) {
            detail.setChainCode(itemExtend.getChainCode());
            detail.setChainName(itemExtend.getChainName());
            detail.setPackageTypeCode(itemExtend.getProductionMaterial());
            detail.setPackageType(packageTypeNameMap.get(itemExtend.getProductionMaterial()));
        }

        detail.setStoreCode(storeCode);
        // An unknown store code keeps its code but gets no store name.
        StoreVO storeVO = storeCode == null ? null : storeMap.get(storeCode);
        if (storeVO != null) {
            detail.setStoreName(storeVO.getStoreLocalName());
        }

        fillTpmSyncBrand(detail, item, store);
        fillTpmSyncMaterial(detail, item, store);
        return detail;
    }

    /**
     * Blank and repeated codes are removed before the lookup; with no codes the remote call is
     * skipped. If a code comes back twice, the first result is kept.
     */
    private Map<String, ActivityTypeNameVO> queryTpmSyncActivityTypeNameMap(List<ActivityItem> activityItemList) {
        List<String> activityTypeCodes = CollUtil.emptyIfNull(activityItemList).stream()
                .map(ActivityItem::getActivityTypeCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        if (CollUtil.isEmpty(activityTypeCodes)) {
            return Collections.emptyMap();
        }
        List<ActivityTypeNameVO> activityTypeNameList = activityTypeApiService.getNameByCodes(activityTypeCodes);
        if (CollUtil.isEmpty(activityTypeNameList)) {
            return Collections.emptyMap();
        }
        return activityTypeNameList.stream()
                .collect(Collectors.toMap(ActivityTypeNameVO::getActivityTypeCode, Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Collects the distinct nonblank codes of every store row, whether split or total, so all
     * names are fetched in one call.
     */
    private Map<String, StoreVO> queryTpmSyncStoreMap(List<ActivityItemStore> itemStoreList) {
        List<String> storeCodes = CollUtil.emptyIfNull(itemStoreList).stream()
                .filter(store -> CollUtil.isNotEmpty(store.getStoreList()))
                .flatMap(store -> store.getStoreList().stream())
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        if (CollUtil.isEmpty(storeCodes)) {
            return Collections.emptyMap();
        }
        List<StoreVO> storeList = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodes));
        if (CollUtil.isEmpty(storeList)) {
            return Collections.emptyMap();
        }
        return storeList.stream()
                .collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Always empty, so package type names stay null while package type codes are still set.
     */
    private Map<String, String> queryTpmSyncPackageTypeNameMap() {
        return Collections.emptyMap();
    }

    /**
     * Brand is picked in this order: the store's first series object, then the item's first series
     * object; only the first entry is ever used.
     */
    private void fillTpmSyncBrand(TpmActivitySyncDetailDto detail, ActivityItem item, ActivityItemStore store) {
        List<MaterialListDTO> storeMaterialSeriesRangeList = store == null ? null : store.getMaterialSeriesRangeList();
        MaterialListDTO brand = CollUtil.isEmpty(storeMaterialSeriesRangeList)
                ? null
                : storeMaterialSeriesRangeList.get(0);
        if (brand == null && CollUtil.isNotEmpty(item.getMaterialSeriesRangeList())) {
            brand = item.getMaterialSeriesRangeList().get(0);
        }

        if (brand != null) {
            detail.setBrandCode(brand.getCode());
            detail.setBrand(brand.getName());
            return;
        }

        // Without any series object, only a code is sent: the first nonblank code from the store,
        // then from the item's series code list, then from the item's series range. The brand name
        // stays unset.
        String brandCode = CollUtil.emptyIfNull(store == null ? null : store.getMaterialSeriesRange()).stream()
                .filter(StringUtils::isNotBlank)
                .findFirst()
                .orElse(null);
        if (StringUtils.isBlank(brandCode)) {
            brandCode = CollUtil.emptyIfNull(item.getMaterialSeriesCodeList()).stream()
                    .filter(StringUtils::isNotBlank)
                    .findFirst()
                    .orElse(null);
        }
        if (StringUtils.isBlank(brandCode)) {
            brandCode = CollUtil.emptyIfNull(item.getMaterialSeriesRange()).stream()
                    .filter(StringUtils::isNotBlank)
                    .findFirst()
                    .orElse(null);
        }
        detail.setBrandCode(brandCode);
    }

    /**
     * Material follows the same order as brand: the store's first material object, then the item's
     * first, each giving both code and name.
     */
    private void fillTpmSyncMaterial(TpmActivitySyncDetailDto detail, ActivityItem item, ActivityItemStore store) {
        List<MaterialListDTO> storeMaterialList = store == null ? null : store.getMaterialList();
        MaterialListDTO material = CollUtil.isEmpty(storeMaterialList) ? null : storeMaterialList.get(0);
        if (material == null && CollUtil.isNotEmpty(item.getMaterialList())) {
            material = item.getMaterialList().get(0);
        }

        if (material != null) {
            detail.setMaterialCode(material.getCode());
            detail.setMaterialName(material.getName());
            return;
        }

        // The fallback uses the first nonblank code from the store range, then from the item
        // range. The name stays unset and the code may end up null.
        String materialCode = CollUtil.emptyIfNull(store == null ? null : store.getMaterialRange()).stream()
                .filter(StringUtils::isNotBlank)
                .findFirst()
                .orElse(null);
        if (StringUtils.isBlank(materialCode)) {
            materialCode = CollUtil.emptyIfNull(item.getMaterialRange()).stream()
                    .filter(StringUtils::isNotBlank)
                    .findFirst()
                    .orElse(null);
        }
        detail.setMaterialCode(materialCode);
    }
}
