/*
 * Holds one row of a repeated-investment warning list, with activity, project, status, amount,
 * product-scope and store fields. Lombok generates the getters, setters, toString and a
 * no-argument constructor. Equality and hashing use only the id, and a second constructor fills
 * only the activity code and the scope fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Schema(title = "重复投资预警")
@Setter
@Getter
@ToString
@NoArgsConstructor
public class ActivityRepeatedlyListVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "专项项目名称")
    private String projectName;

    @Schema(title = "备注说明")
    private String remark;

    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;

    /**
     * Typed as a String, unlike the LocalDate start date, so no date parsing or validation happens
     * on this field.
     */
    @Schema(title = "活动结束时间")
    private String activityEndDate;

    @Schema(title = "当前状态")
    private String statusName;

    /**
     * Raw status value kept beside statusName; it has no schema title.
     */
    private String status;

    @Schema(title = "费用类型")
    private String expenseTypeName;

    @Schema(title = "申请金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "活动明细id")
    private String activityItemIds;

    @Schema(title = "产品范围类型：all,tag,sku,其他")
    private String materialTagType;

    @Schema(title = "产品系列范围，code集合")
    private List<String> materialSeriesRange;

    @Schema(title = "产品系列返回值")
    private List<MaterialListDTO> materialSeriesRangeList;

    @Schema(title = "标签范围，id")
    private List<Long> materialTag;

    @Schema(title = "SKUcode集合")
    private List<String> materialRange;

    @Schema(title = "sku返回值（包含name）（前端回显，展示用）")
    private List<MaterialListDTO> materialList;

    @Schema(title = "门店")
    private List<String> storeList;

    @Schema(title = "活动形式")
    private String activityMechanism;

    @Schema(title = "活动形式")
    private String activityMechanismName;


    /**
     * Only id is compared, so rows with different content but the same id count as equal. Two rows
     * whose ids are both null are also equal, since Objects.equals(null, null) is true. The
     * getClass check means a subclass instance never equals a plain instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this==o){
            return true;
        }
        if (o==null||getClass()!=o.getClass()){
            return false;
        }

        ActivityRepeatedlyListVO that=(ActivityRepeatedlyListVO)o;
        return Objects.equals(id, that.id);
    }


    /**
     * Matches equals by hashing only id; a null id gives Objects.hash of a single null element,
     * which is 31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * id is left null, so all instances built only through this constructor are equal to one
     * another and collapse to one entry in a HashSet until an id is set.
     */
    public ActivityRepeatedlyListVO(String activityCode, String materialTagType, List<String> materialSeriesRange, List<MaterialListDTO> materialSeriesRangeList, List<Long> materialTag, List<String> materialRange, List<MaterialListDTO> materialList, List<String> storeList, String activityMechanism, String activityMechanismName) {
        this.activityCode = activityCode;
        this.materialTagType = materialTagType;
        this.materialSeriesRange = materialSeriesRange;
        this.materialSeriesRangeList = materialSeriesRangeList;
        this.materialTag = materialTag;
        this.materialRange = materialRange;
        this.materialList = materialList;
        this.storeList = storeList;
        this.activityMechanism = activityMechanism;
        this.activityMechanismName = activityMechanismName;
    }
}
