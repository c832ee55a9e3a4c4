package api;

/**
 * Ethnic groups.
 */
public enum Ethnicity
{
    /**
     * Default value.
     */
    UNDEFINED(0),

    /**
     * Latin.
     */
    LATINO(1),

    /**
     * Black.
     */
    BLACK(2),

    /**
     * Native.
     */
    NATIVE(3),

    /**
     * Asian.
     */
    ASIAN(4),

    /**
     * Indian.
     */
    INDIAN(5),

    /**
     * Oceanian.
     */
    PACIFIC(6),

    /**
     * White.
     */
    WHITE(7),

    /**
     * East.
     */
    EAST(8),

    /**
     * Mixed.
     */
    MIX(9);

    private final int code;

    Ethnicity(int code)
    {
        this.code = code;
    }

    /**
     * Converts id value to ethnic group object.
     * @param code numeric code from search or profile.
     * @return ethnic group.
     */
    public static Ethnicity fromCode(int code)
    {
        for (final Ethnicity ethnicity : values())
        {
            if (ethnicity.code == code)
                return ethnicity;
        }

        return UNDEFINED;
    }
}
