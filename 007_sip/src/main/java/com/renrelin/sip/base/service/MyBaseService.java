/*
 * Extends the MyBatis-Plus service base with operations shared by table services. These cover
 * stamping the operation user, physical or logical deletes, tree queries over id and parent-id
 * columns, bulk field lookup and batch insert/update. Most queries pass the table name, resolved
 * from the entity class by MybatisPlusUtil, to custom MyBaseMapper methods. The current user comes
 * from TokenService.getTokenUser, whose default methods this class inherits.
 */
package com.renrelin.sip.base.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ReflectUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.mp.bc.common.utils.BeanUtils;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.data.util.Pair;
import org.springframework.transaction.annotation.Transactional;

/**
 * 简单增删改查实现
 *
 * @param <M> Mapper
 * @param <T> Table
 */

public abstract class MyBaseService<M extends MyBaseMapper<T>, T extends BaseEntity> extends ServiceImpl<M, T> implements TokenService {



    /**
     * @param newEntity 新实体
     * @return 最新状态的实体，更新操作人
     */
    protected T setOperationUser(T newEntity) {
        // Chooses insert or update stamping from the entity's isNewData flag.
        return setOperationUser(newEntity, newEntity.isNewData());
    }

    protected T setOperationUser(T newEntity, Boolean insert) {
        // getTokenUser can return null when no context user, user header or token exists.
        return baseMapper.setOperationUser(newEntity, getTokenUser(), insert);
    }

    /**
     * @param id id
     * @return 删除结果
     * @implSpec 物理删除
     */
    protected Boolean realDeleteById(Long id) {
        // The physical delete takes the table name explicitly. retBool yields true only when at
        // least one row was affected.
        return SqlHelper.retBool(baseMapper.realDeleteById(MybatisPlusUtil.getTableName(getEntityClass()), id));
    }

    protected Boolean realDelete(Wrapper<T> queryWrapper) {
        return SqlHelper.retBool(baseMapper.realDelete(MybatisPlusUtil.getTableName(getEntityClass()), queryWrapper));
    }

    /**
     * Only an explicit FALSE uses MyBatis-Plus deleteById, which becomes a logical delete when a
     * logic-delete field is configured. Both null and TRUE delete physically.
     */
    public Boolean delete(Long id, Boolean realDelete) {
        if (Boolean.FALSE.equals(realDelete))
            return SqlHelper.retBool(baseMapper.deleteById(id));
        else
            return realDeleteById(id);
    }

    /**
     * The same choice as the id variant applies here: only FALSE takes the standard path.
     */
    public Boolean delete(Wrapper<T> queryWrapper, Boolean realDelete) {
        if (Boolean.FALSE.equals(realDelete))
            return SqlHelper.retBool(baseMapper.delete(queryWrapper));
        else
            return realDelete(queryWrapper);
    }

    /**
     * 查询索引字段值
     */
    public Map<Long,Object> getTableFieldByIds(Set<Long> idSet, SFunction<T,Object> function){
        // Builds an IN condition on the entity id over idSet and lets the mapper read the column
        // named by the lambda.
        return (baseMapper).getTableFieldByIds(Wrappers.lambdaQuery(getEntityClass())
                .in(EntityImpl::getId,idSet),
                function,getEntityClass());
    }

    /**
     * 获取所有父节点
     */
    public List<String> getParentList(String idField, String parentIdField, List<?> idList) {
        // Column names are passed as plain strings, unlike the lambda-based lookup above.
        return baseMapper.getParentList(MybatisPlusUtil.getTableName(getEntityClass()), idField, parentIdField, idList);
    }

    /**
     * 获取指定层级的父节点
     */
    public List<String> getParentList(String idField, String parentIdField, List<?> idList, List<Integer> intervalLevels) {
        return baseMapper.getParentList(MybatisPlusUtil.getTableName(getEntityClass()), idField, parentIdField, idList, intervalLevels);
    }

    //获取指定层级的父节点 返回VO
    public List<RecursiveQueryVO> getParentListVO(String idField, String parentIdField, List<?> idList, List<Integer> intervalLevels) {
        return baseMapper.getParentListVO(MybatisPlusUtil.getTableName(getEntityClass()), idField, parentIdField, idList, intervalLevels);
    }

