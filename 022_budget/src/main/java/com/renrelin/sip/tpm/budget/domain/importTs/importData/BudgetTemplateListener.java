/*
 * Reads a spreadsheet row by row as column-index-to-text maps and turns each data row into a new
 * instance of a BudgetImportData subclass. The first header row fixes which column feeds which
 * property, and later header rows are only checked against it. Cell text goes into the matching
 * bean property, and a column that names no writable property becomes a month amount. Rows are
 * buffered and handed to the consumer in batches, and the remainder is flushed when reading ends.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.importData;

import cn.hutool.core.util.StrUtil;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.renrelin.sip.utils.Asserts;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.NotWritablePropertyException;

@Slf4j
public class BudgetTemplateListener<T extends BudgetImportData> extends AnalysisEventListener<Map<Integer, String>> {

	/**
	 * excel表头字段和约定的字段信息对应的map
	 */
	private Map<Integer, String> indexFieldMap;


	/**
	 * Instantiated once per row, so it needs an accessible no-argument constructor.
	 */
	private final Class<T> entityClass;

	/**
	 * 缓存的数据
	 */
	private final List<T> list = new ArrayList<>();
	/**
	 * 操作缓存的consumer
	 */
	private final Consumer<List<T>> consumer;
	/**
	 * 批量提交数量
	 */
	private final int batchCount;
	private Long startTime = null;

	/**
	 * Zero-based count of data rows seen, stored as each row's rowIndex; nothing here resets it.
	 */
	private final AtomicInteger index = new AtomicInteger(0);


	public BudgetTemplateListener(Class<T> entityClass, Consumer<List<T>> function) {
		this(entityClass, function, 5000);
	}


	public BudgetTemplateListener(Class<T> entityClass, Consumer<List<T>> function, int batchCount) {
		this.entityClass = entityClass;
		this.consumer = function;
		this.batchCount = batchCount;
	}

	@Override
	public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
		log.info("表头信息：{}", headMap);
		startTime = System.currentTimeMillis();
		// A later header row fails when it has text in a column that the first header row left
		// blank or lacked.
		if (indexFieldMap == null) {
			indexFieldMap = headMap;
		} else {
			// 检查是否有效，校验模板导入是否有效
			boolean headError = headMap.entrySet().stream().anyMatch(entry -> StrUtil.isNotBlank(entry.getValue())
					&& StrUtil.isBlank(indexFieldMap.get(entry.getKey())));
			Asserts.fail(headError, "模板异常, 请检查!");
		}

	}

	@Override
	public void invoke(Map<Integer, String> data, AnalysisContext context) {
		T t = null;
		try {
			t = entityClass.getDeclaredConstructor().newInstance();
			t.setRowIndex(index.getAndIncrement());

			for (Map.Entry<Integer, String> item : data.entrySet()) {
				String field = indexFieldMap.get(item.getKey());
				if (field == null || field.isEmpty()) {
					continue;
				}
				String value = item.getValue();

				try {
					// BeanWrapperImpl converts the cell text to the property type, so the header
					// text must match a property name exactly.
					BeanWrapper wrapper = new BeanWrapperImpl(t);
					wrapper.setPropertyValue(field, value);
				} catch (NotWritablePropertyException exception) {
					//不是对象属性的列视为月份，放入月度金额map中
					if (StrUtil.isNotEmpty(value)) {
						t.addMonthlyAmount(field, BudgetTemplateListener.parseStringToBigDecimal(value));
					} else {
						t.addMonthlyAmount(field, null);
					}
				}
			}

			this.list.add(t);
		} catch (Exception e) {
			// Any failure while building the row is logged, and its message is passed to
			// Asserts.fail.
			log.error("解析数据异常:", e);
			Asserts.fail(e.getMessage());
		}

		// 达到批量数量时交给consumer处理，防止数据过多堆积在内存
		if (this.list.size() >= this.batchCount) {
			// The same list instance is cleared right after accept returns, so a consumer that
			// keeps rows must copy them first; the default batch size is 5000.
			if (consumer != null) {
				consumer.accept(this.list);
			}
			// 清理list
			this.list.clear();
		}
	}


	/**
	 * Parses with US grouping and decimal marks, so '1,234.5' gives 1234.5, and trailing text
	 * after a number is ignored ('12ab' gives 12). Empty or non-numeric text is logged and gives
	 * null. Values pass through double, so precision is that of a double.
	 */
	public static BigDecimal parseStringToBigDecimal(String str) {
		if (str == null) {
			return null;
		}

		// 将字符串解析为数字
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		try {
			return BigDecimal.valueOf(format.parse(str).doubleValue());
		} catch (ParseException e) {
			log.error("解析数据异常:", e);
		}
		return null;
	}


	@Override
	public void doAfterAllAnalysed(AnalysisContext analysisContext) {
		// 确保最后遗留的数据也交给consumer处理
		if (CollectionUtils.isNotEmpty(list) && this.consumer != null) {
			this.consumer.accept(list);
		}
		this.list.clear();
		// startTime is set when a header row is read.
		log.info("本轮所有数据解析完成！" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
	}

}
