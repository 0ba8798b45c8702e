/*
 * Extends the batched reader for row entities that carry their own row index, and checks cells
 * against configured header rules. Header titles become field names with no translation, and each
 * HeaderObj is looked up by its objectField, so titles must equal those field names. invokeHead
 * rejects a sheet that lacks any configured column. dataToEntity records too-long and missing
 * required values in errorMsgMap but still returns the entity, and onException records conversion
 * errors and buffers an empty entity with the row index, so failed rows also reach the consumer.
 */
package com.renrelin.excel.read;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.exception.ExcelCommonException;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.utils.MapToBeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * @description 生成上传结果的监听
 */
@Slf4j
public class DataWithHeaderListener<T extends ExcelRowObj> extends DataNoModelListener<T> {
	/**
	 * Header rules keyed by objectField; the map is empty by default, in which case no column
	 * checks run.
	 */
	private Map<String, HeaderObj> headersMap = new HashMap<>();

	public DataWithHeaderListener(Class<T> entityClass, Consumer<List<T>> function) {
		this(entityClass, function, 5000);
	}

	public DataWithHeaderListener(Class<T> entityClass, Consumer<List<T>> function, int batchCount) {
		super(entityClass, null, function, batchCount);
	}

	public DataWithHeaderListener(Class<T> entityClass, Consumer<List<T>> function, List<HeaderObj> headers) {
		this(entityClass, function, 5000, headers);
	}

	public DataWithHeaderListener(Class<T> entityClass, Consumer<List<T>> function, int batchCount,
								  List<HeaderObj> headers) {
		this(entityClass, function, batchCount);
		// When two HeaderObj share an objectField, the first in the list is kept.
		headersMap = headers.stream().collect(Collectors.toMap(HeaderObj::getObjectField, v -> v, (v1, v2) -> v1));
	}

	/**
	 * Only the first header row fills indexFieldMap, since later ones find it non-empty. Example:
	 * if a rule's objectField is "name" and no header title equals "name", a RuntimeException
	 * naming it is thrown.
	 */
	@Override
	public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
		startTime = System.currentTimeMillis();
		if (indexFieldMap.isEmpty()) {
			for (Entry<Integer, ReadCellData<?>> headEntry : headMap.entrySet()) {
				indexFieldMap.put(headEntry.getKey(), headEntry.getValue().getStringValue());
			}
			log.info("表头信息：{}", indexFieldMap);
		}
		for (Entry<String, HeaderObj> headerEntry : headersMap.entrySet()) {
			String requiredField = headerEntry.getKey();
			boolean fieldFound = indexFieldMap.containsValue(requiredField);
			if (!fieldFound) {
				throw new RuntimeException("表头字段配置缺少必需的列: " + requiredField);
			}
		}
	}

	@Override
	protected T dataToEntity(Map<Integer, ReadCellData<?>> data, AnalysisContext context) {
		T t = super.dataToEntity(data, context);
		// The entity gets the same row index that keys its errors in errorMsgMap.
		t.setRowIndex(context.readRowHolder().getRowIndex());
		Integer rowIndex = context.readRowHolder().getRowIndex();
		for (Integer columnIndex : indexFieldMap.keySet()) {
			// Checks every header column, so a required column with no cell gives a "不能为空" error.
			HeaderObj headerObj = headersMap.get(indexFieldMap.get(columnIndex));
			if (headerObj != null) {
				String titleName = headerObj.getTitleName();
				ReadCellData<?> cellData = data.get(columnIndex);
				// Only a null value counts as blank: a missing cell, or a cell of a type other
				// than string, number or boolean. An empty-string cell passes the required check.
				Object value = cellData == null ? null : super.getValue(cellData);
				// Length is measured on the value's text. Example: with a limit of 5, the number
				// 123456 (text "123456", 6 chars) appends "<title>长度超出5限制。;".
				if (headerObj.getContentMaxLength() != null && value != null
					&& value.toString().length() > headerObj.getContentMaxLength()) {
					errorMsgMap.merge(rowIndex, titleName + "长度超出" + headerObj.getContentMaxLength() + "限制。;",
						(oldValue, newValue) -> oldValue + newValue);
				}
				if (Boolean.TRUE.equals(headerObj.getIsRequired()) && value == null) {
					errorMsgMap.merge(rowIndex, titleName + "不能为空。;", (oldValue, newValue) -> oldValue + newValue);
				}
			}
		}
		// Errors do not stop the row: the entity is returned and buffered like any other.
		return t;
	}

	@Override
	public void onException(Exception exception, AnalysisContext context) throws Exception {
		if (exception instanceof ExcelDataConvertException) {
			ExcelDataConvertException e = (ExcelDataConvertException) exception;
			Integer rowIndex = e.getRowIndex();
			Integer columnIndex = e.getColumnIndex();
			// The title comes from the rule for the failing column; an unconfigured column gives
			// an empty title.
			HeaderObj headerObj = headersMap.get(indexFieldMap.get(columnIndex));
			String titleName = headerObj != null ? headerObj.getTitleName() : "";
			errorMsgMap.merge(rowIndex, titleName + "(" + super.getValue(e.getCellData()) + ")格式错误或所填值不在系统规定范围内", (oldValue, newValue) -> oldValue + newValue);
			// A placeholder entity keeps the failed row in the batch. It is added outside invoke,
			// so the batch-size check runs on the next row.
			T t = MapToBeanUtil.newInstance(entityClass);
			t.setRowIndex(context.readRowHolder().getRowIndex());
			importList.add(t);
		} else {
			log.error(exception.getMessage(), exception);
			// Any other exception is logged and rethrown as an ExcelCommonException that carries
			// only its message.
			throw new ExcelCommonException(exception.getMessage());
		}
	}
}
