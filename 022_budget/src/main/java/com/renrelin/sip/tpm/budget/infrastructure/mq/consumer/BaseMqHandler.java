package com.renrelin.sip.tpm.budget.infrastructure.mq.consumer;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.mp.bc.event.anotation.FrameworkEventHandler;
import com.renrelin.sip.tpm.budget.infrastructure.mq.event.BaseEvent;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * @Description:  基础mq数据处理
 */
@Slf4j
public abstract class BaseMqHandler {

	/**
	 * jackson的形式转换
	 */
	private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper().registerModule(new JavaTimeModule());

	/**
	 *
	 * @Description:  抽象获取数据处理
	 * @param: [paramObject，数据对象]
	 */
	public abstract void dataHandle(BaseEvent<Object> paramObject);
	/**
	 * @Description: 获取mq处理数据
	 * @param: [data, 事件数据]
	 */
	@FrameworkEventHandler
	@Transactional(rollbackFor = Exception.class)
	public void abstractHandler(BaseEvent<Object> data) {
		// The whole event is serialized to JSON before handling, so a large payload is logged in
		// full on every delivery.
		log.info("BaseMqHandler,接收到MQ消息，数据：{}", JSONObject.toJSONString(data));
		try{
			// 业务处理
			dataHandle(data);
		} catch (Exception ex){
			// Exceptions are logged and rethrown here, so the transactional proxy rolls back and the
			// broker does not see the message as handled.
			log.error("BaseMqHandler,处理异常，数据：{}", JSONObject.toJSONString(data),ex);
			throw ex;
		}
	}

	/**
	 * @Description: 解析事件数据
	 * @param: [data, className]
	 */
	public <T> T parseData(BaseEvent<Object> data, Class<T> className){
		// Converts the untyped payload (usually a map after deserialization) into the target type
		// through the shared mapper with the Java time module, so date-time fields convert; a null
		// payload yields null.
		return OBJECT_MAPPER.convertValue(data.getData(),className);
	}

	/**
	 * @Description: 解析事件数据为对象列表
	 * @param: [data, className]
	 */
	public <T> List<T> parseDataList(BaseEvent<Object> data, Class<T> className){
		// Builds a List<T> collection type so each element is converted to the target type rather
		// than left as a map.
		return OBJECT_MAPPER.convertValue(data.getData(),OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class,className));
	}
}
