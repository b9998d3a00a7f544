package com.dalterex.libs.comnutils.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class JsonUtils {

    /**
     * Shared mapper; unknown JSON properties are ignored so server replies may carry extra fields.
     * ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    /**
     * Reads a JSON array into a collectionClass (e.g. ArrayList.class) of elementClass.
     */
    public static <T> List<T> toObjectList(ObjectMapper mapper, String json,
                                           Class<? extends Collection> collectionClass,
                                           Class<T> elementClass) throws IOException {
        CollectionType type = mapper.getTypeFactory().constructCollectionType(collectionClass, elementClass);
        return mapper.readValue(json, type);
    }
}
