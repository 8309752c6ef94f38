/*
 * Holds the data for one onboarding page: its title, message, onboarding type and drawable
 * resource id. All four are set once in the constructor and then only read through getters, which
 * the pager adapter uses to build each page.
 */
package dk.melvono.falconengage.ui.adapters.onboarding;

/**
 * Data source for a single item in the pager
 *
 */
public class OnboardingItem {
    private int drawableID;
    private OnboardingType type;
    private String title;
    private String message;

    public OnboardingItem(String title, String message, OnboardingType type, int drawableID) {
        this.title = title;
        this.message = message;
        this.type = type;
        this.drawableID = drawableID;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public OnboardingType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Types of onboarding
     */
    public enum OnboardingType {
        PRESET,
        REPLY,
        SWIPE,
        TEMPLATES
    }
}
