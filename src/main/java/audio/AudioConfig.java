package audio;

/**
 * Held by ContextHolder; nothing sets or reads it yet.
 */
public final class AudioConfig {
}
