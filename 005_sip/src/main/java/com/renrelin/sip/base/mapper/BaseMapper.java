package com.renrelin.sip.base.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.utils.MybatisPlusUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * Generic mapper for entities that carry a Long id; adds existence checks, save-or-update,
 * physical deletes and recursive tree queries on top of the MyBatis-Plus mapper.
 */
public interface BaseMapper<T extends EntityImpl> extends MybatisPlusBaseMapper<T> {
    /**
     * 返回所有数据
     *
     * @return 列表数据
     */
    default List<T> list() {
        return selectList(Wrappers.emptyWrapper());
    }

    /**
     * 检查表ID是否已存在
     *
     * @param entity 实体
     * @return true 存在
     */
    default boolean checkExist(T entity) {
        // When the entity class maps to a table name, existence is checked with a raw id query on
        // that table; otherwise it falls back to selectById, which goes through the MyBatis-Plus
        // mapping for T.
        if (MybatisPlusUtil.getTableName(entity.getClass()) != null) {
            return checkIdExist(MybatisPlusUtil.getTableName(entity.getClass()), entity.getId()) != null;
        }
        return this.selectById(entity.getId()) != null;
    }

    /**
     * 检查表ID是否已存在
     *
     * @param id 实体id
     * @param tableName 表名
     * @return true 存在
     */
    @Select("SELECT id FROM ${tableName} WHERE id = ${id}")
    Long checkIdExist(@Param("tableName") String tableName, @Param("id") Long id);

    /**
     * 通过实体类判断进行更新或插入
     *
     * @param entity 对应的实体类
     * @return true 成功 / false 失败
     */
    default boolean saveOrUpdate(T entity) {
        if (null != entity) {
            // Update only when the id is set, the entity is not flagged as new, and a row with
            // that id already exists; a preset id on a new record therefore still inserts.
            if (!StringUtils.checkValNull(entity.getId()) && !Boolean.TRUE.equals(entity.isNewData()) && this.checkExist(entity)) {
                return SqlHelper.retBool(this.updateById(entity));
            }
            return SqlHelper.retBool(this.insert(entity));
        }
        return false;
    }

    /**
     * Both placeholders use ${...}, so table name and id are pasted into the SQL text rather than
     * bound; callers must pass only values they control.
     */
    @Delete("DELETE FROM ${tableName} WHERE id = ${id}")
    Long realDeleteById(@Param("tableName") String tableName, @Param("id") Long id);

    /**
     * ew.customSqlSegment carries the wrapper's WHERE clause; an empty wrapper yields no condition
     * and deletes every row of the table.
     */
    @Delete("DELETE FROM ${tableName} ${ew.customSqlSegment}")
    Long realDelete(@Param("tableName") String tableName, @Param("ew") Wrapper<T> queryWrapper);

    default Map<Long, Object> getTableFieldByIds(LambdaQueryWrapper<T> queryWrapper,
                                                 SFunction<T, ?> valueFunction, Class<T> clazz) {
        if (queryWrapper == null) {
            queryWrapper = Wrappers.lambdaQuery(clazz);
        }
        // Only the id and the requested column are selected, so other fields of the returned
        // entities stay unset.
        List<T> list = this.selectList(queryWrapper.select(EntityImpl::getId, valueFunction));
        // Collectors.toMap throws on duplicate ids and on a null value, so every selected row must
        // have a non-null value for valueFunction.
        return list.stream().collect(Collectors.toMap(EntityImpl::getId, valueFunction));
    }

    /**
     * 获取祖代节点id集合
     *
     * @param tableName     表名
     * @param idField       记录id字段名
     * @param parentIdField 上级记录id字段名
     * @param idList        记录id列表
     * @param levels        匹配层级列表，可搜索隔代层级，注意空集合和null的不同效果
     * @return 祖代节点id集合
     */
    @SelectProvider.List({
            // The unqualified provider serves every database; the oracle12c one is chosen only
            // when the session's databaseId is oracle12c.
            @SelectProvider(type = SqlBuilder.class, method = "buildParentListSql"),
            @SelectProvider(type = OracleSqlBuilder.class, method = "buildParentListSql", databaseId = "oracle12c")
    })
    List<String> getParentList(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels);

