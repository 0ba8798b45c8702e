/*
 * Jackson serializer that rounds a BigDecimal half up to two decimal places and writes it as a
 * JSON string rather than a number; a value hutool reports as empty goes to writeNumber unchanged.
 */
package com.renrelin.sip.config;

import cn.hutool.core.util.ObjectUtil;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;

/**
 * BigDecimal序列化 2 位
 */
public class BigDecimalJsonSerializer extends JsonSerializer<BigDecimal> {
    @Override
    public void serialize(BigDecimal bigDecimal, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        if (ObjectUtil.isNotEmpty(bigDecimal)) {
            BigDecimal decimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
            // toPlainString keeps exponent notation out of the text, so 1E+3 is written as
            // "1000.00", and 0.005 rounds up to "0.01".
            jsonGenerator.writeString(decimal.toPlainString());
        } else {
            jsonGenerator.writeNumber(bigDecimal);
        }
    }
}
