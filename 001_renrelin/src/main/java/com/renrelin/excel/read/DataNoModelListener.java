/*
 * Turns each spreadsheet row, read without a model class, into an entity of the given type and
 * hands the entities to a consumer in batches. invokeHead first maps each header column index to a
 * field name, translating titles through titleFieldMap. invoke then converts every row through
 * dataToEntity and buildToEntity using that mapping, and flushes the buffer whenever it reaches
 * batchCount; doAfterAllAnalysed flushes the rest. Conversion failures are collected per row in
 * errorMsgMap instead of being thrown, and subclasses write to that map too. indexFieldMap is
 * filled with putIfAbsent and never cleared, so a reused instance keeps the first header's
 * columns.
 */
package com.renrelin.excel.read;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.enums.ReadDefaultReturnEnum;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.alibaba.excel.metadata.data.CellData;
import com.alibaba.excel.metadata.data.DataFormatData;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.read.listener.IgnoreExceptionReadListener;
import com.alibaba.excel.read.metadata.holder.ReadSheetHolder;
import com.alibaba.excel.support.cglib.beans.BeanMap;
import com.alibaba.excel.util.BeanMapUtils;
import com.alibaba.excel.util.ClassUtils;
import com.alibaba.excel.util.ConverterUtils;
import com.alibaba.excel.util.DateUtils;
import com.alibaba.excel.util.MapUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 注意: 此监听器无数据验证方法，需要子类实现
 * @description 读取大数据文件监听机制
 **/
@Slf4j
public abstract class DataNoModelListener<T> implements IgnoreExceptionReadListener<Map<Integer, ReadCellData<?>>> {

	/**
	 * 标题字段对应的map
	 */
	private final Map<String, String> titleFieldMap;
	/**
	 * Maps column index to entity field name; it is filled from the header row and read by
	 * buildToMap, buildToEntity and subclasses, and columns absent here are ignored in every row.
	 */
	protected final Map<Integer, String> indexFieldMap = new HashMap<>();
	/**
	 * 实体类类型
	 */
	protected final Class<T> entityClass;
	/**
	 * 缓存数据
	 */
	protected final List<T> importList = new ArrayList<>();
	/**
	 * 批量处理的方法
	 */
	protected final Consumer<List<T>> consumer;
	/**
	 * 批量的条数，默认5000
	 */
	protected final int batchCount;
	/**
	 * 按行号存储错误信息
	 */
	@Getter
	protected Map<Integer, String> errorMsgMap = new HashMap<>();
	/**
	 * Set when the header is read; doAfterAllAnalysed subtracts it to log the elapsed time.
	 */
	protected Long startTime = null;

	public DataNoModelListener(Class<T> entityClass, Map<String, String> titleFieldMap, Consumer<List<T>> function) {
		this(entityClass, titleFieldMap, function, 5000);
	}

	/**
	 * A null titleFieldMap becomes an empty map, so header titles are then used unchanged as field
	 * names.
	 */
	public DataNoModelListener(Class<T> entityClass, Map<String, String> titleFieldMap, Consumer<List<T>> function,
							   int batchCount) {
		this.entityClass = entityClass;
		this.titleFieldMap = titleFieldMap != null ? titleFieldMap : new HashMap<>();
		this.consumer = function;
		this.batchCount = batchCount;
	}

