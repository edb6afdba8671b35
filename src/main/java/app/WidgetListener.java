/*
 * Callbacks that Widget.dispatchKey makes on the tail widget for select, previous and next keys.
 */
package app;

public interface WidgetListener {
    void onSelect(Widget widget);

    void onPrevious(Widget widget);

    void onNext(Widget widget);
}
