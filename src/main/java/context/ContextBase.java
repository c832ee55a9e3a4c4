package context;

/** A marker type; the interfaces that extend it declare their own methods. */
public interface ContextBase {
}
