package common;

import android.graphics.drawable.Drawable;

/** An entry of a list screen: its texts, icon, kind and the action it starts. */
public interface ListItem {
    int getPriority();

    int getAction();

    int getItemType();

    String getTitle();

    String getName();

    String getSubtitle();

    String getImagePath();

    Drawable getIcon();

    void setIcon(Drawable icon);

    boolean isFileItem();
}
