package eu.branebex.labs.android.robotools.ui.lists;

import android.view.View;

/**
 * Holds the controls of one list row (found once in inflateControlsFromView) and fills them
 * with an item in set.
 */
public abstract class RTListHolder<T>
{

    public abstract void inflateControlsFromView(View view);

    public abstract void set(T item, int position, RTListAdapter<T> adapter);
}
