/*
 * Builds Jackson ObjectMappers with one fixed configuration. It uses them to read JSON text into
 * objects or lists and to write objects to files. Each call creates a fresh mapper, so a change to
 * createMapper affects both the stored job alerts and how settings and search history are read
 * back.
 */
package com.bririlor.mobile.util;

import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class JsonUtils {

    public static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();

        // serialise fields only, regardless of their visibility
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Unknown JSON properties are ignored and null fields are left out of the output, so
        // stored files and model classes can differ by fields without failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);

        return mapper;
    }
    public static <T> T readValue(Class<T> valueType, CharSequence jsonRaw) throws JsonProcessingException {
        ObjectMapper mapper = createMapper();

        return mapper.readValue(jsonRaw.toString(), valueType);
    }

    public static <T> List<T> readList(Class<T[]> valueType, String jsonRaw) throws JsonProcessingException {
        // The array result goes through StringUtils.listOf, which returns a new ArrayList, empty
        // when the array is empty.
        T[] objects = readValue(valueType, jsonRaw);

        return StringUtils.listOf(objects);
    }

    public static void writeValue(File file, Object value) throws IOException {
        ObjectMapper mapper = createMapper();

        mapper.writeValue(file, value);
    }
}
