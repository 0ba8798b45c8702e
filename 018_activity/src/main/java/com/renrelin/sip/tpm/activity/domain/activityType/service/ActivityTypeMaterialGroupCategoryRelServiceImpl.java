/*
 * Keeps, for each activity type code, a group of rows that pair a category name with a material
 * group, and serves them with display names from a dictionary. Listing pages over activity type
 * codes returned by the mapper, then loads all rows for the codes on that page in one query and
 * groups them by code. Single lookup does the same for one code. Writes always replace the whole
 * group. Update deletes every row for the code and then inserts the new item list, and both steps
 * run in one transaction.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeMaterialGroupCategoryRel;
import com.renrelin.sip.tpm.activity.domain.activityType.repository.ActivityTypeMaterialGroupCategoryRelMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeMaterialGroupCategoryRelDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypeMaterialGroupCategoryRelQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeMaterialGroupCategoryItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeMaterialGroupCategoryRelVO;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动类型-物料货号品类关联 Service 实现：每个活动类型整组维护其品类/大类明细，名称取字典 bom_category
 */
@Service
public class ActivityTypeMaterialGroupCategoryRelServiceImpl
        extends MyBaseService<ActivityTypeMaterialGroupCategoryRelMapper, ActivityTypeMaterialGroupCategoryRel>
        implements ActivityTypeMaterialGroupCategoryRelService {

    /**
     * The value-to-name map of this dictionary category supplies both the category display name
     * and the material group display name.
     */
    private static final String BOM_CATEGORY_DICT_CODE = "bom_category";

    @Resource
    private DictUtil dictUtil;

    @Override
    public PageResult<ActivityTypeMaterialGroupCategoryRelVO> pageList(ActivityTypeMaterialGroupCategoryRelQueryDTO queryDTO) {
        // Paging counts activity type codes, not rows. A page size of 10 therefore holds 10 codes,
        // each with all of its items.
        IPage<String> page = baseMapper.selectPageActivityTypeCodes(MybatisPlusUtil.startPage(queryDTO), queryDTO);
        // One query for all codes on the page avoids a separate query per code.
        Map<String, List<ActivityTypeMaterialGroupCategoryItemVO>> itemMap = listItemMapByActivityTypeCodes(page.getRecords());
        // A code with no rows gets an empty item list rather than null.
        return PageResult.restPage(page.convert(activityTypeCode -> toVO(activityTypeCode,
                itemMap.getOrDefault(activityTypeCode, Collections.emptyList()))));
    }

    @Override
    public ActivityTypeMaterialGroupCategoryRelVO info(String activityTypeCode) {
        // The dictionary map is loaded again on every call.
        return toVO(activityTypeCode, toItemVOList(baseMapper.selectByActivityTypeCode(activityTypeCode), loadBomCategoryNameMap()));
    }

    @Override
    public Map<String, List<ActivityTypeMaterialGroupCategoryItemVO>> listItemMapByActivityTypeCodes(Collection<String> activityTypeCodes) {
        // Null or empty input returns an immutable empty map without touching the database or the
        // dictionary. This also covers an empty page.
        if (CollUtil.isEmpty(activityTypeCodes)) {
            return Collections.emptyMap();
        }
        Map<String, String> bomCategoryNameMap = loadBomCategoryNameMap();
        // The dictionary map is loaded once and reused by every group's conversion. groupingBy
        // leaves out codes that have no rows.
        return baseMapper.selectByActivityTypeCodes(activityTypeCodes).stream()
                .collect(Collectors.groupingBy(ActivityTypeMaterialGroupCategoryRel::getActivityTypeCode,
                        Collectors.collectingAndThen(Collectors.toList(), list -> toItemVOList(list, bomCategoryNameMap))));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean create(ActivityTypeMaterialGroupCategoryRelDTO dto) {
        // An empty item list writes nothing and reports success. When reached through update, this
        // means the group is cleared and left empty.
        if (CollUtil.isEmpty(dto.getItemList())) {
            return Boolean.TRUE;
        }
        List<ActivityTypeMaterialGroupCategoryRel> relList = dto.getItemList().stream().map(item -> {
            ActivityTypeMaterialGroupCategoryRel rel = new ActivityTypeMaterialGroupCategoryRel();
            rel.setActivityTypeCode(dto.getActivityTypeCode());
            rel.setCategoryName(item.getCategoryName());
            rel.setMaterialGroup(item.getMaterialGroup());
            rel.setOperationUser(getTokenUser(), true);
            return rel;
        }).toList();
        // Returns the outcome of saveBatch for the whole group.
        return saveBatch(relList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean update(ActivityTypeMaterialGroupCategoryRelDTO dto) {
        // Delete and create run in one transaction, because create is called on this instance and
        // does not start its own. If the insert fails, the deleted rows come back. Item IDs change
        // on every update because the rows are recreated.
        delete(dto.getActivityTypeCode());
        return create(dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(String activityTypeCode) {
        // Matches every row for the code and returns true even when there were none.
        baseMapper.delete(Wrappers.<ActivityTypeMaterialGroupCategoryRel>lambdaQuery()
                .eq(ActivityTypeMaterialGroupCategoryRel::getActivityTypeCode, activityTypeCode));
        return Boolean.TRUE;
    }

    private Map<String, String> loadBomCategoryNameMap() {
        // A null dictionary map becomes an empty one, so names come out null instead of throwing.
        return Optional.ofNullable(dictUtil.getValueNameMap(BOM_CATEGORY_DICT_CODE)).orElse(Collections.emptyMap());
    }

    private ActivityTypeMaterialGroupCategoryRelVO toVO(String activityTypeCode, List<ActivityTypeMaterialGroupCategoryItemVO> itemList) {
        ActivityTypeMaterialGroupCategoryRelVO vo = new ActivityTypeMaterialGroupCategoryRelVO();
        vo.setActivityTypeCode(activityTypeCode);
        vo.setItemList(itemList);
        return vo;
    }

    private List<ActivityTypeMaterialGroupCategoryItemVO> toItemVOList(List<ActivityTypeMaterialGroupCategoryRel> relList,
                                                                       Map<String, String> bomCategoryNameMap) {
        return relList.stream().map(rel -> {
            ActivityTypeMaterialGroupCategoryItemVO itemVO = new ActivityTypeMaterialGroupCategoryItemVO();
            itemVO.setId(rel.getId());
            itemVO.setCategoryName(rel.getCategoryName());
            itemVO.setMaterialGroup(rel.getMaterialGroup());
            // Both codes are looked up in the same dictionary. A code missing from it leaves that
            // display name null.
            itemVO.setCategoryDisplayName(bomCategoryNameMap.get(rel.getCategoryName()));
            itemVO.setMaterialGroupName(bomCategoryNameMap.get(rel.getMaterialGroup()));
            return itemVO;
        }).collect(Collectors.toList());
    }
}
