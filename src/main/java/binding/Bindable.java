package binding;

/**
 * A list row or grid cell: findViews looks its child views up once after inflation, and bind
 * shows one item at a position in them.
 */
public interface Bindable {

    void findViews();

    void bind(Object item, int position);
}