    /**
     * 获取子树节点
     */
    public List<String> getSubTree(String idField, String parentIdField, List<?> idList) {
        return baseMapper.getSubTree(MybatisPlusUtil.getTableName(getEntityClass()), idField, parentIdField, idList);
    }

    /**
     * 获取指定层级的子树节点
     */
    public List<String> getSubTree(String idField, String parentIdField, List<?> idList, List<Integer> levelInterval) {
        return baseMapper.getSubTree(MybatisPlusUtil.getTableName(getEntityClass()), idField, parentIdField, idList, levelInterval);
    }

    //获取指定层级的子树节点 返回VO
    public List<RecursiveQueryVO> getSubTreeVO(String idField, String parentIdField, List<?> idList, List<Integer> levelInterval) {
        return baseMapper.getSubTreeVO(MybatisPlusUtil.getTableName(getEntityClass()), idField, parentIdField, idList, levelInterval);
    }

    /**
     * The id-based tree queries leave the column names to the mapper and take only the table name.
     */
    public List<Long> getParentListById(List<Long> idList) {
        return baseMapper.getParentListById(MybatisPlusUtil.getTableName(getEntityClass()), idList);
    }

    public List<Long> getSubTreeById(List<Long> idList) {
        return baseMapper.getSubTreeById(MybatisPlusUtil.getTableName(getEntityClass()), idList);
    }

    /**
     * 校验新增/更新
     * 更新 已存在的实体拷贝source属性
     * 新增 需要创建新的
     *
     * @param existEntityList 已存在的实体集合
     * @param entityKeyMapper 获取实体编码
     * @param entityClazz     实体类型
     * @param sourceDtoList   源集合
     * @param dtoKeyMapper    获取源编码
     * @return 已存在实体映射及新增实体集合
     */
    public <E, D> Pair<Map<String, E>, List<E>> parseNewOrUpdate(List<E> existEntityList, Function<? super E, ? extends String> entityKeyMapper,
                                                                 Class<E> entityClazz,
                                                                 List<D> sourceDtoList, Function<? super D, ? extends String> dtoKeyMapper){
        // Indexes existing entities by key. On duplicate keys the first entity wins.
        Map<String, E> existEntityMap = existEntityList.stream().collect(Collectors.toMap(entityKeyMapper, Function.identity(), (v1, v2) -> v1));
        List<E> newEntityList = new ArrayList<>();
        for (D dto : sourceDtoList) {
            // DTOs with a matching key are copied onto the existing entity. A DTO whose key is
            // absent always creates a new entityClazz instance, so two DTOs with the same unknown
            // key "X" yield two new entities.
            E existEntity = existEntityMap.get(dtoKeyMapper.apply(dto));
            //更新
            if (existEntity != null) {
                BeanUtils.copyProperties(existEntity, dto);
            } else { //新增
                E newEntity = ReflectUtil.newInstance(entityClazz);
                newEntityList.add(BeanUtils.copyProperties(newEntity, dto));
            }
        }
        // The returned map is the whole index, including entities that no DTO matched, so callers
        // must choose which ones to update.
        return Pair.of(existEntityMap, newEntityList);
    }

    /**
     * 批量保存或更新
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateWithOperationUser(List<T> insertList,
                                              List<T> updateList,
                                              TokenUser tokenUser) {
        // Each entity is stamped as an insert with tokenUser, then saved in batches of 1000. A
        // false result goes to Asserts.fail with SQL_ERROR, and any exception rolls back both
        // lists under the Transactional annotation.
        if (CollUtil.isNotEmpty(insertList)) {
            insertList.forEach(item -> baseMapper.setOperationUser(item, tokenUser, true));
            if (!this.saveBatch(insertList, 1000)) {
                Asserts.fail(BusinessErrorCode.SQL_ERROR);
            }
        }
        if (CollUtil.isNotEmpty(updateList)) {
            // Updates are stamped as updates and written by primary key, so each entity needs its
            // id set.
            updateList.forEach(item -> baseMapper.setOperationUser(item, tokenUser, false));
            if (!this.updateBatchById(updateList, 1000)) {
                Asserts.fail(BusinessErrorCode.SQL_ERROR);
            }
        }
    }
}
