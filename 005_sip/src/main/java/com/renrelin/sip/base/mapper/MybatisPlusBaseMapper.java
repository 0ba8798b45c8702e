/*
 * Empty extension of the MyBatis-Plus BaseMapper, inheriting its CRUD methods unchanged.
 */
package com.renrelin.sip.base.mapper;

public interface MybatisPlusBaseMapper<T> extends com.baomidou.mybatisplus.core.mapper.BaseMapper<T> {
}
