/*
 * Jackson serializer that rounds a BigDecimal half up to four decimal places and writes it as a
 * JSON number; a value hutool reports as empty is handed to writeNumber unchanged.
 */
package com.renrelin.sip.config;

import cn.hutool.core.util.ObjectUtil;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal序列化 4 位
 */
public class BigDecimalFourJsonSerializer extends JsonSerializer<BigDecimal> {
    @Override
    public void serialize(BigDecimal bigDecimal, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        if (ObjectUtil.isNotEmpty(bigDecimal)) {
            // setScale both rounds and pads, so 1.23455 becomes 1.2346 and 2.5 becomes 2.5000.
            BigDecimal decimal = bigDecimal.setScale(4, RoundingMode.HALF_UP);
            jsonGenerator.writeNumber(decimal);
        } else {
            jsonGenerator.writeNumber(bigDecimal);
        }
    }
}
