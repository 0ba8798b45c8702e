/*
 * Code and name pair offered as a selector option: getLabel yields the name and getValue yields
 * the code.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.SelectorVO;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CommonVO implements SelectorVO {
    /**
     * 编码
     */
    private String code;

    /**
     * 名称
     */
    private String name;

    public String getLabel() {
        return this.name;
    }

    public String getValue() {
        return this.code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommonVO commonVO = (CommonVO) o;
        // Both fields must match, so entries sharing a code but differing in name stay distinct.
        return Objects.equals(code, commonVO.code) && Objects.equals(name, commonVO.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }
}
