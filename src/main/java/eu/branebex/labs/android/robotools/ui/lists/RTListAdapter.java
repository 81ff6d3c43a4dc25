package eu.branebex.labs.android.robotools.ui.lists;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose data comes from loadDataInBackgroundThread, run on a worker thread by
 * refresh(); the result is shown on the UI thread. Each row view's tag is its RTListHolder.
 * Only the result of the latest refresh is shown.
 */
public abstract class RTListAdapter<T> extends BaseAdapter
{

    public interface RTListAdapterEventListener
    {

        public void onDataRefreshStarted();

        public void onDataRefreshEnded();

        public void onDataRefreshFailed(Throwable e);
    }

    protected Context ctx;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> items = new ArrayList<T>();
    private RTListAdapterEventListener listener;
    private int refreshCount = 0;

    public RTListAdapter(Context ctx)
    {
        this.ctx = ctx;
    }

    public void setListAdapterEventListeners(RTListAdapterEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * Call on the UI thread.
     */
    public void refresh()
    {
        final int refreshId = ++refreshCount;

        if (listener != null)
        {
            listener.onDataRefreshStarted();
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final Collection<T> data = loadDataInBackgroundThread();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (refreshId == refreshCount)
                            {
                                items = data != null ? new ArrayList<T>(data) : new ArrayList<T>();
                                notifyDataSetChanged();
                                if (listener != null)
                                {
                                    listener.onDataRefreshEnded();
                                }
                            }
                        }
                    });
                } catch (final Throwable e)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (refreshId == refreshCount && listener != null)
                            {
                                listener.onDataRefreshFailed(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        RTListHolder<T> holder;

        if (view != null && view.getTag() instanceof RTListHolder)
        {
            holder = (RTListHolder<T>) view.getTag();
        } else
        {
            int layout = getListItemLayoutResource(position);
            view = layout != 0 ? LayoutInflater.from(ctx).inflate(layout, parent, false) : createListItemView(position);
            holder = createListHolder(position);
            holder.inflateControlsFromView(view);
            view.setTag(holder);
        }

        holder.set(getItem(position), position, this);
        return view;
    }

    protected abstract Collection<T> loadDataInBackgroundThread() throws Exception;

    protected abstract RTListHolder<T> createListHolder(int position);

    /**
     * 0 means the row view comes from createListItemView.
     */
    protected abstract int getListItemLayoutResource(int position);

    protected abstract View createListItemView(int position);
}
