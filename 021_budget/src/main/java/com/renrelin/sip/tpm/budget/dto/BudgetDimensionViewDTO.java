/*
 * Holds one row of a budget dimension tree, split into six fixed levels with level 0 at the top,
 * each level having a code and a name. From these it derives a key (the deepest non-blank code), a
 * label and the root-to-leaf code path. The key, its level and the path are computed on first read
 * and then kept in their fields. Static helpers turn a list of rows into a key-to-path map or into
 * a distinct list of every code on any path. The clear method cuts a row below the first level
 * whose code is in a given list.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * 主体维度矩阵信息封装
 * 根据主体维度的层级关系 将多层级拆分为多级关系暴露出来
 * eg:
 *  子公司  销售部门  区域  客户  SKU   预算类型
 *  0
 *  1       1
 *
 */
@NoArgsConstructor
@ToString
public class BudgetDimensionViewDTO {

    /**
     * Code and name of each level; a blank code ends the row at the level above, so a three-level
     * row fills only l0 to l2.
     */
    @Getter
    @Setter
    private String l0Code;
    @Getter
    @Setter
    private String l0Name;

    @Getter
    @Setter
    private String l1Code;
    @Getter
    @Setter
    private String l1Name;
    @Getter
    @Setter
    private String l2Code;
    @Getter
    @Setter
    private String l2Name;
    @Getter
    @Setter
    private String l3Code;
    @Getter
    @Setter
    private String l3Name;
    @Getter
    @Setter
    private String l4Code;
    @Getter
    @Setter
    private String l4Name;
    @Getter
    @Setter
    private String l5Code;
    @Getter
    @Setter
    private String l5Name;

    /**
     * Cached by getKey: the deepest non-blank level code and its level number; once key is
     * non-blank it is returned unchanged.
     */
    @Getter
    @Setter
    private String key;
    @Getter
    @Setter
    private Integer keyLevel;

    /**
     * Root-to-leaf codes, built once by getPathCode unless set beforehand.
     */
    @Setter
    private List<String> pathCode;

    /**
     * Copies properties whose names match from the tree node; with null every field stays null.
     */
    public BudgetDimensionViewDTO(CommonTreeVO commonTreeVO) {
        if (commonTreeVO != null) {
            BeanUtils.copyProperties(commonTreeVO, this);
        }
    }

    public BudgetDimensionViewDTO(String l0Code, String l0Name) {
        this.l0Code = l0Code;
        this.l0Name = l0Name;
    }

    /**
     * Writes "" into the field when it is null, so equals, hashCode and the path read "" instead
     * of null.
     */
    public String getL0Code() {
        if (this.l0Code == null)
            this.l0Code = "";
        return l0Code;
    }

    /**
     * Like getL0Code, but a null name becomes "ALL".
     */
    public String getL0Name() {
        if (this.l0Name == null)
            this.l0Name = "ALL";
        return l0Name;
    }

    /**
     * A blank code gives ""; a code that matches none of levels 0 to 4 yields l5Name, even when it
     * differs from l5Code.
     */
    public String getNameByCode(String code) {
        String name = "";
        if (StringUtils.isNotBlank(code)) {
            if(code.equals(l0Code))
                name= l0Name;
            else if(code.equals(l1Code))
                name= l1Name;
            else if(code.equals(l2Code))
                name= l2Name;
            else if(code.equals(l3Code))
                name= l3Name;
            else if(code.equals(l4Code))
                name= l4Name;
            else
                name= l5Name;
        }
        return name;
    }

    /**
     * Scans from level 5 up to level 1 and takes the first non-blank code, falling back to the
     * level 0 code, which may be "". Example: l0 "A", l1 "B", l2 blank gives key "B" and keyLevel
     * 1.
     */
    public String getKey() {
        if (StringUtils.isBlank(key)) {
            if (StringUtils.isNotBlank(l5Code)) {
                key = l5Code;
                keyLevel = 5;
            } else if (StringUtils.isNotBlank(l4Code)) {
                key = l4Code;
                keyLevel = 4;
            } else if (StringUtils.isNotBlank(l3Code)) {
                key = l3Code;
                keyLevel = 3;
            } else if (StringUtils.isNotBlank(l2Code)) {
                key = l2Code;
                keyLevel = 2;
            } else if (StringUtils.isNotBlank(l1Code)) {
                key = l1Code;
                keyLevel = 1;
            } else {
                key = getL0Code();
                keyLevel = 0;
            }
        }
        return key;
    }

    /**
     * Returns the name of the first level, from 0 down, whose code equals the key, or "" if none
     * does.
     */
    public String getLabel() {
        String key = getKey();
        if (key.equals(l0Code)) {
            return l0Name;
        }
        if (key.equals(l1Code)) {
            return l1Name;
        }
        if (key.equals(l2Code)) {
            return l2Name;
        }
        if (key.equals(l3Code)) {
            return l3Name;
        }
        if (key.equals(l4Code)) {
            return l4Name;
        }
        if (key.equals(l5Code)) {
            return l5Name;
        }
        return "";
    }


    /**
     * Blank codes are dropped and root-to-leaf order is kept: l0 "A", l1 "B", l2 null, l3 "D"
     * gives [A, B, D].
     */
    public List<String> getPathCode() {
        if (this.pathCode == null)
            this.pathCode = Stream.of(getL0Code(), l1Code, l2Code, l3Code, l4Code, l5Code).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        return this.pathCode;
    }

