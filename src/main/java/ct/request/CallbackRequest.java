/*
 * Holds the three callbacks of a request, each with Lombok accessors.
 */
package ct.request;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * A request with the callbacks that its runner calls: on submit, with the result on success, and
 * with the failure on error.
 *
 * @param <T> the result type of the request
 */
@Getter
@Setter
public class CallbackRequest<T> {

    /**
     * All three callbacks start null, so whoever runs the request must cope with an unset one.
     */
    private Runnable onSubmit;

    private Consumer<T> onSuccess;

    private Consumer<Throwable> onError;
}
