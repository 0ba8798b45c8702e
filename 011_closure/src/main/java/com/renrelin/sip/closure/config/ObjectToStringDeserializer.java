/*
 * Jackson deserializer for String targets that reads the whole JSON value as a tree, returning
 * text unchanged and any other node as its JSON text.
 */
package com.renrelin.sip.closure.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * 同时兼容传数字和字符串
 */
public class ObjectToStringDeserializer extends JsonDeserializer<String> {
    @Override
    public String deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isTextual())
        {
            return node.textValue();
        }
        // For example, 42 becomes "42" and an object becomes its compact JSON.
        return node.toString();
    }
}
