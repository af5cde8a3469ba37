package app.loader;

/**
 * Receives the outcome of an HttpCall. The loader posts its result tasks with it, so an
 * implementation needs no members of its own.
 */
public interface HttpCallback {
}
