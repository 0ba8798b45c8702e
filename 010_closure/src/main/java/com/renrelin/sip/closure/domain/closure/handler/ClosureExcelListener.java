/*
 * Collects the rows EasyExcel reads into a list, one object per row, in the order they arrive.
 * Rows that are ExcelBaseVo get their row index and the first non-blank Bean Validation message
 * stored on themselves. Failing rows are still kept, so the caller sorts good and bad rows by
 * their error message. Before any row arrives, the header map is logged and checked against the
 * entity class. The caller reads getDataList only after EasyExcel has finished reading.
 */
package com.renrelin.sip.closure.domain.closure.handler;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.renrelin.sip.common.utils.ExcelUtil;
import com.renrelin.sip.common.vo.ExcelBaseVo;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Slf4j
public class ClosureExcelListener<E> extends AnalysisEventListener<E> {

    private static final Logger logger = LoggerFactory.getLogger(ClosureExcelListener.class);
    /**
     * E对象的类型，后期好进行反射
     */
    private final Class<E> entityClass;

    /**
     * 缓存的数据
     */
    private List<E> dataList = new ArrayList<>();


    public ClosureExcelListener(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * 传递数据存储集合
     * @param entityClass
     * @param dataList
     */
    public ClosureExcelListener(Class<E> entityClass, List<E> dataList) {
        this.entityClass = entityClass;
        this.dataList = dataList;
    }

    @Override
    public void invoke(E object, AnalysisContext context) {

        // 当前行
        int rowIndex = context.readRowHolder().getRowIndex();

        if (object instanceof ExcelBaseVo) {

            ExcelBaseVo entity = (ExcelBaseVo) object;
            entity.setExcelLineNumber(rowIndex);
            //JSR303校验
            ValidatorFactory vf = Validation.buildDefaultValidatorFactory();
            //实现校验器
            Validator validator = vf.getValidator();
            //进行校验,如果有错就跳出，将错误信息写入
            Set<ConstraintViolation<E>> set = validator.validate(object);
            // A Set has no defined order, so when several constraints fail, which message is kept
            // depends on iteration order; blank messages are passed over and at most one message
            // is stored.
            for (ConstraintViolation constraintViolation : set) {
                if (StringUtils.isNotBlank(constraintViolation.getMessage())) {
                    entity.setErrorMsg(constraintViolation.getMessage());
                    break;
                }
            }
        }

        // 处理数据
        dataList.add(object);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {

    }


    public List<E> getDataList() {
        return dataList;
    }

    public void setDataList(List<E> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {

        logger.info("表头信息：{}", headMap);

        // 校验表头
        if (entityClass != null) {
            // Runs once, on the header row, before any invoke call.
            ExcelUtil.checkHead(headMap, entityClass);
        }

    }
}
