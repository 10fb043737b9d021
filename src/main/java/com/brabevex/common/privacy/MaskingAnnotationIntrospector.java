/*
 * Makes Jackson write every property carrying @Secret as a fixed mask string, whatever its type,
 * while other properties keep the serializer the standard introspector finds. MaskingObjectMapper
 * installs this introspector together with the module from getModule.
 */
package com.brabevex.common.privacy;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Privacy for logs.
 * <p>
 * Properties annotated with @Secret are serialized as a fixed mask instead of their value; everything else is
 * handled as by the default Jackson introspector.
 */
public final class MaskingAnnotationIntrospector extends JacksonAnnotationIntrospector {

    private static final String MASK = "******";

    @Override
    public final Object findSerializer(final Annotated annotated) {
        // Checked per annotated member, so each @Secret property found gets its own serializer;
        // numbers, objects and strings alike come out as the same JSON string.
        if (annotated.hasAnnotation(Secret.class)) {
            return new MaskingSerializer();
        } else {
            // Deferring to the superclass keeps @JsonSerialize and the other standard annotations
            // working on properties that are not masked.
            return super.findSerializer(annotated);
        }
    }

    public static final class MaskingSerializer extends StdSerializer<Object> {
        public MaskingSerializer() {
            super(Object.class);
        }

        @Override
        public final void serialize(final Object value, final JsonGenerator gen, final SerializerProvider serializers) throws IOException {
            // The value is never read, so neither its length nor its content reaches the output.
            gen.writeString(MASK);
        }
    }

    /**
     * Returns a module that leaves the serializers unchanged.
     */
    public static SimpleModule getModule() {
        return new SimpleModule().setSerializerModifier(new BeanSerializerModifier() {
            @Override
            public final JsonSerializer<?> modifySerializer(final SerializationConfig config, final BeanDescription beanDesc, final JsonSerializer<?> serializer) {
                return serializer;
            }
        });
    }
}
