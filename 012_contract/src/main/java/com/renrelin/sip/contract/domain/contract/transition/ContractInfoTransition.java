/*
 * Static converters between contract domain entities and the DTOs used by the interface. Contract
 * info gets extra data while converting: sold-to codes are turned into names through a map the
 * caller passes in, the material type gets its display name, and the business zone bitmap is
 * expanded into a list of zone ids. toMaterialListDto and toContractCategory mirror each other.
 * They map category rows to and from a generic code/name list, using the SKU fields or the series
 * fields depending on the material dimension type.
 */
package com.renrelin.sip.contract.domain.contract.transition;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.contract.domain.contract.entity.ContractCategory;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.dto.ContractInfoDto;
import com.renrelin.sip.contract.dto.ContractTermsDto;
import com.renrelin.sip.contract.dto.MaterialListDTO;
import com.renrelin.sip.dataCenter.enums.MaterialDimensionEnum;
import com.renrelin.sip.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

public class ContractInfoTransition {
    private ContractInfoTransition(){}

    /**
     * 实体ContractInfo转换成界面的DTO类ContractInfoDto
     * @param origin 被转换的实体
     * @return 返回界面DTO类
     */
    public static ContractInfoDto toContractInfoVO(ContractInfo origin, Map<String, String> slodCodeMap) {
        // A null origin yields null rather than an empty DTO, so callers must handle a null
        // result.
        if (ObjectUtil.isEmpty(origin)) {
            return null;
        }
        ContractInfoDto target = new ContractInfoDto();
        // The property copy runs first, and the steps below only fill or overwrite the derived
        // display fields.
        BeanUtils.copyProperties(origin,target);
        if(CollUtil.isNotEmpty(target.getSoldToList())){
            // Names are built position by position, and a code missing from slodCodeMap maps to an
            // empty string, so the name list keeps the length of soldToList. For example, [A, B]
            // with only A in the map gives [nameA, ""]. The map must be non-null whenever the
            // sold-to list is non-empty.
            target.setSoldToNameList(target.getSoldToList().stream().map(t -> slodCodeMap.getOrDefault(t, "")).collect(Collectors.toList()));
        }
        // A blank or null material type is passed through unchanged as the name instead of being
        // looked up.
        target.setMaterialTypeName(StringUtils.isNotBlank(target.getMaterialType())
                ? MaterialDimensionEnum.queryByType(target.getMaterialType()).getName()
                : target.getMaterialType());
        // Only a non-empty bitmap is expanded into zone ids; otherwise businessZoneIdList keeps
        // whatever the property copy left there.
        if(ObjectUtil.isNotEmpty(origin.getBusinessZoneBitmap())){
            target.setBusinessZoneIdList(BitmapUtils.toPositions(origin.getBusinessZoneBitmap()));
        }
        return target;
    }

    public static ContractTermsDto toContractTermsVO(ContractTerms origin) {
        // Unlike toContractInfoVO there is no null guard here, so origin must be non-null.
        ContractTermsDto target = new ContractTermsDto();
        BeanUtils.copyProperties(origin,target);
        return target;
    }

    /**
     * 将ContractCategory实体转换成物料维度列表
     * @param origin 合同物料类目实体
     * @return 返回合同类目+物料维度的列表
     */
    public static List<MaterialListDTO> toMaterialListDto(String materialType,List<ContractCategory> origin) {
        if (ObjectUtil.isEmpty(origin)) {
            return new ArrayList<>();
        }
        List<MaterialListDTO> materialList = new ArrayList<>();
        // The type is compared case-insensitively. If it matches neither dimension, nothing is
        // added and the result is empty even for a non-empty input.
        origin.forEach(x->{
            //合同物料维度
            if (StringUtils.equalsIgnoreCase(materialType, MaterialDimensionEnum.MATERIAL.getType())) {
                MaterialListDTO materialListDto = new MaterialListDTO();
                materialListDto.setCode(x.getSkuCode());
                materialListDto.setName(x.getSkuName());
                materialList.add(materialListDto);
            }
            //合同物料系列维度
            if (StringUtils.equalsIgnoreCase(materialType, MaterialDimensionEnum.MATERIAL_SERIES.getType())) {
                MaterialListDTO materialListDto = new MaterialListDTO();
                materialListDto.setCode(x.getSeriesCode());
                materialListDto.setName(x.getSeriesName());
                materialList.add(materialListDto);
            }
        });

        return materialList;
    }

    /**
     * 把物料list转换成关联ContractCategory实体
     * @param materialList 物料维度类目列表
     * @return 返回实体ContractCategory数据
     */
    public static List<ContractCategory> toContractCategory(String type,List<MaterialListDTO> materialList, Long contractId) {
        if (CollUtil.isEmpty(materialList)) {
            return new ArrayList<>();
        }
        List<ContractCategory> target = new ArrayList<>();
        // One category entity is built per material entry whatever the type. When the type matches
        // neither dimension, the entity carries only the contract id and the deleted flag.
        for (int i = 0; i < materialList.size(); i++) {
            ContractCategory contractCategory= new ContractCategory();
            MaterialListDTO materialListDto2 = materialList.get(i);
            if (StringUtils.equalsIgnoreCase(type, MaterialDimensionEnum.MATERIAL.getType())) {//合同物料维度
                contractCategory.setSkuCode(materialListDto2.getCode());
                contractCategory.setSkuName(materialListDto2.getName());
            }
            if (StringUtils.equalsIgnoreCase(type, MaterialDimensionEnum.MATERIAL_SERIES.getType())) {//合同物料系列维度
                contractCategory.setSeriesCode(materialListDto2.getCode());
                contractCategory.setSeriesName(materialListDto2.getName());
            }
            // A null contractId leaves the field unset on every generated entity.
            if (contractId != null) {
                contractCategory.setContractId(contractId);
            }
            // Every generated row is created with deleted explicitly set to 0.
            contractCategory.setDeleted(0);
            target.add(contractCategory);
        }
        return target;
    }
}
