package api;

import android.widget.ImageView;

/**
 * Genders available in the app.
 */
public enum Gender
{
    /**
     * Female.
     */
    WOMAN(0, "female"),

    /**
     * Male.
     */
    MAN(1, "male"),

    /**
     * Both.
     */
    BOTH(3, "both");

    private final int id;

    private int iconResId;
    private int imageResId;
    private int placeholderResId;
    private int backgroundResId;

    private final String name;

    Gender(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Converts a gender id to gender object.
     * @param id the numeric id of the gender.
     * @return gender object to passed id.
     */
    public static Gender fromId(int id)
    {
        if (id == MAN.getId())
            return MAN;
        else if (id == BOTH.getId())
            return BOTH;
        else
            return WOMAN;
    }

    /**
     * Converts a gender value to gender object.
     * @param gender the gender value to convert.
     * @return gender object to passed value, or null if none matches.
     */
    public static Gender fromName(String gender)
    {
        if (MAN.getName().equalsIgnoreCase(gender))
            return MAN;
        else if (WOMAN.getName().equalsIgnoreCase(gender))
            return WOMAN;
        else if (BOTH.getName().equalsIgnoreCase(gender))
            return BOTH;
        else
            return null;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Sets resource ids.
     * @param iconResId resource id for icon
     * @param imageResId resource id for big image
     * @param placeholderResId resource id for placeholder image
     * @param backgroundResId resource id for fallback background
     */
    public void setResourceIds(int iconResId, int imageResId, int placeholderResId, int backgroundResId)
    {
        this.iconResId = iconResId;
        this.imageResId = imageResId;
        this.placeholderResId = placeholderResId;
        this.backgroundResId = backgroundResId;
    }

    /**
     * Applies big image to passed view.
     * @param imageView Image view to apply image resource.
     */
    public void applyImage(ImageView imageView)
    {
        if (imageResId == 0)
        {
            throw new IllegalStateException("Resource id is not set");
        }
        imageView.setImageResource(imageResId);
    }

    public void setDefaultAvatar(ImageView imageView)
    {
        applyImage(imageView);
    }

    /**
     * Applies background image to passed view.
     * @param imageView Image view to apply image resource.
     */
    public void applyBackground(ImageView imageView)
    {
        if (imageResId == 0)
        {
            throw new IllegalStateException("Resource id is not set");
        }
        int iPaddingLeft = imageView.getPaddingLeft(),
                iPaddingTop = imageView.getPaddingTop(),
                iPaddingRight = imageView.getPaddingRight(),
                iPaddingBottom = imageView.getPaddingBottom();

        imageView.setBackgroundResource(imageResId);

        // Setting a background may change the padding, so the original padding is restored.
        imageView.setImageDrawable(null);
        imageView.setPadding(iPaddingLeft, iPaddingTop, iPaddingRight, iPaddingBottom);
    }

    /**
     * Applies fallback background image to passed view.
     * @param imageView Image view to apply image resource.
     */
    public void applyBackgroundFallback(ImageView imageView)
    {
        if (backgroundResId == 0)
        {
            throw new IllegalStateException("Resource id is not set");
        }
        imageView.setBackgroundResource(backgroundResId);
    }

    public void setBorder(ImageView imageView)
    {
        applyBackgroundFallback(imageView);
    }

    /**
     * Applies placeholder image to passed view.
     * @param imageView Image view to apply image resource.
     */
    public void applyPlaceholder(ImageView imageView)
    {
        if (placeholderResId == 0)
        {
            throw new IllegalStateException("Resource id is not set");
        }
        imageView.setImageResource(placeholderResId);
    }
}
