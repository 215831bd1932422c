package changdu.android.support.v7.widget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that takes one of the listed constants. */
@Retention(RetentionPolicy.SOURCE)
public @interface d_2 {
    int[] value();
}
