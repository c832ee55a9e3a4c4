/*
 * Maps online-status strings to constants, with OFFLINE for any unknown or null value, and shows
 * the icon set for each status in an ImageView or TextView.
 */
package api;

import android.widget.ImageView;
import android.widget.TextView;

public enum OnlineStatus {
    ONLINE("online"),
    RECENTLY("recently"),
    OFFLINE("offline");

    private final String value;

    OnlineStatus(String value){
        this.value = value;
    }

    /**
     * Устанавливаем иконку для статуса
     */
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * Stored on the enum constant itself, so a value set once applies wherever that status is
     * used. 0 means unset, and both apply methods then throw.
     */
    private int iconResId;

    public static OnlineStatus fromValue(String value){
        if(ONLINE.value.equals(value)) return ONLINE;
        if(RECENTLY.value.equals(value)) return RECENTLY;
        return OFFLINE;
    }

    public String getValue() {
        return value;
    }

    /**
     * Установить картинку в {@link android.widget.ImageView}
     * @param imageView к которому нужно присоеденить изображение
     */
    public void applyToImage(ImageView imageView) {
        if(iconResId == 0) throw new IllegalStateException("Resource id is not set");
        imageView.setImageResource(iconResId);
    }

    public void applyToText(TextView textView) {
        if(iconResId == 0) throw new IllegalStateException("Resource id is not set");
        // Places the icon on the right of the text and clears the other three drawables.
        textView.setCompoundDrawablesWithIntrinsicBounds(0,0, iconResId, 0);
    }
}
