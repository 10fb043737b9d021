package app.build;

import com.brabevex.common.javafx.logic.exception.CtFxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Loads build/runtime metadata for the application.
 *
 * <p>Reads {@code /build.properties} from the classpath and exposes version,
 * vendor URLs, and app directory naming as fields. Also captures OS and JVM runtime details as constants.
 */
public final class BuildInfo {

    /** Name of the operating system. */
    public static final String OS_NAME = System.getProperty("os.name", "UNKNOWN");

    /** Version of the operating system. */
    public static final String OS_VERSION = System.getProperty("os.version", "UNKNOWN").toLowerCase(Locale.ROOT);

    /** System architecture. */
    public static final String OS_ARCH = System.getProperty("os.arch", "UNKNOWN").toLowerCase(Locale.ROOT);

    /** Expanded Java runtime info incl. vendor and VM name. */
    public static final String JAVA_VERSION_DETAIL;

    /** Time this class was initialized. */
    public static final Instant START_TIME;

    /**
     * This class's loader resolves /build.properties. The field is assigned only after all
     * properties have loaded.
     */
    public final Class<?> appClass;

    /** Current application version parsed from build metadata. */
    public Version version;

    /** Build timestamp/string from build metadata. */
    public String buildDate;

    /** Vendor homepage URL. */
    public String vendorUrl;

    /** Download URL. */
    public String downloadUrl;

    /** Contact URL. */
    public String contactUrl;

    /** Support URL. */
    public String supportUrl;

    /** Change log URL. */
    public String changeLogUrl;

    /** URL to the latest release version endpoint. */
    public String latestReleaseVersionUrl;

    /** URL for submitting issues. */
    public String submitIssueUrl;

    /** Configured Twitter profile URL. */
    public String twitterUrl;

    /** Configured LinkedIn profile URL. */
    public String linkedInUrl;

    /** Configured base URL. */
    public String baseUrl;

    /** Donation URL. */
    public String donateUrl;

    /** Application name used for the app directory. */
    public String appDirAppName;

    /** Application author used for the app directory. */
    public String appDirAppAuthor;

    /**
     * Loads build metadata from {@code /build.properties} on the classpath.
     * <p><b>Purpose</b>: populate the fields from build metadata.
     */
    public BuildInfo(final Class<?> appClass) throws CtFxException {
        // The leading slash makes the lookup absolute on the classpath instead of relative to
        // appClass's package. A missing resource gives null, which loadProperties rejects.
        final Properties props = loadProperties(appClass.getResourceAsStream("/build.properties"));
        // A missing key leaves its field null. Only version is passed through a parser.
        version = Version.parse(props.getProperty("version"));
        buildDate = props.getProperty("buildDate");
        vendorUrl = props.getProperty("vendorUrl");
        downloadUrl = props.getProperty("downloadUrl");
        contactUrl = props.getProperty("contactUrl");
        supportUrl = props.getProperty("supportUrl");
        changeLogUrl = props.getProperty("changeLogUrl");
        latestReleaseVersionUrl = props.getProperty("latestReleaseVersionUrl");
        submitIssueUrl = props.getProperty("submitIssueUrl");
        twitterUrl = props.getProperty("twitterUrl");
        linkedInUrl = props.getProperty("linkedInUrl");
        baseUrl = props.getProperty("baseUrl");
        donateUrl = props.getProperty("donateUrl");
        appDirAppName = props.getProperty("appDirAppName");
        appDirAppAuthor = props.getProperty("appDirAppAuthor");
        this.appClass = appClass;
    }

    private static Properties loadProperties(final InputStream is) throws CtFxException {
        final Properties props = new Properties();
        // try-with-resources accepts a null resource and skips closing it, so the null check can
        // sit inside.
        try (is) {
            if (is == null) {
                throw new CtFxException("Could not open properties file from path: /build.properties");
            }

            // Reads as UTF-8. Properties.load(InputStream) would decode the bytes as ISO-8859-1.
            try (final InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                props.load(reader);
            }
        } catch (final IOException e) {
            throw new CtFxException("Could not open properties file", e);
        }

        return props;
    }

    static {
        // Falls back to Runtime.version() when the property is absent.
        final String javaRuntimeVersion =
            System.getProperty("java.runtime.version",
                Runtime.version().toString());

        // A null or blank vendor or VM name is dropped, so the joined text never contains an empty
        // entry or a dangling separator.
        final String javaVmInfo = Stream
            .of(System.getProperty("java.vendor"), System.getProperty("java.vm.name"))
            .filter(
                str -> str != null
                    && !str.isBlank())
            .collect(Collectors.joining(", "));

        // Example: runtime "17.0.2+8" with vendor "A" and VM "B" gives "17.0.2+8 (A, B)". With
        // neither present, the result is just "17.0.2+8".
        JAVA_VERSION_DETAIL = javaVmInfo.isEmpty()
            ? javaRuntimeVersion
            : javaRuntimeVersion + " (" + javaVmInfo + ")";

        // Set when the class is initialised, that is, on first use of BuildInfo, not necessarily
        // at process start.
        START_TIME = Instant.now();
    }
}
