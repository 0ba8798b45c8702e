/*
 * Wraps one page of results for API responses and counts the current page from 0. The restPage
 * overloads build it from another PageResult, from a MyBatis-Plus IPage, or from the Page that
 * MybatisPlusUtil.startPage left on the current thread. Each overload clears that thread-local
 * page when it finishes.
 */
package com.renrelin.sip.vo;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.utils.MybatisPlusUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @class PageResult
 * @summary 分页结果统一包装
 */
@Schema(title = "分页统一包装返回")
@Data
@NoArgsConstructor
public class PageResult<T> {
    @Schema(title = "当前页, 从0开始")
    private int current = 0;
    @Schema(title = "总页数")
    private long totalPage = 0;
    @Schema(title = "总条目数")
    private long total = 0;
    @Schema(title = "单页条目数")
    private int pageSize = 0;
    @Schema(title = "当前页数据")
    private List<T> datas = new ArrayList<>();

    /**
     * Copies the paging numbers and replaces only the data list, which may hold a different
     * element type.
     */
    public static <T> PageResult<T> restPage(PageResult<?> page, List<T> list){
        PageResult<T> init = new PageResult<>();
        init.setCurrent(page.getCurrent());
        init.setTotalPage(page.getTotalPage());
        init.setTotal(page.getTotal());
        init.setPageSize(page.getPageSize());
        init.setDatas(list);
        MybatisPlusUtil.clearPage();
        return init;
    }
    public static <T> PageResult<T> restPage(IPage<T> pageModel){
        PageResult<T> init = new PageResult<>();
        // MyBatis-Plus current is 1-based, so current 1 becomes 0 here. This undoes the shift made
        // in startPage.
        init.setCurrent((int) (pageModel.getCurrent() - 1));
        init.setTotalPage((int) pageModel.getPages());
        init.setTotal(pageModel.getTotal());
        init.setPageSize((int)pageModel.getSize());
        init.setDatas(pageModel.getRecords());
        MybatisPlusUtil.clearPage();
        return init;
    }
    public static <T> PageResult<T> restPage(List<T> list){
        Page<T> localPage = MybatisPlusUtil.getLocalPage();
        if(localPage == null){
            // When no page is stored on this thread, an empty Page supplies default numbers.
            localPage = new Page<>();
        }
        PageResult<T> tPageResult = restPage(localPage);
        // The given list replaces the records taken from the page.
        tPageResult.setDatas(list);
        return tPageResult;
    }
}
