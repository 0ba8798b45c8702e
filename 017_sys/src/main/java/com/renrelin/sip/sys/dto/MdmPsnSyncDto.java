/*
 * Carries one person's record in a person sync from master data, as a flat bean of strings, dates
 * and one integer. Lombok's @Data generates getters, setters, equals, hashCode and toString over
 * every field, and the Schema titles label each field in the generated API docs. No field is
 * validated or defaulted here, so any of them may be null.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * @description MDM人员同步DTO
 */
@Data
@Schema(title = "MDM人员同步DTO")
public class MdmPsnSyncDto {
    @Schema(title = "人员类别")
    private String psnType;
    @Schema(title = "人员编码")
    private String psnCode;
    @Schema(title = "人员姓名")
    private String psnName;
    @Schema(title = "登录账号")
    private String userCode;
    /**
     * The organization appears as a code, a combined code-and-name String and a plain name; each
     * is set on its own, with nothing here deriving one from another.
     */
    @Schema(title = "组织编码")
    private String orgCode;
    @Schema(title = "组织编码名称")
    private String orgCodeOrgName;
    @Schema(title = "组织名称")
    private String orgName;
    @Schema(title = "职位")
    private String position;
    @Schema(title = "密码")
    private String password;
    @Schema(title = "职级")
    private String jobGrade;
    @Schema(title = "职等代码")
    private String jobRank;
    @Schema(title = "人员类别细分")
    private String psnCl;
    /**
     * Yes/no style fields such as techPersonnel, freshman, returnees and sales are plain Strings,
     * so their accepted values are fixed by whoever fills them, not by this class.
     */
    @Schema(title = "是否研发人员")
    private String techPersonnel;
    @Schema(title = "是否应届生")
    private String freshman;
    @Schema(title = "是否留学归国人员")
    private String returnees;
    @Schema(title = "学历")
    private String edu;
    @Schema(title = "毕业院校")
    private String school;
    @Schema(title = "专业")
    private String major;
    @Schema(title = "职称")
    private String jobTitle;
    @Schema(title = "专业资质")
    private String proQct;
    @Schema(title = "联系电话")
    private String phone;
    @Schema(title = "邮箱")
    private String email;
    @Schema(title = "常住地址")
    private String address;
    @Schema(title = "政治面貌")
    private String polity;
    @Schema(title = "婚姻状况")
    private String marital;
    @Schema(title = "民族")
    private String nationality;
    @Schema(title = "籍贯")
    private String nativePlace;
    @Schema(title = "户口所在地")
    private String permanReside;
    @Schema(title = "身份证地址")
    private String censusAddr;
    @Schema(title = "户口性质")
    private String characterRpr;
    @Schema(title = "身份证号")
    private String idCard;
    /**
     * Birthday keeps the raw String while birthDate below is a LocalDate; nothing here keeps the
     * two in step.
     */
    @Schema(title = "生日原值")
    private String birthday;
    /**
     * Age is a boxed Integer, so it stays null when not supplied rather than defaulting to zero,
     * and it is not computed from birthDate.
     */
    @Schema(title = "年龄")
    private Integer age;
    @Schema(title = "性别")
    private String sex;
    @Schema(title = "银行卡号")
    private String bankAcc;
    @Schema(title = "开户行")
    private String bankDoc;
    @Schema(title = "最近一家单位名称")
    private String comeCorpName;
    @Schema(title = "备注")
    private String memo;
    @Schema(title = "姓名拼音")
    private String pinyin;
    @Schema(title = "直属上级编码")
    private String leaderCode;
    @Schema(title = "OAID")
    private String oaid;
    @Schema(title = "钉钉ID")
    private String dingId;
    @Schema(title = "所属公司")
    private String company;
    @Schema(title = "BU职级")
    private String buGrade;
    @Schema(title = "BU职等")
    private String buRank;
    @Schema(title = "职位编码")
    private String positionCode;
    @Schema(title = "是否销售")
    private String sales;
    @Schema(title = "合同所属公司")
    private String contractCompany;
    @Schema(title = "合同公司编码")
    private String contractCompanyCode;
    @Schema(title = "基础组织编码")
    private String orgBaseCode;
    @Schema(title = "组织长编码")
    private String longOrgCode;
    @Schema(title = "人员信息属性")
    private String psnInfType;
    @Schema(title = "护照号")
    private String passportNo;
    @Schema(title = "工作地点")
    private String workspace;
    @Schema(title = "其他工作地点")
    private String qtgzdd;
    @Schema(title = "城市分类")
    private String cityType;
    /**
     * These dates use LocalDate with no time or zone, so they compare by calendar day only.
     */
    @Schema(title = "入职日期")
    private LocalDate stuffDate;
    @Schema(title = "转正日期")
    private LocalDate regularDate;
    @Schema(title = "入集团日期")
    private LocalDate joinSysDate;
    @Schema(title = "出生日期")
    private LocalDate birthDate;
    @Schema(title = "参加工作日期")
    private LocalDate joinWorkDate;
    @Schema(title = "离职日期")
    private LocalDate leaveDate;
    @Schema(title = "异动日期")
    private LocalDate variationDate;
    /**
     * LocalDateTime has no zone or offset, so sender and receiver must agree on the zone it is
     * read in.
     */
    @Schema(title = "数据有效时间")
    private LocalDateTime validDateTime;
    /**
     * Both status fields are free Strings; no set of allowed values is enforced here.
     */
    @Schema(title = "数据状态")
    private String dataStatus;
    @Schema(title = "用户状态")
    private String userStatus;
}
