package com.renrelin.sip.tpm.activity.domain.activityType.service;

import com.renrelin.sip.tpm.activity.dto.ActivityTypeMaterialGroupCategoryRelDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypeMaterialGroupCategoryRelQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeMaterialGroupCategoryItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeMaterialGroupCategoryRelVO;
import com.renrelin.sip.vo.PageResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 活动类型-物料货号品类关联 Service 接口
 */
public interface ActivityTypeMaterialGroupCategoryRelService {
    /**
     * 分页查询活动类型+品类货号关联记录
     *
     * @param queryDTO 查询条件
     * @return 分页结果
     */
    PageResult<ActivityTypeMaterialGroupCategoryRelVO> pageList(ActivityTypeMaterialGroupCategoryRelQueryDTO queryDTO);

    /**
     * 根据活动类型编码获取详情
     *
     * @param activityTypeCode 活动类型编码
     * @return 活动类型+品类货号关联详情
     */
    ActivityTypeMaterialGroupCategoryRelVO info(String activityTypeCode);

    /**
     * 根据活动类型编码列表批量获取品类货号信息列表
     *
     * @param activityTypeCodes 活动类型编码列表
     * @return Map<活动类型编码, List < 品类货号项>>
     */
    Map<String, List<ActivityTypeMaterialGroupCategoryItemVO>> listItemMapByActivityTypeCodes(Collection<String> activityTypeCodes);

    /**
     * 创建活动类型+品类货号关联记录
     *
     * @param dto 活动类型+品类货号关联DTO
     * @return 创建结果
     */
    Boolean create(ActivityTypeMaterialGroupCategoryRelDTO dto);

    /**
     * 更新活动类型+品类货号关联记录
     *
     * @param dto 活动类型+品类货号关联DTO
     * @return 更新结果
     */
    Boolean update(ActivityTypeMaterialGroupCategoryRelDTO dto);

    /**
     * 删除活动类型+品类货号关联记录
     *
     * @param activityTypeCode 活动类型编码
     * @return 删除结果
     */
    Boolean delete(String activityTypeCode);
}
