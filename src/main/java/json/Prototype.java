package json;

/**
 * Shared by JsonParsable and XmlParsable: a parsed type makes fresh instances of itself for the
 * list helpers.
 */
public interface Prototype {

    default Prototype newInstance() {
        return null;
    }
}
