package kankan.wheel.widget;

/**
 * Replacement for the wheel picker library (kankan.wheel): told when the user starts and stops
 * dragging a wheel.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
