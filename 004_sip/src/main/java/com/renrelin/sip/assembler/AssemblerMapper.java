package com.renrelin.sip.assembler;

import org.mapstruct.MappingTarget;

/**
 * 对象转换器：V（DTO/VO）与 E（实体）互转
 *
 * @param <V> DTO/VO
 * @param <E> 实体
 */
public interface AssemblerMapper<V, E> {

    /**
     * V 转 E
     */
    E vToE(V v);

    /**
     * E 转 V
     */
    V eToV(E e);

    /**
     * 将 V 的字段复制到已有的 E
     */
    void eCopyV(@MappingTarget E e, V v);

    /**
     * 将 E 的字段复制到已有的 V
     */
    void vCopyE(@MappingTarget V v, E e);
}