    /**
     * 获取祖代节点id集合
     *
     * @param tableName     表名
     * @param idField       记录id字段名
     * @param parentIdField 上级记录id字段名
     * @return 祖代节点id列表
     */
    default List<String> getParentList(String tableName, String idField, String parentIdField, List<?> idList) {
        // Passing null levels means no level filter at all, whereas an empty list is treated the
        // same way by the builder.
        return getParentList(tableName, idField, parentIdField, idList, null);
    }

    /**
     * 获取祖代节点详细数据
     *
     * @param tableName     表名
     * @param idField       记录id字段名
     * @param parentIdField 上级记录id字段名
     * @return 祖代节点集合
     */
    @SelectProvider.List({
            @SelectProvider(type = SqlBuilder.class, method = "buildParentListVoSql"),
            @SelectProvider(type = OracleSqlBuilder.class, method = "buildParentListVoSql", databaseId = "oracle12c")
    })
    List<RecursiveQueryVO> getParentListVO(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels);

    /**
     * 获取子树节点id集合
     *
     * @param tableName     表名
     * @param idField       记录id字段名
     * @param parentIdField 上级记录id字段名
     * @param idList        记录id列表
     * @param levels        匹配层级列表，可搜索隔代层级，注意空集合和null的不同效果
     * @return 子树节点id集合
     */
    @SelectProvider.List({
            @SelectProvider(type = SqlBuilder.class, method = "buildSubTreeSql"),
            @SelectProvider(type = OracleSqlBuilder.class, method = "buildSubTreeSql", databaseId = "oracle12c")
    })
    List<String> getSubTree(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels);

    /**
     * 获取子树节点id集合
     *
     * @param tableName     表名
     * @param idField       记录id字段名
     * @param parentIdField 上级记录id字段名
     * @param idList        记录id列表
     * @return 子树节点id列表
     */
    default List<String> getSubTree(String tableName, String idField, String parentIdField, List<?> idList) {
        return getSubTree(tableName, idField, parentIdField, idList, null);
    }

    /**
     * 获取子树节点详细数据
     *
     * @param tableName     表名
     * @param idField       记录id字段名
     * @param parentIdField 上级记录id字段名
     * @return 子树节点集合
     */
    @SelectProvider.List({
            @SelectProvider(type = SqlBuilder.class, method = "buildSubTreeVoSql"),
            @SelectProvider(type = OracleSqlBuilder.class, method = "buildSubTreeVoSql", databaseId = "oracle12c")
    })
    List<RecursiveQueryVO> getSubTreeVO(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels);

    /**
     * 获取祖代节点id集合 （特化版本，默认使用baseEntity中的字段）
     *
     * @param tableName     表名
     * @param idList        记录id列表
     * @return 祖代节点id列表
     */
    @SelectProvider.List({
            // Fixed to the id and parent_id columns and with no level filter.
            @SelectProvider(type = SqlBuilder.class, method = "buildParentListByIdSql"),
            @SelectProvider(type = OracleSqlBuilder.class, method = "buildParentListByIdSql", databaseId = "oracle12c")
    })
    List<Long> getParentListById(String tableName, List<Long> idList);

    /**
     * 获取子树节点id集合 （特化版本，默认使用baseEntity中的字段）
     *
     * @param tableName     表名
     * @param idList        记录id列表
     * @return 子树节点id列表
     */
    @SelectProvider.List({
            @SelectProvider(type = SqlBuilder.class, method = "buildSubTreeByIdSql"),
            @SelectProvider(type = OracleSqlBuilder.class, method = "buildSubTreeByIdSql", databaseId = "oracle12c")
    })
    List<Long> getSubTreeById(String tableName, List<Long> idList);
}
