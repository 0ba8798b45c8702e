/*
 * Holds one special project's details for display, extending ProjectInfoDTO with descriptive,
 * budget, approval, scope and display fields. The class has no logic: Lombok's @Data generates the
 * getters, setters, toString, equals and hashCode, and callers fill each value through the
 * setters.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, equals and hashCode also compare the inherited ProjectInfoDTO state. Two
 * objects whose fields here all match are therefore still unequal if their parent fields differ.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "专项明细")
public class ProjectInfoVO extends ProjectInfoDTO {

    @Schema(title = "方案类别")
    private String projectType;

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "方案名称")
    private String projectName;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "项目主题")
    private String projectTheme;

    @Schema(title = "开始时间")
    private LocalDate projectStartDate;

    @Schema(title = "结束时间")
    private LocalDate projectEndDate;

    /**
     * Unlike the LocalDate start and end fields, this deadline is a plain String, so its format is
     * whatever the setter receives and nothing here checks it.
     */
    @Schema(title = "活动申请截止时间")
    private String applyEndDate;

    @Schema(title = "是否专款")
    private Boolean isSpecialFund;

    @Schema(title = "目的与机制")
    private String purposeAndMechanism;

    @Schema(title = "申请投资金额")
    private BigDecimal applyAmount;

    @Schema(title = "基础销量")
    private BigDecimal planBaseSales;

    @Schema(title = "预计活动增量")
    private BigDecimal planSalesIncrement;

    /**
     * The base sales, increment, expected sales and expected ratio are stored independently;
     * nothing in this class derives one from the others or keeps them consistent.
     */
    @Schema(title = "预计活动销量")
    private BigDecimal planGs;

    @Schema(title = "预计费比")
    private BigDecimal planRatio;

    @Schema(title = "是否倒签")
    private Boolean isDateBack;

    @Schema(title = "附件ID")
    private List<String> attachmentFileIds;

    @Schema(title = "关联OA单号")
    private String oaOrder;

    @Schema(title = "项目小结")
    private String projectConclusion;

    @Schema(title = "系统变价开始时间")
    private LocalDate priceChangeStartDate;

    @Schema(title = "系统变价结束时间")
    private LocalDate priceChangeEndDate;

    @Schema(title = "外采-预算组织")
    private String prpoBudgetHierarchy;

    @Schema(title = "外采-成本中心")
    private String prpoCostCenter;

    @Schema(title = "外采-公司")
    private String prpoCompany;

    @Schema(title = "外采-实体")
    private String prpoEntity;

    @Schema(title = "外采-采购类型")
    private String prpoType;

    /**
     * This PO flag is a String, whereas isSpecialFund and isDateBack are Booleans, so callers must
     * agree on its text values.
     */
    @Schema(title = "外采-是否走PO申请")
    private String prpoNeedPo;

    @Schema(title = "采样费-样品用途")
    private String samplingPurpose;

    @Schema(title = "采样费-送货方式")
    private String samplingDeliveryMethod;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    @Schema(title = "申请人部门名称")
    private String applyDeptName;

    @Schema(title = "申请人部门编码")
    private String applyDeptCode;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "发布人姓名")
    private String publishUserName;

    @Schema(title = "发布时间")
    private LocalDateTime publishTime;

    @Schema(title = "活动大类编码多选list")
    private List<String> projectCategoryCodes;

    @Schema(title = "活动大类编码多选list")
    private List<String> projectCategoryNames;

    @Schema(title = "活动类型编码多选list")
    private List<String> activityTypeCodes;

    @Schema(title = "活动类型名称多选list")
    private List<String> activityTypeNames;

    @Schema(title = "活动类型列表")
    private List<ActivityParentCategoryAndTypeVO> activityTypes;

    @Schema(title = "活动上级分类列表")
    private List<CommonVO> activityParentCategories;

    @Schema(title = "销量考核期间（同期）")
    private String salesAssessmentPeriod;

    //---------------------------------------公共字段----------------------

    @Schema(title = "状态")
    private String status;

    /**
     * This enable flag is a String while the other is-prefixed flags are Booleans. Every boxed
     * field here can be null when unset.
     */
    @Schema(title = "启用/禁用")
    private String isEnable;

    @Schema(title = "版本")
    private Integer version;

    @Schema(title = "是否当前有效")
    private Boolean isEffective;

    @Schema(title = "是否用于计算")
    private Boolean isCalculate;

    @Schema(title = "修改标识")
    private String changeType;

    @Schema(title = "当前审批节点")
    private String approvalNode;

    /**
     * Approver IDs and names are each one String rather than a list, and this class imposes no
     * separator or ordering on them.
     */
    @Schema(title = "当前审批人ID集合")
    private String approvalUserIds;

    @Schema(title = "当前审批人名称集合")
    private String approvalUserNames;

    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    @Schema(title = "倒签原因")
    private String  dateBackReason;

    /**
     * The generated equals, hashCode and toString recurse into this nested ProjectFullDTO and into
     * every list field, so large payloads make those calls costly.
     */
    @Schema(title = "暂存json")
    private ProjectFullDTO itemInfo;

    @Schema(title = "SAP订单号")
    private String sapOrder;

    /**
     * Unlike most fields, this list has no Schema title, and nothing here keeps it consistent with
     * the isSpecialFund flag.
     */
    private List<ProjectSpecialFundVO> projectSpecialFundList;

    // --------------- 范围维护字段 ---------------

    /**
     * 所属客户组织
     */
    private List<String> hierarchyRange;

    /**
     * 所属渠道范围
     */
    private List<String> channelRange;

    /**
     * 适用费用科目范围
     */
    private List<String> expenseTypeRange;


    /**
     * needSplitDown and splitDownToLevel are separate nullable values; this class does not require
     * a level when splitting is enabled, nor clear it when disabled.
     */
    @Schema(title = "是否向下分解")
    private Boolean needSplitDown;

    @Schema(title = "分解至层级")
    private Integer splitDownToLevel;

    @Schema(title = "是否展示")
    private Boolean isShow;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "计算数据ID")
    private Long calculateDataId;

    @Schema(title = "项目主题")
    private String projectThemeName;

    @Schema(title = "原料标签类型名称")
    private String materialTagTypeName;

    @Schema(title = "是否展示")
    private Boolean isDisplay;

    /**
     * The four TogetherVO lists hold range, group and sold-to entries side by side with the plain
     * string ranges above, and they are filled independently of them.
     */
    private List<TogetherVO> channelRangeNameList;

    private List<TogetherVO> materialRangeNameList;

    private List<TogetherVO> accountGroupList;

    private List<TogetherVO> soldToList;

    private String samplingDeliveryMethodName;

    private String samplingPurposeName;
}
