/*
 * Adds no fields of its own: it exposes the sampling-detail DTO as a view type, and its Lombok
 * equality also compares the inherited fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.ProjectItemSamplingDetailDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description="样品费每个条款可选多个样品")
public class ProjectItemSamplingDetailVO extends ProjectItemSamplingDetailDTO {

}
