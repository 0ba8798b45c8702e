package com.renrelin.sip.base.mapper;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.model.TokenUser;

/**
 * 实体存在用户属性情况下，使用的baseMapper
 */
public interface MyBaseMapper<T extends BaseEntity> extends BaseMapper<T> {

    /**
     * 设置操作用户信息
     *
     * @param entity    实体
     * @param tokenUser 用户信息
     * @return 新实体
     */
    default T setOperationUser(T entity, TokenUser tokenUser) {
        // Uses the entity's own new-data flag to decide between insert-style and update-style user
        // fields.
        return setOperationUser(entity, tokenUser, entity.isNewData());
    }

    /**
     * 设置操作用户信息
     *
     * @param entity    实体
     * @param tokenUser 用户信息
     * @param isNewData 是否新数据
     * @return 新实体
     */
    default T setOperationUser(T entity, TokenUser tokenUser, Boolean isNewData) {
        entity.setOperationUser(tokenUser, isNewData);
        return entity;
    }

    /**
     * 获取登录用户，插入一条记录
     *
     * @param entity    实体对象
     * @param tokenUser 用户信息
     * @return 成功插入的条数
     */
    default int insert(T entity, TokenUser tokenUser) {
        // Always stamps as new data, regardless of the entity's flag.
        return insert(setOperationUser(entity, tokenUser, true));
    }

    /**
     * 根据 ID 修改
     *
     * @param entity    实体对象
     * @param tokenUser 用户信息
     * @return 成功更新的条数
     */
    default int updateById(T entity, TokenUser tokenUser) {
        // Always stamps as existing data, regardless of the entity's flag.
        return updateById(setOperationUser(entity, tokenUser, false));
    }

    /**
     * TableId 注解存在更新记录，否插入一条记录（登录用户）
     *
     * @param entity    实体对象
     * @param tokenUser 用户信息
     * @return 成功插入/更新的条数
     */
    default boolean saveOrUpdate(T entity, TokenUser tokenUser) {
        if (null != entity) {
            // Unlike the BaseMapper version, this unboxes isNewData directly, so a null flag
            // throws here.
            if (!StringUtils.checkValNull(entity.getId()) && !entity.isNewData() && this.checkExist(entity)) {
                return SqlHelper.retBool(this.updateById(entity, tokenUser));
            }
            return SqlHelper.retBool(this.insert(entity, tokenUser));
        }
        return false;
    }
}
