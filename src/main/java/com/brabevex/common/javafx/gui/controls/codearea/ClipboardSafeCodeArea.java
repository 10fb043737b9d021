/*
 * Handles paste for a CodeArea. paste first tries pasteStyled, which builds a document codec from
 * the area's style codecs and looks up the clipboard format named after that codec. It turns the
 * clipboard content into bytes with toBytes, which unwraps a Java-serialized byte[] through a
 * filtered ObjectInputStream, and then decodes them. Any miss or failure along that path returns
 * false, and paste falls back to the clipboard's plain string.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Optional;

import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.model.Codec;
import org.fxmisc.richtext.model.ReadOnlyStyledDocument;
import org.fxmisc.richtext.model.StyledDocument;
import org.fxmisc.richtext.model.StyledSegment;
import org.reactfx.util.Tuple2;

/**
 * A CodeArea whose paste inserts styled clipboard content when present, decoding it with a
 * restricted deserialization filter, and otherwise pastes plain text without trailing NUL characters.
 */
@NoArgsConstructor
@Slf4j
public class ClipboardSafeCodeArea extends CodeArea {

    /**
     * The largest array length the deserialization filter accepts: 64 * 1024 * 1024 = 67,108,864.
     */
    private static final int MAX_CLIPBOARD_ARRAY_BYTES = 64 * 1024 * 1024; // 64 MiB

    public ClipboardSafeCodeArea(String text) {
        super(text);
    }

    @Override
    public void paste() {
        final Clipboard systemClipboard = Clipboard.getSystemClipboard();

        // The styled path goes first so that styles survive a paste. Plain text is used only when
        // it reports false.
        if (pasteStyled(systemClipboard)) {
            return;
        }

        if (systemClipboard.hasString()) {
            final String plain = systemClipboard.getString();
            if (plain != null) {
                replaceSelection(stripTrailingNulls(plain));
            }
        }
    }

    /**
     * Pastes the clipboard content stored in this area's styled document codec format, if any.
     *
     * @return {@code true} if a styled document was found and inserted, {@code false}
     *         if the area has no style codecs or the clipboard holds no styled content
     */
    private boolean pasteStyled(Clipboard clipboard) {
        // This is empty when no style codecs are set on the area, and then nothing styled can be
        // pasted.
        final Optional<Tuple2<Codec<Collection<String>>, Codec<StyledSegment<String, Collection<String>>>>> codecs =
                getStyleCodecs();
        if (codecs.isEmpty()) {
            return false;
        }
        final Codec<StyledDocument<Collection<String>, String, Collection<String>>> codec =
                ReadOnlyStyledDocument.codec(codecs.get()._1, codecs.get()._2, getSegOps());
        final DataFormat dataFormat = dataFormatFor(codec.getName());
        if (!clipboard.hasContent(dataFormat)) {
            return false;
        }
        // Only byte[] and ByteBuffer content can be converted. Any other type gives null and leads
        // to the plain-text path.
        final byte[] bytes = toBytes(clipboard.getContent(dataFormat));
        if (bytes == null) {
            return false;
        }
        try {
            final StyledDocument<Collection<String>, String, Collection<String>> document =
                    codec.decode(new DataInputStream(new ByteArrayInputStream(bytes)));
            if (document == null) {
                return false;
            }
            replaceSelection(document);
            return true;
        } catch (IOException | RuntimeException e) {
            log.warn("Could not decode styled clipboard content '{}', pasting as plain text", codec.getName(), e);
            return false;
        }
    }

    /**
     * The Java object serialization stream magic and version, the first four bytes
     * ObjectOutputStream writes.
     */
    private static final byte[] SERIAL_HEADER = new byte[] {
            (byte) 0xAC, (byte) 0xED,   // STREAM_MAGIC
            0x00, 0x05     // STREAM_VERSION
    };

    /*
      Converts clipboard content of styled document into bytes
     */
    static byte[] toBytes(Object content)
    {
        // A byte[] is returned as is, with no copy.
        if (content instanceof byte[] bytes)
        {
            return bytes;
        }

        if (content instanceof ByteBuffer buffer)
        {
            // Works on a duplicate so the clipboard buffer's own position is not moved. Rewinding
            // then reads from index 0 up to the limit.
            buffer = buffer.duplicate();
            buffer.rewind();

            final byte[] array = new byte[buffer.remaining()];
            buffer.get(array);

            // A buffer beginning AC ED 00 05 is treated as a serialized object and must contain a
            // byte[]. Any other content is returned as raw bytes.
            if (hasSerialHeader(array))
            {
                return deserializeBytes(array);
            }

            return array;
        }

        return null;
    }

    private static boolean hasSerialHeader(byte[] b)
    {
        if (b.length < SERIAL_HEADER.length)
        {
            return false;
        }

        for (int i = 0; i < SERIAL_HEADER.length; i++)
        {
            if (b[i] != SERIAL_HEADER[i])
            {
                return false;
            }
        }

        return true;
    }

    private static byte[] deserializeBytes(byte[] bytes)
    {
        ObjectInputFilter filter = info ->
        {
            // Only the top-level object is allowed, so nested objects inside the stream are
            // rejected.
            if (info.depth() > 1)
            {
                return ObjectInputFilter.Status.REJECTED;
            }
            var clazz = info.serialClass();
            // Checks that carry no class are limited only by array size. UNDECIDED leaves them to
            // the stream's default handling.
            if (clazz == null)
            {
                if (info.arrayLength() > MAX_CLIPBOARD_ARRAY_BYTES)
                {
                    return ObjectInputFilter.Status.REJECTED;
                }

                return ObjectInputFilter.Status.UNDECIDED;
            }
            // byte[] within the cap is the only class allowed. Any other class is rejected,
            // readObject throws, and the catch below returns null.
            if (clazz == byte[].class && info.arrayLength() <= MAX_CLIPBOARD_ARRAY_BYTES)
            {
                return ObjectInputFilter.Status.ALLOWED;
            }
            return ObjectInputFilter.Status.REJECTED;
        };

        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)))
        {
            ois.setObjectInputFilter(filter);
            Object o = ois.readObject();
            return o instanceof byte[] array ? array : null;
        }
        catch (IOException | ClassNotFoundException | RuntimeException e)
        {
            log.debug("Clipboard content is not a serialized byte[]", e);
            return null;
        }
    }

    private static DataFormat dataFormatFor(String name) {
        final DataFormat existing = DataFormat.lookupMimeType(name);
        // An already registered format is reused, because constructing a DataFormat with a name
        // that is already taken throws.
        return existing != null ? existing : new DataFormat(name);
    }

    private static String stripTrailingNulls(String text) {
        // The regex removes the whole trailing run of NUL characters, so "abc\0\0" becomes "abc".
        // NUL characters inside the text are kept.
        if (text.endsWith("\0")) {
            return text.replaceAll("\0+\\z", "");
        }
        return text;
    }
}
