// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.dto;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程任务分页查询条件（为空的条件不过滤）。
 * extXxx 比较流程实例的扩展字段：无后缀为等于，Like 为包含，In 为属于，Le/Ge 为不大于/不小于。
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FlowTaskInfoPageDto extends FlowTaskInfoListDto {
    /**
     * 当前页，从0开始
     */
    private Integer current;
    private Integer pageSize;
    private List<String> flowProjectCodes;
    private Long categoryId;
    /**
     * 排序字段：startTime、endTime、instanceStartTime 或扩展字段名（如 extLongField2）
     */
    private String orderField;
    /**
     * ASC / DESC
     */
    private String orderDirection;
    private String starterUserNameLike;
    private Date minInstanceStartTime;
    private Date maxInstanceStartTime;
    private String extStringField1;
    private String extStringField4;
    private String extStringField5;
    private String extStringField6;
    private String extStringField7;
    private String extStringField2Like;
    private String extStringField3Like;
    private String extStringField4Like;
    private String extStringField5Like;
    private String extStringField6Like;
    private String extStringField7Like;
    private String extStringField8Like;
    private List<String> extStringField4In;
    private Long extLongField1;
    private Long extLongField5;
    private Date extDateField1Le;
    private Date extDateField2Ge;
    private List<FlowInstanceExtArrayContainsDto> extArrayFieldContains;

    public static class FlowTaskInfoListDtoBuilder {

        private FlowTaskInfoListDtoBuilder() {
        }

        public static FlowTaskInfoListDtoBuilder newBuilder() {
            return new FlowTaskInfoListDtoBuilder();
        }

        public FlowTaskInfoPageDto build() {
            return new FlowTaskInfoPageDto();
        }
    }
}
