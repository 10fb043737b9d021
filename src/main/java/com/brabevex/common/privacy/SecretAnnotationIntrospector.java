/*
 * Hooks encryption of @Secret members into Jackson: on write, string values go through
 * SecretCodec.encrypt, and on read the text is handed to SecretCodec.decrypt. install pairs this
 * introspector in front of the mapper's current one, so members without @Secret fall through to it
 * unchanged. One codec is shared by the introspector and by every serializer and deserializer it
 * creates.
 */
package com.brabevex.common.privacy;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Jackson configuration that serializes and deserializes the fields annotated with @Secret.
 */
public final class SecretAnnotationIntrospector extends NopAnnotationIntrospector {

	private final transient SecretCodec codec;

	public SecretAnnotationIntrospector(SecretCodec codec) {
		this.codec = codec;
	}

	/**
	 * Installs the annotation introspector into the Jackson mapper.
	 */
	public static <M extends ObjectMapper> M install(M mapper, SecretCodec codec) {
		// Reads the mapper's current introspector to use as the fallback, so any custom
		// introspector must be set before install is called; setting one afterwards replaces the
		// whole pair.
		mapper.setAnnotationIntrospector(
				AnnotationIntrospector.pair(
						new SecretAnnotationIntrospector(codec),
						mapper.getSerializationConfig().getAnnotationIntrospector()));
		return mapper;
	}

	@Override
	public final Object findSerializer(Annotated annotated) {
		if (annotated.hasAnnotation(Secret.class)) {
			return new SecretSerializer(codec);
		}
		// Null means no opinion, which lets the paired secondary introspector decide.
		return null;
	}

	@Override
	public final Object findDeserializer(Annotated annotated) {
		if (annotated.hasAnnotation(Secret.class)) {
			return new SecretDeserializer(codec);
		}
		return null;
	}

	/**
	 * Serializes a @Secret field, writing a string value encrypted.
	 */
	static final class SecretSerializer extends StdSerializer<Object> {

		private final transient SecretCodec codec;

		SecretSerializer(SecretCodec codec) {
			super(Object.class);
			this.codec = codec;
		}

		@Override
		public final void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws IOException {
			if (value instanceof String text) {
				generator.writeString(codec.encrypt(text));
			} else {
				// Values that are not strings are written by the normal serializer for their type,
				// without encryption.
				provider.defaultSerializeValue(value, generator);
			}
		}

		@Override
		public final boolean isEmpty(SerializerProvider provider, Object value) {
			// Null and the empty string count as empty, so inclusion settings that drop empty
			// values omit them; the codec would return an empty string unchanged anyway.
			return value == null || value instanceof String text && text.isEmpty();
		}
	}

	/**
	 * Deserializes a @Secret field, decrypting the string read.
	 */
	static final class SecretDeserializer extends StdDeserializer<String> {

		private final transient SecretCodec codec;

		SecretDeserializer(SecretCodec codec) {
			super(String.class);
			this.codec = codec;
		}

		@Override
		public final String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
			return codec.decrypt(parser.getValueAsString());
		}
	}
}
