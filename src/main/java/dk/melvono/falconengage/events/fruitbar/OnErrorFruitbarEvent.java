package dk.melvono.falconengage.events.fruitbar;

public class OnErrorFruitbarEvent extends FruitbarToShowEvent {
    /**
     * The message is shown as given, with no resource lookup.
     */
    public OnErrorFruitbarEvent(String message) {
        this.setMessage(message);
        this.setLength(-1);
        this.setBackground(1);
    }
}
