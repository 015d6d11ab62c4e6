package mood;

import landscape.LandscapeView;
import scene.LandscapeContext;
import scene.Weather;

/**
 * The grandpa's mood: joy from the weather and the time of day, refreshed when the weather
 * changes; hunger and fatigue that grow while time passes (tick, in seconds). The scenes read it
 * through their own checks; all values are between 0 and 1.
 */
public class Mood {

    /** What the grandpa wears for his workout. */
    public enum Kind { NAKED, HEADBAND, WINTER_HAT }

    /**
     * Hunger rises from 0 to 1 over five hours: 1 / 18000 per second.
     */
    private static final float HUNGER_PER_SECOND = 1f / (5 * 3600);
    /**
     * Exertion rises by 0.2 per hour and reaches 1 after five hours.
     */
    private static final float EXERTION_PER_SECOND = 0.2f / 3600;

    private final LandscapeView landscapeView;
    private float joy = 0.5f;
    private float hunger = 0.3f;
    private float exertion = 0f;
    private float dayFatigue = 0.1f;
    private float feelsLike = 15f;
    private boolean wet = false;

    public Mood(LandscapeView landscapeView) {
        this.landscapeView = landscapeView;
    }

    /**
     * Reads the weather again. Joy is highest at the season's pleasant temperature (-3 in winter,
     * 22 in summer, 12 otherwise) and falls by 1 over 20 degrees away from it; rain, strong wind,
     * fog and night lower it.
     */
    public void refresh() {
        LandscapeContext context = landscapeView.landscapeContext();
        Weather weather = context.weather();
        // Felt temperature comes first, then air temperature. With neither, the last value stays
        // (15 at start).
        if (weather.getFeelsLike().getTemperature().isProvided()) {
            feelsLike = weather.getFeelsLike().getTemperature().value();
        } else if (weather.getTemperature().isProvided()) {
            feelsLike = weather.getTemperature().value();
        }
        String season = context.season().id();
        float pleasant = season.equals("winter") ? -3f : season.equals("summer") ? 22f : 12f;
        String precipitation = weather.getCurrent().getPrecipitation().mode();
        // Any precipitation mode other than "no" counts as wet.
        wet = !precipitation.equals("no");

        // Summer, feeling 12: 1 − 10/20 = 0.5. Twenty or more degrees away from pleasant gives 0.
        float value = 1f - Math.min(Math.abs(feelsLike - pleasant) / 20f, 1f);
        if (precipitation.equals("rain")) value -= 0.3f;
        if (weather.getCurrent().getWind().isStrong()) value -= 0.2f;
        if (weather.getCurrent().isFoggy()) value -= 0.1f;
        if (context.getDaylight().isNight()) value -= 0.1f;
        // The penalties can push value below 0. The clamp keeps joy within 0..1.
        joy = clamp(value);

        float hour = context.getMoment().localHour();
        // Night (22 to 6) 0.8, early morning (6 to 9) 0.3, day (9 to 19) 0.1, evening (19 to 22)
        // 0.5.
        dayFatigue = hour < 6f || hour >= 22f ? 0.8f : hour < 9f ? 0.3f : hour < 19f ? 0.1f : 0.5f;
    }

    public void tick(float seconds) {
        // Both only grow. Nothing in this class lowers exertion, and only setHunger lowers hunger.
        hunger = clamp(hunger + seconds * HUNGER_PER_SECOND);
        exertion = clamp(exertion + seconds * EXERTION_PER_SECOND);
    }

    /** 0 grumpy, 1 calm, 2 cheerful. */
    public int stage() {
        // Joy of exactly 0.2 is calm, and exactly 0.6 is cheerful.
        return joy < 0.2f ? 0 : joy < 0.6f ? 1 : 2;
    }

    public int getLevel() {
        // Returns the stage 0..2, not joy itself.
        return stage();
    }

    /**
     * Sets joy directly, clamped. The next refresh recomputes it from the weather.
     */
    public void setLevel(float level) {
        joy = clamp(level);
    }

    public float getJoy() { return joy; }

    public float hunger() { return hunger; }

    public void setHunger(float value) { hunger = clamp(value); }

    /** Time of day, heat over 28 degrees and what he has done since the start. */
    public float fatigue() {
        // At 14 o'clock, feeling 30, with no exertion: 0.1 + 0.3 = 0.4.
        return clamp(dayFatigue + (feelsLike > 28f ? 0.3f : 0f) + exertion);
    }

    public float energy() { return 1f - fatigue(); }

    public float getActivity() { return energy(); }

    public float getPatience() { return joy; }

    /** Speed factor of the scenes: 1.2 when fresh, 0.8 when exhausted. */
    public float tempo() { return 1.2f - 0.4f * fatigue(); }

    /**
     * The night value alone (0.8) is enough to make him tired.
     */
    public boolean isTired() { return fatigue() > 0.7f; }

    public boolean isHungry() { return hunger > 0.6f; }

    public boolean isEnergetic() { return fatigue() < 0.3f && joy > 0.5f; }

    public boolean isActive() { return energy() > 0.5f; }

    public boolean isHot() { return feelsLike > 25f; }

    public boolean isHappy() { return joy > 0.6f; }

    public boolean isCheerful() { return joy > 0.6f; }

    public boolean isCurious() { return joy > 0.5f && !isTired(); }

    public boolean isGood() { return joy >= 0.5f; }

    public boolean isPositive() { return joy >= 0.5f; }

    public boolean isLow() { return joy < 0.4f; }

    public boolean isGrumpy() { return joy < 0.4f; }

    public boolean isSad() { return joy < 0.3f; }

    /** Cold or wet weather. */
    public boolean needsCover() { return feelsLike < 5f || wet; }

    public Kind kind() {
        // From 22 he needs no headgear, below 5 a winter hat, and in between a headband.
        return feelsLike >= 22f ? Kind.NAKED : feelsLike < 5f ? Kind.WINTER_HAT : Kind.HEADBAND;
    }

    private static float clamp(float value) {
        // Fatigue uses this too, so night, heat and exertion together still stop at 1.
        return Math.max(0f, Math.min(1f, value));
    }
}