    /**
     * 根据code 获取该path对应的name
     */
    public String getName(String code) {
        // Unlike getNameByCode, an unmatched code gives "" here; a null code throws on the first
        // equals.
        if (code.equals(l0Code)) {
            return l0Name;
        }
        if (code.equals(l1Code)) {
            return l1Name;
        }
        if (code.equals(l2Code)) {
            return l2Name;
        }
        if (code.equals(l3Code)) {
            return l3Name;
        }
        if (code.equals(l4Code)) {
            return l4Name;
        }
        if (code.equals(l5Code)) {
            return l5Name;
        }
        return "";
    }

    /**
     * 先根据key 获取自己的 code集合 再 在code集合中找 与入参重复的code
     *
     * @param values 入参的值
     * @return 【 返回的值 : 关联到自己关系的code】  返回空字符串代表没有父节点
     */
    public String getMatchCode(List<String> values) {
        // Walks the path from the root, so the highest matching level wins: path [A, B, C] with
        // values [C, B] returns "B".
        List<String> pathCode = getPathCode();
        for (String path : pathCode) {
            if (values.contains(path)) return path;
        }
        return "";
    }

    public static Map<String, List<String>> getPathMap(List<BudgetDimensionViewDTO> list) {
        // Keyed by getKey; when two rows share a key, the first row's path is kept.
        return list.stream().collect(Collectors.toMap(BudgetDimensionViewDTO::getKey, BudgetDimensionViewDTO::getPathCode, (o1, o2) -> o1));
    }


    /**
     * 减去相关租户
     *
     * @param centerList 相关的租户集合
     */
    public void clear(List<String> centerList) {
        //直接将符合条件的租户及其子租户全部删除 （0，123）
        if (centerList.contains(getL0Code())) {
            //清理该数据 所有层级数据
            l1Code = null;
            l1Name = null;
            l2Code = null;
            l2Name = null;
            l3Code = null;
            l3Name = null;
            l4Code = null;
            l4Name = null;
            l5Code = null;
            l5Name = null;
        } else if (centerList.contains(getL1Code())) {
            l2Code = null;
            l2Name = null;
            l3Code = null;
            l3Name = null;
            l4Code = null;
            l4Name = null;
            l5Code = null;
            l5Name = null;
        } else if (centerList.contains(getL2Code())) {
            l3Code = null;
            l3Name = null;
            l4Code = null;
            l4Name = null;
            l5Code = null;
            l5Name = null;
        } else if (centerList.contains(getL3Code())) {
            l4Code = null;
            l4Name = null;
            l5Code = null;
            l5Name = null;
        } else if (centerList.contains(getL4Code())) {
            l5Code = null;
            l5Name = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BudgetDimensionViewDTO that)) {
            return false;
        }
        // Compares all twelve level fields through the getters, so a null l0 code equals "" and a
        // null l0 name equals "ALL"; key, keyLevel and pathCode are not compared.
        return Objects.equals(getL0Code(), that.getL0Code()) &&
                Objects.equals(getL0Name(), that.getL0Name()) &&
                Objects.equals(getL1Code(), that.getL1Code()) &&
                Objects.equals(getL1Name(), that.getL1Name()) &&
                Objects.equals(getL2Code(), that.getL2Code()) &&
                Objects.equals(getL2Name(), that.getL2Name()) &&
                Objects.equals(getL3Code(), that.getL3Code()) &&
                Objects.equals(getL3Name(), that.getL3Name()) &&
                Objects.equals(getL4Code(), that.getL4Code()) &&
                Objects.equals(getL4Name(), that.getL4Name()) &&
                Objects.equals(getL5Code(), that.getL5Code()) &&
                Objects.equals(getL5Name(), that.getL5Name());
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve values as equals, so equal rows hash alike.
        return Objects.hash(getL0Code(), getL0Name(), getL1Code(), getL1Name(), getL2Code(), getL2Name(), getL3Code(), getL3Name(),
                getL4Code(), getL4Name(), getL5Code(), getL5Name());
    }


    public static List<String> recursionChild(List<BudgetDimensionViewDTO> list) {
        // Every code on every row's path, without duplicates, in order of first appearance.
        return list.stream().flatMap(item -> item.getPathCode().stream()).distinct().collect(Collectors.toList());
    }



    public List<BudgetSelectorVO> toBudgetSelectorVO(){
        // Lists levels 1 to 5 only, top first, leaving level 0 out; isNotEmpty keeps a
        // whitespace-only code here, though getPathCode drops it.
        List<BudgetSelectorVO> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(l1Code)){
            list.add(new BudgetSelectorVO(l1Name,l1Code));
        }
        if (StringUtils.isNotEmpty(l2Code)){
            list.add(new BudgetSelectorVO(l2Name,l2Code));
        }
        if (StringUtils.isNotEmpty(l3Code)){
            list.add(new BudgetSelectorVO(l3Name,l3Code));
        }
        if (StringUtils.isNotEmpty(l4Code)){
            list.add(new BudgetSelectorVO(l4Name,l4Code));
        }
        if (StringUtils.isNotEmpty(l5Code)){
            list.add(new BudgetSelectorVO(l5Name,l5Code));
        }
        return list;
    }
}
