/*
 * Builds a component object from the dependencies handed in by the container.
 */
package app.concurrent;

public interface ComponentFactory<T> {

  Object create(ComponentDependency container);
}
