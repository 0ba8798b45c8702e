/*
 * Describes one sheet column: the entity field it maps to, its sheet, display name, layered title,
 * sort position and width. It also carries the flags and extra rules (formula, dropdown, required,
 * maximum length) applied when writing. setTitle builds the title from a separator-joined string
 * padded to a fixed depth, and getTitleName reads the last level of name. The Boolean getters turn
 * null into false, and getSelectorData fills in the dropdown's column index from sortId on first
 * read.
 */
package com.renrelin.excel.data;

import com.renrelin.excel.config.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * @description: 标题的数据对象封装
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HeaderObj {

    /**
     * 对应的泛型类名称
     */
    private String entityClass;

    /**
     * 对象字段名
     */
    private String objectField;

    /**
     * 对应的sheet页名称
     */
    private String templateSheetName;

    /**
     * 字段code, header表的code字段
     */
    private String code;

    /**
     * 字段名称, header表的name字段 有值用name值，无值用objectField
     */
    private String name;

    /**
     * 对应title的数组
     */
    private List<String> title;

    /**
     * 排序操作
     */
    private Integer sortId;

    /**
     * 字段展示宽度
     */
    private Integer width;
    /**
     * 字段是否固定: true 固定、false不固定
     */
    private Boolean fixed;

    /**
     * 字段是否隐藏: true 是、false否
     */
    private Boolean hidden;

    /**
     * 是否锁定：默认都不锁定
     */
    private Boolean locked;

    /**
     * 数据格式
     */
    private String dataFormat;

    /**
     * excel的高阶处理逻辑: 动态公式
     */
    private String formula;

    /**
     * excel的高阶处理逻辑: 下拉
     */
    private SelectorData selectorData;
    /**
     * excel的高阶处理逻辑: 是否必填字段,默认false
     */
    private Boolean isRequired;
    /**
     * excel的高阶处理逻辑: 内容最大字符数
     */
    private Integer contentMaxLength;

    /**
     * 设置对应title的数组, 如果值不够层级，则取最后一个值进行补偿
     */
    public void setTitle(Integer titleRows, String titleNames) {
        // The result is one element longer than titleRows, because objectField always comes first,
        // followed by the title levels.
        this.title = new ArrayList<>();
        // 获取对象字段
        this.title.add(0, this.objectField);
        List<String> originalList = getTitleList(titleNames);
        // 如果数据列等于标题层级数，直接设置
        if (originalList.size() == titleRows) {
            this.title.addAll(originalList);
        } else {
            // 否则按标题层级数截取，不足的部分需要补偿
            this.title.addAll(IntStream.range(0, titleRows).mapToObj(i -> {
                if (i < originalList.size()) {
                    // 如果原始列表还有值，则使用原始列表的值
                    return originalList.get(i);
                } else {
                    // 如果原始列表已经没有值，则补充最后一个值
                    return originalList.get(originalList.size() - 1);
                }
            }).collect(Collectors.toList()));
        }
    }

    @NonNull
    private List<String> getTitleList(String titleNames) {
        // split treats TITLE_SEPARATOR as a regular expression and drops trailing empty pieces; a
        // null string yields an empty list, never null.
        return titleNames != null ? Arrays.asList(titleNames.split(Constants.TITLE_SEPARATOR)) : new ArrayList<>(0);
    }

    /**
     * 获取标题名称: name按层级拆分后的最后一个值
     */
    public String getTitleName() {
        // For name "Group<br/>Sub" this returns "Sub"; a null name gives an empty list and so an
        // empty string.
        List<String> originalList = getTitleList(this.name);
        // 获取原始列表的最后一个值
        if (!originalList.isEmpty()) {
            return originalList.get(originalList.size() - 1);
        } else {
            return "";
        }
    }

    public SelectorData getSelectorData() {
        // 如果下拉没有set列索引，则set为标题的id
        if (this.selectorData != null && this.selectorData.getColumnIndex() == null) {
            this.selectorData.setColumnIndex(this.sortId);
        }
        return this.selectorData;
    }

    public Boolean getIsRequired() {
        // Null counts as false here and in the three getters below, so callers can test the result
        // without a null check.
        return Boolean.TRUE.equals(this.isRequired);
    }

    public Boolean getFixed() {
        return Boolean.TRUE.equals(this.fixed);
    }

    public Boolean getHidden() {
        return Boolean.TRUE.equals(this.hidden);
    }

    public Boolean getLocked() {
        return Boolean.TRUE.equals(this.locked);
    }
}
