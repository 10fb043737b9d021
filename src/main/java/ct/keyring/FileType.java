package ct.keyring;

import java.util.List;

import lombok.Value;

/**
 * A kind of file that a file dialog offers, such as {@code JSON} with the extension pattern
 * {@code *.json}.
 */
@Value
public class FileType {

    /** The name shown to the user. */
    String name;

    /** The extension patterns, for example {@code *.json}. */
    List<String> extensions;
}
