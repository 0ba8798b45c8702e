/*
 * Logged-in user whose zones live in a single long bitmap; the id and id-list accessors convert to
 * and from it, so the bitmap is the only zone state stored.
 */
package com.renrelin.sip.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 当前登录用户。业务空间以位图保存，业务空间id列表与id由位图换算（位置即业务空间id）
 */
@Data
@NoArgsConstructor
public class TokenUser {

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 用户名称
     */
    private String userName;

    /**
     * 业务空间位图
     */
    private Long businessZoneBitmap;

    public TokenUser(Long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * 获取业务空间id列表，位图为空时返回null
     */
    public List<Long> getBusinessZoneIdList() {
        if (this.businessZoneBitmap == null) {
            return null;
        }
        List<Long> positions = new ArrayList<>();
        // Scans all 64 bits from low to high, so the list comes out ascending: bitmap 5 gives [0,
        // 2].
        for (long pos = 0; pos < 64; pos++) {
            if ((this.businessZoneBitmap & (1L << pos)) != 0) {
                positions.add(pos);
            }
        }
        return positions;
    }

    /**
     * 设置业务空间id列表，空列表不改变位图
     */
    public void setBusinessZoneIdList(List<Long> businessZoneIdList) {
        if (businessZoneIdList != null && !businessZoneIdList.isEmpty()) {
            long bitmap = 0;
            for (Long pos : businessZoneIdList) {
                // Ids outside 0..63 cannot fit in a long and are dropped: [3, 70] gives bitmap 8,
                // and a list holding only out-of-range ids gives 0.
                if (pos < 0 || pos >= 64) {
                    continue;
                }
                bitmap |= 1L << pos;
            }
            // The new bitmap replaces the old one rather than merging with it.
            this.businessZoneBitmap = bitmap;
        }
    }

    /**
     * 获取业务空间id，多个时取第一个
     */
    public Long getBusinessZoneId() {
        List<Long> businessZoneIdList = getBusinessZoneIdList();
        // A zero bitmap yields an empty list and therefore a null id.
        return businessZoneIdList == null || businessZoneIdList.isEmpty() ? null : businessZoneIdList.get(0);
    }

    /**
     * 设置业务空间id
     */
    public void setBusinessZoneId(Long businessZoneId) {
        if (businessZoneId != null) {
            setBusinessZoneIdList(Collections.singletonList(businessZoneId));
        }
    }
}
