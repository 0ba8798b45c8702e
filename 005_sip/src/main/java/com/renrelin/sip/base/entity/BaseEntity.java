/*
 * Holds the audit, tenant, business-zone and soft-delete columns shared by entities, on top of the
 * id and new-data flag kept by EntityImpl. Callers run setOperationUser before saving to stamp
 * creator or modifier data from the logged-in user and possibly generate the id. baseEntityToVO
 * copies audit fields onto a view object, and the zone accessors convert between the stored bitmap
 * and zone id lists through BitmapUtils.
 */
package com.renrelin.sip.base.entity;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.BitmapUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 基础实体类。
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class BaseEntity extends EntityImpl {
    /**
     * 创建用户id
     */
    private Long createdUserId;
    /**
     * 创建用户名称
     */
    private String createdUserName;
    /**
     * 创建时间
     */
    private LocalDateTime createdTime;
    /**
     * 最后修改用户id
     */
    private Long lastModifiedUserId;
    /**
     * 最后修改用户名称
     */
    private String lastModifiedUserName;
    /**
     * 最后修改时间
     */
    private LocalDateTime lastModifiedTime;
    /**
     * 租户id
     */
    private Long tenantId;
    /**
     * 数据范围位图（业务区域）。
     */
    private Long businessZoneBitmap;
    /**
     * 删除状态标识。
     */
    @JsonIgnore
    @Setter(onMethod = @__(@JsonIgnore))
    private Integer deleted;

    /**
     * 设置操作人公共信息。
     *
     * @param tokenUser 当前登录用户。
     */
    @JsonIgnore
    public void setOperationUser(TokenUser tokenUser) {
        // An entity with no id yet is treated as new, so the overload below assigns an id and
        // fills the creation fields.
        this.setOperationUser(tokenUser, this.id == null);
    }

    /**
     * 设置操作人公共信息。
     *
     * @param tokenUser 当前登录用户。
     * @param isNewData 是否新增。
     */
    @JsonIgnore
    public void setOperationUser(TokenUser tokenUser, Boolean isNewData) {
        // A null flag counts as an update, so only the last-modified fields change; tokenUser must
        // be non-null because its getters run on every path.
        if (isNewData == null) {
            isNewData = false;
        }
        // One timestamp is shared so that on insert createdTime and lastModifiedTime are
        // identical.
        LocalDateTime now = LocalDateTime.now();
        if (isNewData) {
            // An id already set by the caller is kept; IdWorker only fills a missing one.
            if (this.id == null) {
                this.id = IdWorker.getId(this);
            }
            this.createdUserId = tokenUser.getUserId();
            this.createdUserName = tokenUser.getUserName();
            this.createdTime = now;
            this.isNewData = true;
        }
        this.lastModifiedUserId = tokenUser.getUserId();
        this.lastModifiedUserName = tokenUser.getUserName();
        this.lastModifiedTime = now;
        this.tenantId = 1L;
        // An existing bitmap is never replaced here; a missing one takes the user's bitmap, or 1
        // when the user has none.
        if (this.businessZoneBitmap == null) {
            this.businessZoneBitmap = tokenUser.getBusinessZoneBitmap() != null ? tokenUser.getBusinessZoneBitmap() : 1L;
        }
    }

    /**
     * BaseEntity 转 BaseVo。
     *
     * @param vo 返回类型。
     * @param <T> 返回类型。
     * @return 设置公共字段值后的返回类型。
     */
    @JsonIgnore
    public <T extends BaseVO> T baseEntityToVO(T vo) {
        // tenantId and deleted are not copied; the same vo is returned so calls can be chained.
        vo.setCreatedUserId(this.createdUserId);
        vo.setCreatedUserName(this.createdUserName);
        vo.setCreatedTime(this.createdTime);
        vo.setLastModifiedUserId(this.lastModifiedUserId);
        vo.setLastModifiedUserName(this.lastModifiedUserName);
        vo.setLastModifiedTime(this.lastModifiedTime);
        vo.setBusinessZoneBitmap(this.businessZoneBitmap);
        return vo;
    }

    /**
     * 获取归属业务区域id列表。
     *
     * @return 归属业务区域id列表。
     */
    @JsonIgnore
    public List<Long> getBusinessZoneIdList() {
        // A null bitmap yields null rather than an empty list, which getBusinessZoneId turns into
        // a null id.
        if (this.businessZoneBitmap == null) {
            return null;
        }
        return BitmapUtils.toPositions(this.businessZoneBitmap);
    }

    /**
     * 设置归属业务区域id列表。
     *
     * @param businessZoneIdList 归属业务区域id列表。
     */
    @JsonIgnore
    public void setBusinessZoneIdList(List<Long> businessZoneIdList) {
        // Null or empty input leaves the current bitmap untouched, so zones cannot be cleared
        // through this setter.
        if (businessZoneIdList != null && !businessZoneIdList.isEmpty()) {
            this.businessZoneBitmap = BitmapUtils.fromPositions(businessZoneIdList);
        }
    }

    /**
     * 获取归属业务区域id。
     *
     * @return 归属业务区域id。
     */
    @JsonIgnore
    public Long getBusinessZoneId() {
        List<Long> businessZoneIdList = getBusinessZoneIdList();
        if (businessZoneIdList == null || businessZoneIdList.isEmpty()) {
            return null;
        } else {
            // Only the first decoded position is used; a list of [3, 5] would give 3.
            return businessZoneIdList.get(0);
        }
    }

    /**
     * 设置归属业务区域id。
     *
     * @param businessZoneId 归属业务区域id。
     */
    @JsonIgnore
    public void setBusinessZoneId(Long businessZoneId) {
        if (businessZoneId != null) {
            setBusinessZoneIdList(Collections.singletonList(businessZoneId));
        } else {
            // Null reaches the empty-input guard above, so the bitmap keeps its previous value.
            setBusinessZoneIdList(null);
        }
    }
}