	/**
	 * putIfAbsent keeps the first name seen for each index. Example: with titleFieldMap
	 * {"姓名"→"name"}, a header cell "姓名" at index 0 gives 0→"name", while an unmapped title "备注" at
	 * index 1 stays 1→"备注".
	 */
	@Override
	public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
		log.info("表头信息：{}", headMap);
		startTime = System.currentTimeMillis();
		// 记录表头索引位置对应的字段名
		headMap.forEach((index, title) -> indexFieldMap.putIfAbsent(index,
			titleFieldMap.getOrDefault(title.getStringValue(), title.getStringValue())));
		log.info("表头信息：{}", indexFieldMap);
	}

	/**
	 * Each row is converted and buffered. When the buffer reaches batchCount (5000 by default),
	 * the consumer receives the buffer list itself, which is cleared right after it returns, so a
	 * consumer that keeps rows must copy them. With no consumer, full batches are simply dropped.
	 */
	@Override
	public void invoke(Map<Integer, ReadCellData<?>> cellDataMap, AnalysisContext context) {
		log.debug("解析到一条数据:{}", cellDataMap);
		Map<Integer, ReadCellData<?>> readCellDataMap = (Map) context.readRowHolder().getCellMap();
		importList.add(this.dataToEntity(readCellDataMap, context));
		if (importList.size() >= batchCount) {
			if (consumer != null) {
				consumer.accept(importList);
			}
			importList.clear();
		}
	}

	/**
	 * Hands over the final partial batch, e.g. the last 1200 rows of 11200 at batch size 5000,
	 * then logs whole seconds since the header, with 4999 ms logging as 4.
	 */
	@Override
	public void doAfterAllAnalysed(AnalysisContext analysisContext) {
		if (CollectionUtils.isNotEmpty(importList) && consumer != null) {
			consumer.accept(importList);
		}
		importList.clear();
		log.info("本轮所有数据更新完成！{}秒", (System.currentTimeMillis() - startTime) / 1000);
	}

	/**
	 * Conversion errors are appended to the row's message in errorMsgMap instead of being thrown,
	 * so reading continues; the failed row never reaches importList. Other exceptions are only
	 * logged.
	 */
	@Override
	public void onException(Exception exception, AnalysisContext context) throws Exception {
		if (exception instanceof ExcelDataConvertException) {
			ExcelDataConvertException e = (ExcelDataConvertException) exception;
			Integer rowIndex = e.getRowIndex();
			errorMsgMap.merge(rowIndex, this.getValue(e.getCellData()) + "数据转换异常。", (oldValue, newValue) -> oldValue + newValue);
		} else {
			log.error(exception.getMessage(), exception);
		}
	}

	/**
	 * Returns the raw string, number or boolean of a cell, and null for any other type, such as
	 * empty or error cells.
	 */
	protected Object getValue(CellData<?> cellData) {
		Object object = null;
		CellDataTypeEnum type = cellData.getType();
		switch (type) {
			case STRING:
				object = cellData.getStringValue();
				break;
			case NUMBER:
				object = cellData.getNumberValue();
				break;
			case BOOLEAN:
				object = cellData.getBooleanValue();
				break;
			default:
				break;
		}
		return object;
	}

	/**
	 * 读取的数据转成实体
	 *
	 * @param data    循环读取的每一行数据
	 * @param context 整体的读取上下文
	 * @return 实体的T
	 */
	protected T dataToEntity(Map<Integer, ReadCellData<?>> data, AnalysisContext context) {
		// Without an entity class, null is buffered for each row.
		if (entityClass != null) {
			return this.buildToEntity(data, context);
		}
		return null;
	}

	/**
	 * 把每行数据封装成map，key为第一行的头字段名称
	 */
	protected Map<String, Object> buildToMap(Map<Integer, ReadCellData<?>> cellDataMap, AnalysisContext context) {
		ReadSheetHolder readSheetHolder = context.readSheetHolder();
		// Builds one entry per mapped column in the iteration order of indexFieldMap, so a missing
		// cell still yields its field name with null.
		Map<String, Object> map = MapUtils.newLinkedHashMapWithExpectedSize(indexFieldMap.size());
		for (Map.Entry<Integer, String> indexField : indexFieldMap.entrySet()) {
			Integer index = indexField.getKey();
			String fieldName = indexField.getValue();
			ReadCellData<?> cellData = cellDataMap.get(index);
			if (cellData != null) {
				// The workbook's default-return setting picks the value form: STRING converts
				// through the sheet's converters with no target type, READ_CELL_DATA keeps the
				// typed cell from convertReadCellData, and any other setting keeps only that
				// cell's data.
				ReadDefaultReturnEnum readDefaultReturn = context.readWorkbookHolder().getReadDefaultReturn();
				if (readDefaultReturn == ReadDefaultReturnEnum.STRING) {
					map.put(fieldName,
						ConverterUtils.convertToJavaObject(cellData, null, null, readSheetHolder.converterMap(),
							context, context.readRowHolder().getRowIndex(), index));
				} else {
					ReadCellData<?> convertedReadCellData = convertReadCellData(cellData,
						context.readWorkbookHolder().getReadDefaultReturn(), readSheetHolder, context, index);
					if (readDefaultReturn == ReadDefaultReturnEnum.READ_CELL_DATA) {
						map.put(fieldName, convertedReadCellData);
					} else {
						map.put(fieldName, convertedReadCellData.getData());
					}
				}
			} else {
				map.put(fieldName, null);
			}
		}
		return map;
	}

	/**
	 * 转换cellData
	 */
	private ReadCellData<?> convertReadCellData(ReadCellData<?> cellData, ReadDefaultReturnEnum readDefaultReturn,
												ReadSheetHolder readSheetHolder,
												AnalysisContext context, Integer columnIndex) {
		// Chooses the Java type the cell is converted to: text-like and error cells become String,
		// booleans become Boolean, and other types get the library default.
		Class<?> classGeneric = null;
		switch (cellData.getType()) {
			case STRING:
			case EMPTY:
			case DIRECT_STRING:
			case ERROR:
				classGeneric = String.class;
				break;
			case NUMBER:
				// A number cell whose format is a date format, such as a yyyy-mm-dd cell, becomes
				// LocalDateTime; any other number becomes BigDecimal, so no precision is lost to
				// double.
				DataFormatData dataFormatData = cellData.getDataFormatData();
				if (dataFormatData != null
					&& DateUtils.isADateFormat(dataFormatData.getIndex(), dataFormatData.getFormat())) {
					classGeneric = LocalDateTime.class;
				} else {
					classGeneric = BigDecimal.class;
				}
				break;

			case BOOLEAN:
				classGeneric = Boolean.class;
				break;
			default:
				classGeneric = ConverterUtils.defaultClassGeneric;
				break;
		}
		return (ReadCellData<?>)ConverterUtils.convertToJavaObject(cellData, null, ReadCellData.class, classGeneric, null,
				readSheetHolder.converterMap(), context, context.readRowHolder().getRowIndex(), columnIndex);
	}

	protected T buildToEntity(Map<Integer, ReadCellData<?>> cellDataMap, AnalysisContext context) {
		T resultModel;
		try {
			// Needs an accessible no-argument constructor; a failure is reported as a conversion
			// error at column 0 with an empty cell, so onException records it under the row.
			resultModel = entityClass.newInstance();
		} catch (Exception e) {
			throw new ExcelDataConvertException(context.readRowHolder().getRowIndex(), 0,
				new ReadCellData<>(CellDataTypeEnum.EMPTY), null,
				"Can not instance class: " + entityClass.getName(), e);
		}
		ReadSheetHolder readSheetHolder = context.readSheetHolder();
		// Writes go through a BeanMap, so fieldName must match a bean property of the entity.
		BeanMap dataMap = BeanMapUtils.create(resultModel);
		for (Map.Entry<Integer, String> indexField : indexFieldMap.entrySet()) {
			Integer index = indexField.getKey();
			String fieldName = indexField.getValue();
			ReadCellData<?> cellData = cellDataMap.get(index);
			if (cellData != null) {
				Object value = null;
				try {
					// Converts using the field found in the class hierarchy and the content
					// property declared for it, so per-field formats and converters apply.
					value = ConverterUtils.convertToJavaObject(cellData,
						findField(entityClass, fieldName),
						ClassUtils.declaredExcelContentProperty(dataMap, entityClass, fieldName, readSheetHolder),
						readSheetHolder.converterMap(), context, context.readRowHolder().getRowIndex(), index);
					// A null result is not written, so the entity keeps its default for that
					// field.
					if (value != null) {
						dataMap.put(fieldName, value);
					}
				} catch (NoSuchFieldException e) {
					// 实体中没有的字段放入 dataMap 属性中
					Object noFieldData = dataMap.get("dataMap");
					// Columns with no matching field are converted without a target type and
					// collected in the map held by the entity's dataMap property; a map already
					// there is reused, so several unmatched columns in one row end up together.
					if (noFieldData == null) {
						noFieldData = new HashMap<String, Object>();
					}
					Map<String, Object> noFieldDataMap = (Map<String, Object>)noFieldData;
					value = (String)ConverterUtils.convertToJavaObject(cellData, null, null,
						readSheetHolder.converterMap(), context, context.readRowHolder().getRowIndex(), index);
					noFieldDataMap.put(fieldName, value);
					dataMap.put("dataMap", noFieldDataMap);
				}
			}
		}
		return resultModel;
	}

	/**
	 * 在实体类及其父类中查找字段
	 */
	private static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		// Searches the class and then each superclass up to but excluding Object, so fields
		// declared in a parent entity are found.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// 继续查找父类
			}
		}
		// Thrown only when no class in the chain declares the name; buildToEntity catches it to
		// route the cell into dataMap.
		throw new NoSuchFieldException(fieldName);
	}

}
