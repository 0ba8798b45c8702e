/*
 * Base for entities that carry a Long primary key and a new-record flag. The flag defaults to
 * false, is not mapped to a column, and its getter is hidden from JSON. newId fills the key from
 * MyBatis-Plus's IdWorker.
 */
package com.renrelin.sip.base.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * 实体基类：主键id及新增标识。
 */
@EqualsAndHashCode
public class EntityImpl {
    /**
     * 主键id
     */
    @Getter
    @Setter
    protected Long id;

    /**
     * 是否新增数据（不映射到表字段）
     */
    @TableField(exist = false)
    protected Boolean isNewData = false;

    /**
     * 是否新增数据。
     *
     * @return true 新增
     */
    @JsonIgnore
    public Boolean isNewData() {
        return this.isNewData;
    }

    /**
     * 生成新的主键id。
     */
    public void newId() {
        // Only the id is assigned here, and isNewData keeps whatever value it had.
        this.id = IdWorker.getId(this);
    }
}
