/*
 * Builds an ObjectMapper that masks @Secret properties, replacing its default introspector with
 * MaskingAnnotationIntrospector and registering that class's module.
 */
package com.brabevex.common.privacy;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Prints secrets in logs as "******".
 */
public final class MaskingObjectMapper extends ObjectMapper {

    public MaskingObjectMapper() {
        super();
        setAnnotationIntrospector(new MaskingAnnotationIntrospector());
        registerModule(MaskingAnnotationIntrospector.getModule());
    }
}
