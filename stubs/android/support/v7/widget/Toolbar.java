/*
 * Stand-in for the Android support library's Toolbar (not served by the registries reached
 * here): the platform Toolbar under the support library's name, so layouts can inflate it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
