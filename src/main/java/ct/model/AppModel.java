package ct.model;

/**
 * The application's model.
 */
public interface AppModel {
}
