package ct.view;

/**
 * The source that a view shows.
 */
public interface ViewSource {
}
