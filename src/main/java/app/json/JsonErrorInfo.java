/*
 * Holds where a JSON error occurred, its message and the offending token, all set once by the
 * constructor; getters expose every value except the token, which only toString shows.
 */
package app.json;

public final class JsonErrorInfo {
    private int lineNumber;
    private int columnNumber;
    private String message;
    private String invalidToken;

    public JsonErrorInfo(final int lineNumber, final int columnNumber, final String message, final String invalidToken) {
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
        this.message = message;
        this.invalidToken = invalidToken;
    }

    public final int getLineNumber() {
        return lineNumber;
    }
    public final int getColumnNumber() {
        return columnNumber;
    }
    public final String getMessage() {
        return message;
    }
    @Override
    public final String toString() {
        // Message and token are put inside single quotes without escaping, so a null value prints
        // as 'null'.
        return "JsonErrorInfo{lineNumber=" + lineNumber + ", columnNumber=" + columnNumber + ", message='" + message
            + "', invalidToken='" + invalidToken + "'}";
    }
}
