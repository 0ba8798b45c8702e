// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.common.api;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One page of a query answered by the platform; current is zero-based.
 */
@Data
public class Page<T> {
    private int current;
    private int pageSize;
    private long total;
    private long totalPage;
    private List<T> datas = new ArrayList<>();
}
