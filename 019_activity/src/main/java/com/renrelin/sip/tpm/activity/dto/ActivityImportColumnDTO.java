/*
 * Holds one spreadsheet row of eleven text cells. EasyExcel binds column indexes 0 through 10 to
 * fields A to K, and toRow turns the cells back into a positional list.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.alibaba.excel.annotation.ExcelProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ActivityImportColumnDTO {
    @ExcelProperty(index = 0)
    private String A;
    @ExcelProperty(index = 1)
    private String B;
    @ExcelProperty(index = 2)
    private String C;
    @ExcelProperty(index = 3)
    private String D;
    @ExcelProperty(index = 4)
    private String E;
    @ExcelProperty(index = 5)
    private String F;
    @ExcelProperty(index = 6)
    private String G;
    @ExcelProperty(index = 7)
    private String H;
    @ExcelProperty(index = 8)
    private String I;
    @ExcelProperty(index = 9)
    private String J;
    @ExcelProperty(index = 10)
    private String K;


    public List<Object> toRow() {
        List<Object> row = new ArrayList<>();
        row.add(A);
        row.add(B);
        row.add(C);
        row.add(D);
        row.add(E);
        row.add(F);
        row.add(G);
        row.add(H);
        row.add(I);
        row.add(J);
        row.add(K);
        return row;
    }
}
