// Stand-in for the maker's spring-physics listener (rebound style).
package spring;

public interface SpringListener {
    void onSpringStarted();

    void onSpringSettled();

    void onSpringUpdate(Spring spring);

    void onSpringStopped();
}
