/*
 * Common base for master data records pulled from an outside source: source type, logical table,
 * source key, source update time and a deletion flag. The static helpers form a batch flow:
 * deduplicateBySourceId keeps one item per key, validate splits a batch into passing items and a
 * failMap of error text, and fillSuccessMap records written ids. fillSuccessMap must run after
 * validate, because it skips keys already in failMap. Status is not stored; it is worked out from
 * the deletion flag and an optional validity end time.
 */
package com.renrelin.sip.dataCenter.dto;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.dataCenter.enums.MasterDataSourceTableEnum;
import com.renrelin.sip.dataCenter.enums.MasterDataSourceTypeEnum;
import com.renrelin.sip.dataCenter.vo.MasterDataSyncBaseResultVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @desc 主数据同步基础dto
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MasterDataSyncBaseDTO extends BaseBusinessZonePojo {

    /**
     * 外围主数据来源
     */
    private MasterDataSourceTypeEnum sourceType;

    /**
     * 外围主数据逻辑表或视图名
     */
    private MasterDataSourceTableEnum sourceTable;

    /**
     * 外围主数据ID或唯一编码
     */
    private String sourceId;

    /**
     * 外围主数据更新时间
     */
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime sourceLastUpdateTime;

    /**
     * 是否已删除
     */
    private boolean dataDeleted;

    /**
     * 描述:数据有效结束时间,默认无有效期
     */
    public LocalDateTime getDataValidEndTime(){
        // Always null here, so getStatus looks only at dataDeleted; a subclass that overrides this
        // with a time disables the record once that time has passed.
        return null;
    }

    /**
     * Worked out on each call; deletion is checked first, then an end time strictly before now
     * disables, so an end time equal to now or later stays ENABLED.
     */
    public BaseStatus getStatus() {
        if(this.dataDeleted){
            return BaseStatus.DISABLED;
        }
        LocalDateTime validEndTime = this.getDataValidEndTime();
        if(null != validEndTime && validEndTime.isBefore(LocalDateTime.now())){
            return BaseStatus.DISABLED;
        }
        return BaseStatus.ENABLED;
    }


    /**
     * 描述:基础校验
     */
    protected String validate(){
        // Gathers every failing rule into one message; an empty string means the item passed,
        // which the batch validate relies on.
        StringBuilder errorMsg = new StringBuilder();
        if(null == this.getSourceType()) {
            errorMsg.append("外围主数据来源不能为空;");
        }
        if(null == this.getSourceTable()) {
            errorMsg.append("外围主数据逻辑表或视图名不能为空;");
        }
        if(StrUtil.isBlank(this.getSourceId())) {
            errorMsg.append("外围主数据主键或业务唯一编码不能为空;");
        }
        return errorMsg.toString();
    }

    /**
     * 描述:批量校验,校验结果统一放进result的failMap属性,返回校验通过的dto列表
     */
    public static <T extends MasterDataSyncBaseDTO> List<T> validate(MasterDataSyncBaseResultVO result, List<T> dtos) {
        if(CollUtil.isEmpty(dtos)){
            return new ArrayList<>();
        }
        // 初始化结果
        if(null == result){
            result = new MasterDataSyncBaseResultVO();
        }
        // An existing failMap is reused, so failures from earlier calls stay alongside new ones.
        if(null == result.getFailMap()){
            result.setFailMap(new HashMap<>());
        }
        // 执行校验
        List<T> validDtos = new ArrayList<>(dtos.size());
        for (T item : dtos) {
            // Calls the instance validate, so a subclass override adds its own rules here.
            String errMsg = item.validate();
            if(StrUtil.isNotBlank(errMsg)){
                // Keyed by sourceId, so two failing items with the same key keep only the last
                // message, and a blank-key failure is stored under that blank or null key.
                result.getFailMap().put(item.getSourceId(),errMsg);
            }else {
                validDtos.add(item);
            }
        }
        return validDtos;
    }

    /**
     * 描述:填充同步成功结果
     */
    public static void fillSuccessMap(MasterDataSyncBaseResultVO result, Map<String, Long> sourceIdBizIdMap) {
        if(null == result || CollUtil.isEmpty(sourceIdBizIdMap)){
            return;
        }
        if(null == result.getSuccessMap()){
            result.setSuccessMap(new HashMap<>());
        }
        if(null == result.getFailMap()){
            result.setFailMap(new HashMap<>());
        }
        sourceIdBizIdMap.forEach((sourceId, bizId) -> {
            // Example: failMap {A} and map {A:1, B:2} give successMap {B:2}; blank keys are
            // dropped too.
            if(StrUtil.isNotBlank(sourceId) && !result.getFailMap().containsKey(sourceId)){
                result.getSuccessMap().put(sourceId, bizId);
            }
        });
    }

    /**
     * 描述:获取外围主键
     */
    public static <T extends MasterDataSyncBaseDTO> List<String> getSourceIds(List<T> dtos) {
        if(CollUtil.isEmpty(dtos)){
            return new ArrayList<>();
        }
        // Null items and blank keys are skipped, but duplicates are kept, so a key may repeat.
        return dtos.stream()
                .filter(dto -> dto != null && StrUtil.isNotBlank(dto.getSourceId()))
                .map(T::getSourceId)
                .collect(Collectors.toList());
    }

    /**
     * 描述:按sourceId去重,保留最新一条
     */
    public static <T extends MasterDataSyncBaseDTO> List<T> deduplicateBySourceId(List<T> dtos) {
        if(CollUtil.isEmpty(dtos)){
            return new ArrayList<>();
        }
        // Each key keeps the position where it was first seen, because replacing its value does
        // not move it.
        Map<String, T> latestDtoBySourceId = new LinkedHashMap<>(dtos.size());
        for (T current : dtos) {
            if (current == null || StrUtil.isBlank(current.getSourceId())) {
                continue;
            }
            T existing = latestDtoBySourceId.get(current.getSourceId());
            // Example: A at 10:00, A at 09:00, A at 10:00 keeps the first, rejects the older
            // second, then takes the third, since an equal time counts as newer.
            if (existing == null || shouldReplace(existing, current)) {
                latestDtoBySourceId.put(current.getSourceId(), current);
            }
        }
        return new ArrayList<>(latestDtoBySourceId.values());
    }

    /**
     * 描述:当前数据更新时间不早于已有数据时替换,已有数据无更新时间时替换,当前数据无更新时间时保留已有数据
     */
    private static boolean shouldReplace(MasterDataSyncBaseDTO existing, MasterDataSyncBaseDTO current) {
        LocalDateTime existingTime = existing.getSourceLastUpdateTime();
        LocalDateTime currentTime = current.getSourceLastUpdateTime();
        // With no time on either side, the later item in the list wins.
        if (existingTime == null && currentTime == null) {
            return true;
        }
        if (existingTime == null) {
            return true;
        }
        if (currentTime == null) {
            return false;
        }
        // Equal times return true, so among ties the last item seen is kept.
        return !currentTime.isBefore(existingTime);
    }

}
