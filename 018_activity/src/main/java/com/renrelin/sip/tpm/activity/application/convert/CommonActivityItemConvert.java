/*
 * Declares the mapping between CommonActivityItemDTO and the ActivityItem entity. It also provides
 * default helper methods for the two fields whose shapes differ between the sides. Payment method
 * is a single string on the DTO and a list on the entity. Material series are CodeNameDTO pairs on
 * the DTO but bare codes on the entity.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.assembler.AssemblerMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivityItemConvert extends AssemblerMapper<CommonActivityItemDTO, ActivityItem> {

    /**
     * Mappers.getMapper loads the class that implements this interface, and callers share this one
     * instance.
     */
    CommonActivityItemConvert INSTANCE= Mappers.getMapper(CommonActivityItemConvert.class);


    @Mappings({
            @Mapping(target = "paymentMethod", expression = "java(toPaymentMethodList(dto.getPaymentMethod()))"),
            @Mapping(target = "materialSeriesCodeList", expression = "java(toMaterialSeriesCodes(dto.getMaterialSeriesCodeList()))"),
    })
    @Override
    ActivityItem vToE(CommonActivityItemDTO dto);

    @Mappings({
            @Mapping(target = "paymentMethod", expression = "java(toPaymentMethod(entity.getPaymentMethod()))"),
            @Mapping(target = "materialSeriesCodeList", expression = "java(toMaterialSeriesList(entity.getMaterialSeriesCodeList()))"),
    })
    @Override
    CommonActivityItemDTO eToV(ActivityItem entity);

    /**
     * A null string gives an empty list rather than null, so the entity always receives a list:
     * "X" becomes ["X"].
     */
    default List<String> toPaymentMethodList(String paymentMethod) {
        return paymentMethod == null ? Collections.emptyList() : Collections.singletonList(paymentMethod);
    }

    /**
     * Takes only the first element, so ["A", "B"] gives "A" and the extra payment methods are
     * dropped on the way to the DTO. A null or empty list gives null.
     */
    default String toPaymentMethod(List<String> paymentMethodList) {
        return paymentMethodList == null || paymentMethodList.isEmpty() ? null : paymentMethodList.get(0);
    }

    /**
     * Keeps codes only and skips null entries and entries with a null code: [(C1, n1), null,
     * (null, n2)] gives [C1].
     */
    default List<String> toMaterialSeriesCodes(List<CodeNameDTO> materialSeriesList) {
        if (materialSeriesList == null) {
            return Collections.emptyList();
        }
        return materialSeriesList.stream()
                .filter(Objects::nonNull)
                .map(CodeNameDTO::getCode)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Rebuilds CodeNameDTO pairs with a null name because the entity holds only codes. Null codes
     * are skipped, so [C1, null] gives [(C1, null)].
     */
    default List<CodeNameDTO> toMaterialSeriesList(List<String> materialSeriesCodes) {
        if (materialSeriesCodes == null) {
            return Collections.emptyList();
        }
        return materialSeriesCodes.stream()
                .filter(Objects::nonNull)
                .map(code -> new CodeNameDTO(code, null))
                .toList();
    }

}
