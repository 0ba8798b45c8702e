/*
 * Request body for taking products off the shelf, giving the product ids and the off-shelf time,
 * both checked by Bean Validation when the object is validated.
 */
package com.renrelin.sip.dataCenter.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
@Schema(title = "产品下架DTO")
public class MaterialUnShelveDTO {

    @Schema(title = "产品ID数组")
    @NotEmpty(message = "产品ID数组不能为空")
    private List<Long> ids;

    @Schema(title = "下架时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @NotNull(message = "下架时间不能为空")
    private LocalDateTime shelveTime;
}
